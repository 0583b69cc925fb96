/*
 * Fetches a list of videos from the video service once when the screen is created, shows it in a
 * RecyclerView, and lets the toolbar SearchView filter it through the adapter's filter. initFields
 * must run first: it stores this activity, the recycler, the auth token and the device URL in
 * static fields that the static loadSearchResults callback and openFullView read. openFullView
 * copies one item's fields into intent extras, starts SearchFullActivity and closes this screen.
 * The list is a single column in portrait and a two-column grid in landscape.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter.SearchAdapter2;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.SearchFullActivity;
import com.torsabex.goodmorning.videostatus2018.customview.GridSpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.model.videosearch.SearchItem;
import com.torsabex.goodmorning.videostatus2018.model.videosearch.VideoSearchResponse;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchVdsActivity extends AppCompatActivity {
    private static final String logTag = SearchVdsActivity.class.getSimpleName();
    public static RecyclerView recyclerView;
    Toolbar toolbar;
    LinearLayoutManager layoutManager;
    public static String authToken = null;
    /**
     * Starts empty in initFields and is replaced by the server's list on a "99" reply; the search
     * listeners check its size so they filter only after an adapter has been built for it.
     */
    public static List<SearchItem> searchItems;
    public static Context context;
    public static SearchAdapter2 searchAdapter;
    public static Activity activity;
    public static VideoService videoService;
    public static String urlWithDeviceId;
    private SearchView searchView;
    boolean isConnected;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * The extras are the position plus the item's fields under "vds" keys; "vdsImage" carries the
     * same link as "vdsLink".
     */
    public static void openFullView(int position, SearchItem searchItem) {
        Intent intent = new Intent(context, SearchFullActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("vdsPos", position);
        intent.putExtra("vdsName", searchItem.getName());
        intent.putExtra("vdsSize", searchItem.getSize());
        intent.putExtra("vdsViewer", searchItem.getViewer());
        intent.putExtra("vdsLink", searchItem.getLink());
        intent.putExtra("vdsCatId", searchItem.getCatId());
        intent.putExtra("vdsId", searchItem.getId());
        intent.putExtra("vdsImage", searchItem.getLink());
        intent.putExtra("vdsLanguage", searchItem.getLanguage());
        intent.putExtra("vdsLength", searchItem.getLength());
        context.startActivity(intent);
        // Finishing after the start means back from the full view does not return to this list.
        activity.finish();
    }

    /**
     * On API 23 (M) and above, asks for dark status bar icons so they stay visible on the white
     * status bar; on older versions nothing changes.
     */
    private void applyStatusBarStyle(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            // OR-ing keeps whatever system UI flags the view already had and only adds the light
            // status bar flag.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Each call creates a new service and enqueues the search, so results arrive later in the
     * callback. The outer catch covers only exceptions thrown while building and queueing the
     * call.
     */
    public static void loadSearchResults() {
        try {
            videoService = ApiClient.getRetrofit().create(VideoService.class);
            final Call<VideoSearchResponse> responseCall = videoService.searchVideos(urlWithDeviceId, authToken);
            responseCall.enqueue(new Callback<VideoSearchResponse>() {
                @Override
                public void onResponse(Call<VideoSearchResponse> call, Response<VideoSearchResponse> response) {
                    try {
                        if (response != null) {
                            // A null body or empty list throws here and is caught below, leaving
                            // the list empty with the same message as a failure.
                            String requestCode = response.body().getVideoStatusList()
                                    .get(0).getErrorCode();
                            // "99" marks a successful response
                            if (requestCode.equalsIgnoreCase("99")) {
                                searchItems = response.body().getVideoStatusList()
                                        .get(0).getVideoSearchList();
                                // A new adapter replaces any earlier one, so later filtering works
                                // on this latest list.
                                searchAdapter = new SearchAdapter2(context, searchItems);
                                recyclerView.setAdapter(searchAdapter);
                                searchAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.server_side_problem));
                    }
                }

                @Override
                public void onFailure(Call<VideoSearchResponse> call, Throwable t) {
                    // A network or conversion failure shows the same server_side_problem message
                    // as a bad reply.
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.server_side_problem));
                }
            });
        } catch (Exception e) {
        }
    }

    private void initFields() {
        context = this;
        activity = this;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchItems = new ArrayList<>();
        // Reads the same "MyPref" file and falls back to the same AppUtils token as
        // ReqVideoActivity.
        prefs = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authToken = prefs.getString("auth_token", null);
        if (authToken == null) {
            authToken = AppUtils.shareKeyPart;
        }
        urlWithDeviceId = AppUtils.buildUrlWithDeviceId(context);
    }

    private void setupRecycler() {
        // Portrait gets a one-column list and landscape a grid with two spans per row.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(context);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(context, 2);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this, 1, 36));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initFields();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        setupRecycler();
        // The recycler is passed only as a view on which to set the status bar flags.
        applyStatusBarStyle(recyclerView);
        // Connectivity is checked once here; when offline, no request is made and only a toast is
        // shown.
        isConnected = AppUtils.isNetworkConnected(context);
        if (isConnected) {
            loadSearchResults();
        } else {
            AppUtils.showCustomToast(context, getResources().getString(
                    R.string.check_internet));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // setIconified(false) shows the search field already expanded as soon as the menu is
        // built.
        searchView.setIconified(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The largest int width lets the search view stretch across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering on submit and on each text change means results narrow while the user
                // types, not only on enter.
                if (searchItems.size() > 0) {
                    searchAdapter.getFilter().filter(s);
                }
                // Returning false lets the SearchView also run its default action for the query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (searchItems.size() > 0) {
                    searchAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // A tap on the search item is consumed here, because the expanded action view already
            // takes the input.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
