/*
 * Exercises the settings screen, reached through the main screen's dots icon, and the dashboard's
 * buttons and back dialog. Each test runs against a local VideoServer started in setUp and stopped
 * in tearDown. Small helpers tap a view and check what it started: a chooser and the intent it
 * wraps, a named screen, or a shared store link. Store pages reuse MainScreenTest.storePageOpened,
 * and navigation uses WishlistHistoryTest's helpers. Other tests cut off the network, pick a
 * language from a list dialog, fill the cache with a file and clear it, and turn the full view's
 * tutorial off and back on.
 */
package com.torsabex.goodmorning.videostatus2018.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.torsabex.goodmorning.videostatus2018.AppRun;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.SettingActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.LanguageFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.MoreAppsActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.PolicyActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.ReqVideoActivity;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import videoserver.VideoServer;

/** Settings and the dashboard's buttons, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Local server, started before and stopped after each test.
     */
    private VideoServer server;
    /**
     * Robolectric's application, used for started intents, strings, preferences and the cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SettingActivity settings(F_MainActivity main) throws Exception {
        // The dots icon opens settings; next checks the started class before opening the screen.
        main.findViewById(R.id.imgDots).performClick();
        return WishlistHistoryTest.next(SettingActivity.class);
    }

    /** The chooser a tap started, and the intent it offers. */
    private Intent chosen(View button) {
        button.performClick();
        // getNextStartedActivity removes the oldest unread start, so each call consumes one
        // intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered intent travels in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void opens(View button, Class<? extends Activity> screen) throws Exception {
        button.performClick();
        assertEquals(screen.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /** Shares the store link through a chooser. */
    private void sharesAppLink(View button) {
        Intent share = chosen(button);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the text is checked, so a message may come before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void settingsOpenWhatTheyName() throws Exception {
        SettingActivity settings = settings(WishlistHistoryTest.mainScreen());
        opens(settings.findViewById(R.id.lyPolicy), PolicyActivity.class);
        // The policy screen is opened directly from a new intent, and its WebView must have been
        // given some URL to load.
        PolicyActivity policy = AppRun.open(new Intent(settings, PolicyActivity.class));
        assertNotNull(shadowOf((WebView) policy.findViewById(R.id.webviewPolicy)).getLastLoadedUrl());

        // Contact opens a chooser that wraps a SENDTO mailto intent with a fixed recipient and
        // subject.
        Intent mail = chosen(settings.findViewById(R.id.lymainContactus));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback : Video Status", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        opens(settings.findViewById(R.id.lymainReqvds), ReqVideoActivity.class);
        opens(settings.findViewById(R.id.lymoremoreapps), MoreAppsActivity.class);
        // Rate us with no store app falls back to the web page.
        MainScreenTest.storePageOpened(settings.findViewById(R.id.lymoreRateus), false);
        sharesAppLink(settings.findViewById(R.id.lymoreshareapps));
    }

    /** Offline, the online-only rows show "check internet" and open nothing; request video still opens. */
    @Test
    public void settingsOffline() throws Exception {
        SettingActivity settings = settings(WishlistHistoryTest.mainScreen());
        // Every network the connectivity shadow knows is set to DISCONNECTED, so any connection
        // check the rows make finds none.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started before (the storage permission request) is not what is checked here
        }
        // Rows that need the network; each must start nothing and show the check_internet toast.
        int[] online = {R.id.lyPolicy, R.id.lymainContactus, R.id.lymoremoreapps, R.id.lymoreRateus,
                R.id.lymoreshareapps};
        for (int row : online) {
            settings.findViewById(row).performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(app.getString(R.string.check_internet), WishlistHistoryTest.toast());
        }
        // Request video still opens while offline.
        opens(settings.findViewById(R.id.lymainReqvds), ReqVideoActivity.class);
    }

    /** The chosen language is stored, checked next time, and applied to the main screen's resources. */
    @Test
    public void languageDialog() throws Exception {
        F_MainActivity main = WishlistHistoryTest.mainScreen();
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.lyLanDesc).performClick();
        // The language dialog goes through the framework FragmentManager, so its pending
        // transaction is run before the dialog is read.
        settings.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // -1 means no item is checked, since no language has been stored yet.
        assertEquals(-1, dialog.getListView().getCheckedItemPosition());
        // Item 1 is the one stored as hi.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertEquals("hi", PreferenceManager.getDefaultSharedPreferences(app).getString("lang_setting", null));
        // The main screen's configuration locale changes as well as the stored preference.
        assertEquals("hi", main.getResources().getConfiguration().locale.getLanguage());

        settings.findViewById(R.id.lyLanDesc).performClick();
        settings.getFragmentManager().executePendingTransactions();
        // On the second open, item 1 is checked, read back from lang_setting.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    /** The cache size is shown; clear-cache asks, empties the cache and shows the new size. */
    @Test
    public void clearCache() throws Exception {
        F_MainActivity main = WishlistHistoryTest.mainScreen();
        // 2 × 1048576 bytes written to the cache directory before settings opens make the shown
        // size at least 2.00 MB.
        File file = new File(app.getCacheDir(), "two_mb.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2 * 1048576]);
        }
        SettingActivity settings = settings(main);
        String shown = WishlistHistoryTest.text(settings.getWindow().getDecorView(), R.id.lblCacheSize);
        // The size is shown in MB with two decimals, for example "Cache size: 2.00 MB".
        assertTrue(shown, shown.matches("Cache size: \\d+\\.\\d\\d MB"));
        // Stripping everything but digits and dots turns "Cache size: 2.00 MB" into 2.00 for the
        // numeric check.
        assertTrue(shown, Double.parseDouble(shown.replaceAll("[^0-9.]", "")) >= 2.0);

        settings.findViewById(R.id.lyCacheDesc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtCacheClear).performClick();
        assertFalse(dialog.isShowing());
        // Clearing deletes the file, and the label is recomputed to 0.00 MB.
        assertFalse(file.exists());
        assertEquals("Cache size: 0.00 MB", WishlistHistoryTest.text(settings.getWindow().getDecorView(),
                R.id.lblCacheSize));
        assertEquals("Cache cleared", WishlistHistoryTest.toast());
    }

    /** Opens the first Latest video in full view; true when its tutorial shows. */
    private static boolean fullViewTutorial(F_MainActivity main) throws Exception {
        RecyclerView latest = WishlistHistoryTest.tabList(main, LatestFragment.class);
        // Tapping the video area of the first Latest row opens LanguageFullActivity.
        WishlistHistoryTest.row(latest, 0).findViewById(R.id.lyVds).performClick();
        LanguageFullActivity full = WishlistHistoryTest.next(LanguageFullActivity.class);
        // The idle gives the tutorial overlay time to appear if it is going to.
        AppRun.idleFor(1000);
        boolean shown = MainScreenTest.overlay(full) != null;
        if (shown) {
            // The full view's tutorial has three targets; tapping all three completes it, and the
            // second call then finds no overlay.
            for (int target = 0; target < 3; target++) {
                MainScreenTest.tapTarget(full);
            }
        }
        // Finishing returns to the main screen so the helper can run again.
        full.finish();
        return shown;
    }

    /** The full view's tutorial shows once; reset tutorial in settings makes it show again. */
    @Test
    public void resetTutorial() throws Exception {
        // The tutorial key is set to 0 before the app starts, and the first full view is then
        // expected to show its tutorial.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).updateResetTutorial(AppUtils.tutorialKey, 0);
        F_MainActivity main = WishlistHistoryTest.mainScreen();
        assertTrue(fullViewTutorial(main));
        assertFalse(fullViewTutorial(main));
        // Reset tutorial toasts and makes the next full view show the tutorial again.
        settings(main).findViewById(R.id.lyResetTutorial).performClick();
        assertEquals("The tutorial will be shown again", WishlistHistoryTest.toast());
        assertTrue(fullViewTutorial(main));
    }

    /** Dashboard: my downloads, more apps, rate (web page without a store app), share. */
    @Test
    public void dashboardButtons() throws Exception {
        Activity dashboard = WishlistHistoryTest.dashboard();
        opens(dashboard.findViewById(R.id.lyMyDownload), MyDownloadActivity.class);
        opens(dashboard.findViewById(R.id.lyMoreapps), MoreAppsActivity.class);
        // Rate with no store app falls back to the web page.
        MainScreenTest.storePageOpened(dashboard.findViewById(R.id.lyRateus), false);
        sharesAppLink(dashboard.findViewById(R.id.lyShareapps));
    }

    /** Back on the dashboard asks: Yes rates (store app), No closes. */
    @Test
    public void dashboardExitDialog() throws Exception {
        Activity dashboard = WishlistHistoryTest.dashboard();
        // Back shows the exit dialog instead of leaving at once.
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MainScreenTest.storePageOpened(dialog.findViewById(R.id.lyYes), true);
        // Yes opens the store page and leaves the dialog showing.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.lyNo).performClick();
        assertFalse(dialog.isShowing());
        // No closes the dialog and finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }
}
