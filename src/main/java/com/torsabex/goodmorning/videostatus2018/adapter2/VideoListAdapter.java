/*
 * Shows a list of videos, each row with a thumbnail loaded by video id and a title.
 * createItemHolder inflates the shared full-view item layout into a VideoHolder. onBindViewHolder
 * casts the holder and passes it to bindItem with the row position.
 */
package com.torsabex.goodmorning.videostatus2018.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.f.AppData;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    public static String TAG = VideoListAdapter.class.getSimpleName();

    private List<AppData> items;
    private Context context;

    String baseUrl;

    public VideoListAdapter(Context context, List<AppData> items) {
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
        bindItem((VideoHolder) holder, position);
    }

    public VideoHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_video_fullview_item, parent, false);
        return new VideoHolder(view);
    }

    public void bindItem(VideoHolder holder, int position) {
        baseUrl = "http://img.youtube.com/vi/";

        // With DiskCacheStrategy.ALL, Glide keeps fetched images on disk, so rows that bind again
        // reuse them.
        Glide.with(context).load(baseUrl + items.get(position).getVideoId() + "/0.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        holder.title.setText(items.get(position).getTitle());

    }


    class VideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        RelativeLayout container;



        public VideoHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.catImage);
            title = (TextView) view.findViewById(R.id.catItem);
            container = (RelativeLayout) view.findViewById(R.id.lyMoreData);
            // Hides the extra-data block of the shared layout, so rows here show only the
            // thumbnail and the title.
            container.setVisibility(View.GONE);


        }

    }
}
