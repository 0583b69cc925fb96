/*
 * Shows a paged list of the latest videos from a Retrofit service, with pull-to-refresh, loading
 * more rows at the end of the list, and a button that scrolls back to the top. onCreateView wires
 * the views and shared state, builds the adapter over the shared item list, and requests the first
 * page when the device is online and the list is empty. loadVideos appends the first page, and
 * loadMoreVideos appends later pages behind a placeholder row. The list, adapter, views, offset
 * and token are static, so the static methods act on whichever view was created last. The offset
 * sent to the server is the current item count, not a page number.
 */
package com.torsabex.goodmorning.videostatus2018.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter.LatestAdapter;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.model.updateviewer.UpdateVideoViewer;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoInnerResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoItem;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class LatestFragment extends Fragment
{

    LinearLayoutManager layoutManager;
    SpacingItemDecoration spacing;

    boolean isConnected;

    /**
     * Set in initViews; loadVideos, loadMoreVideos and the ad methods read it, so none of them may
     * run before the first onCreateView.
     */
    public static Activity activity;

    public static LatestAdapter adapter;
    public static SwipeRefreshLayout swipeRefresh;
    public static FloatingActionButton fab;

    DatabaseHelper database;
    public static RecyclerView recyclerView;
    public static InterstitialAd interstitialAd;

    /**
     * Shared by the adapter and every network callback; it is kept across view re-creation and
     * replaced only while isFirstLoad is still true.
     */
    public static List<VideoItem> items;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    public static String status, message, deviceId;
    public static String TAG = LatestFragment.class.getSimpleName();
    /**
     * Holds the item offset sent as the page parameter: after two pages of 20 it is 40, not 2.
     */
    public static int page = 0;
    public static VideoService apiService;
    /**
     * Read from the "auth_token" preference, falling back to AppUtils.shareKeyPart when that key
     * is absent.
     */
    public static String authToken = null;
    /**
     * Cleared after the first successful page, so a re-created view reuses the loaded items
     * instead of starting an empty list.
     */
    public static boolean isFirstLoad = true;
    public static TextView noDataText;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        initViews(rootView);

        // On later views the adapter is built over the existing list, so rows loaded earlier
        // survive, for example, a rotation.
        if (isFirstLoad)
            items = new ArrayList<>();

        // deviceId and authToken are captured at this moment; initViews has just set both.
        adapter = new LatestAdapter(activity, items, deviceId, authToken);
        adapter.setLoadMoreListener(new com.torsabex.goodmorning.videostatus2018.d.Callback() {
            @Override
            public void onAction()
            {
                // Posting runs the load after the current RecyclerView pass, because
                // loadMoreVideos inserts a row, and RecyclerView rejects item changes while it is
                // computing a layout.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // With 20 items shown, index is 20 and the request asks the server for
                        // offset 20.
                        int index = items.size();

                        if (index > 0)
                            page = index;

                        loadMoreVideos(index);
                    }
                });

            }
        });

        setupRecycler();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
            }
        }, 500);

        isConnected = AppUtils.isNetworkConnected(getActivity());

        if (isConnected)
        {

            // Only an empty list triggers a fetch, so returning to a view that already has rows
            // sends no request.
            if (items.size() == 0)
            {
                // Device id and token are read again here in case the preference changed after
                // initViews ran.
                deviceId = AppUtils.buildUrlWithDeviceId(activity);
                authToken = prefs.getString("auth_token", null);
                if (authToken == null)
                    authToken = AppUtils.shareKeyPart;

                page = 0;

                loadVideos(page);
            }

        }
        else
            AppUtils.showCustomToast(getActivity(), getResources().getString(R.string.check_internet));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                // Checked again at each pull, so a connection made after the view was built counts.
                isConnected = AppUtils.isNetworkConnected(getActivity());
                if (isConnected)
                {
                    // Clearing before the request means a refresh replaces the list with page 0
                    // rather than appending to it; paging starts over with it.
                    items.clear();
                    // Re-enables loading more pages, which an empty or missing page turns off in
                    // loadMoreVideos.
                    adapter.setHasMore(true);
                    adapter.notifyDataSetChanged();
                    page = 0;

                    loadVideos(page);

                    // The spinner is hidden after 800 ms whether or not the request has finished;
                    // the callbacks also hide it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 800);


                } else
                    AppUtils.showCustomToast(getActivity(), getResources().getString(R.string.check_internet));
            }
        });

        return rootView;
    }

    private void initViews(View rootView)
    {
        activity = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.latestRec);
        // The private "MyPref" file holds the token; its editor is kept in a static field for
        // other callers.
        prefs = activity.getSharedPreferences("MyPref", activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);

        if (authToken == null)
            authToken = AppUtils.shareKeyPart;

        fab = (FloatingActionButton) rootView.findViewById(R.id.floating_action_button);
        database = new DatabaseHelper(activity);


        noDataText = (TextView) rootView.findViewById(R.id.txtNodata);

        deviceId = AppUtils.buildUrlWithDeviceId(activity);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.secondary_color));

        // Stays hidden until loadMoreVideos gets a reply that carries a status.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Once the scroll to the top has come to rest, update the first item and detach this listener
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        // The idle state is reached once the smooth scroll to the top has stopped.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        {
                            // Redrawn, not inserted, so the rows' positions stay in step with the list.
                            adapter.notifyItemChanged(0);
                            recyclerView.removeOnScrollListener(this);
                        }
                    }
                });
                // The listener above is added before the scroll starts, so the idle state that
                // ends this scroll is not missed.
                recyclerView.smoothScrollToPosition(0);

            }
        });

    }

    /**
     * Runs from both onCreateView and onResume, building a new layout manager each time; if the
     * orientation is neither portrait nor landscape, the previous manager is kept.
     */
    private void setupRecycler()
    {
        // a single column list in portrait, a two column grid in landscape
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(getActivity());

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }

        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // layout when rows change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration of an earlier call is taken off first, so the spacing stays the same.
        recyclerView.removeItemDecoration(spacing);
        spacing = new SpacingItemDecoration(2);
        recyclerView.addItemDecoration(spacing);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests one page and appends it; it never clears items itself, because the refresh listener
     * does that before calling it. It needs the views and list that onCreateView sets up.
     */
    public static void loadVideos(int page)
    {
        try
        {
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            deviceId = AppUtils.buildUrlWithDeviceId(activity);
            Call<VideoInnerResponse> call = apiService.fetchLatestVideos(deviceId, authToken, String.valueOf(page));

            call.enqueue(new Callback<VideoInnerResponse>() {

                @Override
                public void onResponse(Call<VideoInnerResponse> call, Response<VideoInnerResponse> response)
                {
                    // An error status has no body, and a reply without a status has nothing to
                    // show: both end as a failed call.
                    if (response != null && response.body() != null && !response.body().getVideoStatusList().isEmpty()) {
                        swipeRefresh.setRefreshing(false);
                        // Only the first status entry is read; status and message are kept in
                        // static fields.
                        status = response.body().getVideoStatusList().get(0).getErrorCode();
                        message = response.body().getVideoStatusList().get(0).getErrorMsg();
                        noDataText.setVisibility(View.GONE);
                        try
                        {
                            // Status "99" appends the entries and moves page to the new count, "6"
                            // only updates the empty text, and any other status shows the server's
                            // message as a toast. A null status throws here; the catch logs it and
                            // the list stays as it was.
                            if (status.equalsIgnoreCase("99"))
                            {
                                items.addAll(response.body().getVideoStatusList().get(0).getVideoInnerList());
                                LatestFragment.page = items.size();
                                isFirstLoad = false;
                                adapter.finishLoading();
                                swipeRefresh.setRefreshing(false);
                                updateEmptyView();
                            } else if (status.equalsIgnoreCase("6")){
                                swipeRefresh.setRefreshing(false);
                                updateEmptyView();
                            }else {
                                updateEmptyView();
                                AppUtils.showCustomToast(activity, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        onFailure(call, null);
                }

                @Override
                public void onFailure(Call<VideoInnerResponse> call, Throwable t)
                {
                    // Handles both transport errors and empty or error replies; t is null when
                    // onResponse forwards here.
                    updateEmptyView();
                    AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);
                }
            });

        } catch (Exception e)
        {
            // Catches exceptions thrown while building or enqueuing the call; only the empty text
            // is updated.
            updateEmptyView();
        }

    }

    /**
     * page is the item offset; unlike loadVideos, it sends the deviceId cached earlier without
     * building it again.
     */
    public static void loadMoreVideos(int page)
    {
        try
        {
            // A "load" item is appended as a footer placeholder; every path removes this very
            // item, and a refresh in the meantime has already cleared it with the list.
            final VideoItem load = new VideoItem("load");
            items.add(load);
            // The placeholder is last in the list, so its index is size - 1.
            adapter.notifyItemInserted(items.size() - 1);
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            Call<VideoInnerResponse> call = apiService.fetchLatestVideos(deviceId, authToken, String.valueOf(page));

            call.enqueue(new Callback<VideoInnerResponse>() {

                @Override
                public void onResponse(Call<VideoInnerResponse> call, Response<VideoInnerResponse> response)
                {
                    // The list was refreshed meanwhile, so this page no longer follows it.
                    if (!items.contains(load))
                        return;

                    if (response != null && response.body() != null && !response.body().getVideoStatusList().isEmpty()) {
                        // The top button appears once any later page gets a reply with a status.
                        fab.setVisibility(View.VISIBLE);
                        status = response.body().getVideoStatusList().get(0).getErrorCode();
                        message = response.body().getVideoStatusList().get(0).getErrorCode();
                        noDataText.setVisibility(View.GONE);

                        // A null list and an empty list both end paging through setHasMore(false);
                        // only a non-empty list is appended.
                        if (response.body().getVideoStatusList().get(0).getVideoInnerList() != null)
                        {
                            items.remove(load);
                            swipeRefresh.setRefreshing(false);
                            List<VideoItem> videoInnerList = response.body().getVideoStatusList().get(0).getVideoInnerList();

                            if (videoInnerList.size() > 0)
                            {
                                items.addAll(videoInnerList);
                                // For example, 20 rows plus a page of 20 make the next offset 40.
                                LatestFragment.page = items.size();

                            } else
                            {
                                adapter.setHasMore(false);
                                swipeRefresh.setRefreshing(false);
                            }

                            adapter.finishLoading();

                        } else
                        {
                            items.remove(load);
                            adapter.setHasMore(false);
                            adapter.finishLoading();
                            swipeRefresh.setRefreshing(false);
                        }

                        updateEmptyView();
                    } else
                        onFailure(call, null);
                }

                @Override
                public void onFailure(Call<VideoInnerResponse> call, Throwable t) {
                    // The placeholder goes; load-more is armed again by the next pull, as arming it
                    // here would ask again at once for the last row still shown.
                    if (items.remove(load))
                        adapter.notifyItemRemoved(items.size());
                    updateEmptyView();
                    AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);

                }

            });

        } catch (Exception e) {
            updateEmptyView();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding on resume applies a change between the portrait list and the landscape grid.
        setupRecycler();

    }

    /**
     * The "load" placeholder counts as an item, so the empty text stays hidden while a next page
     * is pending.
     */
    private static void updateEmptyView()
    {
        if (items.size() <= 0)
            noDataText.setVisibility(View.VISIBLE);
        else
            noDataText.setVisibility(View.GONE);
    }

    /**
     * Reports a "view" action for the given category and video, using the device id and token last
     * stored in the static fields. A successful reply is ignored, and a failure only stops the
     * refresh spinner.
     */
    public static void sendView(String catId, String videoId)
    {
        apiService = ApiClient.getRetrofit().create(VideoService.class);
        Call<UpdateVideoViewer> call = apiService.fetchVideoCounter(deviceId, authToken, catId, videoId, "view");

        call.enqueue(new Callback<UpdateVideoViewer>() {

            @Override
            public void onResponse(Call<UpdateVideoViewer> call, Response<UpdateVideoViewer> response) {
            }

            @Override
            public void onFailure(Call<UpdateVideoViewer> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * Must run before showInterstitialAd, which uses interstitialAd without checking it. The two
     * test device ids are sent with every request.
     */
    public static void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showInterstitialAd()
    {

        // A new ad is requested whether or not one was shown, so another can be ready for the next
        // call.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("190454E1D2488386E526E1AE68064059")
                .build();
        interstitialAd.loadAd(adRequest);
    }
}
