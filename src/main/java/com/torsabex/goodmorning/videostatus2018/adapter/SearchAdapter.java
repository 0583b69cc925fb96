/*
 * Lists AppData videos with title, language, YouTube thumbnail and bookmark icon, and keeps
 * bookmark and history records through DatabaseHelper. Tapping a row opens HistoryFullActivity,
 * but only when online and the history table is not empty. The bookmark icon toggles a bookmark,
 * and the delete icon removes the history record and then the row from the list. Each listener
 * reads the holder's current adapter position, not the one captured at bind, so it still points at
 * the right item after deletions shift rows.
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
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.main.fullview.HistoryFullActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    public static String imageBaseUrl;
    /**
     * Static and shared across instances; each constructor call replaces it.
     */
    public static DatabaseHelper database;
    /**
     * Refreshed on each row tap, just before it is read.
     */
    boolean hasInternet;
    /**
     * The caller's list itself; the delete handler removes entries from it.
     */
    private List<AppData> items;
    /**
     * May be a non-Activity context, which is why the launch intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    public SearchAdapter(Context context, List<AppData> items) {
        this.context = context;
        this.items = items;

        database = new DatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One layout serves every row; viewType is ignored.
     */
    public SearchAdapter.SearchViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_item, parent, false);
        return new SearchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever builds SearchViewHolder.
        bindItem((SearchAdapter.SearchViewHolder) viewHolder, position);
    }

    public void bindItem(final SearchAdapter.SearchViewHolder holder, final int position) {

        holder.nameText.setText(items.get(position).getTitle());
        holder.languageText.setText(items.get(position).getLanguage());

        imageBaseUrl = "http://img.youtube.com/vi/";
        // load the YouTube thumbnail into the item image
        Glide.with(context).load(imageBaseUrl + items.get(position).getYoutubeId() + "/0.jpg").diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.thumbnailView);

        // The icon is set from the database on each bind, because holders are recycled across
        // rows.
        if (database.countBookmark(items.get(position).getId(), items.get(position).getCatId()) == 0) {
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
        } else {
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);
        }

        holder.videoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's position now, not at bind: a deleted row above shifts it, and a row
                // being removed has none.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                hasInternet = AppUtils.isNetworkConnected(context);

                if (hasInternet) {

                    // Counts every history record, not just this row's, so the full view opens
                    // whenever any history exists.
                    int recordHistory = database.countAllHistory();

                    if (recordHistory == 0) {
                        AppUtils.showCustomToast(context, context.getResources().getString(R.string.no_more_data_found));
                    } else {

                        Intent intent = new Intent(context, HistoryFullActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("video_cat_name", items.get(position).getTitle());
                        // The extra is the row's current list position, read at tap time.
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                } else {
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.check_internet));
                }
            }
        });

        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // A position of NO_POSITION means the row is being removed, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                if (database.countBookmark(items.get(position).getId(), items.get(position).getCatId()) == 0) {

                    database.insertBookmark(items.get(position).getId(),
                            items.get(position).getCatId(),
                            items.get(position).getTitle(),
                            items.get(position).getYoutubeId(),
                            items.get(position).getYoutubeId(),
                            items.get(position).getLanguage());

                    holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.add_to_wishlist));
                } else {
                    database.deleteBookmark(items.get(position).getId(), items.get(position).getCatId());
                    holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
                    // The history entry stays, so the row stays in the list; only the icon and
                    // the toast change.
                    AppUtils.showCustomToast(context, "Remove :- " + items.get(position).getTitle());
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Acts only when this video has a history record; otherwise the tap does nothing.
                if (database.countHistory(items.get(position).getId(), items.get(position).getCatId()) != 0) {

                    database.deleteHistory(items.get(position).getId(), items.get(position).getCatId());

                    holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
                    AppUtils.showCustomToast(context, "Remove :- " + items.get(position).getTitle());
                    // The entry is removed before notifying. With 5 rows, deleting position 2
                    // leaves 4, and the range update rebinds rows from 2 onward so their listeners
                    // and icons match their new positions.
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, items.size());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView thumbnailView;
        public ImageView bookmarkButton;
        public ImageView deleteButton;
        public TextView sizeText;
        public TextView viewsText;
        public TextView lengthText;
        public TextView dimensionOneText;
        public TextView dimensionTwoText;
        public TextView languageText;
        public ImageView viewerIcon;
        RelativeLayout videoLayout;
        RelativeLayout moreDataLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);

            moreDataLayout = (RelativeLayout) itemView.findViewById(R.id.lyMoreData);
            // INVISIBLE rather than GONE, so the layout keeps its space in every row.
            moreDataLayout.setVisibility(View.INVISIBLE);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.lyVds);
            nameText = (TextView) itemView.findViewById(R.id.catName);
            thumbnailView = (ImageView) itemView.findViewById(R.id.catImage);
            bookmarkButton = (ImageView) itemView.findViewById(R.id.imgBookmark);
            deleteButton = (ImageView) itemView.findViewById(R.id.imgDelete);
            sizeText = (TextView) itemView.findViewById(R.id.txtVdsSize);
            viewsText = (TextView) itemView.findViewById(R.id.txtVdsView);
            lengthText = (TextView) itemView.findViewById(R.id.txtVdsLength);
            dimensionOneText = (TextView) itemView.findViewById(R.id.dim1);
            dimensionTwoText = (TextView) itemView.findViewById(R.id.dim2);
            languageText = (TextView) itemView.findViewById(R.id.catLan);
            viewerIcon = (ImageView) itemView.findViewById(R.id.imgViewer);

            // Hidden once per holder, and bind never shows them again, so no row displays a
            // length.
            lengthText.setVisibility(View.GONE);
            dimensionTwoText.setVisibility(View.GONE);
        }
    }
}
