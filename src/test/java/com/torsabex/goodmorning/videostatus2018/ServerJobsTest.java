package com.torsabex.goodmorning.videostatus2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity;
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

/**
 * The launch against the server, the more-apps lists (exit dialog, More apps screen and tab), the view count of an
 * opened video and the full view's counters. Its static helpers serve ListsTest and FormsTest too.
 */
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

    /** Runs the main looper with its clock moving (so layout and posted work run) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall time. Each pass advances the looper 20 ms and sleeps 5 ms
        // of real time so network threads can finish.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** What a new app process starts with: keys read for the server's address, lists not yet loaded. */
    static void freshProcess() {
        // These statics keep their values between tests, so they are reset here to force every
        // list to load again.
        AppUtils.initKeys();
        AppUtils.selectedTab = 1;
        LatestFragment.isFirstLoad = true;
        PopularFragment.isFirstLoad = true;
        VideoListActivity.isFirstLoad = true;
        VideoLanActivity.isFirstLoad = true;
        SearchVdsActivity.searchAdapter = null;
    }

    /** The text of the app's latest custom toast, or null. */
    static String toast() {
        // Reads the text from R.id.catItem in the toast's view; a toast without that view makes
        // this fail.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.catItem);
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
        // Clearing it makes the later comparison with the stored token refer to this launch only.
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
        // RecyclerView has no holder for a position outside the laid-out range, so the list is
        // scrolled to it first.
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
        // Fails the test when the main screen has no fragment of that type.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Opens the videos of category 1..5 as its grid cell does, and waits for its 5 videos. */
    static VideoListActivity categoryList(Activity from, int id) throws Exception {
        // id is 1-based, so 4 gives "Sad" and "images/cat_sad.png"; an id outside 1..5 throws.
        String name = new String[]{"Good Morning", "Good Night", "Love", "Sad", "Funny"}[id - 1];
        String image = "images/cat_" + new String[]{"morning", "night", "love", "sad", "funny"}[id - 1] + ".png";
        VideoListActivity list = AppRun.open(new Intent(from, VideoListActivity.class)
                .putExtra("video_cat_id", String.valueOf(id)).putExtra("video_cat_name", name)
                .putExtra("video_cat_img", image));
        waitFor(() -> VideoListActivity.items.size() == 5);
        return list;
    }

    /** Opens a language's videos as a row's language label does, and waits for its videos. */
    static VideoLanActivity languageList(Activity from, String language, int count) throws Exception {
        VideoLanActivity list = AppRun.open(new Intent(from, VideoLanActivity.class).putExtra("lan_name", language));
        waitFor(() -> VideoLanActivity.items.size() == count);
        return list;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one started intent; it is null once none are left.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Launch: the token and the update data from the server are stored in prefs and AppUtils. */
    @Test
    public void launchStoresTokenAndUpdateData() throws Exception {
        // Set before signIn, so the launch receives the new value.
        server.updateData().addProperty("promoBasePart", "2.0");
        signIn();
        assertEquals(token(), AppUtils.shareKeyPart);
        waitFor(() -> "2.0".equals(AppUtils.promoBasePart));
    }

    /**
     * Launch with the server unreachable, then answering with an error status (no body): no token, and the failed
     * request still opens the dashboard.
     */
    @Test
    public void launchWithServerDownStillOpensDashboard() throws Exception {
        int port;
        // Port 0 picks a free loopback port. The socket closes at the end of the try, so nothing
        // listens there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        AppRun.pointAppAt("http://127.0.0.1:" + port + "/");
        AppUtils.shareKeyPart = null;
        AppRun.launch();
        // 3.5 s of looper time is enough for the failed request to open the dashboard.
        AppRun.idleFor(3500);
        Intent next = AppRun.nextStarted();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(token());
        assertEquals("Slow Internet Connection... Try Again !", toast());

        // Requests under "gone/" get an error status with no body.
        AppRun.pointAppAt(server.baseUrl() + "gone/");
        AppRun.launch();
        AppRun.idleFor(3500);
        assertEquals(DashboardActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertNull(token());
    }

    /** An app row of a more-apps list: its name from the server; a tap on its button opens its link. */
    private static void appOpensLink(Activity screen, RecyclerView list, int count, int position, int button)
            throws InterruptedException {
        // The expected count differs per list: 6 in the dialog, 5 on the screen, 4 in the tab.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        View app = row(list, position);
        String[] names = {"Shayari Collection", "Festival Wishes", "Photo Frames", "Birthday Songs", "Quotes Maker"};
        // Dialog rows show the name in moreappName; the other lists use appName.
        assertEquals(names[position], text(app, button == R.id.lymoreapps ? R.id.moreappName : R.id.appName));
        app.findViewById(button).performClick();
        Intent link = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The app id ends in position + 1, so position 1 links to app2.
        assertEquals("market://details?id=com.example.app" + (position + 1), link.getDataString());
        // a phone with a browser and no store app: the app's page opens on the web
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.findViewById(button).performClick();
        // Reset so later starts in this test need no resolving activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app" + (position + 1),
                nextStarted(screen).getDataString());
    }

    /**
     * The more-apps lists: back on the dashboard shows the exit dialog with moreapps_1, the More apps screen shows
     * moreapps_2 (nothing on an error status) and the tab moreapps_7 (its no-apps toast on an error status); a tapped
     * app or its Install opens its link (with no store app, its web page); offline only a toast.
     */
    @Test
    public void moreAppsListsOpenLinks() throws Exception {
        // The browser handles https views, so the web fallback resolves while activities are
        // checked.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        DashboardActivity dashboard = start(DashboardActivity.class);
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        appOpensLink(dashboard, (RecyclerView) dialog.findViewById(R.id.moreAppsRec), 6, 1, R.id.lymoreapps);

        // an HTTP error status (no body) leaves the More apps list empty
        AppRun.pointAppAt(server.baseUrl() + "gone/");
        // The keys are read again so the app picks up the new address.
        AppUtils.initKeys();
        start(MoreAppsActivity.class);
        // Real time for the background request, then looper time for its result.
        Thread.sleep(1000);
        AppRun.idleFor(1500);
        assertNull(MoreAppsActivity.appsRecycler.getAdapter());
        assertFalse(MoreAppsActivity.loadingDialog.isShowing());
        AppRun.pointAppAt(server.baseUrl());
        // Back to the working server, with the keys read again.
        AppUtils.initKeys();
        MoreAppsActivity screen = start(MoreAppsActivity.class);
        appOpensLink(screen, MoreAppsActivity.appsRecycler, 5, 4, R.id.btnInstall);
        assertEquals("Write quotes on pictures", text(row(MoreAppsActivity.appsRecycler, 4), R.id.appDesc));

        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> MoreAppsFragment.recyclerView.getAdapter() != null);
        appOpensLink(main, MoreAppsFragment.recyclerView, 4, 2, R.id.btnInstall);
        // Offline, a tap starts nothing and only shows the check-internet toast.
        network(false);
        row(MoreAppsFragment.recyclerView, 2).findViewById(R.id.btnInstall).performClick();
        assertNull(nextStarted(main));
        assertEquals(string(R.string.check_internet), toast());

        network(true);
        AppRun.pointAppAt(server.baseUrl() + "gone/");
        start(F_MainActivity.class);
        // All shown toasts are searched because the no-apps toast may not be the latest.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(shown -> string(R.string.no_more_app).equals(text(shown.getView(), R.id.catItem))));
    }

    private long views(String id) {
        return server.video(id).get("views").getAsLong();
    }

    /** Taps a row's video and checks that the server counted a view of it and the full view was asked for. */
    private Intent openCounts(Activity screen, RecyclerView list, int position, VideoLanItem video) throws Exception {
        long before = views(video.getId());
        row(list, position).findViewById(R.id.lyVds).performClick();
        // Waits for exactly one more view, so a double count would time out.
        waitFor(() -> views(video.getId()) == before + 1);
        Intent full = nextStarted(screen);
        assertEquals(LanguageFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(position, full.getIntExtra("position", -1));
        assertEquals("1", full.getStringExtra("is_youtube"));
        return full;
    }

    /**
     * Opening a video from Latest, Popular and a category's list counts a view of it on the server; the full view
     * shows the server's view and like counts, and a like is counted there and shown back.
     */
    @Test
    public void openedVideoIsCounted() throws Exception {
        signIn();
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items.size() == 10 && PopularFragment.videos.size() == 10);
        openCounts(main, PopularFragment.recyclerView, 1, PopularFragment.videos.get(1));
        openCounts(categoryList(main, 4), VideoListActivity.recyclerView, 2, VideoListActivity.items.get(2));
        String id = LatestFragment.items.get(3).getId();
        Activity full = AppRun.open(openCounts(main, LatestFragment.recyclerView, 3, LatestFragment.items.get(3)));
        TextView likes = (TextView) full.findViewById(R.id.txtVdsLike);
        TextView views = (TextView) full.findViewById(R.id.txtVdsView);
        // Computed before the tap: if the server has 7 likes, the expected text is "8".
        String liked = String.valueOf(server.video(id).get("likes").getAsLong() + 1);
        // The full view must show the server's counts before the like is tapped, or the shown
        // value would not match the count.
        waitFor(() -> server.video(id).get("views").getAsString().equals(views.getText().toString())
                && server.video(id).get("likes").getAsString().equals(likes.getText().toString()));
        full.findViewById(R.id.imglike).performClick();
        waitFor(() -> liked.equals(likes.getText().toString()));
        assertEquals(liked, server.video(id).get("likes").getAsString());
    }
}
