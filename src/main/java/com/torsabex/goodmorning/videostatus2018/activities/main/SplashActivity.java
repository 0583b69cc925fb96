/*
 * Runs the launch screen: it stores a device id, requests a token and several string parts from
 * the server through Retrofit, writes them into static AppUtils fields, and then opens
 * DashboardActivity. With a network connection, Android M and later go through a
 * storage-permission check, while older versions wait 3 seconds and open the dashboard. Without a
 * connection, a dialog and a retry button check again and call fetchAuthTokenAndOpen. The static
 * fields link the instance code to the static request methods, so initialize() must run first:
 * those methods read activityContext, prefsEditor, appKey and macId, which it sets.
 */
package com.torsabex.goodmorning.videostatus2018.activities.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.others.DashboardActivity;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.customview.DotsProgressBar;
import com.torsabex.goodmorning.videostatus2018.f.VersionResponse;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends Activity {

    /**
     * Set to this activity in initialize(). The static callbacks use it to start DashboardActivity
     * and then cast it back to Activity to finish the splash, so it must hold an Activity.
     */
    public static Context activityContext;
    /**
     * Opened in initialize(). Every write through the shared editor is followed by commit(), which
     * writes synchronously before returning.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static VideoService apiService;
    public static String logTag = SplashActivity.class.getSimpleName();
    /**
     * Arguments for every fetchSplash call, both filled in initialize() before any request is
     * made.
     */
    public static String appKey, macId;

    DotsProgressBar dotsProgressBar;
    TextView appNameView;
    RelativeLayout noInternetLayout;
    Button retryButton;

    /**
     * Re-read from AppUtils.isNetworkConnected right before each branch that depends on it, not
     * taken from an earlier check.
     */
    boolean isConnected;

    Dialog internetDialog;

    /**
     * Handles the retry button inside noInternetLayout. With a connection it hides the layout and
     * starts the request that ends on the dashboard; without one it keeps the layout shown and
     * repeats the toast.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isConnected = AppUtils.isNetworkConnected(activityContext);
            if (isConnected) {
                noInternetLayout.setVisibility(View.GONE);
                SplashActivity.fetchAuthTokenAndOpen();
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
            }
        }
    };

    /**
     * Cancel has a null listener, so it only closes the dialog; only OK runs okListener.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Sends the request without ever leaving the screen: a reply fills the token and the AppUtils
     * parts, and a failure is ignored. It builds a new apiService on each call.
     */
    public static void fetchAuthToken() {

        apiService = ApiClient.getRetrofit().create(VideoService.class);

        Call<VersionResponse> call = apiService.fetchSplash(appKey, macId);

        if (!call.equals(null)) {
            // Executing the call
            call.enqueue(new Callback<VersionResponse>() {
                @Override
                public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                    if (response != null) {
                        try {
                            // The status is compared as a string, and only one that is exactly
                            // "99" stores the token. A null body or status throws inside this try
                            // and is only logged, so the parts below are still attempted.
                            if (response.body().getStatus().equalsIgnoreCase("99") || response.body().getStatus().matches("99")) {
                                // The token goes both to AppUtils.shareKeyPart, which
                                // checkPermissionsAndProceed and the permission callback test for
                                // emptiness, and to "auth_token" in prefs.
                                AppUtils.shareKeyPart = response.body().getToken();
                                prefsEditor.putString("auth_token", response.body().getToken());
                                prefsEditor.commit();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only the first data element is read. A null or empty list throws at the
                        // first get(0), before any assignment, so all six fields keep their
                        // earlier values.
                        try {
                            AppUtils.feedbackBasePart = response.body().getData().get(0).getFeedbackBasePart();
                            AppUtils.promoKeyPart = response.body().getData().get(0).getPromoKeyPart();
                            AppUtils.promoBasePart = response.body().getData().get(0).getPromoBasePart();
                            AppUtils.analyticsBasePart = response.body().getData().get(0).getAnalyticsBasePart();
                            AppUtils.shareBasePart = response.body().getData().get(0).getShareBasePart();
                            AppUtils.feedbackKeyPart = response.body().getData().get(0).getFeedbackKeyPart();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            AppUtils.showCustomToast(activityContext, activityContext.getResources().getString(R.string.slow_interner));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A network failure is dropped here; only fetchAuthTokenAndOpen moves on after a
                // failure.
                @Override
                public void onFailure(Call<VersionResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Same request as fetchAuthToken. It also opens DashboardActivity and finishes the splash once
     * the data fields are read, or when the request fails or its reply carries no data.
     */
    public static void fetchAuthTokenAndOpen() {

        apiService = ApiClient.getRetrofit().create(VideoService.class);

        Call<VersionResponse> call = apiService.fetchSplash(appKey, macId);

        if (!call.equals(null)) {
            // Executing the call
            call.enqueue(new Callback<VersionResponse>() {
                @Override
                public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                    if (response != null) {
                        try {
                            if (response.body().getStatus().equalsIgnoreCase("99") || response.body().getStatus().matches("99")) {
                                AppUtils.shareKeyPart = response.body().getToken();
                                prefsEditor.putString("auth_token", response.body().getToken());
                                prefsEditor.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The dashboard is started inside this try, after all six fields are
                            // set, so it never opens from a partly read reply; any exception here
                            // goes through onFailure instead.
                            AppUtils.feedbackBasePart = response.body().getData().get(0).getFeedbackBasePart();
                            AppUtils.promoKeyPart = response.body().getData().get(0).getPromoKeyPart();
                            AppUtils.promoBasePart = response.body().getData().get(0).getPromoBasePart();
                            AppUtils.analyticsBasePart = response.body().getData().get(0).getAnalyticsBasePart();
                            AppUtils.shareBasePart = response.body().getData().get(0).getShareBasePart();
                            AppUtils.feedbackKeyPart = response.body().getData().get(0).getFeedbackKeyPart();
                            // to open dashboard activity
                            Intent intent = new Intent(activityContext, DashboardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityContext.startActivity(intent);
                            ((Activity) activityContext).finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An error status (no body) or a reply without data opens the
                            // dashboard as a failed request does.
                            onFailure(call, e);
                        }

                    } else {
                        // Unlike an exception, a null response neither opens the dashboard nor
                        // finishes the activity, so the splash stays on screen.
                        try {
                            AppUtils.showCustomToast(activityContext, activityContext.getResources().getString(R.string.slow_interner));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<VersionResponse> call, Throwable t) {
                    // to open dashboard activity
                    Intent intent = new Intent(activityContext, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A failure still leaves the splash, and the dashboard then opens with
                    // whatever values the AppUtils fields already held.
                    activityContext.startActivity(intent);
                    ((Activity) activityContext).finish();
                }
            });
        }
    }

    /**
     * Must run after setContentView, because it looks up views, and before any request, because it
     * sets the static context, preferences, appKey and macId that the requests read.
     */
    private void initialize() {

        activityContext = this;
        isConnected = AppUtils.isNetworkConnected(activityContext);
        appNameView = (TextView) findViewById(R.id.appName);
        noInternetLayout = (RelativeLayout) findViewById(R.id.lyNoInternet);
        retryButton = (Button) findViewById(R.id.btnRetry);
        // "MyPref" is shared with the rest of the app, which reads
        // "auth_token" and "mac_id" from it.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dotsProgressBar = (DotsProgressBar) findViewById(R.id.lyDotsbar);

        // initKeys runs before buildBaseUrl and getDeviceId; their two results become appKey and
        // macId for every fetchSplash call.
        AppUtils.initKeys();
        appKey = AppUtils.buildBaseUrl();
        macId = AppUtils.getDeviceId(activityContext);

        // The id is written on every launch and overwrites any earlier "mac_id".
        prefsEditor.putString("mac_id", macId);
        prefsEditor.commit();

        isConnected = AppUtils.isNetworkConnected(activityContext);

        if (isConnected) {
            // With a connection, fetchAuthToken starts here. On M and later another fetchAuthToken
            // follows below, and checkPermissionsAndProceed may also start fetchAuthTokenAndOpen,
            // so several replies can arrive and each one writes the same fields.
            checkConnectionAndFetch();
            dotsProgressBar.setVisibility(View.VISIBLE);

            //2. Show splash for 3 seconds, and move to Dashboard Activity, if storage permission is allowed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If permission is already granted, this either opens the dashboard at once or
                // leaves navigation to fetchAuthTokenAndOpen. If it is not granted, the answer
                // arrives later in onRequestPermissionsResult.
                checkPermissionsAndProceed();
                fetchAuthToken();
            } else {
                // Below M there is no runtime permission step, so the dashboard opens after a
                // fixed 3000 ms whether or not the reply has arrived.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // to open dashboard activity
                        Intent mainIntent = new Intent(activityContext, DashboardActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityContext.startActivity(mainIntent);
                        SplashActivity.this.finish();
                    }
                }, 3000);
            }
        } else {
            // No request is made offline. The dialog's Yes button and the retry button are the
            // only ways to start one.
            showNoInternetDialog();

            dotsProgressBar.setVisibility(View.GONE);
            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
        }
        // Set in both branches, so the retry button also works on the connected path.
        retryButton.setOnClickListener(retryClickListener);
    }

    private void showNoInternetDialog() {
        internetDialog = new Dialog(activityContext, R.style.Transparent);
        internetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        internetDialog.setContentView(R.layout.dialog_check_internet);
        internetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        internetDialog.show();

        TextView txtYes = (TextView) internetDialog.findViewById(R.id.txtYes);
        TextView txtNo = (TextView) internetDialog.findViewById(R.id.txtNo);

        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConnected = AppUtils.isNetworkConnected(activityContext);
                if (isConnected) {
                    // Yes starts the request that ends on the dashboard and closes the dialog at
                    // once, without waiting for the reply.
                    SplashActivity.fetchAuthTokenAndOpen();
                    internetDialog.dismiss();
                    dotsProgressBar.setVisibility(View.VISIBLE);
                } else {
                    dotsProgressBar.setVisibility(View.GONE);
                    AppUtils.showCustomToast(activityContext, getResources().getString(R.string.check_internet));
                }
            }
        });

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetDialog.dismiss();
                // No finishes the splash without opening the dashboard.
                finish();
            }
        });
    }

    private void checkPermissionsAndProceed() {
        //1. Check and ask storage permission, if permission is not allowed
        if (!hasStoragePermissions())
            requestStoragePermissions();
        else {

            // A null or empty shareKeyPart means no status-"99" reply has been stored in this
            // process yet, so the request that navigates on its reply is made. Otherwise the
            // dashboard opens right away.
            if (AppUtils.shareKeyPart == null || AppUtils.shareKeyPart.isEmpty()) {
                fetchAuthTokenAndOpen();
            } else {
                Intent mainIntent = new Intent(activityContext, DashboardActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityContext.startActivity(mainIntent);
                this.finish();
            }
        }
    }

    private void requestStoragePermissions() {
        // Code 200 is the one onRequestPermissionsResult matches, and the order write then read
        // fixes each result's index there.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    private boolean hasStoragePermissions() {
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both must be granted; if either is missing, this returns false and the request is made.
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * initialize() calls this only after seeing a connection, so the else branch covers a
     * connection lost in between.
     */
    public void checkConnectionAndFetch() {
        isConnected = AppUtils.isNetworkConnected(activityContext);
        if (isConnected) {
            fetchAuthToken();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initialize();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // grantResults has one entry per requested permission, in request order: index 0
                // is write and index 1 is read. An empty array, as after a cancelled request,
                // skips all handling.
                if (0 < grantResults.length) {
                    boolean writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // With both granted, the check waits 3000 ms. An empty shareKeyPart then gives
                    // a toast and fetchAuthTokenAndOpen, which navigates once the request answers
                    // or fails; otherwise the dashboard opens directly.
                    if (writeGranted && readGranted) {
                        //2. Show splash for 3 seconds, and move to Dashboard Activity, if storage permission is allowed
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (AppUtils.shareKeyPart == null || AppUtils.shareKeyPart.isEmpty()) {
                                    AppUtils.showCustomToast(activityContext, "Slow Internet Connection... Try Again !");
                                    fetchAuthTokenAndOpen();
                                } else {
                                    Intent mainIntent = new Intent(activityContext, DashboardActivity.class);
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activityContext.startActivity(mainIntent);
                                    SplashActivity.this.finish();
                                }
                            }
                        }, 3000);


                    } else {
                        // The rationale dialog is offered only when
                        // shouldShowRequestPermissionRationale is true for write. Android returns
                        // true after a plain denial and false once the user has chosen not to be
                        // asked again, so in that case nothing more is shown.
                        onBackPressed();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageDialog("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Both permissions are asked again, in the same order, so
                                                    // the answer returns here under code 200 with two results.
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }
}
