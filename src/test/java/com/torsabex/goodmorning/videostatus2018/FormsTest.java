package com.torsabex.goodmorning.videostatus2018;

import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.ReqVideoActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.UploadVideoActivity;
import com.torsabex.goodmorning.videostatus2018.fragment.DownloadFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import videoserver.VideoServer;

/** The forms that reach the server: the rows' report dialog, Request a video, Upload a video. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * A new server for each test: the checks below read reports, requests and uploads from index 0
     * and expect none before the first send.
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

    /** The phone's media store as the video picker's Uri leads to it: each picked Uri has a file path (_data). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Never cleared, so each Uri that pick() numbers from the map's size is one not used
         * before.
         */
        static final Map<Uri, String> paths = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Always one row holding just the _data column, whatever the projection or selection.
            // A Uri not in the map gives a row whose path is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{paths.get(uri)});
            return cursor;
        }

        // the picker only reads
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * setText replaces what the field held, so typing again corrects a value rather than appending
     * to it.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the view and checks the toast it gives. */
    private static void tapGives(View view, String message) throws InterruptedException {
        // Cleared first so that only a toast from this tap can end the wait, not an earlier one
        // with the same text.
        ShadowToast.reset();
        view.performClick();
        waitForToast(message);
    }

    /** Opens a row's report dialog and fills it; returns its Send. */
    private static View fillReport(RecyclerView list, int position) throws InterruptedException {
        // Fills every field so that all the dialog's checks pass. Send is returned untapped, so
        // the caller decides how to check the outcome.
        row(list, position).findViewById(R.id.imgReport).performClick();
        // Read right after the tap, so the latest dialog is this row's report dialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RadioButton) dialog.findViewById(R.id.rbSpam)).setChecked(true);
        type(dialog, R.id.edtEmail, "me@example.com");
        type(dialog, R.id.edtReportText, "Not a status video");
        return dialog.findViewById(R.id.txtReportItem);
    }

    /** Opens a row's report dialog, fills it, sends it, and checks what reached the server and the message shown. */
    private void report(RecyclerView list, int position, VideoLanItem video) throws InterruptedException {
        View send = fillReport(list, position);
        // The size expected after one send. The entry checked is the last one, so each good report
        // must add exactly one: on the first call count is 1 and index 0 is read.
        int count = server.reports.size() + 1;
        tapGives(send, "Thank you, your report has been received");
        assertEquals(count, server.reports.size());
        Map<String, String> sent = server.reports.get(count - 1);
        assertEquals(video.getId(), sent.get("vds_id"));
        assertEquals(video.getTitle(), sent.get("vds_name"));
        assertEquals("Spam", sent.get("report_type"));
        assertEquals("me@example.com", sent.get("report_email"));
        assertEquals("Not a status video", sent.get("report_desc"));
        // A report the server took closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Report dialog: a reason, then both fields, then the e-mail, then the network are checked, each with its
     * message; a good report from each list (Latest, Popular, category videos, language videos) sends its own row.
     */
    @Test
    public void reportIsCheckedThenSent() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        // Both first pages of 10 are loaded before any row is touched.
        waitFor(() -> LatestFragment.items.size() == 10 && PopularFragment.videos.size() == 10);
        row(LatestFragment.recyclerView, 1).findViewById(R.id.imgReport).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog names the tapped row's video, so it was opened for row 1.
        assertEquals("Video Name : " + LatestFragment.items.get(1).getTitle(), text(dialog, R.id.imgId));
        View send = dialog.findViewById(R.id.txtReportItem);
        // Nothing is chosen or typed yet.
        tapGives(send, string(R.string.all_field_mendetary));
        ((RadioButton) dialog.findViewById(R.id.rbSpam)).setChecked(true);
        // A reason alone still gets the same message, so both fields must be filled too.
        tapGives(send, string(R.string.all_field_mendetary));
        type(dialog, R.id.edtEmail, "me@example");
        type(dialog, R.id.edtReportText, "Not a status video");
        // Both fields are filled, so this message comes from the e-mail check alone.
        tapGives(send, string(R.string.email_not_valid));
        type(dialog, R.id.edtEmail, "me@example.com");
        network(false);
        // Everything else is valid now, so only the network check is left to fail.
        tapGives(send, string(R.string.check_internet));
        network(true);
        // None of the refused sends reached the server.
        assertTrue(server.reports.isEmpty());

        // Each list uses a different position, so a report sent for the wrong row would not match.
        report(LatestFragment.recyclerView, 1, LatestFragment.items.get(1));
        report(PopularFragment.recyclerView, 2, PopularFragment.videos.get(2));
        categoryList(main, 2);
        report(VideoListActivity.recyclerView, 3, VideoListActivity.items.get(3));
        languageList(main, "Gujarati", 7);
        report(VideoLanActivity.recyclerView, 4, VideoLanActivity.items.get(4));

        // a server answering with an error status and no body: as on a network failure, the dialog stays open
        AppRun.pointAppAt(server.baseUrl() + "gone/");
        for (RecyclerView list : new RecyclerView[]{LatestFragment.recyclerView, PopularFragment.recyclerView,
                VideoListActivity.recyclerView, VideoLanActivity.recyclerView}) {
            // No toast is waited for here; only the dialog staying open is checked.
            fillReport(list, 0).performClick();
            // Gives the failed request time to come back before the dialog is looked at.
            AppRun.idleFor(1000);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Request a video: opened from the toolbar; fields and e-mail checked; the server's answer shown either way. */
    @Test
    public void requestReachesServer() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        main.findViewById(R.id.imgUploadVds).performClick();
        ReqVideoActivity form = AppRun.open(nextStarted(main));
        View root = form.getWindow().getDecorView();
        View send = form.findViewById(R.id.btnRequest);
        tapGives(send, string(R.string.all_field_mendetary));
        type(root, R.id.txtName, "Asha");
        type(root, R.id.txtEmail, "asha@mail");
        // A single space is not taken as empty: the next tap gets the e-mail message, not the
        // all-fields one.
        type(root, R.id.txtRequest, " ");
        tapGives(send, string(R.string.email_not_valid));
        type(root, R.id.txtEmail, "asha@mail.com");
        network(false);
        tapGives(send, string(R.string.check_internet));
        network(true);
        // a blank request passes the app's check; the server refuses it with its own code and message
        tapGives(send, "Missing req_desc");
        // A refused request keeps the form open.
        assertFalse(form.isFinishing());
        type(root, R.id.txtRequest, "Holi status videos please");
        tapGives(send, "Your request has been received");
        assertEquals("Holi status videos please", server.requests.get(0).get("req_desc"));
        assertEquals("asha@mail.com", server.requests.get(0).get("req_email"));
        // On success the name field is cleared and the form closes.
        assertEquals("", text(root, R.id.txtName));
        assertTrue(form.isFinishing());
    }

    /** Answers the upload screen's video picker with a file the media store knows. */
    private static void pick(UploadVideoActivity form, File file) {
        // Each pick needs its own click, because the started picker intent is taken from the
        // shadow and not seen again.
        form.findViewById(R.id.txtVdsLink).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri uri = Uri.parse("content://media/external/video/media/" + MediaStoreProvider.paths.size());
        MediaStoreProvider.paths.put(uri, file.getPath());
        // Returns the Uri as the picker's result data, the way a picked video comes back.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Upload a video: from the Downloads tab; checks in the code's order; file format and size (a refused pick keeps
     * the earlier one); an error status; multipart upload.
     */
    @Test
    public void uploadReachesServer() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        F_MainActivity main = start(F_MainActivity.class);
        tab(main, DownloadFragment.class).getView().findViewById(R.id.lyUpload).performClick();
        UploadVideoActivity form = AppRun.open(nextStarted(main));
        View root = form.getWindow().getDecorView();
        View send = form.findViewById(R.id.btnRequest);
        tapGives(send, string(R.string.all_field_mendetary));
        type(root, R.id.txtName, "Asha");
        type(root, R.id.txtEmail, "asha@mail");
        type(root, R.id.txtVdsTitle, "Morning walk");
        // Both spinners are still at their start, so this check fails before the e-mail is looked
        // at. Position 2 in each is sent below as language "English" and categories_id "2".
        tapGives(send, string(R.string.select_lan_cat));
        ((Spinner) form.findViewById(R.id.lanSpinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.catSpinner)).setSelection(2);
        tapGives(send, string(R.string.email_not_valid));
        type(root, R.id.txtEmail, "asha@mail.com");
        // All fields pass, but no video has been picked yet.
        tapGives(send, string(R.string.select_video));

        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File avi = new File(dir, "walk.avi");
        // A 1 KB .avi is refused with the format message and does not become the chosen video.
        Files.write(avi.toPath(), new byte[1024]);
        pick(form, avi);
        assertEquals(string(R.string.select_format_video), toast());

        // 300 KB of random bytes from a fixed seed, so the run repeats and the uploaded file can
        // be compared byte for byte.
        byte[] video = new byte[300 * 1024];
        new java.util.Random(7).nextBytes(video);
        File mp4 = new File(dir, "walk.mp4");
        Files.write(mp4.toPath(), video);
        pick(form, mp4);
        assertEquals(mp4.getPath(), text(root, R.id.txtVdsLink));
        // an oversized pick after it is refused and the earlier video stays chosen
        File big = new File(dir, "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 12 × 1024 × 1024 = 12,582,912 bytes, set by length alone without writing any data.
            file.setLength(12L * 1024 * 1024);
        }
        pick(form, big);
        assertEquals(string(R.string.select_max_video), toast());
        // The field now shows the message, yet the upload below still sends walk.mp4 with its
        // bytes.
        assertEquals(string(R.string.select_max_video), text(root, R.id.txtVdsLink));
        network(false);
        tapGives(send, string(R.string.check_internet));
        network(true);
        // a blank title passes the app's check; the server's refusal (not "99") gives the generic message
        type(root, R.id.txtVdsTitle, " ");
        tapGives(send, string(R.string.server_side_problem));
        assertFalse(form.isFinishing());
        // an HTTP error status (no body) gives the failure message and keeps the form
        AppRun.pointAppAt(server.baseUrl() + "gone/");
        tapGives(send, string(R.string.upload_fails));
        // The progress dialog is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        // Back to the working server for the good upload.
        AppRun.pointAppAt(server.baseUrl());
        type(root, R.id.txtVdsTitle, "Morning walk");
        tapGives(send, "Your video has been uploaded");
        // The progress dialog, still the latest dialog, ends at 100 %.
        assertEquals("100 %", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtDwnload));
        Map<String, String> sent = server.uploads.get(0);
        assertEquals("Asha", sent.get("name"));
        assertEquals("Morning walk", sent.get("video_title"));
        assertEquals("English", sent.get("language"));
        assertEquals("2", sent.get("categories_id"));
        assertEquals("walk.mp4", sent.get("video_title_link"));
        // The image name is the video's name with .png in place of .mp4: walk.mp4 gives walk.png.
        assertEquals("walk.png", sent.get("video_title_image"));
        // uploaded_video holds the path of the file the server saved, which must match the picked
        // bytes exactly.
        assertArrayEquals(video, Files.readAllBytes(new File(sent.get("uploaded_video")).toPath()));
        assertTrue(form.isFinishing());
    }
}
