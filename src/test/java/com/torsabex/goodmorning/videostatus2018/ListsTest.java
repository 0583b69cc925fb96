package com.torsabex.goodmorning.videostatus2018;

import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.SearchFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity;
import com.torsabex.goodmorning.videostatus2018.fragment.CategoryFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.PopularFragment;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import videoserver.VideoServer;

/** The server's lists: categories and their videos, language videos, Latest and Popular paging, search. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Started before each test and stopped after it.
     */
    private VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        freshProcess();
        signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * An empty list passes, so callers first wait for the size they expect.
     */
    private static void allHave(List<? extends VideoLanItem> items, Function<VideoLanItem, String> field, String value) {
        for (VideoLanItem item : items) {
            assertEquals(value, field.apply(item));
        }
    }

    /** A pull on the list, as the user's swipe ends: the layout's refresh listener runs. */
    private static void pull(SwipeRefreshLayout layout) {
        // The listener is a private field with no public way to fire it, and setRefreshing(true)
        // does not call it, so it is called here.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        // Set first, so that isRefreshing() turning false later marks the reload as done.
        layout.setRefreshing(true);
        listener.onRefresh();
    }

    /** Taps a row's category header: the category's list is asked for with its id, name and image. */
    private static Intent header(Activity screen, RecyclerView list, int position, VideoLanItem video)
            throws InterruptedException {
        row(list, position).findViewById(R.id.lyCatHeader).performClick();
        Intent intent = nextStarted(screen);
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getCatId(), intent.getStringExtra("video_cat_id"));
        assertEquals(video.getCatName(), intent.getStringExtra("video_cat_name"));
        assertEquals(video.getCatImage(), intent.getStringExtra("video_cat_img"));
        return intent;
    }

    /**
     * A tab's paging as the user meets it: scrolling to the list end loads the next pages (25 videos in pages of 10)
     * until the server's empty "6" page ends paging; the to-top button brings back the first row, showing its own
     * title and category; a pull reloads the first page, and paging starts over.
     */
    private static void pageScrollAndRefresh(RecyclerView list, List<? extends VideoLanItem> items, View top,
                                             SwipeRefreshLayout swipe) throws InterruptedException {
        // Reaching the last row loads the next page: 10 gives 20, then 20 gives 25. The last entry
        // must also have a title, not just exist.
        for (int size : new int[]{20, 25}) {
            row(list, items.size() - 1);
            waitFor(() -> items.size() == size && items.get(size - 1).getTitle() != null);
        }
        // Row 24 asks for the page after the 25th video, which comes back empty.
        row(list, 24);
        AppRun.idleFor(500);
        waitFor(() -> items.size() == 25); // the empty last page's reply takes its footer away
        assertEquals(0, list.getAdapter().getItemViewType(24)); // a video row, no loading footer left

        // The to-top button is shown once the list has been scrolled down.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        AppRun.idleFor(1500);
        // After to-top, the first visible row is position 0.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(items.get(0).getTitle(), text(first, R.id.catItem));
        assertEquals(items.get(0).getCatName(), text(first, R.id.catName));

        String newest = items.get(0).getId();
        pull(swipe);
        waitFor(() -> items.size() == 10 && !swipe.isRefreshing());
        // The pull brings back the first page of 10, with the same newest video first.
        assertEquals(newest, items.get(0).getId());
        // Paging works again after the refresh: row 9 loads the second page.
        row(list, 9);
        waitFor(() -> items.size() == 20 && items.get(19).getTitle() != null);
    }

    /** Category tab: the server's categories; a tapped one opens its videos; the list end and a pull; a second list. */
    @Test
    public void categoryTabOpensCategoryVideos() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        RecyclerView grid = (RecyclerView) tab(main, CategoryFragment.class).getView().findViewById(R.id.latestRec);
        // The server has 5 categories; position 2 is Love, with id "3".
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        View love = row(grid, 2);
        assertEquals("Love", text(love, R.id.txtCategoryName));
        love.performClick();
        Intent intent = nextStarted(main);
        assertEquals("3", intent.getStringExtra("video_cat_id"));
        assertEquals("images/cat_love.png", intent.getStringExtra("video_cat_img"));
        AppRun.open(intent);
        waitFor(() -> VideoListActivity.items.size() == 5);
        allHave(VideoListActivity.items, VideoLanItem::getCatId, "3");
        View first = row(VideoListActivity.recyclerView, 0);
        assertEquals(VideoListActivity.items.get(0).getTitle(), text(first, R.id.catItem));
        assertEquals("Love", text(first, R.id.catName));
        // the list end asks once more; the server's "no more" ends paging and the footer goes
        row(VideoListActivity.recyclerView, 4);
        AppRun.idleFor(300);
        // The extra request adds nothing, so there are still 5 videos.
        assertEquals(5, VideoListActivity.items.size());
        assertEquals("vdscateList", VideoListActivity.items.get(4).videoType);
        // a pull reorders what is loaded, without a request
        pull(VideoListActivity.swipeRefresh);
        waitForToast(string(R.string.suffele_update));
        // The pull only reorders, so the count stays 5.
        assertEquals(5, VideoListActivity.items.size());

        categoryList(main, 5);
        allHave(VideoListActivity.items, VideoLanItem::getCatId, "5");
    }

    /**
     * A row's language label opens that language's videos (a second language list shows its own); a row's category
     * header in Latest, Popular and a language list opens that category's list.
     */
    @Test
    public void rowLabelsOpenTheirLists() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items.size() == 10 && PopularFragment.videos.size() == 10);
        // Taken from the first Latest row, whose label is then tapped.
        String language = LatestFragment.items.get(0).getLanguage();
        row(LatestFragment.recyclerView, 0).findViewById(R.id.catLan).performClick();
        Intent intent = nextStarted(main);
        assertEquals(language, intent.getStringExtra("lan_name"));
        VideoLanActivity first = AppRun.open(intent);
        waitFor(() -> VideoLanActivity.items.size() > 0);
        allHave(VideoLanActivity.items, VideoLanItem::getLanguage, language);
        assertEquals(language, text(first.getWindow().getDecorView(), R.id.txtVideoListName));

        header(main, LatestFragment.recyclerView, 0, LatestFragment.items.get(0));
        header(main, PopularFragment.recyclerView, 1, PopularFragment.videos.get(1));
        // Chosen to differ from the first language, so the second list really is another one.
        String other = language.equals("Hindi") ? "Punjabi" : "Hindi";
        VideoLanActivity second = languageList(main, other, 5);
        allHave(VideoLanActivity.items, VideoLanItem::getLanguage, other);
        VideoLanItem video = VideoLanActivity.items.get(2);
        AppRun.open(header(second, VideoLanActivity.recyclerView, 2, video));
        // Opening a category from a language list closes the language list.
        assertTrue(second.isFinishing());
        waitFor(() -> VideoListActivity.items.size() == 5);
        allHave(VideoListActivity.items, VideoLanItem::getCatId, video.getCatId());
    }

    /**
     * A category's and a language's list answered with an error status (no body) or not at all: the first page and
     * the list end show the failure message; a failed list end drops its loading row, so just the videos stay.
     */
    @Test
    public void failedPagesShowTheMessage() throws Exception {
        // Two ways for a request to fail: a path the server answers with an error status, and a
        // port nothing listens on.
        String[] down = {server.baseUrl() + "gone/", closedPort()};
        Intent category = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("video_cat_id", "3").putExtra("video_cat_name", "Love");
        Intent language = new Intent(RuntimeEnvironment.getApplication(), VideoLanActivity.class)
                .putExtra("lan_name", "Punjabi");
        for (Intent intent : new Intent[]{category, language}) {
            // Reads the static field at each call, so checks see the list the newest screen put
            // there.
            Supplier<List<? extends VideoLanItem>> items = () -> intent == category ? VideoListActivity.items
                    : VideoLanActivity.items;
            ShadowToast.reset();
            // The first page fails here: the message is shown and there are no videos.
            AppRun.pointAppAt(down[0]);
            AppRun.open(intent);
            waitForToast(string(R.string.server_side_problem));
            assertTrue(items.get().isEmpty());
            for (String url : down) {
                ShadowToast.reset();
                AppRun.pointAppAt(server.baseUrl());
                @SuppressWarnings("unchecked")
                ActivityController<Activity> screen = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
                AppRun.pointAppAt(url); // the first page is asked for already, the list end not yet
                screen.start().postCreate(null).resume().visible();
                // The first page came from the working server before the switch.
                waitFor(() -> items.get().size() >= 5);
                RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.videolist);
                row(list, 4);
                waitForToast(string(R.string.server_side_problem));
                // The failed list end adds nothing and drops its loading row, leaving 5 videos and
                // 5 adapter rows.
                assertEquals(5, items.get().size());
                assertEquals(5, list.getAdapter().getItemCount());
            }
        }
        // Later steps need the working server again.
        AppRun.pointAppAt(server.baseUrl());
    }

    private static String closedPort() throws Exception {
        // The port is free when bound and is closed again when the try ends, so a connection to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Latest tab: newest first; paging to the end, to-top and refresh. */
    @Test
    public void latestTabPagesToTheEnd() throws Exception {
        start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items.size() == 10);
        // The newest video comes first.
        assertEquals("111", LatestFragment.items.get(0).getId());
        pageScrollAndRefresh(LatestFragment.recyclerView, LatestFragment.items, LatestFragment.fab,
                LatestFragment.swipeRefresh);
    }

    /** Popular tab: most viewed first; each page re-arms load-more, so it pages to the end too. */
    @Test
    public void popularTabPagesToTheEnd() throws Exception {
        start(F_MainActivity.class);
        waitFor(() -> PopularFragment.videos.size() == 10);
        assertEquals("113", PopularFragment.videos.get(0).getId());
        pageScrollAndRefresh(PopularFragment.recyclerView, PopularFragment.videos, PopularFragment.floatingButton,
                PopularFragment.swipeRefresh);
        // Views are compared as numbers, since as strings "9" would sort after "10". Only the
        // first ten, the refreshed first page, are checked.
        for (int i = 1; i < 10; i++) {
            assertTrue(Long.parseLong(PopularFragment.videos.get(i - 1).getViews())
                    >= Long.parseLong(PopularFragment.videos.get(i).getViews()));
        }
    }

    /**
     * A tab through failed calls: a pull once the device is back online asks again; an error status (a path the
     * server does not know) on a pull and on a load-more, and a load-more the network drops, each show the
     * server-problem toast and leave the list without footer; a pull then pages again. A pull while a load-more is
     * on its way keeps the first page alone.
     */
    private void failedCalls(RecyclerView list, List<? extends VideoLanItem> items, SwipeRefreshLayout swipe,
                             IntConsumer loadMore, int closedPort) throws Exception {
        String problem = string(R.string.server_side_problem);
        String gone = server.baseUrl() + "gone/";
        // The first round meets a tab opened offline with no videos, so it pulls. Each round ends
        // with a good pull, so the other two rounds fail the list end at row 9.
        for (String broken : new String[]{gone, gone, "http://127.0.0.1:" + closedPort + "/"}) {
            AppRun.pointAppAt(broken);
            ShadowToast.reset();
            if (items.isEmpty()) {
                pull(swipe);
            } else {
                row(list, 9);
            }
            waitForToast(problem);
            AppRun.idleFor(300);
            // A failed call changes nothing: 0 or 10 videos, and just one toast.
            assertEquals(items.isEmpty() ? 0 : 10, items.size());
            assertEquals(1, ShadowToast.shownToastCount());
            AppRun.pointAppAt(server.baseUrl());
            pull(swipe);
            // Each round ends online with a first page, ready for the next.
            waitFor(() -> items.size() == 10 && !swipe.isRefreshing());
            // Position 9 is a video row, with no footer left behind.
            assertEquals(0, list.getAdapter().getItemViewType(9));
        }
        row(list, 9);
        waitFor(() -> items.size() == 20 && items.get(19).getTitle() != null);
        // A load-more is started by hand and the pull follows at once, before its reply.
        loadMore.accept(20);
        pull(swipe);
        waitFor(() -> items.size() == 10 && !swipe.isRefreshing());
        // Gives the late load-more reply time to arrive; the list must still hold the first page
        // alone.
        AppRun.idleFor(500);
        assertEquals(10, items.size());
        assertEquals(0, list.getAdapter().getItemViewType(9));
    }

    /** Latest and Popular opened offline, then failed calls in each (above). */
    @Test
    public void tabsGetOverFailedCalls() throws Exception {
        // A port found free and closed again, used by both tabs for the refused connection.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        network(false);
        // Opened offline, the tabs get the internet message and stay empty.
        start(F_MainActivity.class);
        waitForToast(string(R.string.check_internet));
        network(true);
        failedCalls(LatestFragment.recyclerView, LatestFragment.items, LatestFragment.swipeRefresh,
                LatestFragment::loadMoreVideos, port);
        failedCalls(PopularFragment.recyclerView, PopularFragment.videos, PopularFragment.swipeRefresh,
                PopularFragment::loadMoreVideos, port);
    }

    /** A status other than "99" (a token the server does not know: "5") shows the server's message in the tabs. */
    @Test
    public void invalidTokenShowsServerMessage() throws Exception {
        // A token the server does not know, saved before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("auth_token", "stale").commit();
        F_MainActivity main = start(F_MainActivity.class);
        waitForToast("Invalid token, please restart the app");
        AppRun.idleFor(300);
        // No tab gets any videos or categories.
        assertTrue(LatestFragment.items.isEmpty());
        assertTrue(PopularFragment.videos.isEmpty());
        assertEquals(0, ((RecyclerView) tab(main, CategoryFragment.class).getView().findViewById(R.id.latestRec))
                .getAdapter().getItemCount());
    }

    /**
     * Search: the whole catalogue loads; typing filters by name or category (the shown list swapped on the main
     * thread); a row's size follows its video; a tapped result opens its full view.
     */
    @Test
    public void searchFiltersAndOpensResult() throws Exception {
        // Video 101's size is "false". The one SUNRISE match below is expected to be this video,
        // with its size hidden.
        server.video("101").addProperty("size", "false");
        F_MainActivity main = start(F_MainActivity.class);
        main.findViewById(R.id.imgSearch).performClick();
        SearchVdsActivity search = AppRun.open(nextStarted(main));
        // All 25 videos of the catalogue, not a single page of them.
        waitFor(() -> SearchVdsActivity.searchAdapter != null && SearchVdsActivity.searchAdapter.getItemCount() == 25);
        // Android runs performFiltering on a worker thread (Robolectric runs both halves at once): it leaves the
        // shown list alone, which changes only with the notify on the main thread
        ReflectionHelpers.callInstanceMethod(SearchVdsActivity.searchAdapter.getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "sad"));
        assertEquals(25, SearchVdsActivity.searchAdapter.getItemCount());
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Upper case still finds its one video.
        box.setQuery("SUNRISE", false);
        waitFor(() -> SearchVdsActivity.searchAdapter.getItemCount() == 1);
        // an unknown size is hidden; a row showing a known size again shows it
        assertEquals(View.GONE, row(SearchVdsActivity.recyclerView, 0).findViewById(R.id.txtVdsSize).getVisibility());
        box.setQuery("funny", false);
        waitFor(() -> SearchVdsActivity.searchAdapter.getItemCount() == 5);
        for (int position = 0; position < 5; position++) {
            View shown = row(SearchVdsActivity.recyclerView, position).findViewById(R.id.txtVdsSize);
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        View result = row(SearchVdsActivity.recyclerView, 3);
        String name = text(result, R.id.catName);
        result.performClick();
        Intent full = nextStarted(search);
        assertEquals(SearchFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(name, full.getStringExtra("vdsName"));
        // Result 3 carries category "5".
        assertEquals("5", full.getStringExtra("vdsCatId"));
        // Opening a result closes the search.
        assertTrue(search.isFinishing());
    }
}
