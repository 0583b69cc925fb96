/*
 * Plays one entry of a video list loaded through loadVideoList in a YouTube player fragment, and
 * shows the whole list in a RecyclerView whose taps change the static selectedPosition, record
 * history, cue the tapped video and count toward an interstitial ad. The download and share
 * buttons look in the external download folder for the name savedFileName gives the selected
 * title; if the file is there they hand it to another app, otherwise they set shareAction, open
 * the quality dialog and start stream extraction. Choosing a quality enqueues a DownloadManager
 * request and registers downloadReceiver, which reads shareAction and downloadFileName to finish
 * the pending step. onCreate must call setContentView before initViews, and initViews before
 * setupRecyclerView, since each later step reads the views, list and player fragment the earlier
 * one set up.
 */
package com.torsabex.goodmorning.videostatus2018.activities.main.fullview;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter2.VideoListAdapter;
import com.torsabex.goodmorning.videostatus2018.d.ItemClickListener;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.e.RecyclerTouchListener;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.File;
import java.util.List;

/**
 * Extends YouTubeBaseActivity, the base the YouTube player fragment needs to initialize, and is
 * itself the listener that receives the fragment's player.
 */
public class BookmarkFullActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * The activity itself, set in initViews; the listeners, receiver and adapter all use it as
     * their Context.
     */
    public static Context appContext;
    /**
     * Starts as AppUtils.buildAnalyticsUrl() and is used as the prefix of shareLink, but
     * showDownloadDialog replaces it with the image host prefix, so after any dialog has opened it
     * holds that value instead.
     */
    public static String thumbnailPrefix;
    /**
     * The list every button, the receiver and the tap handler index with selectedPosition; filled
     * in initViews and filled again on every onResume.
     */
    public static List<AppData> videoList;
    /**
     * Index into videoList of the video on screen; taken from the "position" intent extra,
     * defaulting to 1, so a list with fewer than two entries and no extra makes the first get call
     * throw.
     */
    public static int selectedPosition;
    /**
     * currentVideoId starts as the selected video id, but the com.whatsapp share path later
     * overwrites it with the title.
     */
    public static String videoCatId, currentVideoId;
    public static VideoListAdapter videoAdapter;
    public static RecyclerView recentRecycler;
    /**
     * Names the step to run when a download completes: "Dowblad", "WhatsappShare",
     * "InstagramShare", "FacebookShare", "FacebookLiteShare" or "AllShare". Only the button paths
     * that open the quality dialog set it, and those are the only way to reach startDownload, so
     * it is set before downloadReceiver can run.
     */
    public static String shareAction;
    /**
     * Replaced by each showDownloadDialog call; closed by its close icon, by a quality button tap,
     * or by the extractor when no streams come back.
     */
    Dialog downloadDialog;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * authToken comes from the "auth_token" preference, falling back to AppUtils.shareKeyPart when
     * that key is absent.
     */
    public static String authToken, deviceKey;
    public static String logTag = BookmarkFullActivity.class.getSimpleName();
    ImageView instagramButton;
    ImageView facebookButton;
    ImageView shareButton;
    ImageView downloadButton;
    ImageView whatsAppButton;
    YouTubePlayerFragment playerFragment;
    TextView videoNameView;
    RelativeLayout moreDataLayout, likeLayout;
    DatabaseHelper videoDb;
    LinearLayoutManager layoutManager;
    boolean isOnline;
    /**
     * The file name chosen in the last quality tap; downloadReceiver builds the path of the file
     * to share from it.
     */
    String downloadFileName;

    /**
     * The watch URL built from the selected video id and passed to the extractor.
     */
    private static String youtubeUrl;
    /**
     * The dialog container that receives one button per offered stream; it belongs to the dialog
     * built by the latest showDownloadDialog call.
     */
    private LinearLayout qualityLayout;
    private ProgressBar progressBar;
    private ImageView closeButton;
    /**
     * Null until onInitializationSuccess runs and again after onInitializationFailure; the
     * lifecycle methods and playVideo test it to choose between using the player and asking for a
     * new initialization.
     */
    private YouTubePlayer youTubePlayer;
    private InterstitialAd interstitialAd;
    /**
     * Built only by onCreateDialog for id 0.
     */
    private ProgressDialog downloadProgress;
    public static int thumbIndex = 0;
    public static ImageView dialogThumbnail;
    public static TextView dialogTitle;
    DownloadManager downloadManager;

    /**
     * Static, so the count carries across instances of this activity; maybeShowAd acts each time
     * it reaches a multiple of 3.
     */
    static int adCounter = 0;

    /**
     * The store page link for this app, built from its package name and appended to the share
     * text.
     */
    String playStoreUrl;
    String shareLink, placeholder = "";


    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout. Also
     * starts the player, records history for the first video and wires the five buttons.
     */
    private void initViews() {
        appContext = this;
        // Read once here; the list tap handler uses this stored value and never checks the network
        // again, so connectivity at creation decides whether taps play videos.
        isOnline = AppUtils.isNetworkConnected(appContext);
        // Called again in onResume before the same preference reads.
        AppUtils.initKeys();
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }
        deviceKey = AppUtils.buildUrlWithDeviceId(appContext);
        videoDb = new DatabaseHelper(appContext);
        moreDataLayout = (RelativeLayout) findViewById(R.id.lyMoreData);
        likeLayout = (RelativeLayout) findViewById(R.id.lyLike);
        // Both layouts start hidden; no code in this class makes them visible.
        moreDataLayout.setVisibility(View.INVISIBLE);
        likeLayout.setVisibility(View.INVISIBLE);
        thumbnailPrefix = AppUtils.buildAnalyticsUrl();
        videoDb = new DatabaseHelper(this);
        // Must come before any videoList.get below and before setupRecyclerView hands the list to
        // the adapter.
        videoList = loadVideoList();
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
        recentRecycler = (RecyclerView) findViewById(R.id.recyclerRecentRecycler);
        playerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubeFragment);
        videoNameView = (TextView) findViewById(R.id.txtVideoName);
        instagramButton = (ImageView) findViewById(R.id.imgInstagramShare);
        facebookButton = (ImageView) findViewById(R.id.imgFacebookShare);
        shareButton = (ImageView) findViewById(R.id.imgShare);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        whatsAppButton = (ImageView) findViewById(R.id.imgWhatsAppShare);

        // On Android 6.0 and later the three app-specific share buttons are hidden, leaving only
        // the generic share and the download button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            instagramButton.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
            whatsAppButton.setVisibility(View.GONE);
        } else {
            instagramButton.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.VISIBLE);
            whatsAppButton.setVisibility(View.VISIBLE);
        }

        videoCatId = getIntent().getStringExtra("video_cat_id");
        selectedPosition = getIntent().getIntExtra("position", 1);
        // A position past the end of the list throws here, before any other setup; callers must
        // pass an index inside the loaded list.
        videoNameView.setText(videoList.get(selectedPosition).getTitle());
        // Needs downloadButton, found a few lines above, and selectedPosition, set just above.
        updateDownloadIcon();
        currentVideoId = videoList.get(selectedPosition).getVideoId();
        // onInitializationSuccess cues whatever EncryptedConfig.emptyValue holds when it runs,
        // which is why that field is set to the selected id next as well as passed to playVideo.
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        EncryptedConfig.emptyValue = videoList.get(selectedPosition).getVideoId();
        // No player exists yet, so playVideo falls back to initPlayer and another initialize is
        // requested for the same fragment.
        playVideo(EncryptedConfig.emptyValue);
        // A history entry is written only when countHistory returns 0 for this id and category
        // pair, so each video is recorded once.
        if (videoDb.countHistory(videoList.get(selectedPosition).getId(), videoList.get(selectedPosition).getCategoryId()) == 0) {
            videoDb.insertHistory(videoList.get(selectedPosition).getId(), videoList.get(selectedPosition).getCategoryId(), videoList.get(selectedPosition).getTitle(), videoList.get(selectedPosition).getThumbnailId(), videoList.get(selectedPosition).getVideoId(), videoList.get(selectedPosition).getLanguage());
        }
        instagramButton.setOnClickListener(instagramShareListener);
        facebookButton.setOnClickListener(facebookShareListener);
        shareButton.setOnClickListener(allShareListener);
        downloadButton.setOnClickListener(downloadClickListener);
        whatsAppButton.setOnClickListener(whatsAppShareListener);

    }

    /**
     * Download only: checks the network, then either reports that the file is already saved or
     * opens the quality dialog and starts extraction.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkConnected(appContext)) {

                // The folder is the external storage root joined with the dwnFolder string, the
                // same path the other buttons and downloadReceiver build.
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                // This click only starts a download when no file under the name a download is
                // saved as exists in the download folder.
                File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
                Log.e(logTag, "onClick: CheckFile : " + checkFile.getAbsolutePath());

                if (checkFile.exists()) {
                    AppUtils.showCustomToast(appContext, getResources().getString(R.string.video_already_dwnload));
                } else {
                    // This value makes downloadReceiver only show a completion toast instead of
                    // sharing.
                    shareAction = "Dowblad";
                    String youtubeYouTubeURL = "https://www.youtube.com/watch?v=" + videoList.get(selectedPosition).getVideoId();
                    // The link built just above always has the watch?v= form, so for every id the
                    // dialog opens and extraction starts.
                    if (youtubeYouTubeURL != null &&
                            (youtubeYouTubeURL.contains("://youtu.be/") || youtubeYouTubeURL.contains("youtube.com/watch?v="))) {
                        youtubeUrl = youtubeYouTubeURL;
                        // The dialog must exist before extraction, since the extractor callback
                        // writes into its progressBar and qualityLayout fields.
                        showDownloadDialog();
                        fetchStreamUrls(youtubeUrl);
                    }
                }

            } else {
                AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Needs network and the package named by R.string.whatsapp_package; shares the saved file when
     * it exists, otherwise downloads it first with "WhatsappShare" pending.
     */
    View.OnClickListener whatsAppShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkConnected(appContext)) {

                if (AppUtils.isPackageInstalled(appContext, getResources().getString(R.string.whatsapp_package))) {

                    // Stores the title, not the id, in currentVideoId; shareLink is built from
                    // that title.
                    currentVideoId = videoList.get(selectedPosition).getTitle();
                    shareLink = thumbnailPrefix + currentVideoId;

                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
                    if (checkFile.exists()) {
                        Uri my_fiile_uri = Uri.fromFile(new File(checkFile.getAbsolutePath()));
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setType("video/*");
                        whatsappIntent.setPackage("com.whatsapp");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String filePath = checkFile.getAbsolutePath();
                            my_fiile_uri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            whatsappIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        }
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // This put runs on every path and replaces the one above, so the stream is
                        // the FileProvider URI on 7.0 and later and the file URI below it.
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                        try {
                            appContext.startActivity(whatsappIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.whatsapp_not_installed));
                        }
                    } else {
                        shareAction = "WhatsappShare";
                        String youtubeYouTubeURL = "https://www.youtube.com/watch?v=" + videoList.get(selectedPosition).getVideoId();
                        if (youtubeYouTubeURL != null &&
                                (youtubeYouTubeURL.contains("://youtu.be/") || youtubeYouTubeURL.contains("youtube.com/watch?v="))) {
                            youtubeUrl = youtubeYouTubeURL;
                            showDownloadDialog();
                            fetchStreamUrls(youtubeUrl);
                        }
                    }
                } else {
                    AppUtils.showCustomToast(appContext, getResources().getString(R.string.whatsapp_not_installed));
                }
            } else {
                AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Same flow as the other share buttons for the com.instagram.android package; this intent
     * carries the video only, with no share text.
     */
    View.OnClickListener instagramShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkConnected(appContext)) {
                if (AppUtils.isPackageInstalled(appContext, "com.instagram.android")) {

                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
                    if (checkFile.exists()) {
                        Uri my_fiile_uri = Uri.fromFile(new File(checkFile.getAbsolutePath()));
                        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                        instagramIntent.setType("text/plain");
                        instagramIntent.setType("video/*");
                        instagramIntent.setPackage("com.instagram.android");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String filePath = checkFile.getAbsolutePath();
                            my_fiile_uri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                            instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            instagramIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        }
                        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Replaces the earlier EXTRA_STREAM put, so the content URI is sent on 7.0
                        // and later and the file URI below it.
                        instagramIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);

                        try {
                            appContext.startActivity(instagramIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.instagram_not_installed));
                        }
                    } else {
                        shareAction = "InstagramShare";
                        String youtubeYouTubeURL = "https://www.youtube.com/watch?v=" + videoList.get(selectedPosition).getVideoId();
                        if (youtubeYouTubeURL != null &&
                                (youtubeYouTubeURL.contains("://youtu.be/") || youtubeYouTubeURL.contains("youtube.com/watch?v="))) {
                            youtubeUrl = youtubeYouTubeURL;
                            showDownloadDialog();
                            fetchStreamUrls(youtubeUrl);
                        }
                    }
                } else {
                    AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.instagram_not_installed));
                }
            } else {
                AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Tries com.facebook.orca first and com.facebook.mlite only when the first is absent; each
     * sets its own shareAction so the receiver later targets the same package that was found here.
     */
    View.OnClickListener facebookShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkConnected(appContext)) {
                // Direct share of an existing file when com.facebook.orca is installed, or
                // download first with "FacebookShare" pending.
                if (AppUtils.isPackageInstalled(appContext, "com.facebook.orca")) {

                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
                    if (checkFile.exists()) {
                        Uri my_fiile_uri = Uri.fromFile(new File(checkFile.getAbsolutePath()));
                        Intent fbMsgIntent = new Intent(Intent.ACTION_SEND);
                        fbMsgIntent.setType("text/plain");
                        fbMsgIntent.setType("video/*");
                        fbMsgIntent.setPackage("com.facebook.orca");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String filePath = checkFile.getAbsolutePath();
                            my_fiile_uri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                            fbMsgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            fbMsgIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        }
                        fbMsgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fbMsgIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        fbMsgIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                        try {
                            appContext.startActivity(fbMsgIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.fbmsg_not_installed));
                        }
                    } else {
                        // "FacebookShare" makes downloadReceiver send to com.facebook.orca once
                        // the file lands.
                        shareAction = "FacebookShare";
                        String youtubeYouTubeURL = "https://www.youtube.com/watch?v=" + videoList.get(selectedPosition).getVideoId();
                        if (youtubeYouTubeURL != null &&
                                (youtubeYouTubeURL.contains("://youtu.be/") || youtubeYouTubeURL.contains("youtube.com/watch?v="))) {
                            youtubeUrl = youtubeYouTubeURL;
                            showDownloadDialog();
                            fetchStreamUrls(youtubeUrl);
                        }
                    }
                } else if (AppUtils.isPackageInstalled(appContext, "com.facebook.mlite")) {

                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
                    if (checkFile.exists()) {
                        Uri my_fiile_uri = Uri.fromFile(new File(checkFile.getAbsolutePath()));
                        Intent fbMsgIntent = new Intent(Intent.ACTION_SEND);
                        fbMsgIntent.setType("text/plain");
                        fbMsgIntent.setType("video/*");
                        fbMsgIntent.setPackage("com.facebook.mlite");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String filePath = checkFile.getAbsolutePath();
                            my_fiile_uri = FileProvider.getUriForFile(appContext, appContext.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                            fbMsgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            fbMsgIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        }
                        fbMsgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fbMsgIntent.putExtra(Intent.EXTRA_STREAM, my_fiile_uri);
                        fbMsgIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                        try {
                            appContext.startActivity(fbMsgIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.fbmsg_not_installed));
                        }
                    } else {
                        // "FacebookLiteShare" makes downloadReceiver send to com.facebook.mlite.
                        shareAction = "FacebookLiteShare";
                        String youtubeYouTubeURL = "https://www.youtube.com/watch?v=" + videoList.get(selectedPosition).getVideoId();
                        if (youtubeYouTubeURL != null &&
                                (youtubeYouTubeURL.contains("://youtu.be/") || youtubeYouTubeURL.contains("youtube.com/watch?v="))) {
                            youtubeUrl = youtubeYouTubeURL;
                            showDownloadDialog();
                            fetchStreamUrls(youtubeUrl);
                        }
                    }
                } else {
                    // Shown when neither package is installed.
                    AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.fbmsg_not_installed));
                }
            } else {
                AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Generic share through the system chooser, so no package check is needed.
     */
    View.OnClickListener allShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkConnected(appContext)) {

                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                // Like the other share buttons, the generic share looks for the name a download
                // is saved under.
                File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
                if (checkFile.exists()) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    // Unlike the app-specific buttons, this uses FileProvider on every Android
                    // version and spells the authority out; it equals packageName + ".provider"
                    // only while the application id is this package.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", checkFile));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                    startActivity(Intent.createChooser(share, "Send video via:"));
                } else {
                    // "AllShare" makes downloadReceiver open the chooser once the file lands.
                    shareAction = "AllShare";
                    String youtubeYouTubeURL = "https://www.youtube.com/watch?v=" + videoList.get(selectedPosition).getVideoId();
                    if (youtubeYouTubeURL != null &&
                            (youtubeYouTubeURL.contains("://youtu.be/") || youtubeYouTubeURL.contains("youtube.com/watch?v="))) {
                        youtubeUrl = youtubeYouTubeURL;
                        showDownloadDialog();
                        fetchStreamUrls(youtubeUrl);
                    }
                }
            } else {
                AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Runs YouTubeExtractor on the watch link; its callback fills the current dialog with quality
     * buttons, so showDownloadDialog must have run first.
     */
    private void fetchStreamUrls(String youtubeLink) {
        new YouTubeExtractor(this) {
            // The callback receives the available streams keyed by an int, plus video metadata.
            // The title from videoMeta.getTitle() is used for file naming.
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // Hidden before the null check so the spinner stops whether or not streams came
                // back.
                progressBar.setVisibility(View.GONE);
                // A null result closes the dialog without any message, and no download starts.
                if (ytFiles == null) {
                    downloadDialog.dismiss();
                    return;
                }

                // A SparseArray is walked by index, with keyAt giving each stored key. For
                // example, streams of heights 144, 240, 360, 720 and -1 yield buttons for 360p,
                // 720p and the audio stream.
                for (int i = 0; i < ytFiles.size(); i++) {
                    int key = ytFiles.keyAt(i);
                    YtFile ytFile = ytFiles.get(key);
                    // Offer audio-only streams and video streams of at least 360p
                    if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                        addQualityButton(videoMeta.getTitle(), ytFile);
                    }

                }

            }
        }.extract(youtubeLink, true, false);
    }

    /**
     * Builds one dialog button for a stream; tapping it starts the download and closes the dialog.
     */
    private void addQualityButton(final String videoTitle, final YtFile ytFile) {
        String name;
        // A height of -1 marks an audio-only stream. Such a stream is labelled by its bitrate, for
        // example "Audio 128 kbit/s". Video streams are labelled by height plus "p", such as
        // "720p". A dash container appends " dash", giving "720p dash".
        if (ytFile.getFormat().getHeight() == -1) {
            name = "Audio " + ytFile.getFormat().getAudioBitrate() + " kbit/s";
        } else {
            name = ytFile.getFormat().getHeight() + "p";
        }
        name += ytFile.getFormat().isDashContainer() ? " dash" : "";

        Button button = new Button(this);
        button.setText(name);
        // getColor(int) on Resources reads the color from the app's resources without a theme.
        button.setBackgroundColor(getResources().getColor(R.color.darkgrey));
        // The typeface is loaded from assets again for each button added.
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.ttf"));
        // setWidth and setPadding take pixels, so the button is 250 pixels wide whatever the
        // screen density.
        button.setWidth(250);
        button.setPadding(10, 10, 10, 10);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename;
                // The title is cut to 55 characters before the extension from getExt() is
                // added. For example, a 70-character title becomes its first 55 characters, then
                // ".", then the extension.
                if (videoTitle.length() > 55) {
                    // The existence checks in the buttons use savedFileName, which always ends in
                    // .mp4, so only a download whose getExt() returns mp4 is found by them later;
                    // other formats are saved under names those checks do not look for.
                    filename = videoTitle.substring(0, 55) + "." + ytFile.getFormat().getExt();
                } else {
                    filename = videoTitle + "." + ytFile.getFormat().getExt();
                }
                // Kept in a field because downloadReceiver runs later and rebuilds the file path
                // from it.
                downloadFileName = filename;
                // ytFile.getUrl() is used as the download URL. The request title is the full
                // video title, but the saved name is the shortened filename.
                startDownload(ytFile.getUrl(), videoTitle, filename);
                downloadDialog.dismiss();
            }
        });
        qualityLayout.addView(button);
    }

    /**
     * Enqueues the stream URL with DownloadManager, which runs the transfer outside this activity
     * and shows a notification that stays after completion.
     */
    private void startDownload(String downloadUrl, String videoTitle, String downloadFile) {
        Uri downloadUri = Uri.parse(downloadUrl);

        downloadManager = (DownloadManager) BookmarkFullActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(videoTitle);
        // Lets the media scanner index the finished file.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands under the external public folder named by dwnFolder, with downloadFile as
        // its name.
        request.setDestinationInExternalPublicDir("" + this.getResources().getString(R.string.dwnFolder), downloadFile);

        // Registered before enqueueing so a completion broadcast cannot arrive before the receiver
        // exists; it is removed only in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The download id returned here is not kept, and onReceive reads no id from the broadcast,
        // so any completed download makes it act on the current shareAction and downloadFileName.
        downloadManager.enqueue(request);
    }

    // Finishes the share that was waiting for the download
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch rebuilds the path from downloadFileName and sends it through a content
            // URI with the literal provider authority on all Android versions; a shareAction
            // matching no branch does nothing.
            if (shareAction.equalsIgnoreCase("Dowblad")) {
                // "Dowblad" is the value the download button sets.
                AppUtils.showCustomToast(appContext, "Download Complete");
            } else if (shareAction.equalsIgnoreCase("WhatsappShare")) {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                File checkFile = new File(dir, downloadFileName);
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setType("video/*");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", checkFile));
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                try {
                    appContext.startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.whatsapp_not_installed));
                }
            } else if (shareAction.equalsIgnoreCase("FacebookShare")) {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                File checkFile = new File(dir, downloadFileName);
                Intent fbmIntent = new Intent(Intent.ACTION_SEND);
                fbmIntent.setType("text/plain");
                fbmIntent.setType("video/*");
                fbmIntent.setPackage("com.facebook.orca");
                fbmIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fbmIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", checkFile));
                fbmIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                try {
                    appContext.startActivity(fbmIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.fbmsg_not_installed));
                }
            } else if (shareAction.equalsIgnoreCase("FacebookLiteShare")) {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                File checkFile = new File(dir, downloadFileName);
                Intent fbmIntent = new Intent(Intent.ACTION_SEND);
                fbmIntent.setType("text/plain");
                fbmIntent.setType("video/*");
                fbmIntent.setPackage("com.facebook.mlite");
                fbmIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", checkFile));
                fbmIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fbmIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                try {
                    appContext.startActivity(fbmIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.fbmsg_not_installed));
                }
            } else if (shareAction.equalsIgnoreCase("InstagramShare")) {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                File checkFile = new File(dir, downloadFileName);
                Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                instagramIntent.setType("text/plain");
                instagramIntent.setType("video/*");
                instagramIntent.setPackage("com.instagram.android");
                instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                instagramIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", checkFile));
                try {
                    appContext.startActivity(instagramIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.instagram_not_installed));
                }
            } else if (shareAction.equalsIgnoreCase("AllShare")) {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                File checkFile = new File(dir, downloadFileName);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", checkFile));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + playStoreUrl);
                // Started from the receiver's context argument chain through appContext, this
                // activity, so the chooser opens over it.
                appContext.startActivity(Intent.createChooser(shareIntent, "Share msg via.."));
            }
        }
    };

    /**
     * Vertical list of videoList; a tap plays the item in place instead of opening another screen.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
        recentRecycler.setLayoutManager(layoutManager);
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size, so
        // it skips re-measuring itself.
        recentRecycler.setHasFixedSize(true);
        recentRecycler.setFocusable(false);
        videoAdapter = new VideoListAdapter(appContext, videoList);
        recentRecycler.setAdapter(videoAdapter);
        // The adapter was just given the list, so this notify only repeats the initial bind.
        videoAdapter.notifyDataSetChanged();
        // RecyclerTouchListener turns touches into ItemClickListener calls; a long press runs the
        // same code as a tap.
        recentRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recentRecycler, new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (isOnline) {
                    // Updating the shared index here makes the download and share buttons act on
                    // the tapped video from now on.
                    selectedPosition = position;
                    videoNameView.setText(videoList.get(selectedPosition).getTitle());
                    // Same once-only history rule as initViews, keyed by the tapped item's id and
                    // category.
                    if (videoDb.countHistory(videoList.get(position).getId(), videoList.get(position).getCategoryId()) == 0) {
                        videoDb.insertHistory(videoList.get(position).getId(), videoList.get(position).getCategoryId(), videoList.get(position).getTitle(), videoList.get(position).getThumbnailId(), videoList.get(position).getVideoId(), videoList.get(position).getLanguage());
                    }
                    EncryptedConfig.emptyValue = videoList.get(selectedPosition).getVideoId();
                    // Without a player, initPlayer requests one and playVideo, still seeing null,
                    // requests it again; onInitializationSuccess later cues
                    // EncryptedConfig.emptyValue, set just above.
                    if (youTubePlayer == null) {
                        initPlayer();
                        playVideo(EncryptedConfig.emptyValue);
                    } else {
                        playVideo(EncryptedConfig.emptyValue);
                    }
                    // Counts every tap while online; with the counter starting at 0, taps 3, 6 and
                    // 9 reach maybeShowAd's multiple-of-3 test.
                    adCounter++;
                    maybeShowAd();
                } else {
                    AppUtils.showCustomToast(appContext, getResources().getString(R.string.check_internet));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press is handled exactly as a tap.
                onItemClick(view, position);
            }
        }));
    }

    /**
     * The icon shows the done state only if the file a download of this video is saved under
     * exists in the download folder.
     */
    private void updateDownloadIcon() {
        // Called only from initViews in this class, so after a tap selects another item the icon
        // still reflects the video shown at creation.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
        File checkFile = new File(dir, savedFileName(videoList.get(selectedPosition).getTitle()));
        if (checkFile.exists()) {
            downloadButton.setImageResource(R.drawable.ic_dwnload_done);
        } else {
            downloadButton.setImageResource(R.drawable.ic_download);
        }
    }

    /**
     * The name a download of this title is saved under as mp4: the title cut to 55 characters, as
     * in addQualityButton, plus ".mp4".
     */
    private String savedFileName(String title) {
        // A 60-character title becomes its first 55 characters plus ".mp4"; a 40-character title
        // is kept whole, giving 44 characters.
        return (title.length() > 55 ? title.substring(0, 55) : title) + ".mp4";
    }

    /**
     * The videos listed: the bookmarks, newest first. Both initViews and onResume load the list
     * through here.
     */
    protected List<AppData> loadVideoList() {
        // Also re-run on each onResume, which replaces the static videoList.
        return videoDb.getBookmarks();
    }

    /**
     * Builds a fresh dialog on each call and repoints qualityLayout, progressBar and closeButton
     * at its views, so the extractor callback always fills the latest dialog.
     */
    private void showDownloadDialog() {
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.activity_sample_download);
        downloadDialog.show();

        dialogThumbnail = (ImageView) downloadDialog.findViewById(R.id.tubeImage);
        dialogTitle = (TextView) downloadDialog.findViewById(R.id.tubeName);

        // Overwrites the static prefix used elsewhere for shareLink; the thumbnail URL is this
        // prefix, the thumbnail id and "/2.jpg".
        thumbnailPrefix = "http://img.youtube.com/vi/";
        // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache,
        // so reopening the dialog for the same video can skip the network.
        Glide.with(appContext).load(thumbnailPrefix + videoList.get(selectedPosition).getThumbnailId() + "/2.jpg")
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(dialogThumbnail);

        dialogTitle.setText(videoList.get(selectedPosition).getTitle());

        qualityLayout = (LinearLayout) downloadDialog.findViewById(R.id.main_layout);
        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.prgrBar);

        closeButton = (ImageView) downloadDialog.findViewById(R.id.tubeClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
            }
        });

    }

    /**
     * Asks the fragment for a player again; the result arrives in onInitializationSuccess or
     * onInitializationFailure.
     */
    private void initPlayer() {
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    /**
     * Finds a YouTubePlayerView in the layout; used only by onActivityResult.
     */
    private YouTubePlayer.Provider getYouTubeView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    /**
     * Creates the interstitial and loads the first ad; must run before any tap reaches
     * maybeShowAd, which reads interstitialAd without a null check.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                .build();

        // Loading runs in the background; isLoaded stays false until it finishes.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad if one is ready, then requests a new one, since a shown interstitial cannot be
     * shown again.
     */
    private void reloadInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Same show-then-reload step, gated on adCounter being a multiple of 3; other tap counts leave
     * the ad untouched.
     */
    private void maybeShowAd() {
        if (adCounter % 3 == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Keeps the player for the lifecycle methods and playVideo; the custom-layout flag leaves
     * fullscreen layout changes to the app.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        // A restored player keeps its previous video and style; only a fresh one is cued and set
        // to minimal controls.
        if (!wasRestored) {
            youTubePlayer.cueVideo(EncryptedConfig.emptyValue);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        }
    }

    /**
     * Cues rather than loads, so the video is ready but does not start playing; pause keeps it
     * stopped.
     */
    public void playVideo(String videoId) {
        try {
            if (youTubePlayer != null) {
                youTubePlayer.cueVideo(videoId);
                youTubePlayer.pause();
            } else {
                // No player yet, so this only requests one; the video is cued later from
                // EncryptedConfig.emptyValue, not from videoId.
                initPlayer();
            }
        } catch (Exception e) {
            initPlayer();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Clearing the reference sends later playVideo and lifecycle calls down the initPlayer
        // path.
        youTubePlayer = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; the player from this initialization is not stored in
        // youTubePlayer, so the lifecycle methods do not pause or release it.
        if (requestCode == 1) {
            getYouTubeView().initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    if (!wasRestored) {
                        youTubePlayer.cueVideo(EncryptedConfig.emptyValue);
                        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });
        }
    }

    /**
     * super.onBackPressed finishes the activity first; the interstitial is then shown if ready and
     * a new one requested.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reloadInterstitialAd();
    }

    /**
     * setContentView must come before initViews, and initViews before setupRecyclerView and the ad
     * setup that taps depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fullview);
        initViews();

        // On Android 5.0 and later the status bar turns transparent and the content is laid out
        // beneath it; on 4.4 a translucent status flag gives a similar result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        initInterstitialAd();
        setupRecyclerView();

    }

    /**
     * Builds a horizontal progress dialog, 0 to 100, for id 0 and shows it at once; any other id
     * yields no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                downloadProgress = new ProgressDialog(this);
                downloadProgress.setMessage("Downloading file. Please wait...");
                downloadProgress.setIndeterminate(false);
                downloadProgress.setMax(100);
                downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgress.setCancelable(true);
                downloadProgress.show();
                return downloadProgress;
            default:
                return null;
        }

    }

    /**
     * Releases the player and removes downloadReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
        } catch (Exception e) {
            // A failed release leads to a new initialize request even though the activity is being
            // destroyed.
            initPlayer();
        }
        try {
            // Throws when no download was started, since the receiver is registered only in
            // startDownload; the empty catch absorbs that case.
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Pauses playback while the activity is hidden, or requests a player if none exists yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            } else {
                initPlayer();
            }
        } catch (Exception e) {
            initPlayer();
        }
    }

    /**
     * Re-reads the keys, preferences and auth token, then reloads the list, so a bookmark change
     * made elsewhere is seen by the buttons on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.initKeys();
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // Pauses rather than plays, so returning to the screen leaves the cued video stopped.
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            } else {
                initPlayer();
            }
        } catch (Exception e) {
            initPlayer();
        }

        authToken = prefs.getString("auth_token", null);
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }
        // A new DatabaseHelper replaces the one created in initViews before the list is reloaded
        // through it.
        videoDb = new DatabaseHelper(this);
        videoList = loadVideoList();
    }

    /**
     * The player was already released in onStop; any exception from releasing it again is ignored.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player when the activity leaves the screen but keeps the reference, so later
     * calls on it fail and playVideo and onDestroy fall back to initPlayer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
        } catch (Exception e) {
        }
    }
}
