package com.torsabex.goodmorning.videostatus2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.activities.main.SplashActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.LanguageFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.DashboardActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.MoreAppsActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.MoreAppsFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.PopularFragment;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import videoserver.VideoServer;

/** The launch against the server and the more-apps lists (exit dialog, More apps screen and tab). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        freshProcess();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- helpers shared by ListsTest and FormsTest ----

    /** Runs the main looper with its clock moving (so layout and posted work run) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** What a new app process starts with: keys read for the server's address, lists not yet loaded. */
    static void freshProcess() {
        AppUtils.initKeys();
        AppUtils.counter = 1;
        LatestFragment.isFirstLoad = true;
        PopularFragment.isFirstLoad = true;
        VideoListActivity.isFirstLoad = true;
        VideoLanActivity.isFirstLoad = true;
    }

    /** The text of the app's latest custom toast, or null. */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.catItem)).getText().toString();
    }

    /** Waits for the toast with the given text. */
    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The splash fetches a token from the server and stores it, as at every start. */
    static void signIn() throws Exception {
        ShadowToast.reset();
        AppUtils.shareKeyPart = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> token() != null);
    }

    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).getString("auth_token", null);
    }

    /** Puts the device on or off every network. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    static <T extends Activity> T start(Class<T> type) throws Exception {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The row view at a position of a laid-out list. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The main screen's tab of the given type. */
    static <T extends Fragment> T tab(F_MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- tests ----

    /** Launch: the token and the update data from the server are stored in prefs and AppUtils. */
    @Test
    public void launchStoresTokenAndUpdateData() throws Exception {
        server.updateData().addProperty("promoBasePart", "2.0");
        signIn();
        assertEquals(token(), AppUtils.shareKeyPart);
        waitFor(() -> "2.0".equals(AppUtils.promoBasePart));
        assertEquals(AppUtils.getDeviceId(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).getString("mac_id", null));
    }

    /** Launch with the server unreachable: no token, and the failed request still opens the dashboard. */
    @Test
    public void launchWithServerDownStillOpensDashboard() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        AppRun.pointAppAt("http://127.0.0.1:" + port + "/");
        AppUtils.shareKeyPart = null;
        AppRun.launch();
        AppRun.idleFor(3500);
        Intent next = AppRun.nextStarted();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(token());
    }

    /** Back on the dashboard shows the exit dialog with the apps of moreapps_1; a tapped app opens its link. */
    @Test
    public void exitDialogListsServerApps() throws Exception {
        DashboardActivity dashboard = start(DashboardActivity.class);
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.moreAppsRec);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        View app = row(list, 1);
        assertEquals("Festival Wishes", ((TextView) app.findViewById(R.id.moreappName)).getText().toString());
        app.findViewById(R.id.lymoreapps).performClick();
        Intent link = nextStarted(dashboard);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.app2", link.getDataString());
    }

    /** The More apps screen lists moreapps_2; Install opens the app's link. */
    @Test
    public void moreAppsScreenInstallOpensLink() throws Exception {
        MoreAppsActivity screen = start(MoreAppsActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.MoreappsRec);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        View app = row(list, 4);
        assertEquals("Quotes Maker", ((TextView) app.findViewById(R.id.appName)).getText().toString());
        assertEquals("Write quotes on pictures", ((TextView) app.findViewById(R.id.appDesc)).getText().toString());
        app.findViewById(R.id.btnInstall).performClick();
        assertEquals("market://details?id=com.example.app5", nextStarted(screen).getDataString());
    }

    /** The More apps tab lists moreapps_7; Install opens the link; offline the tap only toasts. */
    @Test
    public void moreAppsTabInstallOpensLink() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> MoreAppsFragment.adapter != null && MoreAppsFragment.adapter.getItemCount() == 4);
        View app = row(MoreAppsFragment.recyclerView, 2);
        assertEquals("Photo Frames", ((TextView) app.findViewById(R.id.appName)).getText().toString());
        app.findViewById(R.id.btnInstall).performClick();
        assertEquals("market://details?id=com.example.app3", nextStarted(main).getDataString());
        network(false);
        app.findViewById(R.id.btnInstall).performClick();
        assertNull(nextStarted(main));
        assertEquals(string(R.string.check_internet), toast());
    }

    private long views(String id) {
        return server.video(id).get("views").getAsLong();
    }

    /** Taps a row's video and checks that the server counted a view of it and the full view was asked for. */
    private void openCounts(Activity screen, RecyclerView list, int position, VideoLanItem video) throws Exception {
        long before = views(video.getId());
        row(list, position).findViewById(R.id.lyVds).performClick();
        waitFor(() -> views(video.getId()) == before + 1);
        Intent full = nextStarted(screen);
        assertEquals(LanguageFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(position, full.getIntExtra("position", -1));
        assertEquals("1", full.getStringExtra("is_youtube"));
    }

    /** Opening a video from Latest, Popular and a category's list counts a view of that video on the server. */
    @Test
    public void openingVideoCountsView() throws Exception {
        signIn();
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items.size() == 10 && PopularFragment.videos.size() == 10);
        openCounts(main, LatestFragment.recyclerView, 0, LatestFragment.items.get(0));
        openCounts(main, PopularFragment.recyclerView, 1, PopularFragment.videos.get(1));
        VideoListActivity list = AppRun.open(new Intent(main, VideoListActivity.class).putExtra("video_cat_id", "4")
                .putExtra("video_cat_name", "Sad").putExtra("video_cat_img", "images/cat_sad.png"));
        waitFor(() -> VideoListActivity.items.size() == 5);
        openCounts(list, VideoListActivity.recyclerView, 2, VideoListActivity.items.get(2));
    }

    /** Full view: the view and like counts shown come from the server; a like is counted there and shown back. */
    @Test
    public void fullViewShowsServerCounts() throws Exception {
        signIn();
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items.size() == 10);
        String id = LatestFragment.items.get(3).getId();
        row(LatestFragment.recyclerView, 3).findViewById(R.id.lyVds).performClick();
        Activity full = AppRun.open(nextStarted(main));
        TextView likes = (TextView) full.findViewById(R.id.txtVdsLike);
        TextView views = (TextView) full.findViewById(R.id.txtVdsView);
        String liked = String.valueOf(server.video(id).get("likes").getAsLong() + 1);
        waitFor(() -> server.video(id).get("views").getAsString().equals(views.getText().toString())
                && server.video(id).get("likes").getAsString().equals(likes.getText().toString()));
        full.findViewById(R.id.imglike).performClick();
        waitFor(() -> liked.equals(likes.getText().toString()));
        assertEquals(liked, server.video(id).get("likes").getAsString());
    }
}
