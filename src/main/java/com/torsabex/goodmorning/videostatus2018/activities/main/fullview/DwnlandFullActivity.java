/*
 * Plays locally stored videos full screen from a list of file paths passed in the launching
 * intent, and lets the user switch between them, share the playing file or delete it. onCreate
 * calls initViews, which reads the intent extras, binds the views and starts the clip at the given
 * index. It then loads an interstitial ad and builds the list. currentPosition and currentVideoUri
 * track the playing entry, and the share and delete handlers read currentVideoUri. Most fields are
 * static, so every instance shares them and they outlive the activity. Leaving through
 * onBackPressed shows a loaded ad and requests the next one.
 */
package com.torsabex.goodmorning.videostatus2018.activities.main.fullview;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter2.LocalVideoAdapter;
import com.torsabex.goodmorning.videostatus2018.customview.fullscreen_videoview.FullscreenVideoLayout;
import com.torsabex.goodmorning.videostatus2018.d.ItemClickListener;
import com.torsabex.goodmorning.videostatus2018.e.RecyclerTouchListener;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DwnlandFullActivity extends AppCompatActivity {

    /**
     * Shared preferences named "MyPref", opened in initViews and opened again in onResume.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * The stored "auth_token" string, or AppUtils.shareKeyPart when no token has been saved.
     */
    public static String authToken;
    public static Context appContext;
    public static String TAG = DwnlandFullActivity.class.getSimpleName();
    /**
     * Static so that the static showMedia can reach the player without an instance.
     */
    public static FullscreenVideoLayout videoView;
    /**
     * Paths from the "ImageList" extra; list positions, currentPosition and the "position" result
     * all index this list.
     */
    public static ArrayList<String> videoPaths;

    /**
     * Index of the playing entry in videoPaths. Being static, it keeps its last value between
     * launches until initViews overwrites it from the "position" extra, whose default is 0.
     */
    public static int currentPosition = 0;
    public static String storagePath;
    public static RecyclerView recentRecyclerView;
    public static LocalVideoAdapter recentAdapter;
    /**
     * Store page for this app's own package id, appended to every share text.
     */
    String playStoreLink;
    /**
     * Network state sampled once in initViews; it decides whether list taps switch videos.
     */
    boolean isOnline;
    /**
     * Path of the playing video; the share and delete handlers turn it into a File, so it must be
     * a file-system path rather than a content URI.
     */
    String currentVideoUri;
    ImageView facebookShareButton;
    ImageView shareButton;
    ImageView instagramShareButton;
    ImageView downloadButton;
    ImageView whatsAppShareButton;
    ImageView deleteButton;
    RelativeLayout namingLayout;
    RelativeLayout likeLayout;
    LinearLayoutManager layoutManager;

    String videoPath;
    private InterstitialAd interstitialAd;

    /**
     * Deletes the MediaStore rows whose DATA column equals the file's path, so media listings stop
     * showing a file already removed from disk. The canonical path is tried first, and the
     * absolute path is used when canonical resolution throws.
     */
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        String filePath;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            filePath = file.getAbsolutePath();
        }
        // The "external" Files table holds rows of every media type, so the row is found whatever
        // kind of file it is.
        Uri filesUri = MediaStore.Files.getContentUri("external");
        int delCount = resolver.delete(
                filesUri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{filePath}
        );
        // A second attempt only helps when the first matched nothing and the two path forms
        // differ, as they do for a path that goes through a symbolic link.
        if (delCount == 0) {
            String absPath = file.getAbsolutePath();
            if (!absPath.equals(filePath)) {
                // Nothing matched the canonical path; retry with the absolute path
                resolver.delete(
                        filesUri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absPath}
                );
            }
        }
    }

    /**
     * Stops and resets the player before loading the new source so the previous clip does not keep
     * playing. Any exception from setVideoURI is caught and dropped, which leaves the view empty
     * with no message for an unreadable path.
     */
    private static void showMedia(String videoUri) {
        videoView.stopPlayback();
        videoView.reset();

        Log.e(TAG, "showMedia: videoUri : " + videoUri);
            try {
                videoView.setVideoURI(Uri.parse(videoUri));
            } catch (Exception e) {
            }


        videoView.requestFocus();
        // The listener is replaced on every call and fires asynchronously once the new source is
        // ready, so playback starts there and not when showMedia returns.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Every clip plays from its start.
                videoView.seekTo(0);
                if (currentPosition == 0) {
                    videoView.start();
                }
                videoView.start();
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer,
                                                   int width, int height) {
                    }
                });
            }
        });

    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. It throws if "ImageList" is missing or the "position" extra is outside the list,
     * since videoPaths.get(currentPosition) is called with no check.
     */
    private void initViews() {
        appContext = this;
        isOnline = AppUtils.isNetworkConnected(appContext);
        AppUtils.buildUrlWithDeviceId(appContext);
        // Read and stored, but playback below uses the list entry at currentPosition instead.
        videoPath = getIntent().getStringExtra("ImagePath");
        currentPosition = getIntent().getIntExtra("position", 0);
        // Unchecked cast; the launching intent must put an ArrayList of strings under "ImageList".
        videoPaths = (ArrayList<String>) getIntent().getSerializableExtra("ImageList");

        prefs = getApplicationContext().getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        namingLayout = (RelativeLayout) findViewById(R.id.lyNaming);
        // This screen shows local files, so the naming and like panels are hidden, delete is shown
        // and download is hidden.
        namingLayout.setVisibility(View.GONE);
        authToken = prefs.getString("auth_token", null);
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }
        likeLayout = (RelativeLayout) findViewById(R.id.lyLike);
        likeLayout.setVisibility(View.GONE);
        storagePath = AppUtils.buildAnalyticsUrl();
        playStoreLink = "https://play.google.com/store/apps/details?id="
                + appContext.getPackageName();
        videoView = (FullscreenVideoLayout) findViewById(R.id.videoView1);
        recentRecyclerView = (RecyclerView) findViewById(R.id.recyclerRecentRecycler);

        shareButton = (ImageView) findViewById(R.id.imgShare);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        whatsAppShareButton = (ImageView) findViewById(R.id.imgWhatsAppShare);
        facebookShareButton = (ImageView) findViewById(R.id.imgFacebookShare);
        instagramShareButton = (ImageView) findViewById(R.id.imgInstagramShare);
        deleteButton = (ImageView) findViewById(R.id.imgDelete);
        deleteButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        // The player and currentVideoUri are both set from the same entry, so sharing and deleting
        // act on the clip that is playing.
        showMedia(videoPaths.get(currentPosition).toString());
        currentVideoUri = videoPaths.get(currentPosition).toString();
        facebookShareButton.setOnClickListener(facebookShareClickListener);
        instagramShareButton.setOnClickListener(instagramShareClickListener);
        whatsAppShareButton.setOnClickListener(whatsAppShareClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        shareButton.setOnClickListener(genericShareClickListener);
    }

    /**
     * Lists the same videoPaths vertically. A tap replays that entry only when the device was
     * online at creation time. isOnline is read once in initViews and is not refreshed here.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(appContext,
                LinearLayoutManager.VERTICAL, false);
        recentRecyclerView.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recentRecyclerView.setHasFixedSize(true);
        recentRecyclerView.setFocusable(false);
        // The adapter is given the same list object that showMedia indexes, so list positions map
        // directly to videoPaths positions.
        recentAdapter = new LocalVideoAdapter(appContext, videoPaths);
        recentRecyclerView.setAdapter(recentAdapter);
        recentAdapter.notifyDataSetChanged();
        recentRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recentRecyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (isOnline) {
                    // currentPosition is updated first, so a delete confirmed after this tap
                    // reports the tapped index back to the caller.
                    currentPosition = position;
                    showMedia(videoPaths.get(position).toString());
                    currentVideoUri = videoPaths.get(position).toString();

                } else {
                    AppUtils
                            .showCustomToast(
                                    appContext,
                                    getResources().getString(
                                            R.string.check_internet));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press does the same as a tap.
                onItemClick(view, position);
            }
        }));
    }

    /**
     * Must run before showAdAndReload, which uses interstitialAd without a null check. The ad unit
     * id comes from string resources, and the listed test devices are served test ads.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only if a load has finished; otherwise nothing is shown. A new request is made
     * either way, so a later call may find an ad ready.
     */
    private void showAdAndReload() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Asks for confirmation in a title-less dialog before removing the file that is playing.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(DwnlandFullActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog's Yes and No views can be looked up only after this content view is set.
            dialog.setContentView(R.layout.dialog_del_img);
            dialog.show();

            RelativeLayout relativeYes = (RelativeLayout) dialog.findViewById(R.id.lyYes);
            RelativeLayout relativeNo = (RelativeLayout) dialog.findViewById(R.id.lyNo);
            relativeYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteVideo may itself call onBackPressed, so a confirmed delete can pass
                    // through onBackPressed twice, and showAdAndReload runs each time.
                    deleteVideo(currentPosition);
                    onBackPressed();
                    dialog.dismiss();
                }
            });
            // Declining only closes the dialog; the file and the playing clip are left unchanged.
            relativeNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    };


    View.OnClickListener facebookShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sharing is offered only when this package is installed; otherwise a toast says it is
            // missing.
            if (AppUtils.isPackageInstalled(appContext, "com.facebook.orca")) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // FileProvider turns the path into a content URI under this authority, which must
                // match the provider declared in the manifest. getUriForFile throws
                // IllegalArgumentException for a file outside the provider's configured paths.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", new File(currentVideoUri)));
                // Lets the receiving app read the content URI without any storage permission of
                // its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("video/*");
                // Limits the send to this one package, so the chooser shows only that app.
                share.setPackage("com.facebook.orca");
                share.putExtra(Intent.EXTRA_TEXT,
                        appContext.getResources().getString(R.string.sharess)
                                + "\n\n" + playStoreLink);
                startActivity(Intent.createChooser(share, "Send video via:"));

            } else {
                AppUtils.showCustomToast(appContext, appContext
                        .getResources().getString(R.string.fbmsg_not_installed));
            }
        }
    };

    View.OnClickListener instagramShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isPackageInstalled(appContext, "com.instagram.android")) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Same provider authority and read grant as the other share handlers; only the
                // target package and its missing-app message differ.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", new File(currentVideoUri)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("video/*");
                share.setPackage("com.instagram.android");
                share.putExtra(Intent.EXTRA_TEXT,
                        appContext.getResources().getString(R.string.sharess)
                                + "\n\n" + playStoreLink);
                startActivity(Intent.createChooser(share, "Send video via:"));

            } else {
                AppUtils.showCustomToast(appContext,
                        appContext.getResources().getString(R.string.instagram_not_installed));
            }
        }
    };

    View.OnClickListener hikeShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isPackageInstalled(appContext, "com.bsb.hike")) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Built the same way as the other targeted shares; initViews does not assign this
                // listener to any button.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", new File(currentVideoUri)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("video/*");
                share.setPackage("com.bsb.hike");
                share.putExtra(Intent.EXTRA_TEXT,
                        appContext.getResources().getString(R.string.sharess)
                                + "\n\n" + playStoreLink);
                startActivity(Intent.createChooser(share, "Send video via:"));
            } else {
                AppUtils.showCustomToast(appContext,
                        appContext.getResources().getString(R.string.hike_not_installed));
            }
        }
    };

    View.OnClickListener whatsAppShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isPackageInstalled(appContext, "com.whatsapp")) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Targets its package in the same way; a missing app gives the WhatsApp-specific
                // toast.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", new File(currentVideoUri)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("video/*");
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_TEXT,
                        appContext.getResources().getString(R.string.sharess)
                                + "\n\n" + playStoreLink);
                startActivity(Intent.createChooser(share, "Send video via:"));
            } else {
                AppUtils.showCustomToast(appContext,
                        appContext.getResources().getString(R.string.whatsapp_not_installed));
            }
        }
    };

    View.OnClickListener genericShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Log.e(TAG, "Share Data : " + currentVideoUri);
            Log.e(TAG, "Share File Data : " + Uri.parse(currentVideoUri));

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Uses the same provider authority as the targeted shares, so the same path rules
            // apply.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appContext, "com.torsabex.goodmorning.videostatus2018.provider", new File(currentVideoUri)));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("video/*");
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    appContext.getResources().getString(R.string.sharess)
                            + "\n\n" + playStoreLink);
            startActivity(Intent.createChooser(share, "Send video via:"));
        }
    };

    /**
     * Deletes the file that is playing, currentVideoUri, the one opened or last tapped in the
     * list. position is only returned to the caller as the "position" extra with RESULT_OK.
     */
    public void deleteVideo(int position) {
        // The path comes from currentVideoUri, not from position, so the argument affects only the
        // result extra.
        File file = new File(currentVideoUri);
        if (file.exists()) {
            file.delete();
            // The MediaStore row is removed after the file is deleted, so media listings drop the
            // entry.
            removeFromMediaStore(getApplicationContext().getContentResolver(), file);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            // The result is set before leaving, so the caller receives RESULT_OK together with the
            // index it can remove from its own list.
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
        // The toast is shown whether or not the file existed.
        AppUtils.showCustomToast(getApplicationContext(), "Image Delete Successfully..");
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first, then showAdAndReload shows any loaded
        // ad over the screen that returns.
        super.onBackPressed();
        showAdAndReload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, which looks up its views.
        setContentView(R.layout.activity_dwnlad_fullview);
        initViews();
        // Lollipop and later draw a transparent status bar with the layout extended beneath it.
        // KitKat can only ask for a translucent bar through a window flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

        }
        loadInterstitialAd();
        // Runs after initViews, because the list needs videoPaths and appContext from there.
        setupRecycler();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the device-id URL on return from the stopped state, using the context stored by
        // initViews.
        AppUtils.buildUrlWithDeviceId(appContext);
        // The keys are set up again only when secretKeyB is null, for example after the process
        // was recreated and static fields were cleared. Otherwise the existing value is kept.
        if (AppUtils.secretKeyB == null) {
            AppUtils.initKeys();
            AppUtils.secretKeyB = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encKeySuffix);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Preferences and the token are read again on every resume, so values changed on other
        // screens while this one was paused are picked up.
        prefs = getApplicationContext().getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AppUtils.buildUrlWithDeviceId(appContext);

        authToken = prefs.getString("auth_token", null);
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }

        // onResume also runs on first start, where onRestart does not, so the same null check here
        // makes sure secretKeyB is set on every entry path.
        if (AppUtils.secretKeyB == null) {
            AppUtils.initKeys();
            AppUtils.secretKeyB = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encKeySuffix);
        }
    }
}
