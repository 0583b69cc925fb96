package com.torsabex.goodmorning.videostatus2018;

import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.network;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.nextStarted;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.row;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.start;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.string;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.tab;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.toast;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.waitFor;
import static com.torsabex.goodmorning.videostatus2018.ServerJobsTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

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

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import videoserver.VideoServer;

/** The forms that reach the server: the rows' report dialog, Request a video, Upload a video. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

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

    /** The phone's media store as the video picker's Uri leads to it: each picked Uri has a file path (_data). */
    public static class MediaStoreProvider extends ContentProvider {
        static final Map<Uri, String> paths = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{paths.get(uri)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and checks the toast it gives. */
    private static void tapGives(View view, String message) throws InterruptedException {
        org.robolectric.shadows.ShadowToast.reset();
        view.performClick();
        waitForToast(message);
    }

    /** Opens a row's report dialog, fills it and sends it. */
    private static Dialog report(RecyclerView list, int position, String email) throws InterruptedException {
        row(list, position).findViewById(R.id.imgReport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rbSpam)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.edtReportText)).setText("Not a status video");
        dialog.findViewById(R.id.txtReportItem).performClick();
        return dialog;
    }

    private void checkReported(int count, VideoLanItem video) throws InterruptedException {
        waitFor(() -> server.reports.size() == count);
        Map<String, String> sent = server.reports.get(count - 1);
        assertEquals(video.getId(), sent.get("vds_id"));
        assertEquals(video.getTitle(), sent.get("vds_name"));
        assertEquals("Spam", sent.get("report_type"));
        assertEquals("me@example.com", sent.get("report_email"));
        waitForToast("Thank you, your report has been received");
    }

    /** Report dialog: reason, then both fields, then the e-mail, then the network are checked; a good report is sent. */
    @Test
    public void reportIsCheckedThenSent() throws Exception {
        start(F_MainActivity.class);
        waitFor(() -> LatestFragment.items != null && LatestFragment.items.size() == 10);
        row(LatestFragment.recyclerView, 1).findViewById(R.id.imgReport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Video Name : " + LatestFragment.items.get(1).getTitle(),
                ((TextView) dialog.findViewById(R.id.imgId)).getText().toString());
        View send = dialog.findViewById(R.id.txtReportItem);
        tapGives(send, string(R.string.all_field_mendetary));
        ((RadioButton) dialog.findViewById(R.id.rbSpam)).setChecked(true);
        tapGives(send, string(R.string.all_field_mendetary));
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText("me@example");
        ((EditText) dialog.findViewById(R.id.edtReportText)).setText("Not a status video");
        tapGives(send, string(R.string.email_not_valid));
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText("me@example.com");
        network(false);
        tapGives(send, string(R.string.check_internet));
        network(true);
        send.performClick();
        checkReported(1, LatestFragment.items.get(1));
        assertFalse(dialog.isShowing());
        assertTrue(server.reports.get(0).get("report_desc").equals("Not a status video"));
    }

    /** The report of every other list (Popular, category videos, language videos) sends its row's own video. */
    @Test
    public void reportFromEachListSendsItsRow() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        waitFor(() -> PopularFragment.videos != null && PopularFragment.videos.size() == 10);
        report(PopularFragment.recyclerView, 2, "me@example.com");
        checkReported(1, PopularFragment.videos.get(2));

        AppRun.open(new Intent(main, VideoListActivity.class).putExtra("video_cat_id", "2")
                .putExtra("video_cat_name", "Good Night").putExtra("video_cat_img", "images/cat_night.png"));
        waitFor(() -> VideoListActivity.items.size() == 5);
        report(VideoListActivity.recyclerView, 3, "me@example.com");
        checkReported(2, VideoListActivity.items.get(3));

        AppRun.open(new Intent(main, VideoLanActivity.class).putExtra("lan_name", "Gujarati"));
        waitFor(() -> VideoLanActivity.items.size() == 7);
        report(VideoLanActivity.recyclerView, 4, "me@example.com");
        checkReported(3, VideoLanActivity.items.get(4));
    }

    /** Request a video: opened from the toolbar; fields and e-mail checked; the server's answer shown either way. */
    @Test
    public void requestReachesServer() throws Exception {
        F_MainActivity main = start(F_MainActivity.class);
        main.findViewById(R.id.imgUploadVds).performClick();
        ReqVideoActivity form = AppRun.open(nextStarted(main));
        View send = form.findViewById(R.id.btnRequest);
        tapGives(send, string(R.string.all_field_mendetary));
        type(form, R.id.txtName, "Asha");
        type(form, R.id.txtEmail, "asha@mail");
        type(form, R.id.txtRequest, " ");
        tapGives(send, string(R.string.email_not_valid));
        type(form, R.id.txtEmail, "asha@mail.com");
        network(false);
        tapGives(send, string(R.string.check_internet));
        network(true);
        // a blank request passes the app's check; the server refuses it with its own code and message
        tapGives(send, "Missing req_desc");
        assertFalse(form.isFinishing());
        type(form, R.id.txtRequest, "Holi status videos please");
        tapGives(send, "Your request has been received");
        assertEquals("Holi status videos please", server.requests.get(0).get("req_desc"));
        assertEquals("asha@mail.com", server.requests.get(0).get("req_email"));
        assertEquals("", text(form, R.id.txtName));
        assertTrue(form.isFinishing());
    }

    /** Answers the upload screen's video picker with a file the media store knows. */
    private static void pick(UploadVideoActivity form, File file) {
        form.findViewById(R.id.txtVdsLink).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri uri = Uri.parse("content://media/external/video/media/" + MediaStoreProvider.paths.size());
        MediaStoreProvider.paths.put(uri, file.getPath());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Upload a video: from the Downloads tab; checks in the code's order; file format and size; multipart upload. */
    @Test
    public void uploadReachesServer() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        F_MainActivity main = start(F_MainActivity.class);
        tab(main, DownloadFragment.class).getView().findViewById(R.id.lyUpload).performClick();
        UploadVideoActivity form = AppRun.open(nextStarted(main));
        View send = form.findViewById(R.id.btnRequest);
        tapGives(send, string(R.string.all_field_mendetary));
        type(form, R.id.txtName, "Asha");
        type(form, R.id.txtEmail, "asha@mail");
        type(form, R.id.txtVdsTitle, "Morning walk");
        tapGives(send, string(R.string.select_lan_cat));
        ((Spinner) form.findViewById(R.id.lanSpinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.catSpinner)).setSelection(2);
        tapGives(send, string(R.string.email_not_valid));
        type(form, R.id.txtEmail, "asha@mail.com");
        tapGives(send, string(R.string.select_video));

        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File avi = new File(dir, "walk.avi");
        Files.write(avi.toPath(), new byte[1024]);
        pick(form, avi);
        assertEquals(string(R.string.select_format_video), toast());
        File big = new File(dir, "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(12L * 1024 * 1024);
        }
        pick(form, big);
        assertEquals(string(R.string.select_max_video), toast());
        assertEquals(string(R.string.select_max_video), text(form, R.id.txtVdsLink));

        byte[] video = new byte[300 * 1024];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        File mp4 = new File(dir, "walk.mp4");
        Files.write(mp4.toPath(), video);
        pick(form, mp4);
        assertEquals(mp4.getPath(), text(form, R.id.txtVdsLink));
        network(false);
        tapGives(send, string(R.string.check_internet));
        network(true);
        tapGives(send, "Your video has been uploaded");
        assertEquals("100 %", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDwnload)).getText().toString());
        Map<String, String> sent = server.uploads.get(0);
        assertEquals("Asha", sent.get("name"));
        assertEquals("Morning walk", sent.get("video_title"));
        assertEquals("English", sent.get("language"));
        assertEquals("2", sent.get("categories_id"));
        assertEquals("walk.mp4", sent.get("video_title_link"));
        assertEquals("walk.png", sent.get("video_title_image"));
        assertArrayEquals(video, Files.readAllBytes(new File(sent.get("uploaded_video")).toPath()));
        assertTrue(form.isFinishing());
    }
}
