/*
 * Fetches the category list from the server when the view is created and on each swipe refresh,
 * and shows it in a two-column grid whose inner adapter reads the fragment's categories list
 * directly. initViews must run first, since it sets the activity, the device id and token sent
 * with the request, and the adapter the response updates. Each response stops the refresh spinner,
 * replaces the list only on success, and then shows or hides the no-data text from whatever the
 * list now holds. Tapping a cell opens VideoListActivity for that category.
 */
package com.torsabex.goodmorning.videostatus2018.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.model.videocategory.CategoryItem;
import com.torsabex.goodmorning.videostatus2018.model.videocategory.VideoCategoryResponse;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First tab: the video categories from video_category.php in a two column grid. A tapped
 * category opens its video list.
 */
public class CategoryFragment extends Fragment {

    Activity activity;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView noDataText;
    CategoryGridAdapter adapter;
    /**
     * Shared by loadCategories, which writes it, and the grid adapter, which reads it;
     * updateEmptyView also tests it.
     */
    List<CategoryItem> categories = new ArrayList<>();
    SharedPreferences prefs;
    /**
     * Both are set once in initViews and sent with every category request.
     */
    String deviceId, authToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        initViews(rootView);

        // With no network at creation nothing is fetched, and the grid stays empty until a refresh
        // succeeds.
        if (AppUtils.isNetworkConnected(activity))
            loadCategories();
        else
            AppUtils.showCustomToast(activity, getResources().getString(R.string.check_internet));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkConnected(activity)) {
                    loadCategories();
                } else {
                    // No request will end this refresh, so the spinner is stopped here.
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showCustomToast(activity, getResources().getString(R.string.check_internet));
                }
            }
        });

        return rootView;
    }

    private void initViews(View rootView) {
        // Saved once; the network callbacks later use it for resources and toasts.
        activity = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.latestRec);
        noDataText = (TextView) rootView.findViewById(R.id.txtNodata);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.secondary_color));
        // The grid has no scroll-to-top button.
        ((FloatingActionButton) rootView.findViewById(R.id.floating_action_button)).setVisibility(View.GONE);

        // The token is read from the MyPref file, not from the default preferences.
        prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing stored token falls back to AppUtils.shareKeyPart, as in the other tabs.
        authToken = prefs.getString("auth_token", null);
        if (authToken == null)
            authToken = AppUtils.shareKeyPart;
        deviceId = AppUtils.buildUrlWithDeviceId(activity);

        adapter = new CategoryGridAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // Each cell gets 2 px on every side, so neighbouring cells are 4 px apart and 2 px from
        // the grid edges.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks for all categories (offset "0") and replaces the grid with them. "99" is success, "6"
     * means no categories, and any other code shows the server message.
     */
    private void loadCategories() {
        // A service proxy is created on every load.
        VideoService apiService = ApiClient.getRetrofit().create(VideoService.class);
        Call<VideoCategoryResponse> call = apiService.fetchCategories(deviceId, authToken, "0");

        call.enqueue(new Callback<VideoCategoryResponse>() {
            @Override
            public void onResponse(Call<VideoCategoryResponse> call, Response<VideoCategoryResponse> response) {
                // Stopped first, so every response path ends the spinner.
                swipeRefresh.setRefreshing(false);
                VideoCategoryResponse body = response.body();
                // A missing body or an empty status list keeps the old categories and counts as a
                // server problem.
                if (body == null || body.getVideoStatusList() == null || body.getVideoStatusList().isEmpty()) {
                    updateEmptyView();
                    AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.server_side_problem));
                    return;
                }

                // Only the first status entry is read.
                VideoCategoryResponse.VideoStatus result = body.getVideoStatusList().get(0);
                String status = result.getErrorCode();
                if ("99".equalsIgnoreCase(status)) {
                    // Cleared only on success, so a refresh that fails leaves the previous grid
                    // visible.
                    categories.clear();
                    // A success with no category list leaves the grid empty and the no-data text
                    // shown.
                    if (result.getCategoryList() != null)
                        categories.addAll(result.getCategoryList());
                    adapter.notifyDataSetChanged();
                } else if (!"6".equalsIgnoreCase(status)) {
                    AppUtils.showCustomToast(activity, result.getErrorMsg());
                }
                // Runs after every status, so the no-data text follows the list, e.g. it is shown
                // after code 6 on a first load.
                updateEmptyView();
            }

            @Override
            public void onFailure(Call<VideoCategoryResponse> call, Throwable t) {
                // A failed call also keeps the old categories.
                swipeRefresh.setRefreshing(false);
                updateEmptyView();
                AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.server_side_problem));
            }
        });
    }

    private void updateEmptyView() {
        // Visible exactly when the list is empty, whatever the last response was.
        if (categories.isEmpty())
            noDataText.setVisibility(View.VISIBLE);
        else
            noDataText.setVisibility(View.GONE);
    }

    /**
     * One cell per category: its image from the category image host and its name.
     */
    class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.CategoryHolder> {

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_category_item, parent, false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            // Final so the click handler opens the category this cell was bound to.
            final CategoryItem category = categories.get(position);
            holder.nameText.setText(category.getName());
            // The image path from the server is appended to AppUtils.buildAdUrl() to make the
            // address.
            Glide.with(activity).load(AppUtils.buildAdUrl() + category.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VideoListActivity.class);
                    // VideoListActivity gets the category's id, name and image path under these
                    // keys.
                    intent.putExtra("video_cat_id", category.getId());
                    intent.putExtra("video_cat_name", category.getName());
                    intent.putExtra("video_cat_img", category.getImage());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count matches after notifyDataSetChanged.
            return categories.size();
        }

        class CategoryHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView nameText;

            CategoryHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imgCategory);
                nameText = (TextView) view.findViewById(R.id.txtCategoryName);
            }
        }
    }
}
