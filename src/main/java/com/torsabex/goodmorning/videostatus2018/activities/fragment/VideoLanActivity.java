package com.torsabex.goodmorning.videostatus2018.activities.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.d.Callback;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoStatusResponse;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.adapter.CategoryAdapter;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen listing the videos for one language, fetched page by page. Nearly all state is static, so
 * it outlives a single instance of the activity and is shared by the static loaders below.
 */
public class VideoLanActivity extends AppCompatActivity {

    public static String TAG = VideoLanActivity.class.getSimpleName();
    public static Context context;
    public static ProgressBar progressBar;
    public static RecyclerView recyclerView;
    public static CategoryAdapter adapter;
    public static SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    TextView titleText;
    public static Bundle extras;
    public static String lanName;
    public static List<VideoLanItem> items;
    public static int itemCount = 0;

    boolean hasNetwork;
    public static VideoService apiService;

    public static String statusCode, statusMessage;

    //user key
    public static String userKey;
    // Shared Preferences
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static String authToken = null;

    /**
     * Stays false after the first successful page, so a re-created activity (for example after
     * rotation) keeps the existing list instead of replacing it. A newly opened screen always
     * starts a fresh list. onBackPressed sets it back to true.
     */
    public static boolean isFirstLoad = true; // first load key

    public static InterstitialAd interstitialAd;

