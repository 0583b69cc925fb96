package com.torsabex.goodmorning.videostatus2018;

import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.nextStarted;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.row;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.start;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.tab;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.SearchFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity;
import com.torsabex.goodmorning.videostatus2018.fragment.CategoryFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.PopularFragment;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import videoserver.VideoServer;

/** The server's lists: category tab and category videos, language videos, Latest and Popular paging. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        ServerJobsTest.freshProcess();
        ServerJobsTest.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void checkAll(List<? extends VideoLanItem> items, String field, String value) {
        for (VideoLanItem item : items) {
            assertEquals(value, field.equals("cat") ? item.getCatId() : item.getLanguage());
        }
    }

    /** A pull on the list, as the user's swipe ends: the layout's refresh listener runs. */
    private static void pull(SwipeRefreshLayout layout) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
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
     * until the server's empty "6" page ends paging; the to-top button brings back the first row; a pull reloads
     * the first page.
     */
    private static void pageScrollAndRefresh(RecyclerView list, List<? extends VideoLanItem> items, View top,
                                             SwipeRefreshLayout swipe) throws InterruptedException {
        for (int size : new int[]{20, 25}) {
            row(list, items.size() - 1);
            waitFor(() -> items.size() == size && items.get(size - 1).getTitle() != null);
        }
        row(list, 24);
        AppRun.idleFor(500);
        assertEquals(25, items.size());
        assertEquals(0, list.getAdapter().getItemViewType(24)); // a video row, no loading footer left

        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        AppRun.idleFor(300);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(items.get(0).getTitle(), text(first, R.id.catItem));
        assertEquals(items.get(0).getCatName(), text(first, R.id.catName));

        String newest = items.get(0).getId();
        pull(swipe);
        waitFor(() -> items.size() == 10 && !swipe.isRefreshing());
        assertEquals(newest, items.get(0).getId());
    }

    /** Category tab: the categories from the server; a tapped one opens its own videos. */
    @Test
    public void categoryTabOpensCategoryVideos() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        RecyclerView grid = (RecyclerView) tab(main, CategoryFragment.class).getView().findViewById(R.id.latestRec);
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        View love = row(grid, 2);
        assertEquals("Love", text(love, R.id.txtCategoryName));
        love.performClick();
        Intent intent = nextStarted(main);
        assertEquals("3", intent.getStringExtra("video_cat_id"));
        assertEquals("images/cat_love.png", intent.getStringExtra("video_cat_img"));
        VideoListActivity list = AppRun.open(intent);
        waitFor(() -> VideoListActivity.items.size() == 5);
        checkAll(VideoListActivity.items, "cat", "3");
        View first = row(VideoListActivity.recyclerView, 0);
        assertEquals(VideoListActivity.items.get(0).getTitle(), text(first, R.id.catItem));
        assertEquals("Love", text(first, R.id.catName));
        // the list end asks once more; the server's "no more" ends paging and the footer goes
        row(VideoListActivity.recyclerView, 4);
        AppRun.idleFor(300);
        assertEquals(5, VideoListActivity.items.size());
        assertEquals("vdscateList", VideoListActivity.items.get(4).videoType);
        // a pull reorders what is loaded, without a request
        pull(VideoListActivity.swipeRefresh);
        ServerJobsTest.waitForToast(ServerJobsTest.string(R.string.suffele_update));
        assertEquals(5, VideoListActivity.items.size());
        checkAll(VideoListActivity.items, "cat", "3");

        // a second category's list shows its own videos, and its rows carry the image for the header
        list.finish();
        Intent funny = new Intent(main, VideoListActivity.class).putExtra("video_cat_id", "5")
                .putExtra("video_cat_name", "Funny").putExtra("video_cat_img", "images/cat_funny.png");
        AppRun.open(funny);
        waitFor(() -> VideoListActivity.items.size() == 5);
        checkAll(VideoListActivity.items, "cat", "5");
    }

    /** A row's language label opens that language's videos; a second language list shows its own. */
    @Test
    public void languageLabelOpensLanguageVideos() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items != null && LatestFragment.items.size() == 10);
        View first = row(LatestFragment.recyclerView, 0);
        String language = LatestFragment.items.get(0).getLanguage();
        first.findViewById(R.id.catLan).performClick();
        Intent intent = nextStarted(main);
        assertEquals(language, intent.getStringExtra("lan_name"));
        VideoLanActivity english = AppRun.open(intent);
        waitFor(() -> VideoLanActivity.items.size() > 0);
        checkAll(VideoLanActivity.items, "lan", language);
        assertEquals(language, ((TextView) english.findViewById(R.id.txtVideoListName)).getText().toString());

        String other = language.equals("Hindi") ? "Punjabi" : "Hindi";
        AppRun.open(new Intent(main, VideoLanActivity.class).putExtra("lan_name", other));
        waitFor(() -> VideoLanActivity.items.size() == 5);
        checkAll(VideoLanActivity.items, "lan", other);
    }

    /** A row's category header in Latest, Popular and a language list opens that category's own list. */
    @Test
    public void rowHeaderOpensItsCategory() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items.size() == 10 && PopularFragment.videos.size() == 10);
        header(main, LatestFragment.recyclerView, 0, LatestFragment.items.get(0));
        header(main, PopularFragment.recyclerView, 1, PopularFragment.videos.get(1));
        VideoLanActivity punjabi = AppRun.open(new Intent(main, VideoLanActivity.class).putExtra("lan_name", "Punjabi"));
        waitFor(() -> VideoLanActivity.items.size() == 5);
        VideoLanItem video = VideoLanActivity.items.get(2);
        AppRun.open(header(punjabi, VideoLanActivity.recyclerView, 2, video));
        assertTrue(punjabi.isFinishing());
        waitFor(() -> VideoListActivity.items.size() == 5);
        checkAll(VideoListActivity.items, "cat", video.getCatId());
    }

    /** Latest tab: newest first; paging to the end, to-top and refresh. */
    @Test
    public void latestTabPagesToTheEnd() throws Exception {
        start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items != null && LatestFragment.items.size() == 10);
        assertEquals("111", LatestFragment.items.get(0).getId());
        pageScrollAndRefresh(LatestFragment.recyclerView, LatestFragment.items, LatestFragment.fab,
                LatestFragment.swipeRefresh);
    }

    /** Popular tab: most viewed first; each page re-arms load-more, so it pages to the end too. */
    @Test
    public void popularTabPagesToTheEnd() throws Exception {
        start(F_MainActivity.class);
        waitFor(() -> PopularFragment.videos != null && PopularFragment.videos.size() == 10);
        assertEquals("113", PopularFragment.videos.get(0).getId());
        pageScrollAndRefresh(PopularFragment.recyclerView, PopularFragment.videos, PopularFragment.floatingButton,
                PopularFragment.swipeRefresh);
        for (int i = 1; i < 10; i++) {
            assertTrue(Long.parseLong(PopularFragment.videos.get(i - 1).getViews())
                    >= Long.parseLong(PopularFragment.videos.get(i).getViews()));
        }
    }

    /** A status other than "99" (a token the server does not know: "5") shows the server's message in the tabs. */
    @Test
    public void invalidTokenShowsServerMessage() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("auth_token", "stale").commit();
        F_MainActivity main = start(F_MainActivity.class);
        ServerJobsTest.waitForToast("Invalid token, please restart the app");
        AppRun.idleFor(300);
        assertTrue(LatestFragment.items.isEmpty());
        assertTrue(PopularFragment.videos.isEmpty());
        assertEquals(0, ((RecyclerView) tab(main, CategoryFragment.class).getView().findViewById(R.id.latestRec))
                .getAdapter().getItemCount());
    }

    /** Search: the whole catalogue loads; typing filters by name or category; a tapped result opens its full view. */
    @Test
    public void searchFiltersAndOpensResult() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        main.findViewById(R.id.imgSearch).performClick();
        SearchVdsActivity search = AppRun.open(nextStarted(main));
        waitFor(() -> SearchVdsActivity.searchAdapter != null && SearchVdsActivity.searchAdapter.getItemCount() == 25);
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        box.setQuery("SUNRISE", false);
        waitFor(() -> SearchVdsActivity.searchAdapter.getItemCount() == 1);
        box.setQuery("funny", false);
        waitFor(() -> SearchVdsActivity.searchAdapter.getItemCount() == 5);
        View result = row(SearchVdsActivity.recyclerView, 3);
        String name = text(result, R.id.catName);
        result.performClick();
        Intent full = nextStarted(search);
        assertEquals(SearchFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(name, full.getStringExtra("vdsName"));
        assertEquals("5", full.getStringExtra("vdsCatId"));
        assertTrue(search.isFinishing());
    }
}
