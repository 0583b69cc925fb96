/*
 * Shows a list of video entries, each row with a thumbnail fetched by video id, a title, a
 * formatted date, a language and a view count. createItemHolder inflates the shared full-view item
 * layout and wraps it in VideoInfoHolder, which looks up the five views once. onBindViewHolder
 * casts the holder and calls bindItem, which fills those views from the item at that position.
 */
package com.torsabex.goodmorning.videostatus2018.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.List;

public class VideoInfoAdapter extends RecyclerView.Adapter {

    public static String TAG = VideoInfoAdapter.class.getSimpleName();

    private List<VideoLanItem> items;
    private Context context;

    String baseUrl;

    public VideoInfoAdapter(Context context, List<VideoLanItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoInfoHolder) holder, position);
    }

    public VideoInfoHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_video_fullview_item, parent, false);
        return new VideoInfoHolder(view);
    }

    public void bindItem(VideoInfoHolder holder, int position) {
        baseUrl = "http://img.youtube.com/vi/";

        // DiskCacheStrategy.ALL makes Glide keep both the downloaded and the resized image on
        // disk, so a row scrolled back into view need not fetch it again.
        Glide.with(context).load(baseUrl + items.get(position).getVideoId() + "/0.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        holder.title.setText(items.get(position).getTitle());

        // Any exception from formatting or setting the date is logged and the date left empty, so
        // a recycled holder shows no other row's date, and binding continues.
        try {
            String updatedDate = AppUtils.formatDate(items.get(position).getDate());
            holder.dateText.setText(updatedDate);
        } catch (Exception e) {
            e.printStackTrace();
            holder.dateText.setText("");
        }

        // Language and views are set after the date block, so they are filled even when date
        // formatting throws.
        holder.languageText.setText(items.get(position).getLanguage());
        holder.viewsText.setText(items.get(position).getViews());

    }


    class VideoInfoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title, dateText, viewsText, languageText;

        /**
         * Each view is looked up once per holder, so later binds reuse these references instead of
         * searching the layout again.
         */
        public VideoInfoHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.catImage);
            title = (TextView) view.findViewById(R.id.catItem);
            dateText = (TextView) view.findViewById(R.id.txtVdsDate);
            viewsText = (TextView) view.findViewById(R.id.txtVdsView);
            languageText = (TextView) view.findViewById(R.id.txtVdslan);

        }

    }
}
