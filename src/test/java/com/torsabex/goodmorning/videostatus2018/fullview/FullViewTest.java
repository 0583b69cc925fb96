/*
 * Drives the full-view screens for server videos end to end against the VideoServer. Each test
 * opens a screen from a list, then checks the player, the counts, likes, history, the tutorial,
 * downloads and shares. Before each test, signIn starts the server, launches the app and waits for
 * an auth token, so every screen here talks to the server signed in; stopServer ends the server
 * after each test. Downloads are finished by hand: pick taps a quality and reads back the
 * DownloadManager request, and complete writes the file and sends ACTION_DOWNLOAD_COMPLETE with
 * the latest request id. @Config installs LegacyStorageRequest as a shadow for every test.
 */
package com.torsabex.goodmorning.videostatus2018.fullview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.youtube.player.StandInPlayer;
import com.torsabex.goodmorning.videostatus2018.AppRun;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.BookmarkFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.HistoryFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.LanguageFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.SearchFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.BookmarkActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.DashboardActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.HistoryActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import videoserver.VideoServer;

/** The full views of server videos: play, counts, like, the list below, history, tutorial, download, share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullViewTest.LegacyStorageRequest.class)
public class FullViewTest {

    /**
     * The device's DownloadManager.Request for this app (targetSdk 25, so legacy external storage): a public dir
     * of any name under external storage is made and used. Robolectric's shadow accepts only the standard
     * directories on API 29+, as the platform does for apps with scoped storage.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Any dirType is taken as a folder name under external storage and created. The
            // download folder name with subPath "Sunrise Status.mp4" becomes that folder under
            // external storage plus the file name, which pick() then reads back.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            // Records the destination on the shadow, where pick() reads it back through
            // getDestination().
            setDestinationFromBase(dir, subPath);
            // Returns the real Request this shadow belongs to, so the app's chained builder calls
            // keep acting on it.
            return ReflectionHelpers.getField(this, "realObject");
        }
    }

    private VideoServer server;
    private Application app;
    /**
     * The app's own database, opened directly to set and read the tutorial, bookmark and history
     * rows.
     */
    private DatabaseHelper db;

    @Before
    public void signIn() throws Exception {
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
        AppRun.launch();
        // The launch must store an auth token in MyPref before any screen is opened, since the
        // screens call the server signed in.
        AppRun.idleUntil(() -> app.getSharedPreferences("MyPref", 0).getString("auth_token", null) != null);
        db = new DatabaseHelper(app);
        // FileProvider keeps the roots it resolved once; each test has its own external storage.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        // Runs after each test, failures included, so the next signIn starts its own server.
        server.stop();
    }

    /** Latest tab row -> full view: cued video, counts, like, the list below; a tapped item plays, counts, history once. */
    @Test
    public void latestRowPlaysWithCountsLikeAndList() throws Exception {
        DashboardActivity dashboard = AppRun.open(new Intent(app, DashboardActivity.class));
        dashboard.findViewById(R.id.lyVdsStatus).performClick();
        AppRun.open(AppRun.nextStarted());
        // Waits for at least two items from the server: one to open and one to tap in the list
        // below.
        AppRun.idleUntil(() -> LatestFragment.items != null && LatestFragment.items.size() > 1);
        // The click goes to the row's lyVds area, which starts the full view with the whole list
        // as videoList.
        row(LatestFragment.recyclerView, 0).findViewById(R.id.lyVds).performClick();
        Intent opened = AppRun.nextStarted();
        List<VideoLanItem> list = (List<VideoLanItem>) opened.getSerializableExtra("videoList");
        VideoLanItem first = list.get(0);
        LanguageFullActivity full = AppRun.open(opened);
        // The counts arrive from the server after the screen opens, so the test waits for likes to
        // match the server's record before reading any count.
        AppRun.idleUntil(() -> text(full, R.id.txtVdsLike).equals(server.video(first.getVideoId()).get("likes").getAsString()));
        assertEquals(first.getYoutubeId(), player(full).getVideoId());
        assertEquals(first.getTitle(), text(full, R.id.txtVideoName));
        assertEquals(AppUtils.formatFileSize(Long.parseLong(first.getSize())), text(full, R.id.txtVdsSize));
        assertEquals(server.video(first.getVideoId()).get("views").getAsString(), text(full, R.id.txtVdsView));
        assertEquals(first.getLength(), text(full, R.id.txtVdsLength));

        int likes = Integer.parseInt(text(full, R.id.txtVdsLike));
        // One like adds one both on screen and in the server's record, e.g. 5 becomes 6.
        full.findViewById(R.id.imglike).performClick();
        AppRun.idleUntil(() -> text(full, R.id.txtVdsLike).equals(String.valueOf(likes + 1)));
        assertEquals(String.valueOf(likes + 1), server.video(first.getVideoId()).get("likes").getAsString());

        RecyclerView below = (RecyclerView) full.findViewById(R.id.recyclerRecentRecycler);
        assertEquals(list.size(), below.getAdapter().getItemCount());
        VideoLanItem second = list.get(1);
        long views = Long.parseLong(server.video(second.getVideoId()).get("views").getAsString());
        // Tapped twice, the server's views rise by two, one per play, yet history keeps a single
        // entry for the video.
        tap(below, 1);
        tap(below, 1);
        assertEquals(second.getYoutubeId(), player(full).getVideoId());
        assertEquals(second.getTitle(), text(full, R.id.txtVideoName));
        AppRun.idleUntil(() -> Long.parseLong(server.video(second.getVideoId()).get("views").getAsString()) == views + 2);
        // History is newest first: the tapped video, then the video the screen opened with, which
        // was recorded as well.
        List<AppData> history = db.getHistory();
        assertEquals(2, history.size());
        assertEquals(second.getVideoId(), history.get(0).getId());
        assertEquals(second.getCatId(), history.get(0).getCatId());
        assertEquals(first.getVideoId(), history.get(1).getId());
    }

    /** The tutorial shows while the Reset_Tutorial row is 0; cancelling it shows "Uh oh" and sets the row to 1. */
    @Test
    public void tutorialShowsOnce() throws Exception {
        // Resets the tutorial row to 0 so the tutorial shows on this opening.
        db.updateResetTutorial(AppUtils.tutorialKey, 0);
        Intent opened = openFromLanguageList(0);
        LanguageFullActivity full = AppRun.open(opened);
        AppRun.idleFor(2000);
        TapTargetView tutorial = tutorialOf(full);
        assertNotNull(tutorial);
        long t = SystemClock.uptimeMillis();
        // The bottom-right pixel of the overlay; a touch there cancels the tutorial, which the Uh
        // oh dialog checked next confirms.
        int x = tutorial.getWidth() - 1, y = tutorial.getHeight() - 1;
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idleFor(1000);
        TextView uhOh = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.cancel_vds_desc), uhOh.getText().toString());
        // The first reset-tutorial row now holds 1 in the value read through getDuration.
        assertEquals(1, db.getResetTutorials().get(0).getDuration());
        ShadowDialog.getLatestDialog().dismiss();
        // The same intent opened again: with the row at 1, no TapTargetView is found.
        LanguageFullActivity again = AppRun.open(opened);
        AppRun.idleFor(2000);
        assertNull(tutorialOf(again));
    }

    /** Download: the kept formats, DownloadManager into the download folder, completion toast, then "already". */
    @Test
    public void downloadEnqueuesTheChosenStreamAndToastsOnCompletion() throws Exception {
        Intent opened = openFromLanguageList(0);
        VideoLanItem video = ((List<VideoLanItem>) opened.getSerializableExtra("videoList")).get(0);
        LanguageFullActivity full = AppRun.open(opened);
        full.findViewById(R.id.imgDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(video.getTitle(), ((TextView) dialog.findViewById(R.id.tubeName)).getText().toString());
        List<String> labels = qualities(dialog);
        assertEquals(3, labels.size());
        // Exactly these three labels, in any order.
        assertTrue(labels.containsAll(java.util.Arrays.asList("360p", "720p", "Audio 128 kbit/s dash")));
        // Choosing a quality enqueues the download and closes the dialog.
        File file = pick(dialog, "720p", full);
        assertFalse(dialog.isShowing());
        DownloadManager.Request request = lastRequest(full);
        // The request fetches the stream from the server under the video's YouTube id.
        assertEquals(server.baseUrl() + "stream/" + video.getYoutubeId() + "/22.mp4", shadowOf(request).getUri().toString());
        // The destination is the download folder under external storage, named after the title
        // plus .mp4.
        assertEquals(new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.dwnFolder)),
                video.getTitle() + ".mp4"), file);
        // The file does not exist until complete writes it and sends the broadcast.
        complete(full, file);
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        full.findViewById(R.id.imgDownload).performClick();
        // With the file in place, the download button now only reports that the video is already
        // downloaded.
        assertEquals(app.getString(R.string.video_already_dwnload), toast());
    }

    /** A link the extractor cannot read closes the quality dialog; nothing is downloaded. */
    @Test
    public void unreadableLinkClosesTheDialog() throws Exception {
        LanguageFullActivity full = AppRun.open(openFromLanguageList(0));
        // Set after the screen opens and before the click, pointing the extractor at a path the
        // server does not serve.
        System.setProperty("youtube.extractor.url", server.baseUrl() + "gone/");
        full.findViewById(R.id.imgDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.idleUntil(() -> !dialog.isShowing());
        // Zero enqueued requests: the failure does not fall through to a download.
        assertEquals(0, shadowOf((DownloadManager) full.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** An error status for the counters keeps the counts the list gave; nothing breaks. */
    @Test
    public void errorStatusKeepsTheCounts() throws Exception {
        Intent opened = openFromLanguageList(0);
        VideoLanItem video = ((List<VideoLanItem>) opened.getSerializableExtra("videoList")).get(0);
        // The app is re-pointed only after the list has loaded, so the list carried its counts and
        // only the full view's calls get the error status.
        AppRun.pointAppAt(server.baseUrl() + "gone/");
        LanguageFullActivity full = AppRun.open(opened);
        full.findViewById(R.id.imglike).performClick();
        AppRun.idleFor(1000);
        // Views keep the value the list item carried; likes stay blank, and the like click changes
        // nothing.
        assertEquals(video.getViews(), text(full, R.id.txtVdsView));
        assertEquals("", text(full, R.id.txtVdsLike));
    }

    /**
     * Share: with no file it downloads first and the completion sends it through the chooser; with the file
     * there the chooser opens at once. The hidden WhatsApp / Instagram buttons still act when clicked.
     */
    @Test
    public void shareSendsTheFileAsContentUri() throws Exception {
        // Second row of the list, with no file yet, so sharing must download first.
        LanguageFullActivity full = AppRun.open(openFromLanguageList(1));
        full.findViewById(R.id.imgShare).performClick();
        // Share opens the same quality dialog as download.
        File file = pick(ShadowDialog.getLatestDialog(), "360p", full);
        complete(full, file);
        // The chooser starts only after the completion broadcast.
        assertSharedThroughChooser(shadowOf(full).getNextStartedActivity(), file);
        // With the file present, the second share goes straight to the chooser with no dialog.
        full.findViewById(R.id.imgShare).performClick();
        assertSharedThroughChooser(shadowOf(full).getNextStartedActivity(), file);

        assertEquals(View.GONE, full.findViewById(R.id.imgWhatsAppShare).getVisibility());
        full.findViewById(R.id.imgWhatsAppShare).performClick();
        assertEquals(app.getString(R.string.whatsapp_not_installed), toast());
        // Once the package is in the shadow package manager, the WhatsApp button sends an intent
        // to it instead of toasting.
        install("com.whatsapp");
        full.findViewById(R.id.imgWhatsAppShare).performClick();
        // The intent names the package and carries the same content URI as the chooser share.
        Intent whatsapp = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(contentUri(file), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals(View.GONE, full.findViewById(R.id.imgFacebookShare).getVisibility());
        full.findViewById(R.id.imgFacebookShare).performClick();
        // Facebook is never installed here, so only its not-installed toast is checked.
        assertEquals(app.getString(R.string.fbmsg_not_installed), toast());
        assertEquals(View.GONE, full.findViewById(R.id.imgInstagramShare).getVisibility());
        install("com.instagram.android");
        // Deleting the file makes the Instagram share download again before sending.
        file.delete();
        full.findViewById(R.id.imgInstagramShare).performClick();
        // The second download produces the same file name, so contentUri(file) still matches.
        complete(full, pick(ShadowDialog.getLatestDialog(), "360p", full));
        Intent instagram = shadowOf(app).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(contentUri(file), instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A tapped search result plays in SearchFullActivity with its details; like, download and share work. */
    @Test
    public void searchResultPlaysWithLikeDownloadAndShare() throws Exception {
        SearchVdsActivity search = AppRun.open(new Intent(app, SearchVdsActivity.class));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_view);
        // Results load from the server; at least two are needed, since row 1 is opened.
        AppRun.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 1);
        row(results, 1).performClick();
        // The static search list holds the item that row 1 shows.
        VideoLanItem video = SearchVdsActivity.searchItems.get(1);
        Intent opened = AppRun.nextStarted();
        assertEquals(SearchFullActivity.class.getName(), opened.getComponent().getClassName());
        LanguageFullActivity full = AppRun.open(opened);
        // Waits only for likes to appear; views are compared with the search item's own value, not
        // the server's.
        AppRun.idleUntil(() -> !text(full, R.id.txtVdsLike).isEmpty());
        assertEquals(video.getYoutubeId(), player(full).getVideoId());
        assertEquals(video.getTitle(), text(full, R.id.txtVideoName));
        assertEquals(AppUtils.formatFileSize(Long.parseLong(video.getSize())), text(full, R.id.txtVdsSize));
        assertEquals(video.getViews(), text(full, R.id.txtVdsView));
        assertEquals(video.getLength(), text(full, R.id.txtVdsLength));
        // The expected count after one like, taken from the count shown before it.
        String liked = String.valueOf(Integer.parseInt(text(full, R.id.txtVdsLike)) + 1);
        full.findViewById(R.id.imglike).performClick();
        AppRun.idleUntil(() -> text(full, R.id.txtVdsLike).equals(liked));

        full.findViewById(R.id.imgShare).performClick();
        File file = pick(ShadowDialog.getLatestDialog(), "720p", full);
        // Share names the file the same way as download: title plus .mp4.
        assertEquals(video.getTitle() + ".mp4", file.getName());
        complete(full, file);
        assertSharedThroughChooser(shadowOf(full).getNextStartedActivity(), file);
    }

    /** Wishlist and watch history rows open their full views: the entry plays, the list below, history once, download, share. */
    @Test
    public void wishlistAndHistoryEntriesPlay() throws Exception {
        // Two bookmarks as the list rows write them: video id, category id, title, YouTube id twice, language.
        db.clearHistory();
        // History was cleared above, so the two history rows checked later come only from this
        // test's plays.
        db.insertBookmark("101", "1", "Sunrise Status", "GJMuHbEL31I", "GJMuHbEL31I", "English");
        db.insertBookmark("106", "2", "Sweet Dreams Status", "sC7tVO_HbkQ", "sC7tVO_HbkQ", "Punjabi");
        BookmarkActivity wishlist = AppRun.open(new Intent(app, BookmarkActivity.class));
        AppRun.idleFor(200);
        // The wishlist shows newest first, so row 1 is the first bookmark inserted, Sunrise
        // Status.
        row((RecyclerView) wishlist.findViewById(R.id.videolist), 1).findViewById(R.id.lyVds).performClick();
        BookmarkFullActivity bookmarkFull = AppRun.open(AppRun.nextStarted());
        assertEquals("GJMuHbEL31I", player(bookmarkFull).getVideoId());
        assertEquals("Sunrise Status", text(bookmarkFull, R.id.txtVideoName));
        RecyclerView below = (RecyclerView) bookmarkFull.findViewById(R.id.recyclerRecentRecycler);
        // Both bookmarks are in the list below, with Sweet Dreams Status at row 0.
        assertEquals(2, below.getAdapter().getItemCount());
        tap(below, 0);
        // Two taps still give one history entry for this video: two rows in all, the opened video
        // and this one.
        tap(below, 0);
        assertEquals("sC7tVO_HbkQ", player(bookmarkFull).getVideoId());
        List<AppData> history = db.getHistory();
        assertEquals(2, history.size());
        assertEquals("106", history.get(0).getId());
        assertEquals("2", history.get(0).getCatId());

        bookmarkFull.findViewById(R.id.imgDownload).performClick();
        // Downloads the video now playing, so the file is named after Sweet Dreams Status.
        File file = pick(ShadowDialog.getLatestDialog(), "360p", bookmarkFull);
        assertEquals("Sweet Dreams Status.mp4", file.getName());
        complete(bookmarkFull, file);
        assertEquals("Download Complete", toast());
        // The file now exists, so share goes straight to the chooser.
        bookmarkFull.findViewById(R.id.imgShare).performClick();
        assertSharedThroughChooser(shadowOf(bookmarkFull).getNextStartedActivity(), file);

        HistoryActivity historyScreen = AppRun.open(new Intent(app, HistoryActivity.class));
        AppRun.idleFor(200);
        // History is newest first as well: row 1 is Sunrise Status, and row 0 is Sweet Dreams,
        // played last.
        row((RecyclerView) historyScreen.findViewById(R.id.videolist), 1).findViewById(R.id.lyVds).performClick();
        Intent opened = AppRun.nextStarted();
        assertEquals(HistoryFullActivity.class.getName(), opened.getComponent().getClassName());
        // HistoryFullActivity is held as a BookmarkFullActivity, so player() reads the
        // youTubePlayer field.
        BookmarkFullActivity historyFull = AppRun.open(opened);
        assertEquals("GJMuHbEL31I", player(historyFull).getVideoId());
        assertEquals(2, ((RecyclerView) historyFull.findViewById(R.id.recyclerRecentRecycler)).getAdapter().getItemCount());
        // No Sunrise Status file was downloaded, so share opens the quality dialog.
        historyFull.findViewById(R.id.imgShare).performClick();
        assertEquals("Sunrise Status.mp4", pick(ShadowDialog.getLatestDialog(), "360p", historyFull).getName());
        // Opening from history added no row: the count is still 2.
        assertEquals(2, db.countAllHistory());
    }

    /** Opens the language list of English videos and taps the video area of a row; returns the intent it started. */
    private Intent openFromLanguageList(int index) throws Exception {
        VideoLanActivity list = AppRun.open(new Intent(app, VideoLanActivity.class).putExtra("lan_name", "English"));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.videolist);
        // Waits for index + 2 rows, e.g. 2 rows for index 0, so an item always follows the opened
        // one.
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() > index + 1);
        // Only the lyVds area is clicked; that is the area which starts the full view.
        row(rows, index).findViewById(R.id.lyVds).performClick();
        return AppRun.nextStarted();
    }

    /** The quality buttons the dialog offers once the extractor has answered. */
    private static List<String> qualities(Dialog dialog) throws InterruptedException {
        LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.main_layout);
        // Buttons appear once the extractor answers, so this can be called right after the click
        // that opens the dialog.
        AppRun.idleUntil(() -> buttons.getChildCount() > 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            labels.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /** Taps a quality; returns the file the DownloadManager request points at. */
    private static File pick(Dialog dialog, String quality, Activity screen) throws InterruptedException {
        LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.main_layout);
        // A quality the dialog does not offer gives index -1 and no child, which fails the test.
        buttons.getChildAt(qualities(dialog).indexOf(quality)).performClick();
        // The destination the request recorded through LegacyStorageRequest, which is the file
        // complete() will write.
        return new File(shadowOf(lastRequest(screen)).getDestination().getPath());
    }

    private static DownloadManager.Request lastRequest(Activity screen) {
        // ShadowDownloadManager's static queueCounter is read as the id of the latest enqueued
        // request; after two enqueues it names the second.
        long id = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
        return shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    /** What the system does when a download ends: the file is written, then ACTION_DOWNLOAD_COMPLETE is sent. */
    private static void complete(Activity screen, File file) throws Exception {
        // Written before the broadcast so the receiver finds the file in place.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        long id = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the receiver and what it posts, such as the toast or the
        // chooser, happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSharedThroughChooser(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(contentUri(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static Uri contentUri(File file) {
        // The FileProvider authority and video_status path plus the encoded name: "Sunrise
        // Status.mp4" becomes video_status/Sunrise%20Status.mp4.
        return Uri.parse("content://com.torsabex.goodmorning.videostatus2018.provider/video_status/" + Uri.encode(file.getName()));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A PackageInfo with only the name; after this, that package's share button sends an
        // intent instead of toasting.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static StandInPlayer player(Activity screen) {
        // The field is spelled youTubePlayer in BookmarkFullActivity and its subclasses and
        // youtubePlayer otherwise; either one is expected to hold a StandInPlayer.
        Object player = ReflectionHelpers.getField(screen, screen instanceof BookmarkFullActivity ? "youTubePlayer" : "youtubePlayer");
        return (StandInPlayer) player;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The app's toasts use a custom view with the message in its catItem TextView; a toast
        // without that view fails here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.catItem)).getText().toString();
    }

    private static TapTargetView tutorialOf(Activity screen) {
        // Breadth-first walk of the window's view tree from the decor view; returns the first
        // TapTargetView found, or null when none is attached.
        List<View> views = new ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof TapTargetView) {
                return (TapTargetView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** The laid-out view of a list row, scrolled into view. */
    static View row(RecyclerView list, int index) {
        // Scrolls and runs the looper so the row is laid out; findViewByPosition returns null for
        // a row that is not.
        list.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(index);
    }

    /** A finger tap on a list row, for lists that take taps through RecyclerTouchListener. */
    static void tap(RecyclerView list, int index) {
        View row = row(list, index);
        // The centre of the row in the list's own coordinates, since getLeft and getTop are
        // relative to the RecyclerView.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, then up 50 ms later, sent to the list rather than the row so the list's touch
        // listener sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the tap's effect, such as a new video in the player, is in place when tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
