/*
 * Robolectric tests of the app's start-up: the splash's storage permission request, its offline
 * dialog and retry button, and the dashboard's route to the tabbed main screen. Before each test a
 * fresh VideoServer is started through AppRun, and after it the server is stopped. Most tests open
 * the splash from the package's own launch intent and then check which activity it starts next.
 * The online helper sets the connection state that the splash reads. The toast helper reads text
 * from the custom toast layout.
 */
package com.torsabex.goodmorning.videostatus2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.activities.main.SplashActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.DashboardActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import videoserver.VideoServer;

/** The app's start: splash to dashboard, and the dashboard's way to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Held only so that stopServer can stop the same instance that startServer started for this
     * test.
     */
    private VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launch: the splash asks for storage, the user allows, the dashboard opens. */
    @Test
    public void launchReachesDashboard() throws Exception {
        AppRun.launch();
        // The next started activity is only read after 3500 ms of looper time, so anything the
        // splash posts within that delay has already run.
        AppRun.idleFor(3500);
        Intent next = AppRun.nextStarted();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Video Status on the dashboard opens the main screen with its five tabs. */
    @Test
    public void videoStatusOpensMainScreenWithFiveTabs() throws Exception {
        // Opens the dashboard straight from an explicit intent, skipping the splash and its
        // permission step.
        DashboardActivity dashboard = AppRun.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                DashboardActivity.class));
        dashboard.findViewById(R.id.lyVdsStatus).performClick();
        // The shadow only records the intent the click started; AppRun.open then builds that
        // activity so its tabs can be checked.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(F_MainActivity.class.getName(), next.getComponent().getClassName());
        F_MainActivity main = AppRun.open(next);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Compared by index, so tab i must carry titles[i]; the count check above makes sure no
        // extra tab goes unnoticed.
        String[] titles = {"Categories", "Latest", "Popular", "More Apps", "Downloads"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
        }
    }

    /** Refusing the storage permission closes the splash. */
    @Test
    public void refusedStorageClosesSplash() throws Exception {
        SplashActivity splash = AppRun.open(launcher());
        // Calls the permission callback directly with request code 200, the way the system would,
        // with both storage permissions denied.
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    /** Refused while the explanation is offered: its OK asks again for both permissions; allowed, the app goes on. */
    @Test
    public void explanationAsksAgainForBoth() throws Exception {
        String[] both = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The rationale flag is set for the write permission only, which is enough for the splash
        // to show its explanation dialog instead of closing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(both[0], true);
        SplashActivity splash = AppRun.open(launcher());
        splash.onRequestPermissionsResult(200, both,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(100); // the dialog hands the click on through the main looper
        // Reads back exactly what the dialog's OK asked for, so the grant and the answer below
        // cover the same permissions in the same order.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // the system answers each permission asked for: all allowed (PERMISSION_GRANTED is 0)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        AppRun.idleFor(3500);
        assertEquals(DashboardActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /** Offline: Yes and retry keep the splash with their message until the network is back, then go on; No closes. */
    @Test
    public void offlineDialogAndRetry() throws Exception {
        // Cut off before the splash opens, so its first connectivity check already fails and the
        // dialog appears.
        online(false);
        SplashActivity splash = AppRun.open(launcher());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtYes).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection. Please check your network and try again.", toast());
        splash.findViewById(R.id.btnRetry).performClick();
        // A retry while still offline leaves the no-internet layout shown.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lyNoInternet).getVisibility());

        online(true);
        splash.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, splash.findViewById(R.id.lyNoInternet).getVisibility());
        assertEquals(DashboardActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Once back online, Yes closes the dialog and starts the dashboard again.
        dialog.findViewById(R.id.txtYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(DashboardActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // A second splash, offline again, shows that the dialog's No finishes the activity.
        online(false);
        SplashActivity closed = AppRun.open(launcher());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
        assertTrue(closed.isFinishing());
    }

    /**
     * Sets every NetworkInfo the connectivity service reports to CONNECTED or DISCONNECTED; if the
     * service reports none, nothing changes.
     */
    private static void online(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /**
     * The package manager's launch intent for the app's own package, so the splash is reached as
     * it would be from the launcher.
     */
    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The toasts use a custom view, so the message comes from its catItem text view rather than
     * from the toast's plain text.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.catItem)).getText().toString();
    }
}
