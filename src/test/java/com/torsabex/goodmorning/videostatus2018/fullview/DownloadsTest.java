/*
 * Drives the downloads screens through Robolectric: the Downloads tab's links, the My downloads
 * list and the player it opens. A download is made by writing a file into the download folder and
 * inserting its canonical path into MediaRows, which setUp registers under the media store
 * authority. The app's deletes through the content resolver therefore land in the same list the
 * tests check. Each list test follows open() then openRow(): wait for the list to fill, click a
 * row, check the position the click passes on, then open the player from that intent.
 */
package com.torsabex.goodmorning.videostatus2018.fullview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.torsabex.goodmorning.videostatus2018.AppRun;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.DwnlandFullActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.BookmarkActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.DashboardActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.HistoryActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.UploadVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import videoserver.VideoServer;

/** The downloads: the Downloads tab, My downloads and the downloaded-video player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /** The device's media store as far as the downloads touch it: the rows the media scanner added, by file path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Canonical file paths, one entry per insert; a path inserted twice stays as two entries.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int deleted = 0;
            // Deletes only for the selection DATA=? and removes every copy of args[0]. A path
            // inserted twice returns 2; an unknown path or any other selection returns 0 and
            // leaves the list as it is.
            while ((MediaStore.Files.FileColumns.DATA + "=?").equals(selection) && paths.remove(args[0])) {
                deleted++;
            }
            return deleted;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the DATA column; the returned Uri is the one passed in, with no row id
            // appended.
            paths.add(values.getAsString(MediaStore.Files.FileColumns.DATA));
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private File folder;
    private MediaRows mediaRows;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Built by string concatenation, so the dwnFolder string supplies its own separator;
        // download() writes here and the delete tests check it afterwards.
        folder = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.dwnFolder));
        mediaRows = new MediaRows();
        // A fresh provider per test, registered under MediaStore.AUTHORITY so inserts from
        // download() and the app's deletes both reach mediaRows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaRows);
        // FileProvider keeps the roots it resolved once; each test has its own external storage.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The Downloads tab's rows open My downloads, the wishlist, the watch history and the upload form. */
    @Test
    public void downloadsTabRowsOpenTheirScreens() throws Exception {
        // Only this test needs the server here, so it starts and stops the server itself rather
        // than in setUp.
        VideoServer server = AppRun.startServer();
        try {
            DashboardActivity dashboard = AppRun.open(new Intent(app, DashboardActivity.class));
            dashboard.findViewById(R.id.lyVdsStatus).performClick();
            // The click on the dashboard row starts the main screen, which is then opened from the
            // intent it started.
            android.app.Activity main = AppRun.open(AppRun.nextStarted());
            AppRun.idleFor(300);
            // rows and screens are parallel arrays: the click on rows[i] must start exactly
            // screens[i], e.g. lyHistory at index 2 must start HistoryActivity.
            int[] rows = {R.id.lyDownloads, R.id.lyWishlist, R.id.lyHistory, R.id.lyUpload};
            Class<?>[] screens = {MyDownloadActivity.class, BookmarkActivity.class, HistoryActivity.class,
                    UploadVideoActivity.class};
            for (int i = 0; i < rows.length; i++) {
                main.findViewById(rows[i]).performClick();
                assertEquals(screens[i].getName(), AppRun.nextStarted().getComponent().getClassName());
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running into the
            // next test.
            server.stop();
        }
    }

    /** With no download folder My downloads shows its empty state. */
    @Test
    public void noDownloadsShowsTheEmptyState() throws Exception {
        // No download() call, so the folder does not exist when the screen loads.
        MyDownloadActivity screen = AppRun.open(new Intent(app, MyDownloadActivity.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerDownload);
        // The adapter may not be set when the screen opens, so the test waits for it before
        // counting.
        AppRun.idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyNoImage).getVisibility());
    }

    /** My downloads lists the mp4 files; a tapped one plays in DwnlandFullActivity, with the others below. */
    @Test
    public void downloadsListOpensTheTappedVideo() throws Exception {
        // notes.txt sits in the same folder but is not an mp4, so three rows are expected, not
        // four.
        download("Sunrise Status.mp4", "Moonlight Status.mp4", "Love Song Status.mp4", "notes.txt");
        MyDownloadActivity screen = open();
        List<String> shown = MyDownloadActivity.videoPaths;
        assertEquals(3, shown.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recyclerDownload).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lyNoImage).getVisibility());
        DwnlandFullActivity player = openRow(screen, 1);
        // The player gets the tapped row's file path as its video URI.
        assertEquals(shown.get(1), playing(player));
        VideoView view = (VideoView) player.findViewById(R.id.videoView1);
        // Fires the prepared callback by hand with a fresh MediaPlayer; the screen then starts
        // playback from position 0.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals(0, view.getCurrentPosition());
        RecyclerView others = (RecyclerView) player.findViewById(R.id.recyclerRecentRecycler);
        // The list below holds all three downloads, the playing one included.
        assertEquals(3, others.getAdapter().getItemCount());
        FullViewTest.tap(others, 2);
        assertEquals(shown.get(2), playing(player));
    }

    /** Delete all asks first; No keeps the files, Yes empties the folder and shows the empty state. */
    @Test
    public void deleteAllAsksThenEmptiesTheFolder() throws Exception {
        download("Sunrise Status.mp4", "Moonlight Status.mp4");
        MyDownloadActivity screen = open();
        screen.findViewById(R.id.imgDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_allimg), ((TextView) ask.findViewById(R.id.heading1)).getText().toString());
        ask.findViewById(R.id.lyNo).performClick();
        assertEquals(2, folder.list().length);
        screen.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyYes).performClick();
        assertFalse(folder.exists());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerDownload).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyNoImage).getVisibility());
    }

    /** The player shares the file playing through the chooser and deletes that file and its media row, returning its position. */
    @Test
    public void playerSharesAndDeletesThePlayingFile() throws Exception {
        download("Sunrise Status.mp4", "Moonlight Status.mp4", "Love Song Status.mp4");
        MyDownloadActivity screen = open();
        // Copied so the indices below keep pointing at the same files whatever the screens later
        // do to the static list.
        List<String> shown = new ArrayList<>(MyDownloadActivity.videoPaths);
        DwnlandFullActivity player = openRow(screen, 0);
        // Row 2 from the list below becomes the file playing, so the result position checked at
        // the end is 2, not the 0 the player opened with.
        FullViewTest.tap((RecyclerView) player.findViewById(R.id.recyclerRecentRecycler), 2);
        File playing = new File(shown.get(2));

        player.findViewById(R.id.imgWhatsAppShare).performClick();
        assertEquals(app.getString(R.string.whatsapp_not_installed), FullViewTest.toast());
        player.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A FileProvider content URI built from the encoded file name, so a space in the name
        // becomes %20.
        assertEquals(Uri.parse("content://com.torsabex.goodmorning.videostatus2018.provider/video_status/"
                + Uri.encode(playing.getName())), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        player.findViewById(R.id.imgDelete).performClick();
        // No comes first: the file must survive the cancelled dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyNo).performClick();
        assertTrue(playing.exists());
        player.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lyYes).performClick();
        assertFalse(playing.exists());
        assertTrue(new File(shown.get(0)).exists() && new File(shown.get(1)).exists());
        // The row is matched by canonical path, the form download() inserted, so MediaRows.delete
        // found it; the other two rows stay.
        assertFalse(mediaRows.paths.contains(playing.getCanonicalPath()));
        assertEquals(2, mediaRows.paths.size());
        assertTrue(player.isFinishing());
        // The player finishes with the deleted file's position as its result; -1 would mean the
        // extra is missing.
        assertEquals(2, shadowOf(player).getResultIntent().getIntExtra("position", -1));
    }

    /** Files as a finished download leaves them: in the download folder, scanned into the media store. */
    private void download(String... names) throws Exception {
        // Creates the folder as well as the files; noDownloadsShowsTheEmptyState never calls this,
        // so the folder is absent there.
        folder.mkdirs();
        for (String name : names) {
            File file = new File(folder, name);
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
            ContentValues row = new ContentValues();
            // Canonical path, the same form that MediaRows.delete is checked against in the
            // player-delete test.
            row.put(MediaStore.Files.FileColumns.DATA, file.getCanonicalPath());
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
    }

    private MyDownloadActivity open() throws Exception {
        MyDownloadActivity screen = AppRun.open(new Intent(app, MyDownloadActivity.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerDownload);
        // Waits for at least one row, so openRow finds a laid-out view to click.
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return screen;
    }

    private DwnlandFullActivity openRow(MyDownloadActivity screen, int index) throws Exception {
        FullViewTest.row((RecyclerView) screen.findViewById(R.id.recyclerDownload), index).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The row click must pass the row index as position; -1 means the extra is absent.
        assertEquals(index, opened.getIntExtra("position", -1));
        return AppRun.open(opened);
    }

    private static String playing(DwnlandFullActivity player) {
        // The URI string last set on the VideoView, which the tests compare with file paths from
        // videoPaths.
        return shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString();
    }
}
