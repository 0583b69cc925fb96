/*
 * Fetches a list of other apps from a server through Retrofit and shows it in a vertical list.
 * initViews shows a non-cancelable loading dialog, schedules it to hide after one second, and then
 * checks the network and starts the asynchronous request. setupRecycler sets the layout manager
 * right after, before the response normally arrives. The fields are static so the static loadApps
 * and its callback can reach the dialog, list view and adapter.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter2.MoreAppsAdapter;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.f.MoreApp;
import com.torsabex.goodmorning.videostatus2018.f.MoreAppsResponse;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/******************
 *
 * This class is used for showing the list of more apps.
 *
 ******************/

public class MoreAppsActivity extends Activity {

    /**
     * These statics are set in initViews, so loadApps must not run before it.
     */
    public static Context context;

    public static RecyclerView appsRecycler;
    public static List<MoreApp> appList;
    public static ProgressDialog loadingDialog;
    LinearLayoutManager layoutManager;

    public static MoreAppsAdapter appsAdapter;
    public static VideoService apiService;
    boolean hasInternet;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        initViews();
        loadAds();
        setupRecycler();
    }

    /**
     * It is used for initialize all the UI views
     **/

    private void initViews() {
        context = this;

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The dialog hides after 1000 ms whatever the request does, so a slow or failed load does
        // not lock the screen behind it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
            }
        }, 1000);

        appsRecycler = (RecyclerView) findViewById(R.id.MoreappsRec);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        checkConnectionAndLoad();
    }

    /**
     * It is used for setup the recycler view
     **/

    private void setupRecycler() {

        layoutManager = new LinearLayoutManager(context);
        appsRecycler.setLayoutManager(layoutManager);
        appsRecycler.setHasFixedSize(true);
        appsRecycler.setFocusable(false);
    }

    /**
     * It is used for loading the list of more apps from the server
     **/

    public static void loadApps() {
        try {
            // Uses the secondary Retrofit instance to build the service that fetches the app list.
            apiService = ApiClient.getSecondaryRetrofit().create(VideoService.class);
            Call<MoreAppsResponse> call = apiService.fetchMoreApps2();
            if (!call.equals(null)) {
                // enqueue runs the request off the main thread, and on Android Retrofit delivers
                // the callback on the main thread, where touching views is allowed.
                call.enqueue(new Callback<MoreAppsResponse>() {
                    @Override
                    public void onResponse(Call<MoreAppsResponse> call, Response<MoreAppsResponse> response) {
                        // An error status has no body and, like a failure, leaves the list empty.
                        if (response != null && response.body() != null) {
                            loadingDialog.dismiss();
                            // response.body() supplies the parsed body whose app list fills the
                            // adapter.
                            appList = response.body().getMoreApps();
                            appsAdapter = new MoreAppsAdapter(context, appList);
                            appsRecycler.setAdapter(appsAdapter);
                            appsAdapter.notifyDataSetChanged();
                        }
                    }

                    // A failure leaves the list empty, and the timed hide still clears the loading
                    // dialog.
                    @Override
                    public void onFailure(Call<MoreAppsResponse> call, Throwable t) {
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * It is used for checking the internet connection
     **/

    public void checkConnectionAndLoad() {

        // Without a connection, the dialog is dismissed at once and a toast asks the user to check
        // the internet; no retry follows.
        hasInternet = AppUtils.isNetworkConnected(context);
        if (hasInternet) {

            loadApps();
        } else {
            loadingDialog.dismiss();

            AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
        }
    }

    /**
     * It is used for loading ads in this screen
     **/

    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                addTestDevice("19DFCF21BE8A871585EFAA58AE07F070").build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen.
        finish();
    }
}
