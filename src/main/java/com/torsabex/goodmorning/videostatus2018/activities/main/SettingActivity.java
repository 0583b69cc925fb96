/*
 * Runs the settings screen, where initViews attaches a click listener to each row that opens a
 * dialog, another screen or an outside app. The language row opens a dialog fragment, the request
 * row opens a screen, and the tutorial row resets a database flag. The cache rows open a dialog
 * that clears the app cache folder and shows the new size. The policy, more-apps, feedback-email,
 * rate and share actions check the network on each tap and show a toast instead when there is no
 * connection. The cache size is worked out in megabytes from the app's cache folder when the
 * screen opens and again after each clear. onCreate then makes the status bar transparent or
 * translucent depending on the platform version.
 */
package com.torsabex.goodmorning.videostatus2018.activities.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.others.MoreAppsActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.PolicyActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.ReqVideoActivity;
import com.torsabex.goodmorning.videostatus2018.customview.language.LanguagesDialog;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SettingActivity extends Activity {

    /**
     * Set to this activity in initViews and used by the listeners and dialogs, so initViews must
     * run before any of them.
     */
    public static Context activityContext;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * The store page address for this package, built once in initViews and appended to the share
     * text.
     */
    String shareLink;
    DatabaseHelper database;
    Dialog cacheDialog;

    TextView cacheSizeLabel;

    /**
     * A Boolean object, refreshed from AppUtils.isNetworkConnected on every tap before it is read.
     */
    Boolean isOnline;

    RelativeLayout languageLayout;
    RelativeLayout cacheLayout;
    RelativeLayout policyLayout;
    RelativeLayout contactLayout;
    RelativeLayout requestVideoLayout;
    RelativeLayout moreAppsLayout;
    RelativeLayout rateLayout;
    RelativeLayout shareLayout;
    RelativeLayout resetTutorialLayout;

    View.OnClickListener policyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isOnline = AppUtils.isNetworkConnected(activityContext);
            // Connectivity is checked at tap time, so a connection that drops after the screen
            // opens is still noticed.
            if (isOnline) {
                Intent policyIntent = new Intent(SettingActivity.this.getApplicationContext(), PolicyActivity.class);
                startActivity(policyIntent);
            } else {
                AppUtils.showCustomToast(activityContext, getResources().getString(R.string.check_internet));
            }
        }
    };
    View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendFeedbackEmail();
        }
    };
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sets the stored tutorial flag back to 0 (not seen) so the tutorial shows again.
            database.updateResetTutorial(AppUtils.tutorialKey, 0);
            AppUtils.showCustomToast(activityContext, getResources().getString(R.string.reset_tutorial_succeess));
        }
    };
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            rateApp();
        }
    };
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            shareApp();
        }
    };
    View.OnClickListener moreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            isOnline = AppUtils.isNetworkConnected(activityContext);
            if (isOnline) {
                Intent moreAppsIntent = new Intent(SettingActivity.this.getApplicationContext(), MoreAppsActivity.class);
                startActivity(moreAppsIntent);
            } else {
                AppUtils.showCustomToast(activityContext, getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Both the cache row and the size label open the same clear-cache dialog.
     */
    View.OnClickListener cacheClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showClearCacheDialog();
        }
    };
    View.OnClickListener requestVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent reqVideoIntent = new Intent(getApplicationContext(), ReqVideoActivity.class);
            startActivity(reqVideoIntent);
        }
    };
    View.OnClickListener languagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the language picker as a dialog fragment through the platform fragment
            // manager, under a fixed tag.
            new LanguagesDialog().show(getFragmentManager(), "LanguagesDialogFragment");
        }
    };
    View.OnClickListener cacheSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showClearCacheDialog();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initViews() {
        activityContext = this;

        languageLayout = findViewById(R.id.lyLanDesc);
        cacheLayout = findViewById(R.id.lyCacheDesc);
        cacheSizeLabel = findViewById(R.id.lblCacheSize);
        policyLayout = findViewById(R.id.lyPolicy);
        contactLayout = findViewById(R.id.lymainContactus);
        requestVideoLayout = findViewById(R.id.lymainReqvds);
        moreAppsLayout = findViewById(R.id.lymoremoreapps);
        rateLayout = findViewById(R.id.lymoreRateus);
        shareLayout = findViewById(R.id.lymoreshareapps);
        resetTutorialLayout = findViewById(R.id.lyResetTutorial);

        // Used only by the tutorial-reset listener.
        database = new DatabaseHelper(activityContext);

        // Opens the private preference file "MyPref" and keeps an editor ready in the static
        // fields.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        shareLink = "https://play.google.com/store/apps/details?id=" + activityContext.getPackageName();

        // Bytes are divided by 1048576 (1024 * 1024); for example 2097152 bytes shows as "2.00 MB".
        double folderSize = AppUtils.directorySize(getApplicationContext().getCacheDir()) / 1048576.0;
        // Always prints two decimals with at least one whole digit, for example 0.5 prints as
        // "0.50" and 12.345 as "12.35".
        NumberFormat nf = new DecimalFormat("#0.00");

        // The formatted text, for example "0.50 MB", is filled into the string resource's format
        // placeholder.
        cacheSizeLabel.setText(String.format(getResources().getString(R.string.pref_data_cache_size), (nf.format(folderSize) + " MB")));

        // Ties each row to its listener, and nothing responds to taps until this wiring has run.
        cacheSizeLabel.setOnClickListener(cacheSizeClickListener);
        languageLayout.setOnClickListener(languagesClickListener);
        cacheLayout.setOnClickListener(cacheClickListener);
        requestVideoLayout.setOnClickListener(requestVideoClickListener);
        moreAppsLayout.setOnClickListener(moreAppsClickListener);
        shareLayout.setOnClickListener(shareClickListener);
        rateLayout.setOnClickListener(rateClickListener);
        policyLayout.setOnClickListener(policyClickListener);
        contactLayout.setOnClickListener(contactClickListener);
        resetTutorialLayout.setOnClickListener(resetClickListener);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    private void sendFeedbackEmail() {
        isOnline = AppUtils.isNetworkConnected(activityContext);
        if (isOnline) {
            // SENDTO with a mailto URI offers only apps that handle mailto links, and the address
            // comes from a string resource.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.developer_email), null));
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The subject is "Feedback : " followed by the app name.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback : " + getResources().getString(R.string.app_name));

            // A chooser lets the user pick a mail app each time rather than using a default.
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } else {
            AppUtils.showCustomToast(activityContext, getResources().getString(R.string.check_internet));
        }

    }

    private void rateApp() {

        isOnline = AppUtils.isNetworkConnected(activityContext);

        if (isOnline) {
            // The market link opens the store app; when no app handles it, the store web page is
            // opened instead.
            try {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                Intent webRateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(webRateIntent);
            }
        } else {
            AppUtils.showCustomToast(this.getApplicationContext(), getResources().getString(R.string.check_internet));
        }
    }

    /**
     * Shares plain text made of the share message resource, a blank line, and the store link built
     * in initViews.
     */
    private void shareApp() {

        isOnline = AppUtils.isNetworkConnected(activityContext);
        if (isOnline) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, activityContext.getResources().getString(R.string.sharess) + "\n\n" + shareLink);
            activityContext.startActivity(Intent.createChooser(shareIntent, "Share msg via.."));
        } else {
            AppUtils.showCustomToast(this.getApplicationContext(), getResources().getString(R.string.check_internet));
        }
    }

    /**
     * Builds a new dialog on each call and stores it in cacheDialog, so the Clear and Cancel
     * buttons dismiss the most recent one.
     */
    void showClearCacheDialog() {
        cacheDialog = new Dialog(activityContext, R.style.Transparent);
        cacheDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cacheDialog.setContentView(R.layout.dialog_cache);

        // A transparent window background lets only the dialog layout's own shape show.
        cacheDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the dialog closes it without clearing anything.
        cacheDialog.setCanceledOnTouchOutside(true);
        cacheDialog.show();

        TextView cacheClear = cacheDialog.findViewById(R.id.txtCacheClear);
        TextView cacheCancel = cacheDialog.findViewById(R.id.txtCacheCancel);

        cacheClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    File dir = activityContext.getCacheDir();
                    AppUtils.deleteRecursive(dir);

                    // Measures the folder again after AppUtils.deleteRecursive runs, so the label
                    // shows whatever remains rather than a fixed zero.
                    double folderSize = AppUtils.directorySize(dir) / 1048576.0;
                    NumberFormat nf = new DecimalFormat("#0.00");
                    cacheSizeLabel.setText(String.format(activityContext.getResources().getString(R.string.pref_data_cache_size), (nf.format(folderSize) + " MB")));

                    cacheDialog.dismiss();
                    AppUtils.showCustomToast(activityContext,
                            getResources().getString(R.string.pref_data_cache_cleared));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cacheCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();

        // Nothing changes below KitKat. On KitKat the status bar is made translucent with a window
        // flag. From Lollipop on, it is made fully transparent and the layout is drawn behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                // LAYOUT_STABLE together with LAYOUT_FULLSCREEN extends the content under the
                // status bar while keeping the layout insets steady.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

    }
}
