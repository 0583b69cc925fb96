/*
 * Shows a pageable list of popular videos fetched through a Retrofit service, and keeps the list,
 * views, adapter and request parameters in static fields so that the static loaders and their
 * callbacks can reach them. onCreateView first binds the views through initViews, then builds the
 * adapter over the shared list and hooks its load-more signal to loadMoreVideos and the swipe
 * gesture to a reset followed by loadPage. Each request passes as its offset the number of items
 * already held, and results are appended to the list. Because the list is static, a recreated view
 * shows the items already loaded and fetches again only when the list is empty.
 */
package com.torsabex.goodmorning.videostatus2018.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter.VideoAdapter;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoInnerResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoItem;
import com.torsabex.goodmorning.videostatus2018.model.updateviewer.UpdateVideoViewer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class PopularFragment extends Fragment {

    public static String tag = PopularFragment.class.getSimpleName();
    public static VideoService apiService;

    /**
     * Handed to every adapter this fragment builds; the loaders append to it and then call
     * adapter.refresh, and a swipe refresh clears it.
     */
    public static List<VideoItem> videos;
    public static RecyclerView recyclerView;
    public static String responseCode, responseMessage;
    public static String deviceId, authToken = null;
    public static TextView noDataText;
    public static InterstitialAd interstitialAd;
    public static SwipeRefreshLayout swipeRefresh;
    public static ProgressBar progressBar;
    public static VideoAdapter adapter;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    LinearLayoutManager layoutManager;
    SpacingItemDecoration spacing;
    public static Activity activity;
    /**
     * Holds an item count, not a page number: after a load it is set to videos.size(), so with 20
     * items held the next request asks for offset 20.
     */
    public static int currentPage = 0;
    public static FloatingActionButton floatingButton;
    /**
     * Cleared after the first page with code "99"; from then on onCreateView keeps the existing
     * list instead of starting a new one.
     */
    public static boolean isFirstLoad = true;
    boolean hasInternet;

    /**
     * Needs activity, which initViews sets, so it can only run after onCreateView has been called.
     */
    public static void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("190454E1D2488386E526E1AE68064059").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Results are appended, not swapped in; callers start from an empty list, either the new one
     * from onCreateView or the one cleared by a refresh.
     */
    public static void loadPage(int offset) {
        try {
            // A fresh service is created from the Retrofit instance on every call.
            apiService = ApiClient.getRetrofit().create(VideoService.class);
            apiService.fetchPopularVideos(deviceId, authToken, String.valueOf(offset)).enqueue(new Callback<VideoInnerResponse>() {
                @Override
                public void onResponse(Call<VideoInnerResponse> call, Response<VideoInnerResponse> response) {
                    // An error status has no body, and a reply without a status has nothing to show:
                    // both end as a failed call.
                    if (response != null && response.body() != null && !response.body().getVideoStatusList().isEmpty()) {
                        progressBar.setVisibility(View.GONE);
                        responseCode = response.body().getVideoStatusList().get(0).getErrorCode();
                        responseMessage = response.body().getVideoStatusList().get(0).getErrorMsg();
                        noDataText.setVisibility(View.GONE);

                        try {
                            // Codes are compared as strings; "99" appends the items, "6" only
                            // stops the spinner, and any other code shows the server's own message
                            // as a toast.
                            if (responseCode.equalsIgnoreCase("99")) {
                                videos.addAll(response.body().getVideoStatusList().get(0).getVideoInnerList());
                                // With 10 items held before and 10 received, currentPage becomes
                                // 20, the offset for the next load.
                                currentPage = videos.size();
                                isFirstLoad = false;
                                adapter.refresh();
                                swipeRefresh.setRefreshing(false);
                                updateEmptyView();

                            } else if (responseCode.equalsIgnoreCase("6")) {
                                swipeRefresh.setRefreshing(false);
                                updateEmptyView();

                            } else {
                                updateEmptyView();
                                AppUtils.showCustomToast(activity, responseMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // onFailure never reads its Throwable, so passing null only reuses its
                        // toast and spinner handling.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<VideoInnerResponse> call, Throwable t) {
                    updateEmptyView();
                    AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the request land here; errors
            // from the network reach onFailure instead.
            updateEmptyView();
        }
    }

    /**
     * Appends the loading footer first so it shows while the request is in flight; every path below
     * removes this very footer, which a refresh in the meantime has already cleared with the list.
     */
    public static void loadMoreVideos(int offset) {
        try {
            // The placeholder is kept in a final local so that each callback removes exactly the
            // footer this call added.
            final VideoItem load = new VideoItem("load");
            videos.add(load);
            // The footer is the last item, so its position is size minus one.
            adapter.notifyItemInserted(videos.size() - 1);

            apiService = ApiClient.getRetrofit().create(VideoService.class);
            apiService.fetchPopularVideos(deviceId, authToken, String.valueOf(offset)).enqueue(new Callback<VideoInnerResponse>() {
                @Override
                public void onResponse(Call<VideoInnerResponse> call, Response<VideoInnerResponse> response) {
                    // The list was refreshed meanwhile, so this page no longer follows it.
                    if (!videos.contains(load)) {
                        return;
                    }
                    if (response != null && response.body() != null && !response.body().getVideoStatusList().isEmpty()) {
                        floatingButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        responseCode = response.body().getVideoStatusList().get(0).getErrorCode();
                        responseMessage = response.body().getVideoStatusList().get(0).getErrorCode();
                        // A null inner list is treated as the end of the data, just like an empty
                        // one: the footer goes and setHasMore(false) stops further load-more
                        // requests.
                        if (response.body().getVideoStatusList().get(0).getVideoInnerList() != null) {
                            videos.remove(load);
                            swipeRefresh.setRefreshing(false);
                            List<VideoItem> result = response.body().getVideoStatusList().get(0).getVideoInnerList();
                            if (result.size() > 0) {
                                videos.addAll(result);
                                // The footer has already been removed, so the count covers real
                                // videos only.
                                currentPage = videos.size();
                            } else {
                                adapter.setHasMore(false);
                                swipeRefresh.setRefreshing(false);
                            }
                            adapter.refresh();
                            updateEmptyView();
                        } else {
                            videos.remove(load);
                            adapter.setHasMore(false);
                            adapter.refresh();
                            swipeRefresh.setRefreshing(false);
                            updateEmptyView();
                        }
                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<VideoInnerResponse> call, Throwable t) {
                    // The footer goes; load-more is armed again by the next pull, as arming it here
                    // would ask again at once for the last row still shown.
                    if (videos.remove(load)) {
                        // The footer was appended last, so after its removal the new size equals
                        // its old index: with 20 videos plus the footer, the size drops to 20 and
                        // row 20 is reported as removed.
                        adapter.notifyItemRemoved(videos.size());
                    }
                    updateEmptyView();
                    AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.server_side_problem));
                    swipeRefresh.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            updateEmptyView();
        }
    }

    /**
     * Sends a view count for one video with the action "view". The response body is ignored, and a
     * failure only stops the refresh spinner.
     */
    public static void reportView(String categoryId, String videoId) {
        apiService = ApiClient.getRetrofit().create(VideoService.class);
        apiService.fetchVideoCounter(deviceId, authToken, categoryId, videoId, "view").enqueue(new Callback<UpdateVideoViewer>() {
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
     * Requires loadInterstitialAd to have run first, since it reads interstitialAd without a null
     * check.
     */
    public static void reloadInterstitialAd() {

        // The ad is shown only when it has finished loading; the new request below runs in either
        // case, so the next call has an ad ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("190454E1D2488386E526E1AE68064059").build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        initViews(view);

        // A recreated view keeps the static list, so the videos already loaded show again at once.
        if (isFirstLoad) {
            videos = new ArrayList<VideoItem>();
        }

        // A new adapter is built for each view but shares the one static list.
        adapter = new VideoAdapter(activity, videos, deviceId, authToken);
        adapter.setOnLoadMoreListener(new com.torsabex.goodmorning.videostatus2018.d.Callback() {
            @Override
            public void onAction() {
                // Posting moves the footer insertion out of the adapter's callback, because
                // RecyclerView rejects change notifications while it is computing a layout or
                // scrolling.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The offset is the current item count: with 30 items held, the request
                        // asks for offset 30.
                        int index = videos.size();
                        if (index > 0) {
                            currentPage = index;
                        }

                        loadMoreVideos(index);
                    }
                });
            }
        });
        setupRecyclerView();

        // This hide is queued before the spinner is shown below, so the spinner stays visible for
        // about a second at most unless a response hides it sooner.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);

        hasInternet = AppUtils.isNetworkConnected(getActivity());
        if (hasInternet) {
            progressBar.setVisibility(View.VISIBLE);
            // A list that still holds videos from an earlier view is shown as it is, without a
            // request.
            if (videos.size() == 0) {
                // Device id and token are read again before the first request, and the token falls
                // back to AppUtils.shareKeyPart when none is stored.
                deviceId = AppUtils.buildUrlWithDeviceId(activity);
                authToken = prefs.getString("auth_token", null);
                if (authToken == null) {
                    authToken = AppUtils.shareKeyPart;
                }
                currentPage = 0;
                loadPage(currentPage);
            }

        } else {
            AppUtils.showCustomToast(getActivity(), getResources().getString(R.string.check_internet));
        }

        // SWIPE REFRESH
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Checked again at each pull, so a connection made after the view was built counts.
                hasInternet = AppUtils.isNetworkConnected(getActivity());
                if (hasInternet) {
                    // Paging starts over with the first page.
                    videos.clear();
                    // Paging is turned back on, since an earlier load may have hit the end of the
                    // data.
                    adapter.setHasMore(true);
                    adapter.notifyDataSetChanged();
                    currentPage = 0;
                    loadPage(currentPage);
                    // The gesture's spinner stops after 800 ms even if the request is still
                    // running.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 800);
                } else {
                    AppUtils.showCustomToast(getActivity(), getResources().getString(R.string.check_internet));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so a change of orientation picks the matching layout manager
        // and the adapter is attached again.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Portrait uses a single column and landscape a two-column grid; any other orientation
        // value keeps the previous manager.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration of an earlier call is taken off first, so onResume does not stack them.
        recyclerView.removeItemDecoration(spacing);
        spacing = new SpacingItemDecoration(2);
        recyclerView.addItemDecoration(spacing);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A footer that is still in the list counts as an item, so the no-data text stays hidden while
     * a load-more request is running.
     */
    private static void updateEmptyView() {
        if (videos.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before anything else in onCreateView, because the static loaders and the adapter
     * read the activity, the views, the token and the device id set here.
     */
    private void initViews(View view) {
        activity = getActivity();
        recyclerView = view.findViewById(R.id.latestRec);
        progressBar = view.findViewById(R.id.progressBar_cyclic);

        // The stored token in "MyPref" is used when present, with AppUtils.shareKeyPart as the
        // fallback.
        prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }

        deviceId = AppUtils.buildUrlWithDeviceId(activity);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.secondary_color));
        noDataText = view.findViewById(R.id.txtNodata);
        floatingButton = view.findViewById(R.id.floating_action_button);
        // Stays hidden until a load-more response makes it visible again.
        floatingButton.setVisibility(View.GONE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // once the smooth scroll to the top has settled, refresh the first item and stop listening
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The listener is added before the scroll starts so it sees the idle
                            // state (0) when the scroll ends.
                            // Redrawn, not inserted, so the rows' positions stay in step with the list.
                            adapter.notifyItemChanged(0);
                            recyclerView.removeOnScrollListener(this);
                        }
                    }
                });
                // Runs after the listener is attached, so the listener sees the scroll go idle
                // when it ends.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }
}
