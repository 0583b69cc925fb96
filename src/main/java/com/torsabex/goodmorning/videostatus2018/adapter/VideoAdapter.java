/*
 * Shows a paged feed of video items in a RecyclerView, where entries of any type other than
 * "funny" render as a loading row. Each video row shows thumbnails, size, views and length, and
 * offers a bookmark toggle, a report button and links to a category list, a language list and a
 * full-screen view. Most state is static, including the context, the item list, the user id and
 * key, the bookmark database and the report dialog's views, so creating another adapter replaces
 * it for every existing instance and for the static report methods. Paging runs through a
 * callback: binding the last position fires the load-more listener once, and the caller appends
 * items, calls refresh and, when the feed ends, setHasMore(false). Reports go through
 * showReportDialog, which validates the form, and then sendReport, which posts it asynchronously.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoLanActivity;
import com.torsabex.goodmorning.videostatus2018.activities.fragment.VideoListActivity;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.LanguageFullActivity;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.fragment.PopularFragment;
import com.torsabex.goodmorning.videostatus2018.d.Callback;
import com.torsabex.goodmorning.videostatus2018.f.VideoReportResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;

import java.io.Serializable;
import java.util.List;

import retrofit2.Response;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type codes; getItemViewType returns one of them and onCreateViewHolder
     * picks the layout by it.
     */
    public final int viewTypeVideo = 0;
    public final int viewTypeLoad = 1;
    /**
     * These are static and overwritten by each constructor, and holders, the dialog and the report
     * callbacks all read them when they are used, not when they are created.
     */
    static Context context;
    public static List<VideoItem> videos;
    public static String thumbUrl;
    public static DatabaseHelper wishlistDb;
    /**
     * loadingMore is set when a load is requested and cleared only by refresh, so at most one
     * request is pending at a time; hasMore set to false stops further requests.
     */
    Callback loadMoreListener;
    boolean loadingMore = false;
    boolean hasMore = true;

    public static String userId, apiKey;
    public static VideoService apiService;

    /**
     * The dialog, its inputs and the chosen reason live in static fields so the dialog listeners
     * and sendReport can reach them; opening a new dialog replaces them.
     */
    public static Dialog reportDialog;
    public static EditText reportText, emailText;
    public static RadioGroup reasonGroup;
    public static String selectedReason;

    /**
     * Every construction also asks PopularFragment to load an interstitial ad.
     */
    public VideoAdapter(Context context, List<VideoItem> videos, String userId, String apiKey) {
        VideoAdapter.context = context;
        VideoAdapter.videos = videos;
        VideoAdapter.userId = userId;
        VideoAdapter.apiKey = apiKey;

        wishlistDb = new DatabaseHelper(context);
        PopularFragment.loadInterstitialAd();
    }

    /**
     * The class is static, yet it works only through the adapter's static fields, so context,
     * videos and wishlistDb must be set by a constructor before any bind.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, reportButton, bookmarkButton, viewerIcon, categoryImage;
        TextView title, categoryName, sizeText, viewsText, lengthText, viewsLabel, lengthLabel, language;
        RelativeLayout categoryHeader, videoLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.catImage);
            title = (TextView) itemView.findViewById(R.id.catItem);
            sizeText = (TextView) itemView.findViewById(R.id.txtVdsSize);
            viewsText = (TextView) itemView.findViewById(R.id.txtVdsView);
            lengthText = (TextView) itemView.findViewById(R.id.txtVdsLength);
            viewsLabel = (TextView) itemView.findViewById(R.id.dim1);
            lengthLabel = (TextView) itemView.findViewById(R.id.dim2);
            language = (TextView) itemView.findViewById(R.id.catLan);
            reportButton = (ImageView) itemView.findViewById(R.id.imgReport);
            bookmarkButton = (ImageView) itemView.findViewById(R.id.imgBookmark);
            viewerIcon = (ImageView) itemView.findViewById(R.id.imgViewer);
            categoryImage = (ImageView) itemView.findViewById(R.id.imgCategories);
            categoryName = (TextView) itemView.findViewById(R.id.catName);
            categoryHeader = (RelativeLayout) itemView.findViewById(R.id.lyCatHeader);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.lyVds);
        }

        void bind(final VideoItem item) {

            title.setText(item.getVideoName());
            // The stored size must be a decimal number of bytes, or parseLong throws
            // NumberFormatException and the bind fails; AppUtils.bytesToMb converts it for
            // display.
            sizeText.setText(String.valueOf(AppUtils.bytesToMb(Long.parseLong(item.getVideoSize()))));
            // Category and language are read from the shared list at getAdapterPosition(), not
            // from item. They match item only while that is the index item was bound from.
            categoryName.setText(videos.get(getAdapterPosition()).getCategoryName());
            language.setText(videos.get(getAdapterPosition()).getLanguage());

            // thumbUrl serves as the base for two loads in turn: first the base from
            // AppUtils.buildAdUrl plus the category image, then the YouTube base plus the id. Each
            // load reads the field right after it is set, so the order of assignment and load
            // matters.
            thumbUrl = AppUtils.buildAdUrl();
            Glide.with(context)
                    .load(thumbUrl + item.getCategoryImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(categoryImage);

            // A view count of "0" hides the count, its label and the icon; otherwise all three are
            // made visible again, which recycled holders need.
            if (item.getViewCount().equalsIgnoreCase("0") || item.getViewCount().matches("0") || item.getViewCount() == "0"){
                viewsText.setVisibility(View.GONE);
                viewsLabel.setVisibility(View.GONE);
                viewerIcon.setVisibility(View.GONE);
            }else {
                viewsText.setVisibility(View.VISIBLE);
                viewsLabel.setVisibility(View.VISIBLE);
                viewerIcon.setVisibility(View.VISIBLE);
                viewsText.setText(item.getViewCount());
            }

            // Length follows the same rule: "0" hides both length views, and any other string is
            // shown.
            if (item.getVideoLength().equalsIgnoreCase("0") || item.getVideoLength().matches("0") || item.getVideoLength() == "0"){
                lengthLabel.setVisibility(View.GONE);
                lengthText.setVisibility(View.GONE);
            }else {
                lengthLabel.setVisibility(View.VISIBLE);
                lengthText.setVisibility(View.VISIBLE);
                lengthText.setText(item.getVideoLength());
            }

            thumbUrl = "http://img.youtube.com/vi/";
            Glide.with(context)
                    .load(thumbUrl + item.getYoutubeId() + "/0.jpg")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnail);

            // The icon state comes from the bookmark count for this video and category; zero means
            // the video is not saved.
            if (wishlistDb.countBookmark(item.getVideoId(), item.getCategoryId()) == 0)
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
            else
                bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);

            // The report dialog receives the holder's position at click time and reads the video
            // from the shared list.
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog(getAdapterPosition());
                }
            });

            // Category navigation uses the item captured at bind time and passes its id, name and
            // image to VideoListActivity, then asks PopularFragment to reload its interstitial ad.
            categoryHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoListActivity.class);
                    intent.putExtra("video_cat_id", item.getCategoryId());
                    intent.putExtra("video_cat_name", item.getCategoryName());
                    intent.putExtra("video_cat_img", item.getCategoryImage());
                    context.startActivity(intent);
                    // selectedTab is set to 2 before each navigation, so the main screen reopens on that tab.
                    AppUtils.selectedTab = 2;
                    PopularFragment.reloadInterstitialAd();
                }
            });

            language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoLanActivity.class);
                    intent.putExtra("lan_name", item.getLanguage());
                    context.startActivity(intent);
                    AppUtils.selectedTab = 2;
                    PopularFragment.reloadInterstitialAd();
                }
            });

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list index is looked up again at click time, so the click reports and
                    // opens the row at getAdapterPosition() at that moment.
                    PopularFragment.reportView(videos.get(getAdapterPosition()).getCategoryId(), videos.get(getAdapterPosition()).getVideoId());
                   // The full view receives the clicked index and the whole list; the Serializable
                   // cast needs the list object itself to be serializable, as ArrayList is.
                   Intent intent = new Intent(context, LanguageFullActivity.class);
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("videoList", (Serializable) videos);
                    // Only an is-YouTube value of "1", in any letter case, counts as YouTube; in
                    // that case the YouTube id is also stored in EncryptedConfig.emptyValue, and
                    // every other value sends "0".
                    if (videos.get(getAdapterPosition()).getIsYoutube().equalsIgnoreCase("1")) {
                        intent.putExtra("is_youtube", "1");
                        EncryptedConfig.emptyValue = videos.get(getAdapterPosition()).getYoutubeId();
                    } else
                        intent.putExtra("is_youtube", "0");
                    AppUtils.selectedTab = 2;
                    context.startActivity(intent);
                }
            });

            // Each click reads the database again, so the toggle follows the stored state: with no
            // bookmark it inserts one and shows the enabled icon, and with an existing one it
            // deletes it.
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wishlistDb.countBookmark(item.getVideoId(), item.getCategoryId()) == 0) {
                        wishlistDb.insertBookmark(item.getVideoId(), item.getCategoryId(), item.getVideoName(), item.getYoutubeId(),
                                item.getYoutubeId(), item.getLanguage());
                        bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.add_to_wishlist));
                    } else {
                        wishlistDb.deleteBookmark(item.getVideoId(), item.getCategoryId());
                        bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.remove_to_wishlist));
                    }
                }
            });
        }
    }

    /**
     * Holds the loading row, which has nothing to bind.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    // items of type "funny" are shown as videos, any other entry as the loading row
    @Override
    public int getItemViewType(int position) {
        // Every entry's type must be non-null, or equals throws.
        return videos.get(position).type.equals("funny") ? viewTypeVideo : viewTypeLoad;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the static context rather than the parent's, then builds the holder that
        // matches the view type.
        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == viewTypeVideo ? new VideoViewHolder(inflater.inflate(R.layout.fragment_latest_item, parent, false))
                : new LoadingViewHolder(inflater.inflate(R.layout.re_load_data, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This fires only for the last position. With 20 items, binding position 19 calls onAction
        // once and sets loadingMore, and later binds of that row do nothing until refresh clears
        // the flag.
        if (position >= getItemCount() - 1 && hasMore && !loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onAction();
        }

        // The loading row gets no binding; only video rows are filled.
        if (getItemViewType(position) == viewTypeVideo) {
            ((VideoViewHolder) holder).bind(videos.get(position));
        }
    }

    public void setOnLoadMoreListener(Callback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Called by the owner after new items are appended: it redraws all rows and clears
     * loadingMore, so binding the new last row can request the next page.
     */
    public void refresh() {
        notifyDataSetChanged();
        loadingMore = false;
    }

    public static void showReportDialog(final int position) {
        // Each call builds a new transparent, untitled dialog and shows it, and the static fields
        // then point at its views. position is used again when the user presses report, so it must
        // still index the same video at that moment.
        reportDialog = new Dialog(context, R.style.Transparent);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(R.layout.dialog_img_flag);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.show();

        TextView videoName = (TextView) reportDialog.findViewById(R.id.imgId);
        TextView cancel = (TextView) reportDialog.findViewById(R.id.txtCancel);
        TextView report = (TextView) reportDialog.findViewById(R.id.txtReportItem);
        reportText = (EditText) reportDialog.findViewById(R.id.edtReportText);
        emailText = (EditText) reportDialog.findViewById(R.id.edtEmail);
        reasonGroup = (RadioGroup) reportDialog.findViewById(R.id.radioGroup);
        // clearCheck runs before the listener is attached, so it does not change selectedReason.
        reasonGroup.clearCheck();

        videoName.setText("Video Name : " + videos.get(position).getVideoName());

        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                // A cleared group reports id -1 and no button, which sets an empty reason;
                // otherwise the reason is the button's label text.
                if (radioButton == null || checkedId <= -1)
                    selectedReason = "";
                else
                    selectedReason = radioButton.getText().toString();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, each showing a toast and
                // leaving the dialog open: no reason chosen, an empty email or description
                // (matches("") holds only for an empty string), a malformed email, and then no
                // network. The report is sent only when all of them pass.
                if (reasonGroup.getCheckedRadioButtonId() == -1)
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.all_field_mendetary));
                else if (emailText.getText().toString().matches("") || reportText.getText().toString().matches(""))
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.all_field_mendetary));
                else if (!AppUtils.isValidEmail(emailText.getText().toString()))
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.email_not_valid));
                else if (AppUtils.isNetworkConnected(context))
                    sendReport(videos.get(position).getVideoId(), videos.get(position).getVideoName(), emailText.getText().toString(), selectedReason, reportText.getText().toString());
                else
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.check_internet));
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending; the static fields keep pointing at its
                // views until the next dialog is built.
                reportDialog.dismiss();
            }
        });
    }

    /**
     * A new service is created on each send. Failures, an error status and an empty reply are
     * silently ignored, so the dialog stays open.
     */
    static void sendReport(String videoId, String videoName, String email, String reason, String description) {
        apiService = ApiClient.getRetrofit().create(VideoService.class);
        // enqueue returns at once, and Retrofit delivers the reply later through the callback, on
        // the main thread on Android, which lets the callback show a toast and dismiss the dialog.
        apiService.reportVideo(userId, apiKey, videoId, videoName, email, reason, description)
                .enqueue(new retrofit2.Callback<VideoReportResponse>() {

                    @Override
                    public void onResponse(retrofit2.Call<VideoReportResponse> call, Response<VideoReportResponse> response) {
                        // An error status leaves the body null; it and an empty list count as a
                        // failure. The first entry's message is shown to the user even on success.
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
}
