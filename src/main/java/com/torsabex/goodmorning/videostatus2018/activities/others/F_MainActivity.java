/*
 * Runs the app's main tabbed screen and its toolbar actions. onCreate picks a theme from a stored
 * flag, inflates the layout and calls initViews, which sets up the static fields, toolbar icons,
 * tabs, preferences and database, and may show the update dialog. onResume builds a fresh pager
 * adapter each time and registers one local broadcast receiver for registration and push intents,
 * and onPause unregisters it. onStart runs the tutorial once, keyed on an empty reset-tutorial
 * table. The static showUpdateDialog and applyLanguage read appContext, activity and the
 * preference fields, so they depend on initViews having run first.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.main.SettingActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.pager.TabsPagerAdapter;
import com.torsabex.goodmorning.videostatus2018.push_notification.helper.NotificationDisplay;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

/******************
 *
 * Main screen with the video tabs, toolbar actions and the first-run tutorial
 *
 ******************/

public class F_MainActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    private TabsPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    private AHBottomNavigationViewPager viewPager;
    DatabaseHelper localStore;

    public static TextView headerText;
    public static ImageView dotsImage, searchImage, uploadImage;

    public static SharedPreferences myPrefs, defaultPrefs;
    public static SharedPreferences.Editor prefsEditor;

    Spanned appName;

    /**
     * Starts true but is overwritten in initViews from the "dialogShow" preference, and
     * showUpdateDialog sets it to false.
     */
    public static boolean dialogShown = true;
    /**
     * Both static references point at this activity once initViews runs, so the static dialog code
     * can build views and finish the screen.
     */
    public static Context appContext;
    public static Activity activity;

    String playStoreUrl;
    Display display;
    /**
     * No work is posted to it here, but onDestroy clears anything pending so nothing runs after
     * the activity is gone.
     */
    private Handler handler = new Handler();
    boolean dialogOpen = false;
    /**
     * Screen areas built in initViews for tutorial steps 4 and 5, which are not anchored to any
     * view.
     */
    Rect reportRect, wishlistRect;
    Drawable problemDrawable, bookmarkDrawable;
    /**
     * Built in onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver registrationReceiver;

    /**
     * Switches the app resources to the language stored under "lang_setting" in the default
     * preferences. Any exception is swallowed, so calling it before initViews has set defaultPrefs
     * and appContext changes nothing.
     */
    public static void applyLanguage() {
        try {
            if (defaultPrefs.contains("lang_setting")) {
                String languageToLoad = defaultPrefs.getString("lang_setting", "");
                Locale locale = new Locale(languageToLoad);

                // Locale.equals compares language, country and variant, so a stored "en" still
                // differs from a default of en_US and the configuration is updated.
                if (!locale.equals(Locale.getDefault())) {

                    Resources resources = appContext.getResources();
                    Configuration configuration = resources.getConfiguration();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    configuration.locale = locale;
                    resources.updateConfiguration(configuration, displayMetrics);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * It is used for show alert dailog and upadte when new version comes in playstore
     **/

    public static void showUpdateDialog() {
        // appContext is the activity itself, which a Dialog needs to get a window.
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_splash);
        dialog.show();
        // Persisting false means the next launch skips the dialog until onBackPressed stores true
        // again.
        dialogShown = false;
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtComment = (TextView) dialog.findViewById(R.id.heading1);
        final TextView txtYes = (TextView) dialog.findViewById(R.id.txtYes);
        final TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo);
        prefsEditor.putBoolean("dialogShow", false);
        prefsEditor.commit();

        // A promo value of "1" makes the update forced, with "Exit" quitting the app; any other
        // value offers "Later", which only closes the dialog.
        if (AppUtils.promoBasePart.equalsIgnoreCase("1")) {

            txtTitle.setText(appContext.getResources().getString(R.string.forceDwnload));
            txtComment.setText(AppUtils.analyticsBasePart);
            txtYes.setText("Update");
            txtNo.setText("Exit");
            // The buttons are wired only when the parsed value is above 5, so "6" keeps the dialog
            // and "5" dismisses it straight away. A non-numeric value throws here, and initViews
            // catches that exception.
            if (5 < Integer.parseInt(AppUtils.feedbackBasePart)) {
                txtYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.isNetworkConnected(appContext);
                        if (AppUtils.isNetworkConnected(appContext)) {

                            // The market: link opens the store app, and if no activity can handle
                            // it, the web URL for the same package is opened instead.
                            try {
                                Intent appLinkIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + appContext.getPackageName()));
                                appContext.startActivity(appLinkIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent webLinkIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName()));
                                appContext.startActivity(webLinkIntent);
                            }
                        } else {
                            AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.check_internet));
                        }
                    }
                });

                txtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // finish() closes the screen and System.exit(0) then ends the whole
                        // process.
                        activity.finish();
                        System.exit(0);
                    }
                });

                // Returning true consumes every key, and Back exits the app just as the Exit
                // button does, so the forced update cannot be skipped with keys.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            activity.finish();
                            System.exit(0);
                        }
                        return true;
                    }
                });

            } else {
                dialog.dismiss();
            }
        } else {
            txtTitle.setText(appContext.getResources().getString(R.string.newUpdate));
            txtComment.setText(AppUtils.analyticsBasePart);
            txtYes.setText("Update");
            txtNo.setText("Later");
            if (5 < Integer.parseInt(AppUtils.feedbackBasePart)) {
                txtYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.isNetworkConnected(appContext);
                        if (AppUtils.isNetworkConnected(appContext)) {

                            try {
                                Intent appLinkIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + appContext.getPackageName()));
                                appContext.startActivity(appLinkIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent webLinkIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName()));
                                appContext.startActivity(webLinkIntent);
                            }
                        } else {

                            AppUtils.showCustomToast(appContext, appContext.getResources().getString(R.string.check_internet));
                        }
                    }
                });

                txtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                // Here Back only closes the dialog, while other keys are still consumed.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });

            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Reads "regId" from the "ah_firebase" preferences, where the default "000" means no token is
     * stored, and logs only whether one exists.
     */
    private void logFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", "000");
        // the token itself is not written to the log
        Log.e("FirebaseId : ", "Firebase reg id: " + (regId.equals("000") ? "not set" : "set"));
    }

    /**
     * Must run after setContentView, because every lookup here uses findViewById on the inflated
     * layout.
     */
    private void initViews() {
        appContext = this;
        activity = this;
        // allow vector drawables from resources below Lollipop
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        // "MyPref" holds the "dialogShow" flag, and prefsEditor is shared with the static update
        // dialog and onBackPressed.
        myPrefs = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = myPrefs.edit();
        localStore = new DatabaseHelper(appContext);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        headerText = (TextView) toolbar.findViewById(R.id.txtHeader);
        appName = Html.fromHtml(getResources().getString(R.string.appname));
        headerText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Bold.ttf"));
        headerText.setTextColor(getResources().getColor(R.color.colorBlack));

        dotsImage = (ImageView) toolbar.findViewById(R.id.imgDots);
        uploadImage = (ImageView) toolbar.findViewById(R.id.imgUploadVds);
        searchImage = (ImageView) toolbar.findViewById(R.id.imgSearch);

        dotsImage.setOnClickListener(this);
        uploadImage.setOnClickListener(uploadClickListener);
        searchImage.setOnClickListener(searchClickListener);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        playStoreUrl = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();

        viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);

        // The tabs take their titles from the adapter that onResume installs, which is why
        // applyTabFont is repeated there.
        tabLayout.setupWithViewPager(viewPager);

        AppUtils.applyTabFont(appContext, tabLayout);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The default is false, so a fresh install shows no dialog. It appears only when the flag
        // was stored true and the promo value is non-empty, and any exception, such as a null
        // promo value, is swallowed.
        dialogShown = myPrefs.getBoolean("dialogShow", false);
        if (dialogShown) {
            try {
                if (!AppUtils.promoBasePart.matches("")) {
                    showUpdateDialog();
                }
            } catch (Exception e) {
            }
        }

        display = getWindowManager().getDefaultDisplay();

        problemDrawable = ContextCompat.getDrawable(appContext, R.drawable.ic_video_problem);
        // The rect is one drawable wide and two high, shifted by a quarter of the screen. For a
        // 24×24 drawable on a 1080×1920 display it spans (270,480) to (294,528).
        reportRect = new Rect(0, 0, problemDrawable.getIntrinsicWidth() * 1, problemDrawable.getIntrinsicHeight() * 2);
        reportRect.offset(display.getWidth() / 4, display.getHeight() / 4);

        bookmarkDrawable = ContextCompat.getDrawable(appContext, R.drawable.ic_bookmark_disable);
        // The rect is four drawables wide and three high, starting at the screen centre. For a
        // 24×24 drawable on a 1080×1920 display it spans (540,960) to (636,1032).
        wishlistRect = new Rect(0, 0, bookmarkDrawable.getIntrinsicWidth() * 4, bookmarkDrawable.getIntrinsicHeight() * 3);
        wishlistRect.offset(display.getWidth() / 2, display.getHeight() / 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so that the layout inflates with it. The
        // flag comes from the "shared" preferences and defaults to false.
        setTheme(getSharedPreferences("shared", MODE_PRIVATE).getBoolean("translucentNavigation", false)
                ? R.style.AppTheme_TranslucentNavigation : R.style.AppTheme);

        setContentView(R.layout.activity_home);

        initViews();

        // From Lollipop the status bar turns transparent and content lays out behind it, while
        // KitKat gets the translucent-status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A "registrationComplete" broadcast subscribes the device to the "global" topic
                // and logs whether a token is stored.
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    logFirebaseRegId();


                } else if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra("message");
                }
            }
        };

        loadAds();

        logFirebaseRegId();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A row is inserted before the tutorial starts, so later onStart calls such as a return
        // from another screen find a non-empty table and skip it.
        if (localStore.getResetTutorials().size() == 0) {
            localStore.insertResetTutorial(AppUtils.tutorialKey, 0);
            showTutorial();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is built on every resume and restores the tab stored in AppUtils.selectedTab.
        // The limit of 5 keeps up to five pages on each side alive.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), appContext);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(AppUtils.selectedTab);
        AppUtils.applyTabFont(appContext, tabLayout);

        // One receiver is registered for two actions, and the single unregisterReceiver call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("pushNotification"));
        // Any notifications still shown are cleared each time the screen comes to the front.
        NotificationDisplay.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens ReqVideoActivity from the toolbar upload icon.
     */
    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent uploadIntent = new Intent(F_MainActivity.this, ReqVideoActivity.class);
            startActivity(uploadIntent);
        }
    };

    /**
     * Opens SearchVdsActivity from the toolbar search icon.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentSearch = new Intent(F_MainActivity.this, SearchVdsActivity.class);
            startActivity(intentSearch);
        }
    };

    /**
     * Steps through five targets in id order: the search, upload and settings icons, then the two
     * fixed rects from initViews with drawable icons. The last two are not cancelable, so only the
     * first three can cancel the sequence. It needs the toolbar views and rects that initViews
     * prepares.
     */
    private void showTutorial() {

        new TapTargetSequence(this)// activity where to show the tap target view
                .targets(
                        TapTarget.forView(findViewById(R.id.imgSearch), "Search", "Search Video via name, tag, language and more...")
                                .dimColor(android.R.color.transparent)
                                .outerCircleColor(R.color.yellow)
                                .targetCircleColor(R.color.gradiant)
                                .textColor(R.color.colorBlack)
                                .id(1),

                        TapTarget.forView(findViewById(R.id.imgUploadVds), "Request Video", "User request video in any time ! ")
                                .dimColor(android.R.color.transparent)
                                .outerCircleColor(R.color.gradiant)
                                .targetCircleColor(R.color.yellow)
                                .textColor(R.color.colorWhite)
                                .transparentTarget(true).id(2),

                        TapTarget.forView(findViewById(R.id.imgDots), "Settings", "More Setting for Video Status ! ")
                                .dimColor(android.R.color.transparent)
                                .outerCircleColor(R.color.yellow)
                                .targetCircleColor(R.color.gradiant)
                                .textColor(R.color.colorBlack)
                                .id(3),

                        TapTarget.forBounds(reportRect, "Report Video", "Report video if any problem ! ")
                                .dimColor(android.R.color.transparent)
                                .outerCircleColor(R.color.gradiant)
                                .targetCircleColor(R.color.yellow)
                                .textColor(R.color.colorWhite)
                                .cancelable(false).icon(problemDrawable).id(4),

                        TapTarget.forBounds(wishlistRect, "Add to Wishlist", "Add video to your favourite wishlist and manage it ! ")
                                .dimColor(android.R.color.transparent)
                                .outerCircleColor(R.color.gradiant)
                                .targetCircleColor(R.color.yellow)
                                .textColor(R.color.colorWhite)
                                .cancelable(false).icon(bookmarkDrawable).id(5))

                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceFinish() {
                    }

                    // On cancel, an alert pops up with a tap target over its "Oops" button, and
                    // tapping the target dismisses the alert.
                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(appContext).setTitle("Uh oh")
                                .setMessage("You canceled the sequence")
                                .setPositiveButton("Oops", null)
                                .show();
                        TapTargetView.showFor(alertDialog,
                                TapTarget.forView(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), "Uh oh!", "You canceled tutorial ")
                                        .cancelable(false)
                                        .tintTarget(false),
                                new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetClick(TapTargetView view) {
                                        super.onTargetClick(view);
                                        alertDialog.dismiss();
                                    }
                                });
                    }
                })

                .start();
    }

    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Requests from the two listed test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("19DFCF21BE8A871585EFAA58AE07F070").build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // commit() writes the flag synchronously before the activity finishes, so the next
        // launch's initViews will consider showing the update dialog.
        prefsEditor.putBoolean("dialogShow", true);
        prefsEditor.commit();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Only the dots icon routes here, because the upload and search icons have their own
        // listeners.
        switch (v.getId()) {
            case R.id.imgDots:
                startActivity(new Intent(F_MainActivity.this, SettingActivity.class));
                break;

        }
    }
}
