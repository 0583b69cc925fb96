/*
 * Backs a RecyclerView of videos in which each row shows title, size, category, views, length and
 * language, loads a category icon and a YouTube thumbnail with Glide, and shows the bookmark state
 * kept through DatabaseHelper. Tapping the language, the category header or the video body opens a
 * matching activity, and the report icon opens a dialog whose input is checked and then posted
 * through Retrofit. Most state is static, so the list, activity, database, credentials and the
 * current dialog are shared by the static report methods and the holders, and each constructor
 * call replaces them. Paging fires the load-more callback once when the last row binds, until
 * finishLoading clears the loading flag.
 */
package com.torsabex.goodmorning.videostatus2018.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.LanguageFullActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.d.Callback;
import com.torsabex.goodmorning.videostatus2018.f.VideoReportResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoItem;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;

import retrofit2.Response;

import java.io.Serializable;
import java.util.List;

public class LatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so the view holders and the static report methods can index it without an adapter
     * reference; each constructor call replaces it.
     */
    public static List<VideoItem> items;
    /**
     * Scratch URL prefix; bind overwrites it before each of its two Glide loads, so its value
     * between binds means nothing.
     */
    public static String imageBaseUrl;
    public static DatabaseHelper database;
    public static Dialog reportDialog;
    public static EditText reportTextField;
    public static EditText emailField;
    public static RadioGroup reasonGroup;
    /**
     * Text of the checked radio button, or empty once the check is cleared; sendReport receives it
     * as the reason type.
     */
    public static String selectedReason;
    public static VideoService api;
    public static String userId;
    public static String authKey;
    /**
     * Host for dialogs, toasts, Glide and intents; static, so it is shared by all instances even
     * though the constructor sets it through this.
     */
    static Activity activity;
    public static String TAG = LatestAdapter.class.getSimpleName();
    /**
     * Called at most once per page, from onBindViewHolder when the last row is bound.
     */
    Callback loadMoreListener;
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_LOAD = 1;
    /**
     * Set when load-more fires and cleared in finishLoading, so repeated binds of the last row
     * while a page loads do not start a second load.
     */
    boolean loading = false;
    /**
     * Cleared through setHasMore once no further pages exist, which stops all later load-more
     * calls.
     */
    boolean hasMore = true;

    public LatestAdapter(Activity activity, List<VideoItem> items, String userId, String authKey) {
        this.activity = activity;
        this.items = items;
        this.userId = userId;
        this.authKey = authKey;

        database = new DatabaseHelper(activity);
        // The interstitial is loaded now so the language and category taps can show it later.
        LatestFragment.loadInterstitialAd();
    }

    /**
     * Posts a video report. On a response it shows the first report's error message as a toast and
     * dismisses the dialog. On failure, an error status or an empty reply nothing happens, and the
     * dialog stays open.
     */
    static void sendReport(String videoId, String videoName, String email, String reasonType, String reportText) {
        // A new service proxy is built on every report.
        api = ApiClient.getRetrofit().create(VideoService.class);

        api.reportVideo(userId, authKey, videoId, videoName, email, reasonType, reportText).enqueue(new retrofit2.Callback<VideoReportResponse>() {
            @Override
            public void onResponse(retrofit2.Call<VideoReportResponse> call, Response<VideoReportResponse> response) {
                // An error status leaves the body null; it and an empty report list count as a
                // failure.
                if (response != null && response.body() != null && !response.body().getVideoReports().isEmpty()) {

                    // The first entry's error message is shown whatever the outcome, and any
                    // non-empty reply closes the dialog.
                    AppUtils.showCustomToast(activity, response.body().getVideoReports().get(0).getErrorMessage());
                    reportDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VideoReportResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a new report dialog on each call and stores it in reportDialog, which sendReport
     * later dismisses. pos indexes the static items list.
     */
    public static void showReportDialog(final int pos) {
        // The Dialog is built anew on each call, so the static field fields below always point at
        // the dialog shown last.
        reportDialog = new Dialog(activity, R.style.Transparent);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(R.layout.dialog_img_flag);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.show();

        TextView videoName = (TextView) reportDialog.findViewById(R.id.imgId);
        TextView cancelButton = (TextView) reportDialog.findViewById(R.id.txtCancel);
        TextView reportButton = (TextView) reportDialog.findViewById(R.id.txtReportItem);
        reportTextField = (EditText) reportDialog.findViewById(R.id.edtReportText);
        emailField = (EditText) reportDialog.findViewById(R.id.edtEmail);
        reasonGroup = (RadioGroup) reportDialog.findViewById(R.id.radioGroup);
        // The listener is attached only after this, so clearing here does not reset the static
        // selectedReason left by an earlier dialog.
        reasonGroup.clearCheck();

        videoName.setText("Video Name : " + items.get(pos).getTitle());

        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A cleared group reports id -1, for which findViewById returns null; both cases
                // reset the reason to empty.
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton == null || checkedId <= -1) {
                    selectedReason = "";

                } else {
                    selectedReason = radioButton.getText().toString();
                }
            }
        });

        // Checks run in order: a reason is chosen, both text fields are filled, the email is
        // valid, the network is up. The first one that fails shows its toast, and sendReport runs
        // only when all four pass.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group's checked id is tested rather than selectedReason, because that static
                // value can still hold a reason from an earlier dialog.
                if (reasonGroup.getCheckedRadioButtonId() == -1) {
                    AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.all_field_mendetary));
                } else {
                    // matches("") is true only for an empty string, so a field holding only spaces
                    // passes this check.
                    if (emailField.getText().toString().matches("") || reportTextField.getText().toString().matches("")) {
                        AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.all_field_mendetary));
                    } else {
                        if (AppUtils.isValidEmail(emailField.getText().toString())) {
                            if (AppUtils.isNetworkConnected(activity)) {

                                // pos was fixed when the dialog opened, so the report names the
                                // row that was tapped then.
                                sendReport(items.get(pos).getId(), items.get(pos).getTitle(), emailField.getText().toString(), selectedReason, reportTextField.getText().toString());
                            } else {
                                AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.check_internet));
                            }

                        } else {
                            AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.email_not_valid));
                        }
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // With 20 items, binding position 19 calls onAction and sets loading; binds of position 19
        // after that do nothing until finishLoading.
        if (position >= getItemCount() - 1 && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onAction();
        }

        // Loading rows have no data to bind; only item rows are filled.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ((LatestViewHolder) holder).bind(items.get(position));
        }
    }

    public void setLoadMoreListener(Callback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemViewType(int position) {
        // "funny" and any unknown type give an item row; only "load" selects the loading layout.
        return items.get(position).itemType.equals("funny") ? VIEW_TYPE_ITEM : items.get(position).itemType.equals("load") ? VIEW_TYPE_LOAD : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout and a LoadViewHolder.
        if (viewType == VIEW_TYPE_ITEM) {
            viewHolder = new LatestViewHolder(inflater.inflate(R.layout.fragment_latest_item, parent, false));
        } else {
            viewHolder = new LoadViewHolder(inflater.inflate(R.layout.re_load_data, parent, false));
        }

        return viewHolder;
    }

    static class LatestViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView itemText;
        TextView sizeText;
        TextView viewsText;
        TextView lengthText;
        TextView dimensionOneText;
        TextView dimensionTwoText;
        TextView languageText;
        ImageView reportButton;
        ImageView bookmarkButton;
        ImageView viewerIcon;
        ImageView categoryIcon;
        TextView categoryNameText;
        RelativeLayout mainLayout;
        RelativeLayout headerLayout;
        RelativeLayout videosLayout;

        public LatestViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.catImage);
            itemText = (TextView) itemView.findViewById(R.id.catItem);
            sizeText = (TextView) itemView.findViewById(R.id.txtVdsSize);
            viewsText = (TextView) itemView.findViewById(R.id.txtVdsView);
            lengthText = (TextView) itemView.findViewById(R.id.txtVdsLength);
            dimensionOneText = (TextView) itemView.findViewById(R.id.dim1);
            dimensionTwoText = (TextView) itemView.findViewById(R.id.dim2);
            languageText = (TextView) itemView.findViewById(R.id.catLan);
            reportButton = (ImageView) itemView.findViewById(R.id.imgReport);
            bookmarkButton = (ImageView) itemView.findViewById(R.id.imgBookmark);
            viewerIcon = (ImageView) itemView.findViewById(R.id.imgViewer);
            categoryIcon = (ImageView) itemView.findViewById(R.id.imgCategories);
            // categoryNameText belongs to this holder, so each row shows its own category name.
            categoryNameText = (TextView) itemView.findViewById(R.id.catName);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.lyCatMain);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.lyCatHeader);
            videosLayout = (RelativeLayout) itemView.findViewById(R.id.lyVds);
        }

        void bind(final VideoItem videoItem) {

            itemText.setText(videoItem.getTitle());

            // getSize must hold a decimal byte count; parseLong throws on anything else, including
            // an empty string.
            sizeText.setText(String.valueOf(AppUtils.bytesToMb(Long.parseLong(videoItem.getSize()))));

            // getAdapterPosition() gives this holder's position in the list
            categoryNameText.setText(items.get(getAdapterPosition()).getCatName());

            // The category image path is appended to the prefix AppUtils.buildAdUrl returns.
            imageBaseUrl = AppUtils.buildAdUrl();
            Glide.with(activity).load(imageBaseUrl + videoItem.getCatImage()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(categoryIcon);

            // Only a value of exactly "0" hides the view count, dimensionOneText and the viewer
            // icon; "00" or "" still shows them. The else branch restores visibility because
            // holders are recycled.
            if (videoItem.getViews().equalsIgnoreCase("0")
                    || videoItem.getViews().matches("0") || videoItem.getViews() == "0") {
                viewsText.setVisibility(View.GONE);
                dimensionOneText.setVisibility(View.GONE);
                viewerIcon.setVisibility(View.GONE);
            } else {
                viewsText.setVisibility(View.VISIBLE);
                dimensionOneText.setVisibility(View.VISIBLE);
                viewerIcon.setVisibility(View.VISIBLE);
                viewsText.setText(videoItem.getViews());
            }

            languageText.setText(videoItem.getLanguage());

            // Same rule for the length: exactly "0" hides the length and dimensionTwoText, and any
            // other value shows it.
            if (videoItem.getLength().equalsIgnoreCase("0")
                    || videoItem.getLength().matches("0") || videoItem.getLength() == "0") {
                dimensionTwoText.setVisibility(View.GONE);
                lengthText.setVisibility(View.GONE);
            } else {
                dimensionTwoText.setVisibility(View.VISIBLE);
                lengthText.setVisibility(View.VISIBLE);
                lengthText.setText(videoItem.getLength());
            }

            imageBaseUrl = "http://img.youtube.com/vi/";
            // The thumbnail is the YouTube image for the video's id, with "/0.jpg" appended.
            Glide.with(activity).load(imageBaseUrl + videoItem.getYoutubeId() + "/0.jpg").diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(thumbnailView);

            // The icon is set from the database on each bind, so a recycled holder never keeps the
            // previous row's state.
            if (database.countBookmark(videoItem.getId(), videoItem.getCatId()) == 0) {
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);
            }

            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the dialog shows the row as it is now.
                    showReportDialog(getAdapterPosition());
                }
            });

            languageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VideoLanActivity.class);
                    intent.putExtra("lan_name", videoItem.getLanguage());
                    activity.startActivity(intent);
                    // AppUtils.selectedTab is set to 1 after each of these launches.
                    AppUtils.selectedTab = 1;
                    LatestFragment.showInterstitialAd();
                }
            });

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VideoListActivity.class);
                    intent.putExtra("video_cat_id", videoItem.getCatId());
                    intent.putExtra("video_cat_name", videoItem.getCatName());
                    intent.putExtra("video_cat_img", videoItem.getCatImage());
                    activity.startActivity(intent);
                    AppUtils.selectedTab = 1;
                    LatestFragment.showInterstitialAd();
                }
            });

            videosLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The view is recorded before the full view opens, which then gets the whole
                    // list and this row's position.
                    LatestFragment.sendView(items.get(getAdapterPosition()).getCatId(), items.get(getAdapterPosition()).getId());
                    Intent intent = new Intent(activity, LanguageFullActivity.class);
                    intent.putExtra("position", getAdapterPosition());
                    // The cast requires the list to implement Serializable; otherwise it throws
                    // ClassCastException.
                    intent.putExtra("videoList", (Serializable) items);

                    if (items.get(getAdapterPosition()).getIsYoutube().equalsIgnoreCase("1")) {
                        intent.putExtra("is_youtube", "1");
                        // For YouTube items the id is also passed through the static
                        // EncryptedConfig.emptyValue, alongside the is_youtube flag.
                        EncryptedConfig.emptyValue = items.get(getAdapterPosition()).getYoutubeId();
                    } else {
                        intent.putExtra("is_youtube", "0");
                    }
                    activity.startActivity(intent);
                    AppUtils.selectedTab = 1;
                }
            });

            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in the history list, un-bookmarking keeps the row in the list and only
                    // swaps the icon.
                    if (database.countBookmark(videoItem.getId(), videoItem.getCatId()) == 0) {

                        database.insertBookmark(videoItem.getId(),
                                videoItem.getCatId(),
                                videoItem.getTitle(),
                                videoItem.getYoutubeId(),
                                videoItem.getYoutubeId(),
                                videoItem.getLanguage());

                        bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);
                        AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.add_to_wishlist));
                    } else {
                        database.deleteBookmark(videoItem.getId(), videoItem.getCatId());
                        bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
                        AppUtils.showCustomToast(activity, activity.getResources().getString(R.string.remove_to_wishlist));
                    }
                }
            });
        }
    }

    /**
     * Holds the loading row, which has no data to bind.
     */
    static class LoadViewHolder extends RecyclerView.ViewHolder {
        public LoadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Call after the caller has changed items: the whole list is redrawn, and clearing the flag
     * lets the next bind of the last row fire load-more again.
     */
    public void finishLoading() {
        notifyDataSetChanged();
        loading = false;
    }
}
