/*
 * Drives the app's main screen under Robolectric against a local VideoServer. Each test starts the
 * server in setUp and stops it in tearDown, and setUp also empties the Reset_Tutorial table before
 * any screen opens. Helpers find the TapTargetView tutorial overlay among the window's decor
 * children, read its private title and target by reflection, and tap it with synthesized touch
 * events. storePageOpened and tapExiting are static so SettingsTest can reuse them. The
 * update-dialog tests put splash values into the server's update data, start the main screen
 * twice, and check the dialog that the second start shows.
 */
package com.torsabex.goodmorning.videostatus2018.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.torsabex.goodmorning.videostatus2018.AppRun;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.SettingActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.BookmarkActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.HistoryActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.ReqVideoActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.UploadVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;

import videoserver.VideoServer;

/** The main screen: tabs, toolbar, first-run tutorial, update dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Local server the app talks to, started before and stopped after each test.
     */
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Deleting every Reset_Tutorial row comes before any screen opens, and the tutorial tests
        // then expect the main screen's overlay to appear.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("Reset_Tutorial", null, null);
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail.
        server.stop();
    }

    /** The tutorial overlay shown over a screen, or null. */
    static TapTargetView overlay(Activity screen) {
        // Only the decor view's direct children are searched; the first TapTargetView wins, and
        // null means no tutorial is showing.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    static Object field(TapTargetView view, String name) throws Exception {
        // A missing field name throws NoSuchFieldException, which fails the calling test.
        Field field = TapTargetView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    /** A finger's DOWN/UP at a point of the overlay given in screen coordinates, then the overlay's animations. */
    static void touch(TapTargetView view, int x, int y) throws Exception {
        int[] at = new int[2];
        // MotionEvent coordinates are relative to the view, so the screen point is shifted by the
        // view's own screen location; for example, an overlay at (0, 24) touched at (100, 124)
        // receives (100, 100).
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // DOWN then UP with the same time stamp and point make a single tap, not a drag or a long
        // press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
            view.dispatchTouchEvent(event);
            // Events from obtain come from a pool, so each one is recycled after dispatch.
            event.recycle();
        }
        // Two seconds of idle time let the overlay finish its dismiss or next-target animation
        // before the caller looks again.
        AppRun.idleFor(2000);
    }

    /** Taps the centre of the target the overlay shows; returns that target's title. */
    static String tapTarget(Activity screen) throws Exception {
        // The wait lets the overlay's show animation run so the target's bounds are in place
        // before they are read.
        AppRun.idleFor(1000);
        TapTargetView view = overlay(screen);
        assertNotNull("no tutorial overlay", view);
        // String.valueOf turns a null title into the text "null" instead of throwing.
        String title = String.valueOf(field(view, "title"));
        // bounds() is in screen coordinates; touch converts them into the overlay's own.
        Rect bounds = ((TapTarget) field(view, "target")).bounds();
        touch(view, bounds.centerX(), bounds.centerY());
        return title;
    }

    /** Five tabs titled in the tab font; the toolbar icons and the Downloads tab's rows open their screens. */
    @Test
    public void tabsToolbarAndDownloadsRows() throws Exception {
        F_MainActivity main = WishlistHistoryTest.mainScreen();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The tab strip is the TabLayout's first child, and each of its children is one tab view.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        String[] titles = {"Categories", "Latest", "Popular", "More Apps", "Downloads"};
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = null;
            ViewGroup tab = (ViewGroup) strip.getChildAt(i);
            // The last TextView child of a tab is taken as its title; a tab with none leaves title
            // null, and the assert below then throws NullPointerException.
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView) {
                    title = (TextView) tab.getChildAt(j);
                }
            }
            assertEquals(titles[i], title.getText().toString());
            // The shadow typeface keeps the asset path it was created from, so the font is checked
            // by its file path.
            assertEquals("fonts/Quicksand-Bold.ttf",
                    shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        }
        // Pairs of a view id and the activity class a click on it must start; the Downloads tab's
        // rows are in the same window, so the activity's findViewById reaches them.
        Object[][] icons = {{R.id.imgSearch, SearchVdsActivity.class}, {R.id.imgUploadVds, ReqVideoActivity.class},
                {R.id.imgDots, SettingActivity.class}, {R.id.lyDownloads, MyDownloadActivity.class},
                {R.id.lyWishlist, BookmarkActivity.class}, {R.id.lyHistory, HistoryActivity.class},
                {R.id.lyUpload, UploadVideoActivity.class}};
        for (Object[] icon : icons) {
            main.findViewById((Integer) icon[0]).performClick();
            // Each click must start exactly the paired screen, compared by the started intent's
            // component class name.
            assertEquals(((Class<?>) icon[1]).getName(), AppRun.nextStarted().getComponent().getClassName());
        }
    }

    /** First run: the five targets step by taps at their centres; the next start shows no tutorial. */
    @Test
    public void tutorialRunsOnceThroughAllTargets() throws Exception {
        F_MainActivity main = WishlistHistoryTest.mainScreen();
        // Expected titles in the order the tutorial presents them; each centre tap advances to the
        // next target.
        String[] titles = {"Search", "Request Video", "Settings", "Report Video", "Add to Wishlist"};
        for (String title : titles) {
            assertEquals(title, tapTarget(main));
        }
        // After the fifth tap no overlay is left.
        assertNull(overlay(main));
        main.finish();
        // A second main screen is started directly, without the splash, and must show no tutorial
        // because the first run's completion was kept.
        F_MainActivity again = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), F_MainActivity.class));
        AppRun.idleFor(1000);
        assertNull(overlay(again));
    }

    /** Cancelling the tutorial (a tap away from the target) shows the "Uh oh" dialog. */
    @Test
    public void cancelledTutorialShowsUhOh() throws Exception {
        F_MainActivity main = WishlistHistoryTest.mainScreen();
        // Stepping past the first target moves the overlay to the second before it is cancelled.
        assertEquals("Search", tapTarget(main));
        AppRun.idleFor(1000);
        View root = main.getWindow().getDecorView();
        // The window's bottom-right pixel serves as a point away from the target; touch shifts it
        // into overlay coordinates.
        touch(overlay(main), root.getWidth() - 1, root.getHeight() - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read through appcompat's alertTitle view id.
        assertEquals("Uh oh", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle))
                .getText().toString());
        // The dialog is dismissed and its animation run out before tearDown.
        dialog.dismiss();
        AppRun.idleFor(500);
    }

    /**
     * Taps a button that opens the store page, with a store app installed or only a browser (then nothing resolves
     * market://); returns the page it opened.
     */
    static String storePageOpened(View button, boolean storeApp) {
        Application app = RuntimeEnvironment.getApplication();
        String page = (storeApp ? "market://" : "https://play.google.com/store/apps/") + "details?id="
                + app.getPackageName();
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), viewer);
        // checkActivities(true) makes startActivity throw for any intent with no resolver, which
        // is what sends the app down its fallback path.
        shadowOf(app).checkActivities(true);
        try {
            button.performClick();
        } finally {
            // Reset in finally so later starts in the same test are not checked against the
            // resolver list.
            shadowOf(app).checkActivities(false);
        }
        // Only the start that succeeded is recorded, so its action and data show which page was
        // opened.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());
        return page;
    }

    /** Taps a button that ends the process: the exit (System.exit) is stopped, so what it did before can be seen. */
    @SuppressWarnings("removal")
    static void tapExiting(View button) {
        // The current security manager is saved and put back in finally, so later code gets its
        // usual exit behaviour.
        SecurityManager before = System.getSecurityManager();
        // The replacement allows every permission check except exit, so only System.exit becomes
        // an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can check that exit was called
                // with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button.performClick();
            // Reached only if the click returned without calling System.exit.
            fail("the process did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * The splash data given, the first start (no update dialog), back, the next start: the update dialog it shows,
     * with its title, text and buttons checked.
     */
    private Dialog updateDialogOnNextStart(String promo, String feedback, String title, String no) throws Exception {
        // promoBasePart chooses a forced (1) or optional (2) update; feedbackBasePart gates the
        // buttons (6 wires them, 5 does not); analyticsBasePart becomes the heading text.
        server.updateData().addProperty("promoBasePart", promo);
        server.updateData().addProperty("feedbackBasePart", feedback);
        server.updateData().addProperty("analyticsBasePart", "Version 2 is out");
        F_MainActivity first = WishlistHistoryTest.mainScreen();
        // The first start shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        first.onBackPressed();
        SharedPreferences prefs = first.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Leaving the first main screen with back sets dialogShow in MyPref.
        assertTrue(prefs.getBoolean("dialogShow", false));
        F_MainActivity next = AppRun.open(new Intent(first, F_MainActivity.class));
        // The next main screen consumes the flag, setting it false, and shows the dialog.
        assertFalse(prefs.getBoolean("dialogShow", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each text is read by id from the dialog's decor view.
        assertEquals(title, WishlistHistoryTest.text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Version 2 is out", WishlistHistoryTest.text(dialog.getWindow().getDecorView(), R.id.heading1));
        assertEquals("Update", WishlistHistoryTest.text(dialog.getWindow().getDecorView(), R.id.txtYes));
        assertEquals(no, WishlistHistoryTest.text(dialog.getWindow().getDecorView(), R.id.txtNo));
        return dialog;
    }

    /** Forced update ("1"): Update opens the store page (the web page without a store app), Exit closes the app. */
    @Test
    public void forcedUpdateDialog() throws Exception {
        // A feedback value of 6 is above 5, so the buttons are wired.
        Dialog dialog = updateDialogOnNextStart("1", "6", "Update Required", "Exit");
        assertTrue(dialog.isShowing());
        storePageOpened(dialog.findViewById(R.id.txtYes), false);
        // Exit calls System.exit(0), which tapExiting stops, so the effects of Exit before the
        // exit can be checked next.
        tapExiting(dialog.findViewById(R.id.txtNo));
        assertFalse(dialog.isShowing());
        // The main screen held in the static F_MainActivity.activity must be finishing after Exit.
        assertTrue(((Activity) F_MainActivity.activity).isFinishing());
    }

    /** Optional update: Update opens the store app, Later closes the dialog only. */
    @Test
    public void optionalUpdateDialog() throws Exception {
        Dialog dialog = updateDialogOnNextStart("2", "6", "New Update Available", "Later");
        storePageOpened(dialog.findViewById(R.id.txtYes), true);
        dialog.findViewById(R.id.txtNo).performClick();
        assertFalse(dialog.isShowing());
        // Later closes only the dialog; the main screen keeps running.
        assertFalse(((Activity) F_MainActivity.activity).isFinishing());
    }

    /** The buttons are wired only when feedbackBasePart is above 5; otherwise the dialog goes at once. */
    @Test
    public void updateDialogGateAtFive() throws Exception {
        // A feedback value of 5 is not above 5, so the dialog is already closed and txtYes has no
        // listener.
        Dialog dialog = updateDialogOnNextStart("1", "5", "Update Required", "Exit");
        assertFalse(dialog.isShowing());
        assertFalse(dialog.findViewById(R.id.txtYes).hasOnClickListeners());
    }
}
