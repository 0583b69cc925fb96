/*
 * Shows a paged RecyclerView of language videos, each row showing its category, date, view count,
 * length and two images, plus a report dialog. The list, context, API credentials and dialog
 * widgets live in static fields, so all instances and the static report methods share whatever the
 * most recently constructed adapter stored. Paging is a handshake. Binding the last row sets
 * isLoading and calls the load-more callback once; the caller appends rows and calls reset() to
 * redraw and re-arm the request, and setHasMore(false) stops further requests. A header click
 * opens the category's video list and finishes the current activity, a body click opens the
 * full-screen player with the whole list, and the report icon opens a dialog that checks its input
 * before calling submitReport.
 */
package com.torsabex.goodmorning.videostatus2018.adapter;

import android.app.Activity;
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
import com.torsabex.goodmorning.videostatus2018.d.Callback;
import com.torsabex.goodmorning.videostatus2018.f.VideoReportResponse;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;

import retrofit2.Response;

import java.io.Serializable;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each constructor replaces it for every instance; the report dialog and click
     * handlers index into it with adapter positions, so it must match what the RecyclerView shows.
     */
    public static List<VideoLanItem> categoryList;
    /**
     * Values returned by getItemViewType: 0 for a content row, 1 for a loading row.
     */
    public final int viewTypeItem = 0;
    public final int viewTypeLoading = 1;
    Callback loadMoreListener;
    /**
     * isLoading blocks repeat load-more calls between a trigger in onBindViewHolder and the next
     * reset(); hasMore, set by the caller, turns the trigger off while false.
     */
    boolean isLoading = false, hasMore = true;
    /**
     * Static context from the latest constructor; the header click casts it to Activity and
     * finishes it, so it must be an Activity.
     */
    static Context context;
    /**
     * Records the last bound content position; showReportDialog uses its own parameter, not this
     * field.
     */
    public static int position;
    /**
     * Reused in bind for two different image prefixes; each load reads the value assigned just
     * before it.
     */
    public static String imageUrlPrefix;
    /**
     * Widgets of the dialog most recently opened; each showReportDialog call replaces them, and
     * the submit and cancel handlers read these fields.
     */
    public static Dialog reportDialog;
    public static EditText reportTextField, emailField;
    public static RadioGroup reasonGroup;
    /**
     * Text of the checked reason button, kept current by the group's listener; empty once the
     * check is cleared.
     */
    public static String selectedReason;
    public static VideoService reportService;
    /**
     * Sent with every report request; static, so the last constructed adapter's values are the
     * ones used.
     */
    public static String apiKey, apiSecret;

    /**
     * Besides filling the shared statics, it calls VideoLanActivity.initInterstitial(), which the
     * row clicks follow with reloadInterstitial().
     */
    public CategoryAdapter(Context context, List<VideoLanItem> categoryList, String apiKey, String apiSecret) {
        this.context = context;
        this.categoryList = categoryList;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        VideoLanActivity.initInterstitial();
    }

    /**
     * Sends the report asynchronously and shows the first error message from the reply. On success
     * it dismisses the dialog. Failures, an error status and an empty reply are silently dropped
     * and the dialog stays open.
     */
    static void submitReport(String videoId, String videoName, String senderEmail, String reason, String reportMessage) {
        // A new service proxy is created from the shared Retrofit instance on every report.
        reportService = ApiClient.getRetrofit().create(VideoService.class);
        retrofit2.Call<VideoReportResponse> call = reportService.reportVideo(apiKey, apiSecret, videoId, videoName, senderEmail, reason, reportMessage);
        // enqueue sends the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the toast and dismiss can touch the UI.
        call.enqueue(new retrofit2.Callback<VideoReportResponse>() {
            @Override
            public void onResponse(retrofit2.Call<VideoReportResponse> call, Response<VideoReportResponse> response) {
                // An error status leaves the body null; it and an empty report list count as a
                // failure.
                if (response != null && response.body() != null && !response.body().getVideoReports().isEmpty()) {
                    AppUtils.showCustomToast(context, response.body().getVideoReports().get(0).getErrorMessage());
                    // The static field can already hold a newer dialog when the reply arrives.
                    reportDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VideoReportResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a fresh title-less dialog on a transparent background and shows it, then looks up its
     * widgets; the lookups come after setContentView so they find the inflated views. position
     * must be a valid index into categoryList.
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
        // No listener is attached yet, so clearing fires nothing and selectedReason keeps its old
        // text; submit is reached only with a checked button, and that check has already updated
        // it.
        reasonGroup.clearCheck();
        videoName.setText("Video Name : " + categoryList.get(position).getName());

        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, so no button is found and the reason
                // becomes empty.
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

                // Checks run in order: a reason, then a non-empty email and message, then a valid
                // email, then a connection. The first check that fails shows its toast and nothing
                // is sent. matches("") is true only for an empty string, so a message of spaces
                // passes.
                if (reasonGroup.getCheckedRadioButtonId() == -1) {
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.all_field_mendetary));
                } else {
                    if (emailField.getText().toString().matches("") || reportTextField.getText().toString().matches("")) {
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.all_field_mendetary));
                    } else {
                        boolean isEmailValid = AppUtils.isValidEmail(emailField.getText().toString());

                        if (isEmailValid) {
                            boolean isOnline = AppUtils.isNetworkConnected(context);
                            if (isOnline) {
                                // The first argument is the row's video id, as in the other lists'
                                // reports.
                                submitReport(
                                        categoryList.get(position).getVideoId(),
                                        categoryList.get(position).getName(),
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
        return categoryList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Ask for the next page once the last row is bound
        if (position >= getItemCount() - 1 && hasMore && !isLoading && loadMoreListener != null) {
            // Example: with 20 rows, binding position 19 sets the flag and calls onAction() once;
            // binding 19 again does nothing until reset() clears isLoading.
            isLoading = true;
            loadMoreListener.onAction();
        }
        // Loading rows have nothing to bind; only content rows fill their views.
        if (getItemViewType(position) == viewTypeItem) {
            this.position = position;
            ((CategoryViewHolder) holder).bind(categoryList.get(position));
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
        // Only rows whose listType equals "vdscateList" get the item layout, and any other value
        // gets the loading row; listType must be non-null.
        return categoryList.get(position).listType.equals("vdscateList") ? viewTypeItem : viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return viewType == viewTypeItem ? new CategoryViewHolder(layoutInflater.inflate(R.layout.fragment_latest_item, parent, false)) :
                new LoadingViewHolder(layoutInflater.inflate(R.layout.re_load_data, parent, false));
    }

    /**
     * The caller runs this after adding rows: the list redraws and the flag clears, so the next
     * last-row bind can ask for more.
     */
    public void reset() {
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Static nested class, so it reaches adapter data only through the static fields such as
     * context and categoryList.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView catImage, categoryImage, reportIcon, viewerIcon;
        TextView catItemText, catLanText, vdsSizeText, vdsViewText, vdsLengthText, dim1Text, dim2Text, catNameText;
        RelativeLayout headerLayout, vdsLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            catImage = (ImageView) itemView.findViewById(R.id.catImage);
            catItemText = (TextView) itemView.findViewById(R.id.catItem);
            catLanText = (TextView) itemView.findViewById(R.id.catLan);
            vdsSizeText = (TextView) itemView.findViewById(R.id.txtVdsSize);
            vdsViewText = (TextView) itemView.findViewById(R.id.txtVdsView);
            vdsLengthText = (TextView) itemView.findViewById(R.id.txtVdsLength);
            dim1Text = (TextView) itemView.findViewById(R.id.dim1);
            dim2Text = (TextView) itemView.findViewById(R.id.dim2);
            categoryImage = (ImageView) itemView.findViewById(R.id.imgCategories);
            catNameText = (TextView) itemView.findViewById(R.id.catName);
            reportIcon = (ImageView) itemView.findViewById(R.id.imgReport);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.lyCatHeader);
            vdsLayout = (RelativeLayout) itemView.findViewById(R.id.lyVds);
            viewerIcon = (ImageView) itemView.findViewById(R.id.imgViewer);
        }

        /**
         * Sets visibility both ways on each bind, because a recycled holder keeps whatever state
         * its previous row left.
         */
        void bind(final VideoLanItem item) {
            catItemText.setText(item.getName());
            // The formatted date is shown in vdsSizeText.
            String date = AppUtils.formatDate(item.getDate());
            vdsSizeText.setText(date);
            // A view count equal to "0" hides the count, dim1Text and the viewer icon; any other
            // text is shown as it is.
            if (item.getViews().equalsIgnoreCase("0") || item.getViews().matches("0") || item.getViews() == "0") {
                vdsViewText.setVisibility(View.GONE);
                dim1Text.setVisibility(View.GONE);
                viewerIcon.setVisibility(View.GONE);
            } else {
                vdsViewText.setVisibility(View.VISIBLE);
                dim1Text.setVisibility(View.VISIBLE);
                viewerIcon.setVisibility(View.VISIBLE);
                vdsViewText.setText(item.getViews());
            }
            catNameText.setText(item.getCategoryName());
            reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() is called when the click happens, so the report targets
                    // the holder's current position rather than one captured at bind time.
                    showReportDialog(getAdapterPosition());
                }
            });
            // The category image URL joins the prefix from buildAdUrl() with the item's image
            // path.
            imageUrlPrefix = AppUtils.buildAdUrl();
            Glide.with(context)
                    .load(imageUrlPrefix + item.getImagePath())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(categoryImage);

            catLanText.setText(item.getLanguage());
            // A length of "0" hides dim2Text and the length text.
            if (item.getLength().equalsIgnoreCase("0") || item.getLength().matches("0") || item.getLength() == "0") {
                dim2Text.setVisibility(View.GONE);
                vdsLengthText.setVisibility(View.GONE);
            } else {
                dim2Text.setVisibility(View.VISIBLE);
                vdsLengthText.setVisibility(View.VISIBLE);
                vdsLengthText.setText(item.getLength());
            }
            // The thumbnail URL is this prefix, the YouTube id and "/0.jpg"; an id of abc gives a
            // URL ending in "vi/abc/0.jpg".
            imageUrlPrefix = "http://img.youtube.com/vi/";
            Glide.with(context)
                    .load(imageUrlPrefix + item.getYoutubeId() + "/0.jpg")
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(catImage);

            // Extras come from the bound item, while the YouTube flag and id below are read from
            // categoryList at the holder's current position.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoListActivity.class);
                    intent.putExtra("video_cat_id", item.getCategoryId());
                    intent.putExtra("video_cat_name", item.getCategoryName());
                    intent.putExtra("video_cat_img", item.getImagePath());
                    if (categoryList.get(getAdapterPosition()).getYoutubeFlag().equalsIgnoreCase("1")) {
                        intent.putExtra("is_youtube", "1");
                        // When the flag is "1" in any case, the YouTube id is stored in the static
                        // EncryptedConfig.emptyValue before the next screen starts.
                        EncryptedConfig.emptyValue = categoryList.get(getAdapterPosition()).getYoutubeId();
                    } else {
                        intent.putExtra("is_youtube", "0");
                    }
                    // Opening from this adapter sets selectedTab to 1, while the video list sets it to
                    // 2. The value read elsewhere depends on which list launched the screen.
                    AppUtils.selectedTab = 1;
                    // The current activity is finished right after this, which needs context to be
                    // an Activity or the cast throws.
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    VideoLanActivity.reloadInterstitial();
                }
            });

            // Body click opens the full-screen view with the position and the whole list. The cast
            // needs the list object to be Serializable (an ArrayList is), or it throws
            // ClassCastException. This activity stays open.
            vdsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, LanguageFullActivity.class);
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("videoList", (Serializable) categoryList);
                    if (categoryList.get(getAdapterPosition()).getYoutubeFlag().equalsIgnoreCase("1")) {
                        intent.putExtra("is_youtube", "1");
                        EncryptedConfig.emptyValue = categoryList.get(getAdapterPosition()).getYoutubeId();
                    } else {
                        intent.putExtra("is_youtube", "0");
                    }
                    AppUtils.selectedTab = 1;
                    VideoLanActivity.reloadInterstitial();
                    context.startActivity(intent);

                }
            });
        }
    }

    /**
     * Used for rows whose type is not "vdscateList"; it only inflates the loading layout and binds
     * nothing.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
