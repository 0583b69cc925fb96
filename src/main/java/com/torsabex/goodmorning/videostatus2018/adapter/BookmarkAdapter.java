/*
 * Lists the saved bookmarks, given as AppData rows, in a RecyclerView that reuses the
 * search-result row layout with its extra parts hidden. Binding a row sets its title and language
 * and has Glide load a thumbnail whose address is built from the row's YouTube id. Tapping a row
 * starts BookmarkFullActivity with the row position and category id when a network is present, and
 * only shows a toast otherwise.
 */
package com.torsabex.goodmorning.videostatus2018.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.BookmarkFullActivity;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.List;

/**
 * Adapter for the wishlist rows: title, language and YouTube thumbnail. A tapped row opens the
 * bookmark at the same position in BookmarkFullActivity.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    /**
     * Prefix of every thumbnail address; it is public and static, so a change here affects all
     * instances.
     */
    public static String imageBaseUrl = "http://img.youtube.com/vi/";
    /**
     * Rows in display order; getItemCount and every bind read it directly.
     */
    private List<AppData> items;
    private Context context;

    public BookmarkAdapter(Context context, List<AppData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached here; RecyclerView adds
        // it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_item, parent, false);
        return new BookmarkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, final int position) {

        holder.nameText.setText(items.get(position).getTitle());
        holder.languageText.setText(items.get(position).getLanguage());
        // For a YouTube id of abc the address is imageBaseUrl followed by abc/0.jpg; Glide keeps
        // both the source and the resized image in its disk cache.
        Glide.with(context).load(imageBaseUrl + items.get(position).getYoutubeId() + "/0.jpg")
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnailView);

        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the tap only shows the check-internet toast and the full view is not
                // opened.
                if (AppUtils.isNetworkConnected(context)) {
                    // BookmarkFullActivity reads the bookmark list from the database again, in the
                    // same order, so the row position selects the same bookmark there.
                    Intent intent = new Intent(context, BookmarkFullActivity.class);
                    // position is the index the row had when it was last bound, captured by the
                    // final parameter.
                    intent.putExtra("position", position);
                    intent.putExtra("video_cat_id", items.get(position).getCatId());
                    context.startActivity(intent);
                } else {
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.check_internet));
                }
            }
        });
    }

    /**
     * Holds the four views a bind fills, looked up once when the row is inflated.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView languageText;
        ImageView thumbnailView;
        RelativeLayout videoLayout;

        public BookmarkViewHolder(View itemView) {
            super(itemView);

            videoLayout = (RelativeLayout) itemView.findViewById(R.id.lyVds);
            nameText = (TextView) itemView.findViewById(R.id.catName);
            languageText = (TextView) itemView.findViewById(R.id.catLan);
            thumbnailView = (ImageView) itemView.findViewById(R.id.catImage);

            // Same hidden parts as the history rows; the wishlist rows have no bookmark toggle or
            // delete button of their own (the screen clears the whole list).
            itemView.findViewById(R.id.lyMoreData).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.txtVdsLength).setVisibility(View.GONE);
            itemView.findViewById(R.id.dim2).setVisibility(View.GONE);
            itemView.findViewById(R.id.imgBookmark).setVisibility(View.GONE);
            itemView.findViewById(R.id.imgDelete).setVisibility(View.GONE);
        }
    }
}
