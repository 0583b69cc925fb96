/*
 * Shows the watch history stored by DatabaseHelper and lets the user clear it. onCreate calls
 * initViews first, which loads the history list and sets the empty-state visibility. It then calls
 * loadAds, which requests an interstitial and a banner. setupRecyclerView comes last, so the
 * adapter receives the list that initViews loaded. The delete icon opens a confirm dialog that
 * clears the table and switches the screen to its empty state.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter.SearchAdapter;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/******************
 *
 * This class is used for showing the watch history and clearing it.
 *
 ******************/

public class HistoryActivity extends Activity {

    Context context;

    TextView titleText;
    ImageView deleteButton;
    /**
     * Static and public, so it is reachable without this instance.
     */
    public static TextView emptyText;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Reuses SearchAdapter to draw the history entries.
     */
    SearchAdapter historyAdapter;
    LinearLayoutManager layoutManager;

    List<AppData> historyList;
    DatabaseHelper historyStore;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_databases);

        initViews();
        loadAds();
        setupRecyclerView();
    }

    /**
     * It is used for initializing all the UI Controls
     **/

    private void initViews() {

        context = this;
        titleText = (TextView) findViewById(R.id.txtVideoListName);

        recyclerView = (RecyclerView) findViewById(R.id.videolist);
        deleteButton = (ImageView) findViewById(R.id.imgDelete);
        emptyText = (TextView) findViewById(R.id.txtNoData);
        emptyText.setText(getResources().getString(R.string.no_history));
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        progressBar.setVisibility(View.GONE);

        titleText.setText(getResources().getString(R.string.watch_history));
        historyStore = new DatabaseHelper(this);
        historyList = historyStore.getHistory();

        //Here check the list
        if (historyList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deleteButton.setOnClickListener(deleteClickListener);
    }

    /**
     * It is used for setup of recyclerview UI
     **/

    private void setupRecyclerView() {

        // Portrait gets a single-column list and landscape a two-column grid.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(context);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(context, 2);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));

        // Depends on initViews having already filled historyList.
        historyAdapter = new SearchAdapter(context, historyList);
        recyclerView.setAdapter(historyAdapter);
    }

    /**
     * It is used for showing the alert dialog to clean the watch history
     **/

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A plain no-title Dialog built on the dialog_del_img layout serves as the
            // confirmation.
            final Dialog dialog = new Dialog(HistoryActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_del_img);
            dialog.show();

            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtDialogVds);
            txtTitle.setText(getResources().getString(R.string.watch_history));

            TextView txtComment = (TextView) dialog.findViewById(R.id.heading1);
            txtComment.setText(Html.fromHtml(getResources().getString(R.string.delete_alluser)));

            RelativeLayout lyYes = (RelativeLayout) dialog.findViewById(R.id.lyYes);
            RelativeLayout lyNo = (RelativeLayout) dialog.findViewById(R.id.lyNo);

            lyYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Visibility is decided by a fresh count from the database rather than the
                    // in-memory list, so a successful clear (count 0) hides the list and delete
                    // icon and shows the empty text.
                    historyStore.clearHistory();
                    dialog.dismiss();

                    // Here check list is empty
                    if (historyStore.countAllHistory() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                    }

                }
            });

            lyNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "No" only closes the dialog and leaves the history untouched.
                    dialog.dismiss();

                }
            });
        }
    };

    /**
     * It is used for loading the ads in this screen
     **/

    private void loadAds() {

        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource, so it can change without code edits.
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                addTestDevice("19DFCF21BE8A871585EFAA58AE07F070").build();
        interstitialAd.loadAd(adRequest);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                addTestDevice("19DFCF21BE8A871585EFAA58AE07F070").build();
        mAdView.loadAd(bannerRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
