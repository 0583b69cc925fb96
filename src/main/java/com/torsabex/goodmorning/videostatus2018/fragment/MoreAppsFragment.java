/*
 * Shows a one-column list of other apps fetched from a second Retrofit endpoint, using the same
 * layout as the latest-videos screen. onCreateView wires the views in initViews, which also starts
 * the fetch when online, and then sets the layout manager. loadApps is static and acts on the
 * static context, list view and spinner of the view created last, installing a new adapter for
 * each reply. Pull-to-refresh here only hides the spinner after two seconds and fetches nothing.
 */
package com.torsabex.goodmorning.videostatus2018.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter2.MoreAppsAdapter;
import com.torsabex.goodmorning.videostatus2018.f.MoreAppsResponse;
import com.torsabex.goodmorning.videostatus2018.f.MoreApp;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class MoreAppsFragment extends Fragment
{

    Activity activity;
    LinearLayoutManager layoutManager;
    /**
     * Replaced as a whole by each successful reply; nothing is appended to it.
     */
    public static List<MoreApp> apps;
    TextView noDataText;
    public static VideoService apiService;
    public static MoreAppsAdapter adapter;
    public static RecyclerView recyclerView;
    public static SwipeRefreshLayout swipeRefresh;
    public static FloatingActionButton fab;
    /**
     * Set in initViews; loadApps reads it, so it must not run before a view exists.
     */
    public static Context context;
    boolean isConnected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        initViews(rootView);

        AppUtils.setStatusBarTransparent(activity);
        setupRecycler();

        return rootView;
    }

    private void initViews(View rootView)
    {
        context = getActivity();
        activity = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.latestRec);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.secondary_color));

        noDataText = (TextView) rootView.findViewById(R.id.txtNoData);

        fab = (FloatingActionButton) rootView.findViewById(R.id.floating_action_button);

        // The reply arrives later through enqueue, so setupRecycler in onCreateView has already
        // set the layout manager before loadApps sets the adapter.
        loadAppsIfConnected();

        // The spinner is cleared 1700 ms after the views are built, whatever the state of the
        // request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                swipeRefresh.setRefreshing(false);
            }
        }, 1700);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hide the button while scrolling to the top, detach this listener once scrolling stops
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        // Runs on every state change of this scroll, so the button is hidden as
                        // soon as the scroll starts; nothing here shows it again.
                        fab.setVisibility(View.GONE);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        {
                            recyclerView.removeOnScrollListener(this);
                        }
                    }
                });
                recyclerView.smoothScrollToPosition(0);

            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                // No request is made; the spinner is simply hidden after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2000);


            }
        });
    }

    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }

    /**
     * Connectivity is checked on each call; when offline, only a toast appears and nothing is
     * fetched.
     */
    public void loadAppsIfConnected() {
        isConnected = AppUtils.isNetworkConnected(context);
        if (isConnected)
            loadApps();
        else
            AppUtils.showCustomToast(context, getResources().getString(R.string.check_internet));
    }

    public static void loadApps()
    {
        try
        {
            // Uses the second Retrofit instance, not the one the video lists use.
            apiService = ApiClient.getSecondaryRetrofit().create(VideoService.class);
            Call<MoreAppsResponse> call = apiService.fetchMoreApps7();

            if (!call.equals(null))
            {
                call.enqueue(new Callback<MoreAppsResponse>() {
                    @Override
                    public void onResponse(Call<MoreAppsResponse> call, Response<MoreAppsResponse> response) {

                        // A new adapter is built for every response, so each load replaces the
                        // list instead of appending to it; an error status, with no body, fails.
                        if (response != null && response.body() != null)
                        {
                            swipeRefresh.setRefreshing(false);
                            apps = response.body().getMoreApps();
                            // The adapter is built with the static context, so it belongs to the
                            // view created last.
                            adapter = new MoreAppsAdapter(context, apps);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else
                            onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<MoreAppsResponse> call, Throwable t) {
                        // Both a failed call and a reply without a body show the same toast, and
                        // the list shown before is left as it is.
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.no_more_app));

                    }

                });

            }

        } catch (Exception e)
        {
        }


    }
}
