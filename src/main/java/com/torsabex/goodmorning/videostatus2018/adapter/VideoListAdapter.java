/*
 * Shows downloaded video files, given as path strings, one row each, with a frame taken from the
 * file as its thumbnail and the file name as its title. A tap hands the row's position and path to
 * the static MyDownloadActivity.openFullView, so the adapter keeps no reference to that screen.
 */
package com.torsabex.goodmorning.videostatus2018.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the downloaded video files: a thumbnail taken from the file and the file name. A
 * tapped row opens the file in the full view.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    private Context context;
    /**
     * File system paths in display order; each one is read as a file on every bind.
     */
    private ArrayList<String> videoPaths;

    public VideoListAdapter(Context context, ArrayList<String> videoPaths) {
        this.context = context;
        this.videoPaths = videoPaths;
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_video_fullview_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        final String path = videoPaths.get(position);

        // A file with no decodable frame gives a null bitmap, which leaves the image empty.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // The frame is decoded again each time the row binds; nothing here caches it.
        holder.thumbnail.setImageBitmap(bitmap);
        // Only the last path element is shown, so /a/b/clip.mp4 shows as clip.mp4.
        holder.title.setText(new File(path).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDownloadActivity.openFullView(position, path);
            }
        });
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;

        VideoHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.catImage);
            title = (TextView) view.findViewById(R.id.catItem);
            // The shared item layout's extra block is GONE, so it takes no space in these rows.
            view.findViewById(R.id.lyMoreData).setVisibility(View.GONE);
        }
    }
}
