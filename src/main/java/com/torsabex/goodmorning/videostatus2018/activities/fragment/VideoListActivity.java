/*
 * Shows a paged list of videos for the category named in the launching intent. onCreate calls
 * bindViews to set the static views, context, token and category, then builds a VideoListAdapter2
 * over the static items list and asks for the first page with loadPage(0) when that list is empty.
 * When the adapter asks for more, loadMore appends a placeholder item and requests the next page,
 * using the current list size as the offset. Both loaders are static and work only through static
 * fields, so each onCreate must run bindViews before any request, and every reply acts on the
 * newest instance.
 */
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
import com.torsabex.goodmorning.videostatus2018.model.updateviewer.UpdateVideoViewer;
import com.torsabex.goodmorning.videostatus2018.model.videoitem.VideoItem;
import com.torsabex.goodmorning.videostatus2018.model.videoitem.VideoItemWrapper;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.adapter.VideoListAdapter2;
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
 * Nearly every field is static so that the static loaders and their callbacks can reach the views
 * and request values without an instance; each onCreate overwrites them.
 */
public class VideoListActivity extends AppCompatActivity {


    public static String TAG = VideoListActivity.class.getSimpleName();

    public static Context context;
    public static ProgressBar progressBar;
    public static RecyclerView recyclerView;
    public static VideoListAdapter2 adapter;
    public static SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    TextView titleText;
    public static Bundle extras;
    public static String catId, catName, catImage;
    /**
     * The adapter shares this list. While a page is loading it ends with one placeholder built
     * from "load", so its size is then itemCount plus one.
     */
    public static List<VideoItem> items;
    /**
     * The number of videos loaded. The refresh listener compares it with items.size() to detect a
     * pending placeholder: with 20 videos and a page loading, the size is 21 and itemCount is 20.
     */
    public static int itemCount = 0;

    boolean hasNetwork;
    public static VideoService apiService;
    public static String statusCode, statusMessage;

    //user key
    public static String userKey;
    // Shared Preferences
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Set in bindViews from the "auth_token" preference, or to AppUtils.shareKeyPart when none is
     * saved, and sent with every request.
     */
    public static String authToken = null;


    // first load key
    public static boolean isFirstLoad = true;


    /* AdMob Interstitial Ad*/
    public static InterstitialAd interstitialAd;