    /**
     * Fetches the first page for lanName and appends it to items. Only status "99" adds data.
     * Status "6" just stops the refresh spinner, and any other code shows the server message.
     */
    public static void loadPage(final int offset) {

        try {
            // The screen that asks. A reply that comes once another instance has taken its place
            // (re-created on rotation, or opened anew), which asks again itself, is dropped.
            final Context pageContext = context;
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            Call<VideoStatusResponse> callValue =  apiService.fetchLanguageVideos(userKey,authToken,lanName, String.valueOf(offset));
            callValue.enqueue(new retrofit2.Callback<VideoStatusResponse>() {
                @Override
                public void onResponse(Call<VideoStatusResponse> call, Response<VideoStatusResponse> response) {
                    if (pageContext != context) {
                        return;
                    }
                    // An error status comes with no body; it is shown as a failed call is.
                    if(response != null && response.body() != null){
                        progressBar.setVisibility(View.GONE);
                        // Only the first element of the wrapper list is read; both its status and
                        // its video list come from it.
                        statusCode = response.body().getVideoStatusList().get(0).getErrorCode();
                        statusMessage = response.body().getVideoStatusList().get(0).getErrorMsg();

                        try {
                            // The branches below compare status strings without regard to case.
                            if (statusCode.equalsIgnoreCase("99")) {
                                items.addAll(response.body().getVideoStatusList().get(0).getVideoStatusList());
                                itemCount = items.size();
                                // Cleared only on success, so a failed first load is tried again
                                // when the activity is next created.
                                isFirstLoad = false;
                                // Notify the adapter
                                adapter.reset();


                                swipeRefresh.setRefreshing(false);

                            } else if (statusCode.equalsIgnoreCase("6")) {

                                swipeRefresh.setRefreshing(false);

                            } else {

                                AppUtils.showCustomToast(context, statusMessage);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<VideoStatusResponse> call, Throwable throwable) {

                    AppUtils.showCustomToast(context,context.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);

                }
            });
        } catch (Exception e) {
        }

    }

    public static void loadMore(final int offset) {

        try {
            // A placeholder item goes at the end so the adapter can show a loading row at position
            // items.size() - 1. Each response branch removes the last element before adding
            // results, so this must stay the last item until the reply arrives.
            final VideoLanItem loadItem = new VideoLanItem("load");
            items.add(loadItem);
            adapter.notifyItemInserted(items.size() - 1);
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            // offset is the current item count. After 20 loaded
            // videos the request asks for "20".
            Call<VideoStatusResponse> callValue =  apiService.fetchLanguageVideos(userKey,authToken,lanName, String.valueOf(offset));
            callValue.enqueue(new retrofit2.Callback<VideoStatusResponse>() {
                @Override
                public void onResponse(Call<VideoStatusResponse> call, Response<VideoStatusResponse> response) {
                    // Without its placeholder the list is no longer the one asked for (the screen
                    // was left and its list emptied, or opened anew), so the reply is dropped.
                    if (!items.contains(loadItem)) {
                        return;
                    }
                    // An error status comes with no body; it is handled as a failed call.
                    if(response != null && response.body() != null){
                        progressBar.setVisibility(View.GONE);
                        statusCode = response.body().getVideoStatusList().get(0).getErrorCode();
                        // statusMessage is filled from the error code here, unlike loadPage, and
                        // nothing in this callback reads it.
                        statusMessage = response.body().getVideoStatusList().get(0).getErrorCode();

                        // A null list and an empty list both mean there is nothing more: hasMore
                        // is switched off and no further load-more requests follow.
                        if(response.body().getVideoStatusList().get(0).getVideoStatusList() != null){

                            // Drops the loading placeholder added before the request. Doing this
                            // before addAll keeps the new videos from landing after it.
                            items.remove(items.size() - 1);
                            swipeRefresh.setRefreshing(false);


                            List<VideoLanItem> updatedList = response.body().getVideoStatusList().get(0).getVideoStatusList();
                            if(updatedList.size() > 0){
                                items.addAll(updatedList);
                                itemCount = items.size();
                            }else {

                                adapter.setHasMore(false);
                                swipeRefresh.setRefreshing(false);
                            }

                            adapter.reset();

                        }else {
                            items.remove(items.size() - 1);
                            adapter.setHasMore(false);
                            adapter.reset();

                            swipeRefresh.setRefreshing(false);
                        }



                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<VideoStatusResponse> call, Throwable throwable) {

                    // Drops the loading placeholder as a reply does, so the list and the next
                    // offset count only videos. The adapter is told of the removal alone, so no
                    // new request follows at once; a pull lets the list end ask again.
                    if (items.remove(loadItem)) {
                        adapter.notifyItemRemoved(items.size());
                    }
                    AppUtils.showCustomToast(context,context.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Creates the interstitial for the current static context and starts loading it. Call this
     * before reloadInterstitial, which uses the field without creating it.
     */
    public static void initInterstitial() {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                .build();

        interstitialAd.loadAd(adRequest);



    }

    /**
     * Shows the interstitial only if it has finished loading, then always requests the next one,
     * so the following call has an ad ready.
     */
    public static void reloadInterstitial(){


        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                .build();

        interstitialAd.loadAd(adRequest);

    }


    /**
     * Portrait uses a single-column list and landscape a two-column grid. The adapter must already
     * exist, since it is attached here.
     */
    private void setupLayoutManager() {

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutManager = new LinearLayoutManager(context);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            layoutManager = new GridLayoutManager(context, 2);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing of 2 between the items.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the static context first, because later steps and the static loaders use it. The intent
     * must carry a "lan_name" extra, because extras is dereferenced directly.
     */
    private void bindViews() {

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.videolist);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        titleText = (TextView) findViewById(R.id.txtVideoListName);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);

        prefs = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        authToken = prefs.getString("auth_token", null);

        // With no token saved in preferences, the default token from AppUtils is used.
        if (authToken == null) {

            authToken = AppUtils.shareKeyPart;
        }

        extras = getIntent().getExtras();
        lanName = extras.getString("lan_name");

        userKey = AppUtils.buildUrlWithDeviceId(context);

        titleText.setText(lanName);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
    }

    private void loadAds() {

        // Load an ad into the AdMob banner view
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
                .build();

        adView.loadAd(adRequest);

    }

    /**
     * Empties the shared list and sets isFirstLoad back to true, so the next time the screen opens
     * it starts again from page 0.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        itemCount = 0;
        items.clear();
        finish();
        isFirstLoad = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        bindViews();

        loadAds();

        // The list is rebuilt on a first load and whenever the screen is newly opened (no saved
        // state), so each language starts from its own extras; only a re-created instance reuses
        // the static items. The RecyclerView is detached from any old adapter before the new one
        // is made.
        if (isFirstLoad || savedInstanceState == null) {
            items = new ArrayList<>();
            itemCount = 0;
            recyclerView.setAdapter(null);
        }

        adapter = new CategoryAdapter(context, items,userKey,authToken);
        adapter.setLoadMoreListener(new Callback() {

            @Override
            public void onAction() {

                // Posted rather than run directly, so the list and adapter change after
                // RecyclerView's current layout or scroll pass instead of during it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        int index = items.size();

                        // itemCount is left untouched when the list is empty.
                        if (index > 0) itemCount = index;

                        loadMore(index);

                    }
                });

            }
        });

        // Set layout manager to position the items
        setupLayoutManager();


        // Hides the spinner after 1000 ms whatever the request state; the network branch below
        // shows it again straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);





        // check network connection
        hasNetwork = AppUtils.isNetworkConnected(context);

        if (hasNetwork) {

            progressBar.setVisibility(View.VISIBLE);

            // Fetches only when nothing is loaded, so a re-created activity that still has static
            // items makes no new request.
            if (items.size() == 0){

                userKey = AppUtils.buildUrlWithDeviceId(context);

                //get the auth token from preference
                authToken = prefs.getString("auth_token", null);

                if (authToken == null) {

                    authToken = AppUtils.shareKeyPart;
                }

                itemCount = 0;
                loadPage(itemCount);
            }


        } else {

            AppUtils.showCustomToast(context,getResources().getString(R.string.check_internet));

        }

        /*
         * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
         * performs a swipe-to-refresh gesture.
         */
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // itemCount is the number of videos loaded; a longer list ends in the placeholder of
                // a page still loading, which must stay last, so the list is then left as it is and
                // the page's reply stops the spinner.
                if (items != null && items.size() == itemCount) {

                    // Refresh makes no request; it reorders the items already loaded. The spinner
                    // stops after 800 ms and a toast confirms the update.
                    Collections.shuffle(items);
                    adapter.reset();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showCustomToast(context,getResources().getString(R.string.suffele_update));
                        }
                    }, 800);
                }

            }
        });

    }

}
