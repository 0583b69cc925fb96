/*
 * Finds the .mp4 files in the app's download folder on external storage and lists them, showing an
 * empty-state view when there are none, a delete-all dialog, and a way to open one video full
 * screen. Static fields hold the views, context, adapter and current path list so that the static
 * scan task and the static helpers can reach them. initViews fills these fields in onCreate, so it
 * must run before any of the static members are used. LoadVideosTask reads the folder off the UI
 * thread, then on the UI thread swaps in its list, toggles the empty view and builds a new
 * adapter. onCreate and onResume each start a scan, and deleting the folder clears the list and
 * shows the empty view.
 */
package com.torsabex.goodmorning.videostatus2018.activities.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter.VideoListAdapter;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.DwnlandFullActivity;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyDownloadActivity extends Activity {

    public static RecyclerView downloadList;
    public static RelativeLayout noImageLayout;
    /**
     * Current list of video paths. Each finished scan replaces it with a new list rather than
     * refilling it, the adapter is built on it, and openFullView passes it to the viewer.
     */
    public static ArrayList<String> videoPaths;
    /**
     * Set to this activity in initViews and used by the static helpers and the scan task, which
     * therefore depend on onCreate having run.
     */
    public static Context activityContext;
    public static VideoListAdapter adapter;
    public static String TAG = MyDownloadActivity.class.getSimpleName();
    public static ProgressBar progressBar;
    ImageView deleteButton;
    LinearLayoutManager layoutManager;
    boolean isOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // Must come before setupRecyclerView, because that method reads activityContext and
        // downloadList, which are set here.
        initViews();
        loadAd();

        AppUtils.initKeys();
        AppUtils.buildVideoUrl();

        setupRecyclerView();
        // Gives the static helpers an empty list instead of null until the first scan finishes.
        videoPaths = new ArrayList<>();

        new LoadVideosTask().execute();
    }

    private void initViews() {
        activityContext = this;
        isOnline = AppUtils.isNetworkConnected(activityContext);

        downloadList = findViewById(R.id.recyclerDownload);
        noImageLayout = findViewById(R.id.lyNoImage);
        deleteButton = findViewById(R.id.imgDelete);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * Starts the full-screen viewer with the whole current path list, the chosen path and that
     * path's index in the list.
     */
    public static void openFullView(int position, String videoPath) {
        Intent fullIntent = new Intent(activityContext, DwnlandFullActivity.class);
        fullIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullIntent.putExtra("ImageList", videoPaths);
        fullIntent.putExtra("ImagePath", "" + videoPath);
        fullIntent.putExtra("position", position);
        activityContext.startActivity(fullIntent);
    }

    /**
     * Empties videoPaths, deletes every plain file in the folder, recurses into each subfolder,
     * and then deletes the folder itself. Only the last delete decides the result, so a file that
     * could not be removed leaves the folder non-empty and the method returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        videoPaths.clear();

        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();

            // listFiles gives null when the path is not a directory or cannot be read, and the
            // method then returns true without deleting anything.
            if (files == null) {
                return true;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return fileOrDirectory.delete();
    }

    private void setupRecyclerView() {

        // Portrait shows a one-column list and landscape shows a two-column grid.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(activityContext);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(activityContext, 2);
        }
        downloadList.setHasFixedSize(true);
        downloadList.setLayoutManager(layoutManager);

        downloadList.addItemDecoration(new SpacingItemDecoration(2));

    }

    private void showDeleteDialog() {

        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_del_img);

        dialog.show();

        TextView heading = dialog.findViewById(R.id.heading1);
        RelativeLayout yesLayout = dialog.findViewById(R.id.lyYes);
        RelativeLayout noLayout = dialog.findViewById(R.id.lyNo);

        heading.setText(getResources().getString(R.string.delete_allimg));

        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the same path that the scan reads, the external storage root plus the
                // folder-name string resource, so the dialog deletes exactly the folder being
                // listed.
                File dwnDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activityContext.getResources().getString(R.string.dwnFolder));

                if (dwnDirectory.exists()) {
                    if (deleteRecursive(dwnDirectory)) {
                        // deleteRecursive clears videoPaths, so the checks below always show the
                        // empty-state view; when the folder could not be deleted, a new scan then
                        // lists the files left in it.
                        if (videoPaths.isEmpty()) {
                            downloadList.setVisibility(View.GONE);
                            noImageLayout.setVisibility(View.VISIBLE);
                        } else {
                            downloadList.setVisibility(View.VISIBLE);
                            noImageLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // This branch runs when the folder, or something inside it, could not be
                        // deleted.
                        if (videoPaths.isEmpty()) {
                            downloadList.setVisibility(View.GONE);
                            noImageLayout.setVisibility(View.VISIBLE);
                        } else {
                            downloadList.setVisibility(View.VISIBLE);
                            noImageLayout.setVisibility(View.GONE);
                        }
                        // Rescans so that the list shows whatever files were left behind.
                        new LoadVideosTask().execute();
                    }
                } else {
                    // No folder means there is nothing to delete, so the empty view is shown
                    // directly.
                    videoPaths.clear();
                    if (videoPaths.isEmpty()) {
                        downloadList.setVisibility(View.GONE);
                        noImageLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadList.setVisibility(View.VISIBLE);
                        noImageLayout.setVisibility(View.GONE);
                    }
                }
                dialog.dismiss();

            }
        });

        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.initKeys();
        AppUtils.buildVideoUrl();

        // A new list is always empty, so every resume starts a scan; on first launch both onCreate
        // and onResume start one.
        videoPaths = new ArrayList<>();

        if (videoPaths.isEmpty()) {
            new LoadVideosTask().execute();
        }
    }

    /**
     * A static nested task that reaches the activity's views only through its static fields.
     */
    public static class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
        // The paths this scan finds; they become the shared list only on the UI thread.
        ArrayList<String> scannedPaths;

        @Override
        protected void onPreExecute() {
            // The spinner stays visible until onLoadFinished hides it on the UI thread.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String downloadFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + activityContext.getResources().getString(R.string.dwnFolder);

            // The scan fills a list of its own, not the shared one: another scan's finish step may
            // build its adapter on the shared list meanwhile. onLoadFinished hands this list over.
            scannedPaths = new ArrayList<>();
            File directory = new File(downloadFolderPath);

            if (directory.exists()) {
                String[] files = directory.list();

                // list() gives null when the folder cannot be read
                if (files != null) {
                    for (String file : files) {
                        // Builds the full path by joining the folder path and the file name with
                        // "/".
                        File checkFile = new File(directory.getPath() + "/" + file);
                        // A case-sensitive suffix test: "clip.mp4" is listed but "clip.MP4" is
                        // not.
                        if (checkFile.getName().endsWith("mp4")) {
                            scannedPaths.add(checkFile.getPath());
                        }
                    }
                }
            }

            // Always returns true, and onLoadFinished does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(Boolean result) {
            // The scan's own list becomes the shared list here, on the UI thread, after the
            // background work is done.
            videoPaths = scannedPaths;
            progressBar.setVisibility(View.GONE);
            if (videoPaths.isEmpty()) {
                downloadList.setVisibility(View.GONE);
                noImageLayout.setVisibility(View.VISIBLE);
            } else {
                downloadList.setVisibility(View.VISIBLE);
                noImageLayout.setVisibility(View.GONE);
            }

            // A new adapter is built on every scan, and the previous one is replaced on the
            // RecyclerView.
            adapter = new VideoListAdapter(activityContext, videoPaths);
            downloadList.setAdapter(adapter);
        }
    }
}
