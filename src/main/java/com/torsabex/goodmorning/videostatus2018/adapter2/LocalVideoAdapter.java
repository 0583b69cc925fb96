/*
 * Shows a list of local video files as rows, each with a thumbnail decoded from the file and a
 * numbered title. RecyclerView calls onCreateViewHolder, which inflates the shared full-view item
 * layout through createItemHolder. It then calls onBindViewHolder, which casts the holder and
 * passes it to bindItem with the row position. The path list given to the constructor is stored in
 * a static field, so every instance reads the list passed most recently.
 */
package com.torsabex.goodmorning.videostatus2018.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;

import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter {

    public static String TAG = LocalVideoAdapter.class.getSimpleName();

    private Context context;
    /**
     * Supplies both the row count and each row's file path, read by position.
     */
    public static ArrayList<String> videoPaths;

    public LocalVideoAdapter(Context context, ArrayList<String> videoPaths) {
        this.context = context;
        this.videoPaths = videoPaths;
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LocalVideoHolder) holder, position);
    }

    public LocalVideoHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_video_fullview_item, parent, false);
        return new LocalVideoHolder(view);
    }

    public void bindItem(LocalVideoHolder holder, int position) {

        // The thumbnail is decoded from the file on the calling thread while the row binds. If no
        // thumbnail can be made, the call returns null and the image view is cleared.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPaths.get(position).toString(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        holder.thumbnail.setImageBitmap(bitmap);
        // Titles are numbered from one, so position 0 shows "Video_1" and position 4 shows
        // "Video_5".
        holder.title.setText("Video_" + (position+1));

    }


    class LocalVideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        RelativeLayout container;



        public LocalVideoHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.catImage);
            title = (TextView) view.findViewById(R.id.catItem);
            container = (RelativeLayout) view.findViewById(R.id.lyMoreData);
            // Hides the extra-data block of the shared layout, so each row shows only the
            // thumbnail and the title.
            container.setVisibility(View.GONE);


        }

    }
}
