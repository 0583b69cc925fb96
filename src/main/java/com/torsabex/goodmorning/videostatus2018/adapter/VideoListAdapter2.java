/*
 * Shows one category's videos in a RecyclerView with the same paging handshake and report dialog
 * as the category list, plus bookmarks. Category id, name and image come from VideoListActivity's
 * static fields, not from each item, so every row shows the category that activity currently
 * holds. The list, context, credentials, bookmark store and dialog widgets are static and replaced
 * by each new adapter. Each row reads its bookmark state from DatabaseHelper by video id and
 * category id, and the bookmark icon toggles it. Tapping a row first checks the connection,
 * records a view, then opens the full-screen player with the whole list.
 */
package com.torsabex.goodmorning.videostatus2018.adapter;

import android.app.Dialog;
import android.content.Context;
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
import com.torsabex.goodmorning.videostatus2018.d.Callback;
import com.torsabex.goodmorning.videostatus2018.f.VideoReportResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoitem.VideoItem;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;

import retrofit2.Response;

import java.io.Serializable;
import java.util.List;

public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static and overwritten by each constructor; the report and click handlers index it with
     * adapter positions.
     */
    public static List<VideoItem> videoList;
    public final int viewTypeItem = 0;
    public final int viewTypeLoading = 1;
    Callback loadMoreListener;
    /**
     * isLoading holds off further load-more calls until reset(); hasMore set to false stops them.
     */
    boolean isLoading = false, hasMore = true;
    static Context context;
    public static String imageUrlPrefix;
    /**
     * Opened in each constructor with the given context; all holders use it to read and toggle
     * bookmarks.
     */
    public static DatabaseHelper bookmarkStore;
    /**
     * Written by the row click before it decides whether to open the player; showReportDialog uses
     * a local of the same name instead.
     */
    public static boolean isOnline;
    public static Dialog reportDialog;
    public static EditText reportTextField, emailField;
    public static RadioGroup reasonGroup;
    /**
     * Reason text from the checked button, updated by the group's listener and emptied when the
     * check clears.
     */
    public static String selectedReason;
    public static VideoService reportService;
    /**
     * Credentials sent with every report, taken from the latest constructor.
     */
    public static String apiKey, apiSecret;

    /**
     * Fills the shared statics and the bookmark store, then calls
     * VideoListActivity.initInterstitial(); the language click later calls reloadInterstitial().
     */
    public VideoListAdapter2(Context context, List<VideoItem> videoList, String apiKey, String apiSecret) {
        this.context = context;
        this.videoList = videoList;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        bookmarkStore = new DatabaseHelper(context);
        VideoListActivity.initInterstitial();
    }

    /**
     * Same flow as the category report. The first error message in the reply is shown. Network
     * failures, an error status and an empty reply do nothing and leave the dialog open.
     */
    static void submitReport(String videoId, String videoName, String senderEmail, String reason, String reportMessage) {
        // Each report builds its own service from the shared Retrofit instance and sends the
        // static credentials.
        reportService = ApiClient.getRetrofit().create(VideoService.class);
        retrofit2.Call<VideoReportResponse> call = reportService.reportVideo(apiKey, apiSecret, videoId, videoName, senderEmail, reason, reportMessage);
        call.enqueue(new retrofit2.Callback<VideoReportResponse>() {
            @Override
            public void onResponse(retrofit2.Call<VideoReportResponse> call, Response<VideoReportResponse> response) {
                // An error status leaves the body null; it and an empty report list count as a
                // failure.
                if (response != null && response.body() != null && !response.body().getVideoReports().isEmpty()) {
                    AppUtils.showCustomToast(context, response.body().getVideoReports().get(0).getErrorMessage());
                    reportDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VideoReportResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Same dialog as the category list, titled with the item's video name; position indexes
     * videoList, and the widgets are looked up only after setContentView.
     */
    public static void showReportDialog(final int position) {

        reportDialog = new Dialog(context, R.style.Transparent);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(R.layout.dialog_img_flag);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.show();
        TextView videoName = (TextView) reportDialog.findViewById(R.id.imgId);
        TextView btnCancel = (TextView) reportDialog.findViewById(R.id.txtCancel);
        TextView reportButton = (TextView) reportDialog.findViewById(R.id.txtReportItem);
        reportTextField = (EditText) reportDialog.findViewById(R.id.edtReportText);
        emailField = (EditText) reportDialog.findViewById(R.id.edtEmail);
        reasonGroup = (RadioGroup) reportDialog.findViewById(R.id.radioGroup);
        // No listener is attached yet, so clearing fires nothing; a later check sets
        // selectedReason before submit can run.
        reasonGroup.clearCheck();
        videoName.setText("Video Name : " + videoList.get(position).getVideoName());

        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports -1, so no button is found and the reason is emptied.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (null != rb && checkedId > -1) {
                    selectedReason = rb.getText().toString();
                } else {
                    selectedReason = "";
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Validation order: a reason, a non-empty email and message, the email format,
                // then a connection. Each failure shows a toast and stops, and only the last
                // branch sends.
                if (reasonGroup.getCheckedRadioButtonId() == -1) {
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.all_field_mendetary));
                } else {

                    if (emailField.getText().toString().matches("") || reportTextField.getText().toString().matches("")) {
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.all_field_mendetary));
                    } else {
                        boolean isEmailValid = AppUtils.isValidEmail(emailField.getText().toString());

                        if (isEmailValid) {
                            // This local shadows the static isOnline field.
                            boolean isOnline = AppUtils.isNetworkConnected(context);
                            if (isOnline) {
                                submitReport(
                                        videoList.get(position).getVideoId(),
                                        videoList.get(position).getVideoName(),
                                        emailField.getText().toString(),
                                        selectedReason,
                                        reportTextField.getText().toString()
                                );
                            } else {
                                AppUtils.showCustomToast(context, context.getResources().getString(R.string.check_internet));
                            }
                        } else {
                            AppUtils.showCustomToast(context, context.getResources().getString(R.string.email_not_valid));
                        }
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reportDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Ask for the next page once the last row is bound
        if (position >= getItemCount() - 1 && hasMore && !isLoading && loadMoreListener != null) {
            // With 15 rows, binding index 14 triggers one onAction(); later binds of 14 skip it
            // while isLoading stays true.
            isLoading = true;
            loadMoreListener.onAction();
        }
        // Loading rows skip bind.
        if (getItemViewType(position) == viewTypeItem) {
            ((VideoViewHolder) holder).bind(videoList.get(position));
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
        // Rows whose videoType equals "vdscateList" use the item layout and any other value shows
        // the loading layout; videoType must be non-null.
        return videoList.get(position).videoType.equals("vdscateList") ? viewTypeItem : viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return viewType == viewTypeItem ? new VideoViewHolder(layoutInflater.inflate(R.layout.activity_video_list_item, parent, false)) :
                new LoadingViewHolder(layoutInflater.inflate(R.layout.re_load_data, parent, false));
    }

    /**
     * Call after appending a page: the list redraws and loading is re-armed for the next last-row
     * bind.
     */
    public void reset() {
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Static nested holder; it works through the adapter's static context, list and bookmark
     * store.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView catImage, categoriesImage, reportIcon, bookmarkIcon, viewerIcon;
        TextView catItemText, catNameText, catLanText, vdsSizeText, vdsViewText, vdsLengthText, dim1Text, dim2Text;
        RelativeLayout vdsLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            catImage = (ImageView) itemView.findViewById(R.id.catImage);
            catItemText = (TextView) itemView.findViewById(R.id.catItem);
            catNameText = (TextView) itemView.findViewById(R.id.catName);
            catLanText = (TextView) itemView.findViewById(R.id.catLan);
            categoriesImage = (ImageView) itemView.findViewById(R.id.imgCategories);
            vdsLayout = (RelativeLayout) itemView.findViewById(R.id.lyVds);
            vdsSizeText = (TextView) itemView.findViewById(R.id.txtVdsSize);
            vdsViewText = (TextView) itemView.findViewById(R.id.txtVdsView);
            vdsLengthText = (TextView) itemView.findViewById(R.id.txtVdsLength);
            reportIcon = (ImageView) itemView.findViewById(R.id.imgReport);
            bookmarkIcon = (ImageView) itemView.findViewById(R.id.imgBookmark);
            dim1Text = (TextView) itemView.findViewById(R.id.dim1);
            dim2Text = (TextView) itemView.findViewById(R.id.dim2);
            viewerIcon = (ImageView) itemView.findViewById(R.id.imgViewer);
        }

        /**
         * Sets both visibility states on every bind so a recycled holder never keeps views hidden
         * by an earlier row.
         */
        void bind(final VideoItem item) {
            catItemText.setText(item.getVideoName());
            // The category image is built from buildAdUrl() and VideoListActivity.catImage, so it
            // is the same for every row.
            imageUrlPrefix = AppUtils.buildAdUrl();
            Glide.with(context)
                    .load(imageUrlPrefix + VideoListActivity.catImage)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(categoriesImage);
            String date = AppUtils.formatDate(item.getVideoDate());
            vdsSizeText.setText(date);
            // The category name also comes from the activity, not the item.
            catNameText.setText(VideoListActivity.catName);

            // A view count of "0" hides the count, dim1Text and the viewer icon; otherwise all
            // three show and the count text is set.
            if (item.getVideoView().equalsIgnoreCase("0") || item.getVideoView().matches("0") || item.getVideoView() == "0") {
                vdsViewText.setVisibility(View.GONE);
                dim1Text.setVisibility(View.GONE);
                viewerIcon.setVisibility(View.GONE);
            } else {
                vdsViewText.setVisibility(View.VISIBLE);
                dim1Text.setVisibility(View.VISIBLE);
                viewerIcon.setVisibility(View.VISIBLE);
                vdsViewText.setText(item.getVideoView());
            }

            catLanText.setText(item.getVideoLanguage());
            // A duration of "0" hides dim2Text and the length text.
            if (item.getVideoDuration().equalsIgnoreCase("0") || item.getVideoDuration().matches("0") || item.getVideoDuration() == "0") {
                dim2Text.setVisibility(View.GONE);
                vdsLengthText.setVisibility(View.GONE);
            } else {
                dim2Text.setVisibility(View.VISIBLE);
                vdsLengthText.setVisibility(View.VISIBLE);
                vdsLengthText.setText(item.getVideoDuration());
            }

            // A count of zero for this video id and the activity's category id means the video is
            // not bookmarked.
            if (bookmarkStore.countBookmark(item.getVideoId(), VideoListActivity.catId) == 0) {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_disable);
            } else {
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_enable);
            }

            reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReportDialog(getAdapterPosition());
                }
            });
            // The thumbnail URL is the YouTube prefix, the item's video link and "/0.jpg"; a link
            // value of abc gives a URL ending in "vi/abc/0.jpg".
            imageUrlPrefix = "http://img.youtube.com/vi/";
            Glide.with(context)
                    .load(imageUrlPrefix + item.getVideoLink() + "/0.jpg")
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(catImage);

            // Tapping the language opens VideoLanActivity with the language as lan_name; the
            // current screen stays open.
            catLanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoLanActivity.class);
                    intent.putExtra("lan_name", item.getVideoLanguage());
                    context.startActivity(intent);
                    VideoListActivity.reloadInterstitial();
                }
            });

            bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store is queried again at click time, so the toggle follows the database
                    // rather than the icon. Adding stores the id, category id, name, the video
                    // link in both of the next two values, and the language. Removing deletes by
                    // id and category id.
                    if (bookmarkStore.countBookmark(item.getVideoId(), VideoListActivity.catId) == 0) {
                        bookmarkStore.insertBookmark(
                                item.getVideoId(),
                                VideoListActivity.catId,
                                item.getVideoName(),
                                item.getVideoLink(),
                                item.getVideoLink(),
                                item.getVideoLanguage());
                        bookmarkIcon.setImageResource(R.drawable.ic_bookmark_enable);
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.add_to_wishlist));
                    } else {
                        bookmarkStore.deleteBookmark(item.getVideoId(), VideoListActivity.catId);
                        bookmarkIcon.setImageResource(R.drawable.ic_bookmark_disable);
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.remove_to_wishlist));
                    }
                }
            });

            vdsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Kept in the static field; when offline, a tap only shows a toast and records
                    // nothing.
                    isOnline = AppUtils.isNetworkConnected(context);

                    if (isOnline) {
                        // The view is recorded before the full screen starts. The list position
                        // comes from getAdapterPosition() at click time.
                        VideoListActivity.trackView(videoList.get(getAdapterPosition()).getVideoId());
                        Intent intent = new Intent(context, LanguageFullActivity.class);
                        intent.putExtra("video_cat_id", VideoListActivity.catId);
                        intent.putExtra("video_cat_name", VideoListActivity.catName);
                        intent.putExtra("position", getAdapterPosition());
                        // The cast needs the list object to be Serializable (an ArrayList is), or
                        // it throws ClassCastException.
                        intent.putExtra("videoList", (Serializable) videoList);
                        // A flag of "1" in any case marks a YouTube video and puts its link in
                        // EncryptedConfig.emptyValue before the next screen starts.
                        if (videoList.get(getAdapterPosition()).getIsYoutube().equalsIgnoreCase("1")) {
                            intent.putExtra("is_youtube", "1");
                            EncryptedConfig.emptyValue = videoList.get(getAdapterPosition()).getVideoLink();
                        } else {
                            intent.putExtra("is_youtube", "0");
                        }
                        // This list sets the tab to 2, where the category list sets 1.
                        AppUtils.selectedTab = 2;
                        context.startActivity(intent);
                    } else {
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.check_internet));
                    }
                }
            });
        }
    }

    /**
     * Holder for rows whose type is not "vdscateList"; nothing is bound to it.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
