/*
 * Shows a fixed web page in a WebView behind a "loading..." dialog, with a back button and a
 * banner ad. onCreate must set the layout before setupViews and loadAd, because both look up views
 * by id. When the network check passes, the dialog is hidden after a fixed delay; otherwise the
 * check_internet text is shown as a toast.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PolicyActivity extends Activity {

    boolean isConnected;
    Context context;
    WebView webView;
    ProgressDialog progressDialog;

    private void setupViews() {
        context = this;
        webView = (WebView) findViewById(R.id.webviewPolicy);
        progressDialog = new ProgressDialog(PolicyActivity.this);
        progressDialog.setMessage("loading...");
        progressDialog.show();
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The page load starts before the connectivity check, so it is requested whether or not
        // the device is online.
        webView.loadUrl("https://policy.example/privacy-policy/");
        isConnected = AppUtils.isNetworkConnected(context);
        if (isConnected) {
            webView.setVisibility(View.VISIBLE);
            // The dialog is hidden on a fixed 2000 ms timer rather than when the page finishes
            // loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                }
            }, 2000);

        } else {
            AppUtils.showCustomToast(context, getResources().getString(
                    R.string.check_internet));
        }
    }

    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Requests from the two registered test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                addTestDevice("190454E1D2488386E526E1AE68064059").build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the system key or the imgBack button, closes this screen directly.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setupViews();
        loadAd();
    }
}
