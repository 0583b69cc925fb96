/*
 * Exercises bookmarking from each list's rows, the wishlist screen and the watch history, reaching
 * every screen the way a user does: splash, dashboard, main screen, then taps. Static helpers here
 * are shared with MainScreenTest and SettingsTest. dashboard and mainScreen launch the app;
 * tabView and tabList find a tab's fragment views; row waits until a RecyclerView has a position
 * laid out; next checks and opens the next started screen; text, toast and icon read what the UI
 * shows. Results are checked on screen and in the app's database through a DatabaseHelper, and
 * bookmarked rows are matched back to the server's video data.
 */
package com.torsabex.goodmorning.videostatus2018.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsabex.goodmorning.videostatus2018.AppRun;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.BookmarkFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.HistoryFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.BookmarkActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.HistoryActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.torsabex.goodmorning.videostatus2018.fragment.CategoryFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.DownloadFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.PopularFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import videoserver.VideoServer;

/** Bookmarks from the rows of every list, the wishlist and the watch history, all from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class WishlistHistoryTest {

    private VideoServer server;
    /**
     * The app's database, opened in setUp, used to check bookmarks and history directly.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launch: the splash (storage allowed) opens the dashboard. */
    static Activity dashboard() throws Exception {
        // launch starts the splash, and 3.5 seconds of idle time let it start the dashboard, which
        // the next started intent opens.
        AppRun.launch();
        AppRun.idleFor(3500);
        return AppRun.open(AppRun.nextStarted());
    }

    /** Splash, dashboard, Video Status: the main screen as a user reaches it. */
    static F_MainActivity mainScreen() throws Exception {
        // The Video Status button on the dashboard starts the main screen.
        dashboard().findViewById(R.id.lyVdsStatus).performClick();
        return AppRun.open(AppRun.nextStarted());
    }

    static View tabView(F_MainActivity main, Class<? extends Fragment> type) {
        // The first fragment of the given class is used; a missing tab fails the test with its
        // class name.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static RecyclerView tabList(F_MainActivity main, Class<? extends Fragment> type) {
        // Each tab's list uses the latestRec id, so it is searched inside that tab's own view to
        // pick the right one.
        return (RecyclerView) tabView(main, type).findViewById(R.id.latestRec);
    }

    /** The row shown at a position, once the list has it. */
    static View row(RecyclerView list, int position) throws Exception {
        // Waits until the adapter exists and holds more than position items; position 1, for
        // example, needs at least 2.
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Scrolling makes the list bind the row, because positions off screen have no view holder.
        list.scrollToPosition(position);
        AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The toast uses a custom layout whose text is in catItem, so the latest toast's view is
        // read for its text.
        return text(ShadowToast.getLatestToast().getView(), R.id.catItem);
    }

    static int icon(View row) {
        // Bookmark state is read from the resource id the icon's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.imgBookmark)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the next screen the app starts, checking it is the expected one. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // Consumes one started intent; a different class fails the test before the screen is
        // opened.
        Intent intent = AppRun.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppRun.open(intent);
    }

    /**
     * Taps the row's bookmark twice: on (icon, toast, a Bookmarks_List row keyed on the shown video's server id and
     * category), then off (icon, toast, the row gone).
     */
    private void toggleBoth(View row, int titleId, String removedToast) {
        // The first tap bookmarks the row's video.
        row.findViewById(R.id.imgBookmark).performClick();
        assertEquals(R.drawable.ic_bookmark_enable, icon(row));
        assertEquals("Added to your wishlist", toast());
        // The count check below shows this is the only bookmark; its stored server id looks the
        // video up on the server, whose title and category must match the row.
        AppData saved = db.getBookmarks().get(0);
        JsonObject video = server.video(saved.getId());
        assertEquals(text(row, titleId), video.get("title").getAsString());
        assertEquals(video.get("catId").getAsString(), saved.getCatId());
        assertEquals(1, db.countAllBookmarks());
        // The second tap removes it; the removal toast differs between screens, so the caller
        // passes it in.
        row.findViewById(R.id.imgBookmark).performClick();
        assertEquals(R.drawable.ic_bookmark_disable, icon(row));
        assertEquals(removedToast, toast());
        assertEquals(0, db.countAllBookmarks());
    }

    /** The clear-all icon asks first; Yes empties the table and shows the empty state. */
    private static void clearAll(Activity screen) {
        // Clear-all opens a confirm dialog first; Yes empties the table, and the empty state
        // replaces the list and hides the delete icon.
        screen.findViewById(R.id.imgDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.lyYes).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.videolist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imgDelete).getVisibility());
    }

    @Test
    public void bookmarkFromLatestAndPopularRows() throws Exception {
        F_MainActivity main = mainScreen();
        // Latest and Popular rows show the title in catItem.
        toggleBoth(row(tabList(main, LatestFragment.class), 0), R.id.catItem, "Removed from your wishlist");
        toggleBoth(row(tabList(main, PopularFragment.class), 0), R.id.catItem, "Removed from your wishlist");
    }

    @Test
    public void bookmarkFromCategoryAndSearchRows() throws Exception {
        F_MainActivity main = mainScreen();
        // Row 1 of the Category tab opens a VideoListActivity for that category.
        row(tabList(main, CategoryFragment.class), 1).performClick();
        Activity category = next(com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity.class);
        toggleBoth(row((RecyclerView) category.findViewById(R.id.videolist), 0), R.id.catItem,
                "Removed from your wishlist");
        main.findViewById(R.id.imgSearch).performClick();
        Activity search = next(com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity.class);
        // Search rows show the title in catName.
        toggleBoth(row((RecyclerView) search.findViewById(R.id.recycler_view), 0), R.id.catName,
                "Removed from your wishlist");
    }

    /** Wishlist: empty state, bookmarks newest first, a tapped one opens its full view, clear-all. */
    @Test
    public void wishlist() throws Exception {
        F_MainActivity main = mainScreen();
        View downloads = tabView(main, DownloadFragment.class);
        downloads.findViewById(R.id.lyWishlist).performClick();
        BookmarkActivity empty = next(BookmarkActivity.class);
        // With no bookmarks, the no-data text shows and the list is gone.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.videolist).getVisibility());

        RecyclerView latest = tabList(main, LatestFragment.class);
        // The first two Latest rows are bookmarked in order, so row 1's video is the newer
        // bookmark.
        String older = text(row(latest, 0), R.id.catItem);
        String newer = text(row(latest, 1), R.id.catItem);
        row(latest, 0).findViewById(R.id.imgBookmark).performClick();
        row(latest, 1).findViewById(R.id.imgBookmark).performClick();
        downloads.findViewById(R.id.lyWishlist).performClick();
        BookmarkActivity wishlist = next(BookmarkActivity.class);
        RecyclerView list = (RecyclerView) wishlist.findViewById(R.id.videolist);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the second bookmark is at position 0.
        assertEquals(newer, text(row(list, 0), R.id.catName));
        assertEquals(older, text(row(list, 1), R.id.catName));

        // Position 1, the older bookmark, opens in its full view.
        row(list, 1).findViewById(R.id.lyVds).performClick();
        BookmarkFullActivity full = next(BookmarkFullActivity.class);
        assertEquals(older, text(full.getWindow().getDecorView(), R.id.txtVideoName));

        wishlist.findViewById(R.id.imgDelete).performClick();
        // No keeps both bookmarks.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyNo).performClick();
        assertEquals(2, db.countAllBookmarks());
        clearAll(wishlist);
        assertEquals(0, db.countAllBookmarks());
    }

    /** Watch history: two watched videos newest first, open one, its bookmark, delete one, clear-all. */
    @Test
    public void watchHistory() throws Exception {
        F_MainActivity main = mainScreen();
        View downloads = tabView(main, DownloadFragment.class);
        downloads.findViewById(R.id.lyHistory).performClick();
        assertEquals(View.VISIBLE, next(HistoryActivity.class).findViewById(R.id.txtNoData).getVisibility());

        RecyclerView latest = tabList(main, LatestFragment.class);
        String older = text(row(latest, 0), R.id.catItem);
        String newer = text(row(latest, 1), R.id.catItem);
        // Opening each row's full view records it in history; finishing returns to the main screen
        // for the next row.
        for (int position = 0; position < 2; position++) {
            row(latest, position).findViewById(R.id.lyVds).performClick();
            next(com.torsabex.goodmorning.videostatus2018.activities.main.fullview.LanguageFullActivity.class)
                    .finish();
        }
        downloads.findViewById(R.id.lyHistory).performClick();
        HistoryActivity history = next(HistoryActivity.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.videolist);
        assertEquals(newer, text(row(list, 0), R.id.catName));
        assertEquals(older, text(row(list, 1), R.id.catName));

        // History's removal toast names the video: "Remove :- " followed by the older title.
        toggleBoth(row(list, 1), R.id.catName, "Remove :- " + older);
        // Removing the bookmark leaves the row in history.
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 1).findViewById(R.id.lyVds).performClick();
        HistoryFullActivity full = next(HistoryFullActivity.class);
        assertEquals(older, text(full.getWindow().getDecorView(), R.id.txtVideoName));

        // Both row views are held before any delete, so the taps below reach views the list has
        // not redrawn yet.
        View below = row(list, 1);
        View first = row(list, 0);
        first.findViewById(R.id.imgDelete).performClick();
        // before the list is redrawn: a second tap on the row going away, then the bookmark of the row below
        first.findViewById(R.id.imgDelete).performClick();
        // Two taps on the same row's delete remove only one entry, leaving the older video.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, db.countAllHistory());
        assertEquals(older, db.getHistory().get(0).getTitle());
        // The view held from old position 1 now acts on the older video, which the list has moved
        // to position 0.
        below.findViewById(R.id.imgBookmark).performClick();
        assertEquals(older, db.getBookmarks().get(0).getTitle());
        below.findViewById(R.id.lyVds).performClick();
        // The started intent's video_cat_name carries the older video's title.
        assertEquals(older, AppRun.nextStarted().getStringExtra("video_cat_name"));

        clearAll(history);
        // Yes in clearAll empties the history table as well as the list.
        assertEquals(0, db.countAllHistory());
    }
}
