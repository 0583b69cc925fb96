/*
 * Plays one video from a list passed in the intent in an embedded YouTube player, with like,
 * download and share buttons and the rest of the list shown beneath it. Opening a video, or
 * tapping one in the list, records it in the local history store and asks the server for fresh
 * like and view counts, which are written into the static count views. The download and share
 * buttons first look for a stored copy in the download folder. When there is none, they open a
 * quality dialog, extract stream links and queue a DownloadManager request. A broadcast receiver,
 * registered with each request, then runs the action named in the static shareAction field. Much
 * of the state lives in static fields, so the list, position and views that initViews sets are
 * what the listeners and callbacks later read.
 */
package com.torsabex.goodmorning.videostatus2018.activities.main.fullview;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.adapter2.VideoInfoAdapter;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.d.ItemClickListener;
import com.torsabex.goodmorning.videostatus2018.e.RecyclerTouchListener;
import com.torsabex.goodmorning.videostatus2018.model.updateviewer.UpdateVideoViewer;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import retrofit2.Response;

import java.io.File;
import java.util.List;

/**
 * Plays a video of a language list in full view, with like, download and share actions.
 */

public class LanguageFullActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * The count views are static so that the static updateVideoStats callback can write the
     * server's counts into them without holding an activity reference.
     */
    public static TextView viewCountView;
    public static TextView likeCountView;
    public static ImageView tubeImage;
    public static TextView tubeName;
    /**
     * initViews sets this to the activity. The listeners and the download receiver use it to start
     * intents, show toasts and build FileProvider Uris.
     */
    public static Context context;
    /**
     * Holds the watch URL of the video whose streams are being extracted. Each download or share
     * listener sets it just before calling fetchStreamUrls.
     */
    private static String youtubeLink;
    /**
     * initViews sets this to AppUtils.buildAnalyticsUrl(), and showDownloadDialog replaces it with
     * the thumbnail prefix. whatsAppClickListener builds whatsAppFilePath from whichever value it
     * holds at click time.
     */
    public static String videoBaseUrl;
    public static VideoInfoAdapter videoAdapter;
    public static ImageView likeButton;
    /**
     * Names what the download receiver does when a download completes: "Dowblad", "WhatsappShare",
     * "FacebookShare", "FacebookLiteShare", "InstagramShare" or "AllShare". Each listener sets it
     * just before it opens the quality dialog, so the most recent click decides the action.
     */
    public static String shareAction;
    public static VideoService apiService;
    /**
     * initViews opens the "MyPref" store, and onResume opens it again, so authToken is read afresh
     * each time the screen returns.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * This list is shown and played, and position indexes into it. initViews fills it from the
     * intent, and onResume swaps in VideoLanActivity.items if the list has become empty.
     */
    public static List<VideoLanItem> videoList;
    public static RecyclerView recyclerView;
    YouTubePlayerFragment youtubeFragment;
    private YouTubePlayer youtubePlayer;
    /**
     * Index of the current video in videoList, read by every button listener and by
     * updateDownloadIcon. The intent default is 1, and a tap in the list overwrites it.
     */
    public static int position;
    private ImageView tubeCloseButton;
    Dialog downloadDialog;
    private ProgressBar progressBar;
    private LinearLayout qualityButtonLayout;
    public static String TAG = LanguageFullActivity.class.getSimpleName();
    Bundle extras;
    LinearLayoutManager layoutManager;
    public static int currentIndex = 0;
    public static String shareTarget = "fbmsg";
    public static String currentFileName;
    ImageView instagramShareButton;
    ImageView facebookShareButton;
    ImageView shareButton;
    ImageView downloadButton;
    ImageView whatsAppShareButton;
    /**
     * Network state taken once in initViews. List taps test this snapshot, while the buttons call
     * AppUtils.isNetworkConnected on each click.
     */
    boolean isConnected;
    /**
     * Sent with every stats request, together with deviceId. It comes from the "auth_token"
     * preference and falls back to AppUtils.shareKeyPart when that is missing.
     */
    public static String authToken;
    public static String deviceId;
    private InterstitialAd interstitialAd;
    String isYoutube;
    TextView sizeView, lengthView, viewsDivider, lengthDivider;
    /**
     * The file name chosen by a quality button click. The receiver looks for this name in the
     * download folder when it shares after a download. The name carries the chosen format's own
     * extension.
     */
    String downloadedFileName;
    private NotificationCompat.Builder progressDialogBuilder;
    DownloadManager downloadManager;
    private NotificationManager notificationManager;
    /**
     * Built in the constructor and registered by downloadVideo once per queued download. onDestroy
     * unregisters it.
     */
    BroadcastReceiver downloadReceiver;
    public static String currentVideoId = "";
    /**
     * Local database that holds the viewing history and the row whose duration field stores the
     * tutorial-seen flag.
     */
    DatabaseHelper historyStore;
    ImageView viewerIcon, likeAnimationImage;
    TextView videoNameView;
    /**
     * A store link for this app's package, appended after the share text in every message that
     * carries text.
     */
    String shareLink, whatsAppFilePath;
    /**
     * Like state for the current video, kept only in memory. A tap in the list clears it.
     */
    boolean isLiked = false;

    int retryCount = 1;

    /**
     * Toggles the like state. Liking swaps the icon, sends a "like" stats update whose reply
     * refreshes both counts, and plays a zoom-in on the overlay image, which is hidden again after
     * 1000 ms. Unliking only swaps the icon back and hides the overlay; it sends no request.
     */
    View.OnClickListener likeClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The id is read before the branch because the like request below needs it.
            currentVideoId = videoList.get(position).getVideoId();
            likeAnimationImage.setVisibility(View.VISIBLE);
            if (isLiked) {
                isLiked = false;
                likeButton.setImageResource(R.drawable.ic_like_disable);
                likeAnimationImage.setVisibility(View.GONE);
                currentVideoId = videoList.get(position).getVideoId();
            } else {

                isLiked = true;
                likeButton.setImageResource(R.drawable.ic_likes);
                updateVideoStats(videoList.get(position).getCategory(), currentVideoId, "like");
                Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.zoom_in);
                likeAnimationImage.startAnimation(zoomIn);
                // The Handler is created in a click callback, so the delayed hide runs on the main
                // thread, where views may be changed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeAnimationImage.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }
    };
    /**
     * Proceeds only when the device is online and no copy is stored yet. For items marked
     * isYoutube "1", it builds a watch URL from the YouTube id, opens the quality dialog and
     * starts extraction. The download itself starts later, when a quality button is tapped. Items
     * with any other flag do nothing here.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AppUtils.isNetworkConnected(context)) {
                // Refreshes the icon first, so it matches the folder's contents before the check
                // below.
                updateDownloadIcon();
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                // The existence check looks for the name a download is saved under: the title,
                // truncated to 99 characters, plus ".mp4".
                if ((new File(dir, savedFileName(videoList.get(position).getTitle()))).exists()) {
                    AppUtils.showCustomToast(context, getResources().getString(R.string.video_already_dwnload));
                } else {
                    shareAction = "Dowblad";
                    String link = "";
                    // isYoutube is compared as text, ignoring case. For example "1" passes, while
                    // "0" or "true" do not. A null flag would throw a NullPointerException here.
                    if (videoList.get(position).isYoutube.equalsIgnoreCase("1")) {
                        link = "https://www.youtube.com/watch?v=" + videoList.get(position).getYoutubeId();
                        final String ytUrl = link;
                        // The URL built above always contains "youtube.com/watch?v=", so this test
                        // passes whenever the branch is reached.
                        if (ytUrl != null && (ytUrl.contains("://youtu.be/") || ytUrl.contains("youtube.com/watch?v="))) {
                            youtubeLink = ytUrl;
                            // The dialog must exist before extraction starts, because
                            // onExtractionComplete hides its progress bar and adds quality buttons
                            // to its layout.
                            showDownloadDialog();
                            fetchStreamUrls(youtubeLink);
                        }
                    }
                }
            } else {
                AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
            }
        }
    };
    /**
     * Needs a network connection and the target package installed. If a copy is stored, it shares
     * the copy straight to that package. Otherwise it marks "WhatsappShare" and takes the download
     * path, and the receiver shares the file once the download completes.
     */
    View.OnClickListener whatsAppClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AppUtils.isNetworkConnected(context)) {
                if (AppUtils.isPackageInstalled(context, getResources().getString(R.string.whatsapp_package))) {
                    currentFileName = videoList.get(position).getTitle();
                    // The result depends on which value videoBaseUrl holds at click time; see that
                    // field.
                    whatsAppFilePath = videoBaseUrl + currentFileName;
                    updateDownloadIcon();
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    // Every share button looks the file up by the name a download is saved under.
                    File path = new File(dir, savedFileName(videoList.get(position).getTitle()));
                    if (path.exists()) {
                        File media = new File(path.getAbsolutePath());

                        // A file Uri is built first. On API 24 (N) and above it is replaced by a
                        // FileProvider content Uri under the "<package>.provider" authority,
                        // because from that level file Uris may not be passed to other apps.
                        Uri uri = Uri.fromFile(media);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.setType("video/*");
                        share.setPackage("com.whatsapp");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() +
                                            ".provider", new File(path.getAbsolutePath()));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // The grant flag and the stream extra are set again after the branch, so
                        // on every API level the intent carries the final Uri with read access.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);
                        // If no activity in the set package accepts the intent, startActivity
                        // throws ActivityNotFoundException, and the not-installed toast is shown
                        // instead.
                        try {
                            context.startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            AppUtils.showCustomToast(context, context.getResources().getString(R.string.whatsapp_not_installed));
                        }
                    } else {
                        shareAction = "WhatsappShare";
                        String link = "";
                        if (videoList.get(position).isYoutube.equalsIgnoreCase("1")) {
                            link = "https://www.youtube.com/watch?v=" + videoList.get(position).getYoutubeId();
                            final String ytUrl = link;
                            if (ytUrl != null && (ytUrl.contains("://youtu.be/") || ytUrl.contains("youtube.com/watch?v="))) {
                                youtubeLink = ytUrl;
                                showDownloadDialog();
                                fetchStreamUrls(youtubeLink);
                            }
                        }
                    }
                } else {
                    AppUtils.showCustomToast(context, getResources().getString(R.string.whatsapp_not_installed));
                }
            } else {
                AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
            }
        }
    };
    /**
     * Follows the same pattern as the other package share buttons, with "InstagramShare" as the
     * pending action. The direct share attaches only the video stream and no text.
     */
    View.OnClickListener instagramClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AppUtils.isNetworkConnected(context)) {
                if (AppUtils.isPackageInstalled(context, "com.instagram.android")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, savedFileName(videoList.get(position).getTitle()));
                    updateDownloadIcon();
                    if (path.exists()) {
                        File media = new File(path.getAbsolutePath());
                        Uri uri = Uri.fromFile(media);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.setType("video/*");
                        share.setPackage("com.instagram.android");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() +
                                            ".provider", new File(path.getAbsolutePath()));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }

                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        try {
                            context.startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            AppUtils.showCustomToast(context, context.getResources().getString(R.string.instagram_not_installed));
                        }
                    } else {
                        shareAction = "InstagramShare";
                        String link = "";
                        if (videoList.get(position).isYoutube.equalsIgnoreCase("1")) {
                            link = "https://www.youtube.com/watch?v=" + videoList.get(position).getYoutubeId();
                            final String ytUrl = link;
                            if (ytUrl != null && (ytUrl.contains("://youtu.be/") || ytUrl.contains("youtube.com/watch?v="))) {
                                youtubeLink = ytUrl;
                                showDownloadDialog();
                                fetchStreamUrls(youtubeLink);
                            }
                        }
                    }
                } else {
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.instagram_not_installed));
                }
            } else {
                AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
            }
        }
    };
    /**
     * Tries com.facebook.orca first and then com.facebook.mlite. Each branch shares a stored copy,
     * or sets its own pending action ("FacebookShare" or "FacebookLiteShare") so that the receiver
     * sends the downloaded file to the same package.
     */
    View.OnClickListener facebookClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AppUtils.isNetworkConnected(context)) {
                // without Messenger, fall back to Messenger Lite
                if (AppUtils.isPackageInstalled(context, "com.facebook.orca")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, savedFileName(videoList.get(position).getTitle()));
                    updateDownloadIcon();
                    if (path.exists()) {
                        File media = new File(path.getAbsolutePath());
                        Uri uri = Uri.fromFile(media);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.setType("video/*");
                        share.setPackage("com.facebook.orca");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() +
                                            ".provider", new File(path.getAbsolutePath()));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);


                        try {
                            context.startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            AppUtils.showCustomToast(context, context.getResources().getString(R.string.fbmsg_not_installed));
                        }
                    } else {
                        shareAction = "FacebookShare";
                        String link = "";
                        if (videoList.get(position).isYoutube.equalsIgnoreCase("1")) {
                            link = "https://www.youtube.com/watch?v=" + videoList.get(position).getYoutubeId();
                            final String ytUrl = link;
                            if (ytUrl != null && (ytUrl.contains("://youtu.be/") || ytUrl.contains("youtube.com/watch?v="))) {
                                youtubeLink = ytUrl;
                                showDownloadDialog();
                                fetchStreamUrls(youtubeLink);
                            }
                        }
                    }
                } else if (AppUtils.isPackageInstalled(context, "com.facebook.mlite")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, savedFileName(videoList.get(position).getTitle()));
                    updateDownloadIcon();
                    if (path.exists()) {
                        File media = new File(path.getAbsolutePath());
                        Uri uri = Uri.fromFile(media);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.setType("video/*");
                        share.setPackage("com.facebook.mlite");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() +
                                            ".provider", new File(path.getAbsolutePath()));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);


                        try {
                            context.startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            AppUtils.showCustomToast(context, context.getResources().getString(R.string.fbmsg_not_installed));
                        }
                    } else {
                        shareAction = "FacebookLiteShare";
                        String link = "";
                        if (videoList.get(position).isYoutube.equalsIgnoreCase("1")) {
                            link = "https://www.youtube.com/watch?v=" + videoList.get(position).getYoutubeId();
                            final String ytUrl = link;
                            if (ytUrl != null && (ytUrl.contains("://youtu.be/") || ytUrl.contains("youtube.com/watch?v="))) {
                                youtubeLink = ytUrl;
                                showDownloadDialog();
                                fetchStreamUrls(youtubeLink);
                            }
                        }
                    }
                } else {
                    // Reached only when neither package is installed; nothing is downloaded.
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.fbmsg_not_installed));
                }
            } else {
                AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
            }
        }
    };
    /**
     * Shares through the system chooser rather than to one package. A stored copy goes straight to
     * the chooser. Otherwise "AllShare" is marked and the download path runs, and the receiver
     * opens the chooser afterwards.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AppUtils.isNetworkConnected(context)) {
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                File path = new File(dir, savedFileName(videoList.get(position).getTitle()));
                updateDownloadIcon();
                if (path.exists()) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The stream is a FileProvider content Uri with a read grant. It is sent
                    // through a chooser, so no package is targeted.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.torsabex.goodmorning.videostatus2018.provider", path));
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setType("video/*");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);
                    startActivity(Intent.createChooser(sendIntent, "Send video via:"));
                } else {
                    shareAction = "AllShare";
                    String link = "";
                    if (videoList.get(position).isYoutube.equalsIgnoreCase("1")) {
                        link = "https://www.youtube.com/watch?v=" + videoList.get(position).getYoutubeId();
                        final String ytUrl = link;
                        if (ytUrl != null && (ytUrl.contains("://youtu.be/") || ytUrl.contains("youtube.com/watch?v="))) {
                            youtubeLink = ytUrl;
                            showDownloadDialog();
                            fetchStreamUrls(youtubeLink);
                        }
                    }
                }
            } else {
                AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Sends one counter request for a video and an action type, then shows the counts that come
     * back. Callers pass "like", "view" or "blank" as videoType. The request runs asynchronously
     * through enqueue, so the count views change only when the reply arrives.
     */
    public static void updateVideoStats(String category, String videoId, String videoType) {
        // A new service instance is created on every call and kept in the static apiService.
        apiService = ApiClient.getRetrofit().create(VideoService.class);
        // Callers pass getVideoId(), and it is sent as video_id, with the category as video_cat_id.
        retrofit2.Call<UpdateVideoViewer> call = apiService.fetchVideoCounter(deviceId, authToken, category, videoId, videoType);
        // The response reads the first entry of two nested lists. An error status (no body), an
        // empty list and failures are ignored, so the counters keep their old text.
        call.enqueue(new retrofit2.Callback<UpdateVideoViewer>() {
            @Override
            public void onResponse(retrofit2.Call<UpdateVideoViewer> call, Response<UpdateVideoViewer> response) {
                // Only the outer list is tested for emptiness. The inner viewer list must hold at
                // least one entry, because get(0) is read without a check.
                if (response != null && response.body() != null && !response.body().getVideoStatusList().isEmpty()) {
                    String likeCount = response.body().getVideoStatusList().get(0).getVideoViewerList().get(0).getLikes();
                    // On Android, Retrofit delivers enqueue callbacks on the main thread, so the
                    // views can be set here directly.
                    likeCountView.setText(likeCount);
                    String viewCount = response.body().getVideoStatusList().get(0).getVideoViewerList().get(0).getViews();
                    viewCountView.setText(viewCount);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UpdateVideoViewer> call, Throwable t) {
            }
        });
    }

    /**
     * Adds one button for a stream to the dialog's layout. A height of -1 marks an audio-only
     * format, labelled "Audio <bitrate> kbit/s". Any other format is labelled "<height>p", with "
     * dash" added for DASH containers, so a 720-pixel DASH stream reads "720p dash".
     */
    private void addQualityButton(String videoTitle, final YtFile ytFile) {
        String qualityLabel = ytFile.getFormat().getHeight() == -1 ? "Audio " + ytFile.getFormat().getAudioBitrate() + " kbit/s" : ytFile.getFormat().getHeight() + "p";
        String downloadName = qualityLabel + (ytFile.getFormat().isDashContainer() ? " dash" : "");
        Button downloadButton = new Button(LanguageFullActivity.this);
        downloadButton.setText(downloadName);
        downloadButton.setBackgroundColor(getResources().getColor(R.color.darkgrey));
        // The font is loaded from assets again for every button that is created.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.ttf");
        downloadButton.setTypeface(myFont);
        downloadButton.setWidth(250);
        downloadButton.setPadding(10, 10, 10, 10);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String fileName;
                // Titles longer than 99 characters are cut to their first 99 before the format's
                // extension is added. For example, a 120-character title with extension "mp4"
                // becomes 99 characters plus ".mp4", 103 in all.
                if (videoTitle.length() > 99) {
                    fileName = videoTitle.substring(0, 99) + "." + ytFile.getFormat().getExt();
                } else {
                    fileName = videoTitle + "." + ytFile.getFormat().getExt();
                }
                // Kept for the receiver, which looks for the file under this name once the
                // download completes.
                downloadedFileName = fileName;
                downloadVideo(ytFile.getUrl(), videoTitle, fileName);
                // The dialog closes as soon as a quality is chosen. The transfer continues in the
                // system DownloadManager.
                downloadDialog.dismiss();
            }
        });
        qualityButtonLayout.addView(downloadButton);
    }

    /**
     * Queues the chosen stream in the system DownloadManager, saved under the dwnFolder path in
     * public external storage. The completion receiver is registered just before the request is
     * queued, so it is in place when ACTION_DOWNLOAD_COMPLETE arrives.
     */
    private void downloadVideo(String url, String videoTitle, String fileName) {
        Uri uri = Uri.parse(url);
        downloadManager = (DownloadManager) LanguageFullActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(videoTitle);
        request.allowScanningByMediaScanner();
        // The system notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(getResources().getString(R.string.dwnFolder) + "", fileName);
        // The filter matches the completion broadcast of any download. onReceive reads shareAction
        // and downloadedFileName, not the download id in the intent.
        LanguageFullActivity.this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadManager.enqueue(request);
    }

    /**
     * The receiver is created here so it exists before any download starts. Its branches read
     * shareAction, downloadedFileName and shareLink as they stand when the broadcast arrives, not
     * as they were when the download was queued.
     */
    public LanguageFullActivity() {
        // Runs the pending share action once the download has finished
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions match ignoring case. "Dowblad" only shows a toast, since there is
                // nothing to share.
                if (shareAction.equalsIgnoreCase("Dowblad")) {
                    Toast.makeText(LanguageFullActivity.context, "Download Complete", Toast.LENGTH_SHORT).show();
                } else if (shareAction.equalsIgnoreCase("WhatsappShare")) {
                    // Every branch rebuilds the path from the download folder and
                    // downloadedFileName, and always uses a FileProvider content Uri whatever the
                    // API level.
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, downloadedFileName);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LanguageFullActivity.context, "com.torsabex.goodmorning.videostatus2018.provider", path));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, LanguageFullActivity.context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);
                    try {
                        LanguageFullActivity.context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showCustomToast(LanguageFullActivity.context, LanguageFullActivity.context.getResources().getString(R.string.whatsapp_not_installed));
                    }
                } else if (shareAction.equalsIgnoreCase("FacebookShare")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, downloadedFileName);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.facebook.orca");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LanguageFullActivity.context, "com.torsabex.goodmorning.videostatus2018.provider", path));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, LanguageFullActivity.context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);

                    try {
                        LanguageFullActivity.context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showCustomToast(LanguageFullActivity.context, LanguageFullActivity.context.getResources().getString(R.string.fbmsg_not_installed));
                    }
                } else if (shareAction.equalsIgnoreCase("FacebookLiteShare")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, downloadedFileName);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.facebook.mlite");

                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LanguageFullActivity.context, "com.torsabex.goodmorning.videostatus2018.provider", path));
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, LanguageFullActivity.context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);

                    try {
                        LanguageFullActivity.context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showCustomToast(LanguageFullActivity.context, LanguageFullActivity.context.getResources().getString(R.string.fbmsg_not_installed));
                    }
                } else if (shareAction.equalsIgnoreCase("InstagramShare")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, downloadedFileName);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.instagram.android");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LanguageFullActivity.context, "com.torsabex.goodmorning.videostatus2018.provider", path));
                    try {
                        LanguageFullActivity.context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showCustomToast(LanguageFullActivity.context, LanguageFullActivity.context.getResources().getString(R.string.instagram_not_installed));
                    }
                } else if (shareAction.equalsIgnoreCase("AllShare")) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
                    File path = new File(dir, downloadedFileName);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LanguageFullActivity.context, "com.torsabex.goodmorning.videostatus2018.provider", path));
                    sendIntent.setType("video/*");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, LanguageFullActivity.context.getResources().getString(R.string.sharess) + "\n\n" + shareLink);
                    startActivity(Intent.createChooser(sendIntent, "Send video via:"));
                }
            }
        };
    }

    /**
     * The videos to show, as the previous screen put them in the intent. A screen that is given
     * its video another way builds the list here.
     */
    protected List<VideoLanItem> loadVideoList() {
        // The cast is unchecked. The "videoList" extra must hold a serializable List of
        // VideoLanItem. If the extra is missing, this returns null.
        return (List<VideoLanItem>) getIntent().getSerializableExtra("videoList");
    }

    /**
     * Sets the shared statics, reads the intent, shows the current video's details and wires the
     * buttons. It must run after setContentView, since it looks up views, and before
     * setupRecycler, which needs context and videoList.
     */
    private void initViews() {
        LanguageFullActivity.context = LanguageFullActivity.this;
        isConnected = AppUtils.isNetworkConnected(context);
        AppUtils.initKeys();
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        if (authToken == null)
            authToken = AppUtils.shareKeyPart;
        deviceId = AppUtils.buildUrlWithDeviceId(context);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        progressDialogBuilder = new NotificationCompat.Builder(LanguageFullActivity.this);
        historyStore = new DatabaseHelper(context);
        // This value is later replaced by showDownloadDialog; see the field.
        videoBaseUrl = AppUtils.buildAnalyticsUrl();
        shareLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        historyStore = new DatabaseHelper(context);
        // The duration of the first reset-tutorials row holds the tutorial flag. A value of 0
        // means the tutorial has not been seen, and showTutorial sets it to 1 when the sequence
        // finishes or is cancelled. An empty table would throw at get(0).
        if (historyStore.getResetTutorials().get(0).getDuration() == 0) {
            showTutorial();
        }
        youtubeFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtubeFragment);
        recyclerView = findViewById(R.id.recyclerRecentRecycler);
        likeCountView = findViewById(R.id.txtVdsLike);
        likeAnimationImage = findViewById(R.id.imgLikeImage);
        likeButton = findViewById(R.id.imglike);
        sizeView = findViewById(R.id.txtVdsSize);
        viewCountView = findViewById(R.id.txtVdsView);
        lengthView = findViewById(R.id.txtVdsLength);
        viewsDivider = findViewById(R.id.dim1);
        lengthDivider = findViewById(R.id.dim2);
        viewerIcon = findViewById(R.id.imgViewer);
        instagramShareButton = findViewById(R.id.imgInstagramShare);
        facebookShareButton = findViewById(R.id.imgFacebookShare);
        videoNameView = findViewById(R.id.txtVideoName);
        shareButton = findViewById(R.id.imgShare);
        downloadButton = findViewById(R.id.imgDownload);
        whatsAppShareButton = findViewById(R.id.imgWhatsAppShare);
        // From API 23 (M) up, the three package-specific share buttons are hidden, leaving the
        // generic share and download buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            instagramShareButton.setVisibility(View.GONE);
            facebookShareButton.setVisibility(View.GONE);
            whatsAppShareButton.setVisibility(View.GONE);
        } else {
            instagramShareButton.setVisibility(View.VISIBLE);
            facebookShareButton.setVisibility(View.VISIBLE);
            whatsAppShareButton.setVisibility(View.VISIBLE);
        }
        extras = getIntent().getExtras();
        // When the extra is absent, this defaults to 1, the second item, so a one-item list would
        // fail on the get calls below.
        position = getIntent().getIntExtra("position", 1);
        videoList = loadVideoList();
        isYoutube = extras.getString("is_youtube");
        videoNameView.setText(videoList.get(position).getTitle());
        updateDownloadIcon();
        // Until onInitializationSuccess stores the player, youtubePlayer is null, so playVideo on
        // the next line starts initialization again instead of cueing a video.
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        playVideo(EncryptedConfig.emptyValue);
        // Stored after playVideo runs. The success callback reads this field and cues this id once
        // the player is ready.
        EncryptedConfig.emptyValue = videoList.get(position).getYoutubeId();
        // A history row is written only the first time a video and category id pair is opened.
        // Repeat visits do not add duplicates.
        if (historyStore.countHistory(videoList.get(position).getVideoId(), videoList.get(position).getCategory()) == 0) {
            historyStore.insertHistory(videoList.get(position).getVideoId(), videoList.get(position).getCategory(), videoList.get(position).getTitle(), videoList.get(position).getYoutubeId(), videoList.get(position).getYoutubeId(), videoList.get(position).getLanguage());
        }
        // The "blank" type fetches the current counts without recording a like.
        updateVideoStats(videoList.get(position).getCategory(), videoList.get(position).getVideoId(), "blank");
        // Size holds a byte count as text, or "false" when there is none. Any other text that is
        // not a number makes Long.valueOf throw a NumberFormatException.
        if (videoList.get(position).getSize().equalsIgnoreCase("false")) {
            sizeView.setVisibility(View.GONE);
        } else {
            String sizeString = AppUtils.formatFileSize(Long.valueOf(videoList.get(position).getSize()));
            sizeView.setText(sizeString);
        }
        // All three tests match only the exact text "0", so a value such as "00" still shows the
        // row. A zero count hides the number, its divider and the viewer icon together.
        if (videoList.get(position).getViews().equalsIgnoreCase("0") || videoList.get(position).getViews().matches("0") || videoList.get(position).getViews() == "0") {
            viewCountView.setVisibility(View.GONE);
            viewsDivider.setVisibility(View.GONE);
            viewerIcon.setVisibility(View.GONE);
        } else {
            viewCountView.setVisibility(View.VISIBLE);
            viewsDivider.setVisibility(View.VISIBLE);
            viewerIcon.setVisibility(View.VISIBLE);
            viewCountView.setText(videoList.get(position).getViews());
        }
        // Same "0" test for the length; a zero length hides the length text and its divider.
        if (videoList.get(position).getLength().equalsIgnoreCase("0") || videoList.get(position).getLength().matches("0") || videoList.get(position).getLength() == "0") {
            lengthDivider.setVisibility(View.GONE);
            lengthView.setVisibility(View.GONE);
        } else {
            lengthDivider.setVisibility(View.VISIBLE);
            lengthView.setVisibility(View.VISIBLE);
            lengthView.setText(videoList.get(position).getLength());
        }
        likeButton.setOnClickListener(likeClickListener);
        instagramShareButton.setOnClickListener(instagramClickListener);
        facebookShareButton.setOnClickListener(facebookClickListener);
        shareButton.setOnClickListener(shareClickListener);
        downloadButton.setOnClickListener(downloadClickListener);
        whatsAppShareButton.setOnClickListener(whatsAppClickListener);
    }

    // Extracts the stream links of a YouTube video and offers one button per quality
    private void fetchStreamUrls(String link) {
        // The extractor calls back asynchronously. The progress bar is hidden in either case, and
        // a null map closes the dialog with no message.
        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta meta) {
                progressBar.setVisibility(View.GONE);
                if (ytFiles == null) {
                    downloadDialog.dismiss();
                } else {
                    for (int i = 0; i < ytFiles.size(); i++) {
                        YtFile ytFile = ytFiles.get(ytFiles.keyAt(i));
                        // Keeps audio-only formats (height -1) and video at least 360 pixels high.
                        // For example, 240p is skipped, while 360p and 720p each get a button.
                        if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                            addQualityButton(meta.getTitle(), ytFile);
                        }
                    }
                }
            }
        }.extract(link, true, false);
    }

    /**
     * Lists videoList vertically with a fresh adapter. A tap or a long press on an item makes it
     * the current video and refreshes the details, counts, history and player.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(LanguageFullActivity.this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        videoAdapter = new VideoInfoAdapter(context, videoList);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tests the network snapshot taken in initViews, not the live state.
                if (isConnected) {
                    // The tapped index becomes the shared static position, so every button now
                    // acts on this video.
                    LanguageFullActivity.position = position;
                    videoNameView.setText(videoList.get(LanguageFullActivity.position).getTitle());
                    updateDownloadIcon();
                    // isLiked is set to true and then cleared at once below, so a tap always
                    // resets the like state and icon.
                    isLiked = true;
                    // The "view" type records a view and refreshes both counts when the reply
                    // arrives.
                    updateVideoStats(videoList.get(LanguageFullActivity.position).getCategory(), videoList.get(LanguageFullActivity.position).getVideoId(), "view");
                    if (isLiked) {
                        isLiked = false;
                        likeButton.setImageResource(R.drawable.ic_like_disable);
                        likeAnimationImage.setVisibility(View.GONE);
                    }
                    if (historyStore.countHistory(videoList.get(LanguageFullActivity.position).getVideoId(), videoList.get(LanguageFullActivity.position).getCategory()) == 0) {
                        historyStore.insertHistory(videoList.get(LanguageFullActivity.position).getVideoId(), videoList.get(LanguageFullActivity.position).getCategory(), videoList.get(LanguageFullActivity.position).getTitle(), videoList.get(LanguageFullActivity.position).getYoutubeId(), videoList.get(LanguageFullActivity.position).getYoutubeId(), videoList.get(LanguageFullActivity.position).getLanguage());
                    }
                    if (videoList.get(LanguageFullActivity.position).getSize().equalsIgnoreCase("false")) {
                        sizeView.setVisibility(View.GONE);
                    } else {
                        String sizeString = AppUtils.formatFileSize(Long.valueOf(videoList.get(LanguageFullActivity.position).getSize()));
                        sizeView.setText(sizeString);
                    }
                    if (videoList.get(LanguageFullActivity.position).getViews().equalsIgnoreCase("0") || videoList.get(LanguageFullActivity.position).getViews().matches("0") || videoList.get(LanguageFullActivity.position).getViews() == "0") {
                        viewCountView.setVisibility(View.GONE);
                        viewsDivider.setVisibility(View.GONE);
                        viewerIcon.setVisibility(View.GONE);
                    } else {
                        viewCountView.setVisibility(View.VISIBLE);
                        viewsDivider.setVisibility(View.VISIBLE);
                        viewerIcon.setVisibility(View.VISIBLE);
                        viewCountView.setText(videoList.get(LanguageFullActivity.position).getViews());
                    }
                    if (videoList.get(LanguageFullActivity.position).getLength().equalsIgnoreCase("0") || videoList.get(LanguageFullActivity.position).getLength().matches("0") || videoList.get(LanguageFullActivity.position).getLength() == "0") {
                        lengthDivider.setVisibility(View.GONE);
                        lengthView.setVisibility(View.GONE);
                    } else {
                        lengthDivider.setVisibility(View.VISIBLE);
                        lengthView.setVisibility(View.VISIBLE);
                        lengthView.setText(videoList.get(LanguageFullActivity.position).getLength());
                    }
                    // The id is stored before playing so that, if initialization is still pending,
                    // the success callback cues this video.
                    EncryptedConfig.emptyValue = videoList.get(LanguageFullActivity.position).getYoutubeId();
                    // With no player yet, initPlayer starts initialization, and playVideo, still
                    // seeing null, starts it again. Either way the success callback then cues the
                    // stored id.
                    if (youtubePlayer == null) {
                        initPlayer();
                        playVideo(EncryptedConfig.emptyValue);
                    } else {
                        playVideo(EncryptedConfig.emptyValue);
                    }
                } else
                    AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press behaves the same as a tap.
                onItemClick(view, position);
            }
        }));
    }

    /**
     * Asks the fragment for a player. The result arrives in this activity's
     * onInitializationSuccess or onInitializationFailure.
     */
    private void initPlayer() {
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    /**
     * The icon shows the done state only when the file a download of this video is saved under
     * exists in the download folder.
     */
    private void updateDownloadIcon() {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + getResources().getString(R.string.dwnFolder));
        // Reads the static position, so it must run only after position and videoList are set.
        File path = new File(dir, savedFileName(videoList.get(position).getTitle()));
        if (path.exists()) {
            downloadButton.setImageResource(R.drawable.ic_dwnload_done);
        } else {
            downloadButton.setImageResource(R.drawable.ic_download);
        }
    }

    /**
     * The name a download of this title is saved under as mp4: the title cut to 99 characters, as
     * in addQualityButton, plus ".mp4".
     */
    private String savedFileName(String title) {
        return (title.length() > 99 ? title.substring(0, 99) : title) + ".mp4";
    }

    private void showTutorial() {
        // Target ids are 1 to 3, in the order like, download, then imgWhatsAppShare.
        com.getkeepsafe.taptargetview.TapTargetSequence tapTargetSequence = new com.getkeepsafe.taptargetview.TapTargetSequence(this)
                .targets(com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.imglike), getResources().getString(R.string.like_vds), getResources().getString(R.string.like_vds_desc)).dimColor(android.R.color.transparent).outerCircleColor(R.color.yellow).targetCircleColor(R.color.gradiant).textColor(R.color.colorBlack).id(1),
                        com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.imgDownload), getResources().getString(R.string.dwn_vds), getResources().getString(R.string.dwn_vds_desc)).dimColor(android.R.color.transparent).outerCircleColor(R.color.gradiant).targetCircleColor(R.color.yellow).textColor(R.color.colorWhite).drawShadow(true).id(2),
                        com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.imgWhatsAppShare), getResources().getString(R.string.share_vds), getResources().getString(R.string.share_vds_desc)).dimColor(android.R.color.transparent).outerCircleColor(R.color.yellow).targetCircleColor(R.color.gradiant).textColor(R.color.colorBlack).id(3));
        tapTargetSequence.listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
            @Override
            public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget lastTarget, boolean targetClicked) {
            }

            // When the sequence is cancelled, a dialog is shown with one more target on its
            // positive button. The tutorial flag is set to 1 so the tutorial does not show again.
            @Override
            public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget lastTarget) {
                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(LanguageFullActivity.this)
                        .setTitle(getResources().getString(R.string.cancel_vds))
                        .setMessage(getResources().getString(R.string.cancel_vds_desc))
                        .setPositiveButton(getResources().getString(R.string.cancel_oops), null)
                        .show();
                // cancelable(false) keeps the highlight up until its target is tapped, and that
                // tap also dismisses the dialog.
                TapTargetView.showFor(alertDialog, com.getkeepsafe.taptargetview.TapTarget.forView(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), getResources().getString(R.string.cancel_vds), getResources().getString(R.string.cancel_tuto)).cancelable(false).tintTarget(false), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        alertDialog.dismiss();
                    }
                });
                historyStore.updateResetTutorial(AppUtils.tutorialKey, 1);
            }

            // Finishing the sequence also marks the tutorial as seen.
            @Override
            public void onSequenceFinish() {
                historyStore.updateResetTutorial(AppUtils.tutorialKey, 1);
            }
        }).start();
    }

    /**
     * Builds a new dialog on each call and points qualityButtonLayout and progressBar at its
     * views, which fetchStreamUrls and addQualityButton then fill. The close button only dismisses
     * the dialog; extraction already started is not stopped.
     */
    private void showDownloadDialog() {
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.activity_sample_download);
        downloadDialog.show();
        tubeImage = downloadDialog.findViewById(R.id.tubeImage);
        tubeName = downloadDialog.findViewById(R.id.tubeName);
        // Overwrites the static videoBaseUrl. The thumbnail address is this prefix, the YouTube id
        // and "/0.jpg".
        videoBaseUrl = "http://img.youtube.com/vi/";
        // DiskCacheStrategy.ALL keeps both the original image and the resized copy on disk.
        Glide.with(context).load(videoBaseUrl + videoList.get(position).getYoutubeId() + "/0.jpg")
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(tubeImage);
        tubeName.setText(videoList.get(position).getTitle());
        qualityButtonLayout = downloadDialog.findViewById(R.id.main_layout);
        progressBar = downloadDialog.findViewById(R.id.prgrBar);
        tubeCloseButton = downloadDialog.findViewById(R.id.tubeClose);
        tubeCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });
    }

    /**
     * Looks up the standalone player view and casts it. Only onActivityResult uses it.
     */
    private YouTubePlayer.Provider getYouTubeProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    /**
     * Creates the interstitial and starts loading it, with two test devices on the request.
     * reloadInterstitialAd shows it on back if it has finished loading by then.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only if it has finished loading, then asks for another in either case.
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the ad is shown while the activity is already
        // finishing.
        super.onBackPressed();
        reloadInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fullview);
        // Views must be inflated before initViews, and initViews must run before setupRecycler,
        // which uses context and videoList.
        initViews();
        // From API 21 the status bar is made transparent and the layout is drawn behind it. On API
        // 19 and 20 the translucent status flag is used instead, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        loadInterstitialAd();
        setupRecycler();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request code 1, the standalone player view is initialized with its own listener,
        // which cues the stored id. That listener does not keep the player in youtubePlayer.
        if (requestCode == 1) {
            getYouTubeProvider().initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                }

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    if (!wasRestored) {
                        player.cueVideo(EncryptedConfig.emptyValue);
                        player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Releases the player but leaves the field set. Any exception from the release is ignored.
        super.onStop();
        try {
            if (youtubePlayer != null)
                youtubePlayer.release();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // Pauses a player if there is one. With none, it starts initialization, and an exception
        // from pause leads to initPlayer as well.
        super.onPause();
        try {
            if (youtubePlayer != null)
                youtubePlayer.pause();
            else
                initPlayer();

        } catch (Exception e) {
            initPlayer();
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when no download was started, and the empty catch absorbs it.
        super.onDestroy();
        try {
            if (youtubePlayer != null)
                youtubePlayer.release();
        } catch (Exception e) {
            initPlayer();
        }
        try {
            LanguageFullActivity.this.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        // Releases any player the field holds, ignoring errors.
        super.onRestart();
        try {
            if (youtubePlayer != null)
                youtubePlayer.release();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the keys and the token, so the next stats request uses a token saved while the
        // screen was away. It also releases any player the field holds, falling back to initPlayer
        // if that throws.
        super.onResume();
        AppUtils.initKeys();
        try {
            if (youtubePlayer != null)
                youtubePlayer.release();
        } catch (Exception e) {
            initPlayer();
        }
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        if (authToken == null)
            authToken = AppUtils.shareKeyPart;
        // Swaps in VideoLanActivity.items only when the list has become empty.
        if (videoList.isEmpty()) {
            videoList = VideoLanActivity.items;
        }
    }

    /**
     * Cues the id without starting playback, pausing right after. With no player yet, it starts
     * initialization instead and this id is not queued; the success callback cues
     * EncryptedConfig.emptyValue in its place.
     */
    public void playVideo(String link) {
        try {
            if (youtubePlayer != null) {
                youtubePlayer.cueVideo(link);
                youtubePlayer.pause();
            } else {
                initPlayer();
            }
        } catch (Exception e) {
            initPlayer();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Clearing the field makes the next playVideo or onPause start initialization again.
        youtubePlayer = null;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Keeps the player for playVideo and the lifecycle methods. FULLSCREEN_FLAG_CUSTOM_LAYOUT
        // leaves the fullscreen layout to the app. When wasRestored is true, the player brings
        // back its own state, so the stored id is not cued again.
        this.youtubePlayer = player;
        this.youtubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        if (!wasRestored) {
            this.youtubePlayer.cueVideo(EncryptedConfig.emptyValue);
            this.youtubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        }
    }
}