    /**
     * This method is used to track view count
     */
    public static void trackView(String videoID) {

        // Reports one "view" for videoID in the current catId, using the static userKey and
        // authToken, so bindViews must have run first. The reply is not read.
        apiService = ApiClient.getRetrofit().create(VideoService.class);
        Call<UpdateVideoViewer> callValue =  apiService.fetchVideoCounter(userKey,authToken,catId,videoID,"view");
        callValue.enqueue(new retrofit2.Callback<UpdateVideoViewer>() {
            @Override
            public void onResponse(Call<UpdateVideoViewer> call, Response<UpdateVideoViewer> response) {

            }

            @Override
            public void onFailure(Call<UpdateVideoViewer> call, Throwable throwable) {

                // A failed count only stops the swipe spinner; no message is shown.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    public static void loadPage(final int offset) {

        try {
            // The screen that asks. A reply that comes once another instance has taken its place
            // (re-created on rotation, or opened anew), which asks again itself, is dropped.
            final Context pageContext = context;
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            // The offset is sent as a decimal string; onCreate passes 0 for the first page.
            Call<VideoItemWrapper> callValue =  apiService.fetchVideoList(userKey,authToken,catId, String.valueOf(offset));
            callValue.enqueue(new retrofit2.Callback<VideoItemWrapper>() {
                @Override
                public void onResponse(Call<VideoItemWrapper> call, Response<VideoItemWrapper> response) {
                    if (pageContext != context) {
                        return;
                    }
                    // An error status comes with no body; it is shown as a failed call is.
                    if(response != null && response.body() != null){
                        progressBar.setVisibility(View.GONE);
                        statusCode = response.body().getVideoStatusList().get(0).getErrorCode();
                        statusMessage = response.body().getVideoStatusList().get(0).getErrorMsg();

                        try {
                            // On "99" the page is appended; on "6" only the spinner stops; any
                            // other code shows the server's message and leaves the spinner as it
                            // is.
                            if (statusCode.equalsIgnoreCase("99")) {
                                items.addAll(response.body().getVideoStatusList().get(0).getVideoItemList());
                                // After a first page of 20 videos, itemCount is 20, so the next
                                // loadMore asks for offset 20.
                                itemCount = items.size();
                                isFirstLoad = false;
                                // Notify the adapter
                                adapter.reset();

                                swipeRefresh.setRefreshing(false);
                            } else if (statusCode.equalsIgnoreCase("6")) {

                                swipeRefresh.setRefreshing(false);

                            } else {

                                AppUtils.showCustomToast(context,statusMessage);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // onFailure never reads the throwable, so passing null is harmless.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<VideoItemWrapper> call, Throwable throwable) {

                    // The list is left unchanged, so it stays empty after a failed first page, and
                    // the next onCreate with no items asks again.
                    AppUtils.showCustomToast(context,context.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);

                }
            });
        } catch (Exception e) {
        }
    }

    public static void loadMore(final int offset) {

        try {
            // The placeholder gives the adapter a loading row at the end. Both callbacks remove
            // it, and whether it is still in the list tells a late reply if the list is still the
            // one that asked.
            final VideoItem loadItem = new VideoItem("load");
            items.add(loadItem);
            // The placeholder's index is the old size: with 40 videos it is inserted at 40.
            adapter.notifyItemInserted(items.size() - 1);
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            // offset is the number of loaded items. With 40 items this requests "40".
            Call<VideoItemWrapper> callValue =  apiService.fetchVideoList(userKey,authToken,catId, String.valueOf(offset));
            callValue.enqueue(new retrofit2.Callback<VideoItemWrapper>() {
                @Override
                public void onResponse(Call<VideoItemWrapper> call, Response<VideoItemWrapper> response) {
                    // Without its placeholder the list is no longer the one asked for (the screen
                    // was left and its list emptied, or opened anew), so the reply is dropped.
                    if (!items.contains(loadItem)) {
                        return;
                    }
                    // An error status comes with no body; it is handled as a failed call.
                    if(response != null && response.body() != null){
                        progressBar.setVisibility(View.GONE);
                        statusCode = response.body().getVideoStatusList().get(0).getErrorCode();
                        statusMessage = response.body().getVideoStatusList().get(0).getErrorCode();

                        if(response.body().getVideoStatusList().get(0).getVideoItemList() != null){

                            // Removes the last element, taken to be the placeholder; the contains
                            // check above has confirmed that it is still in the list.
                            items.remove(items.size() - 1);
                            swipeRefresh.setRefreshing(false);


                            List<VideoItem> updatedList = response.body().getVideoStatusList().get(0).getVideoItemList();
                            // An empty page marks the end, and setHasMore(false) tells the adapter
                            // that no more pages follow.
                            if(updatedList.size() > 0){
                                items.addAll(updatedList);
                                itemCount = items.size();
                            }else {

                                adapter.setHasMore(false);
                                swipeRefresh.setRefreshing(false);
                            }

                            // Called once, after both the placeholder removal and any appended
                            // page.
                            adapter.reset();

                        }else {
                            // A missing list is handled as the end as well, just like an empty
                            // page.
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
                public void onFailure(Call<VideoItemWrapper> call, Throwable throwable) {

                    // Drops the loading placeholder as a reply does, so the list and the next
                    // offset count only videos. The adapter is told of the removal alone, so no
                    // new request follows at once; a pull lets the list end ask again.
                    if (items.remove(loadItem)) {
                        // Once the placeholder is removed, its old index equals the new size: 20
                        // videos plus the placeholder becomes 20, so index 20 is reported as
                        // removed.
                        adapter.notifyItemRemoved(items.size());
                    }
                    AppUtils.showCustomToast(context,context.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);

                }
            });

        } catch (Exception e) {
        }
    }


    public static void initInterstitial() {

        // Uses the static context set by bindViews. The ad is loaded now so that
        // reloadInterstitial has one ready to show.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();

        interstitialAd.loadAd(adRequest);



    }

    public static void reloadInterstitial(){


        // Shows the ad only if it has finished loading, then always requests a new one for the
        // next call. initInterstitial must run first, because this method reuses its instance.
        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();

        interstitialAd.loadAd(adRequest);

    }


    private void setupLayoutManager() {

        // Portrait uses a single column and landscape a two-column grid. The choice is made on
        // every create, since a rotation re-creates the activity.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutManager = new LinearLayoutManager(context);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            layoutManager = new GridLayoutManager(context, 2);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // setContentView inflates a new RecyclerView on every create, so only one decoration is
        // attached to it.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setAdapter(adapter);
    }


    private void bindViews() {

        // The static context always points at the newest instance, and loadPage compares against
        // it to drop replies meant for an older one.
        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.videolist);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        titleText = (TextView) findViewById(R.id.txtVideoListName);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);

        prefs = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        authToken = prefs.getString("auth_token", null);

        if (authToken == null) {

            authToken = AppUtils.shareKeyPart;
        }

        // The category comes from the launching intent: its id is used for requests and its name
        // for the title.
        extras = getIntent().getExtras();
        catId = extras.getString("video_cat_id");
        catName = extras.getString("video_cat_name");
        catImage = extras.getString("video_cat_img");

        userKey = AppUtils.buildUrlWithDeviceId(context);

        titleText.setText(catName);


        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike onBackPressed, this only finishes and does not clear the static list. A
                // later fresh open still gets a new list, because it has no saved state.
                finish();
            }
        });
    }

    private void loadAds() {

        // Load an ad into the AdMob banner view
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();

        adView.loadAd(adRequest);

    }

    /**
     * Clears the shared list, which is also the adapter's list, and refreshes the adapter, so a
     * later open with the same static list starts empty.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        itemCount = 0;
        items.clear();
        adapter.notifyDataSetChanged();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        bindViews();

        loadAds();

        // A first load or a newly opened screen (no saved state) allocates a fresh list, so each
        // category starts from its own extras; only a re-created instance keeps the static one.
        if (isFirstLoad || savedInstanceState == null) {
            items = new ArrayList<>();
            itemCount = 0;
        }

        // The adapter holds the same list object, so items appended by loadPage and loadMore
        // appear after reset without any copying.
        adapter = new VideoListAdapter2(context, items,userKey,authToken);
        adapter.setLoadMoreListener(new Callback() {

            @Override
            public void onAction() {

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        // The offset is the list size when the posted task runs, so with 40 videos
                        // it calls loadMore(40).
                        int index = items.size();

                        // An empty list leaves itemCount unchanged.
                        if (index > 0) itemCount = index;

                        loadMore(index);

                    }
                });

            }
        });

        // Layout items position
        setupLayoutManager();


        // This is posted before the spinner is shown below, so the spinner is hidden after one
        // second even if the first page has not arrived yet.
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

            // Only an empty list triggers the first page. A re-created instance that kept its
            // static items shows them without making a request.
            if (items.size() == 0){

                userKey = AppUtils.buildUrlWithDeviceId(context);

                //get the auth token from preference
                authToken = prefs.getString("auth_token", null);

                if (authToken == null) {

                    authToken = AppUtils.shareKeyPart;
                }

                itemCount = 0;
                // itemCount was just reset, so this always requests offset 0.
                loadPage(itemCount);
            }


        } else {

            // With no network, nothing is requested and nothing retries; the list stays as it is.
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

                    // Only reorders the videos already loaded; no request is made, so a refresh
                    // never brings in new videos.
                    Collections.shuffle(items);
                    adapter.reset();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner stops 800 ms after the shuffle. When the check above
                            // fails, it keeps spinning until the pending page's reply stops it.
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showCustomToast(context,getResources().getString(R.string.suffele_update));
                        }
                    }, 800);
                }

            }
        });

    }

}
