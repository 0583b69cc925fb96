/*
 * Lists video search results in a RecyclerView, lets the user narrow them with a case-insensitive
 * text match on video or category name, and toggles a per-video bookmark stored through
 * DatabaseHelper. Two lists are kept: the full list, which only the filter reads, and the shown
 * list, which the item count, binding and row clicks all read. Both start as the same list object,
 * and the filter's publishResults is the only place that replaces the shown one.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindItem, and a row click
 * passes its shown item to SearchVdsActivity.openFullView.
 */
package com.torsabex.goodmorning.videostatus2018.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.others.SearchVdsActivity;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.model.videosearch.SearchItem;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter2 extends RecyclerView.Adapter implements Filterable{

    private Context context;
    /**
     * allItems is never changed here and is what every search scans; filteredItems is what the
     * rows display. The constructor points both at the caller's list, so they are one object until
     * the first filter result arrives.
     */
    private List<SearchItem> allItems, filteredItems;
    /**
     * Both fields are static and shared by every instance; each constructor replaces wishlistDb
     * with a helper built on its own context.
     */
    public static String thumbUrl;
    public static DatabaseHelper wishlistDb;

    public SearchAdapter2(Context context, List<SearchItem> vdsSearch){
        this.context = context;
        this.allItems = vdsSearch;
        this.filteredItems = vdsSearch;
        wishlistDb = new DatabaseHelper(context);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, sizeText, viewsText, lengthText, viewsLabel, lengthLabel;
        ImageView deleteButton, bookmarkButton;
        public ImageView thumbnail, viewerIcon;

        public SearchViewHolder(View view){
            super(view);

            nameText = (TextView)view.findViewById(R.id.catName);
            thumbnail = (ImageView) view.findViewById(R.id.catImage);
            sizeText = (TextView)view.findViewById(R.id.txtVdsSize);
            viewsText = (TextView)view.findViewById(R.id.txtVdsView);
            lengthText = (TextView)view.findViewById(R.id.txtVdsLength);
            deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
            // The delete button is hidden once per holder and never shown again, so no row in this
            // adapter offers deletion.
            deleteButton.setVisibility(View.GONE);
            bookmarkButton = (ImageView) view.findViewById(R.id.imgBookmark);
            viewsLabel = (TextView)view.findViewById(R.id.dim1);
            lengthLabel = (TextView)view.findViewById(R.id.dim2);
            viewerIcon = (ImageView) view.findViewById(R.id.imgViewer);

            // Length text and its label are also hidden at creation, and bindItem never touches
            // them, so they stay hidden on recycled holders too.
            lengthText.setVisibility(View.GONE);
            lengthLabel.setVisibility(View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item at getAdapterPosition() in the current filtered list, not the
                    // original list.
                    SearchVdsActivity.openFullView(getAdapterPosition(), filteredItems.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        return filteredItems.size();
    }

    /**
     * Inflates the row without attaching it (false), because RecyclerView attaches it itself; it
     * is called only through onCreateViewHolder.
     */
    public SearchAdapter2.SearchViewHolder createHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_search_item, parent, false);

        return new SearchAdapter2.SearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createHolder is the only place that makes holders.
        bindItem((SearchViewHolder) holder, position);
    }

    public void bindItem(final SearchViewHolder holder, final int position){
        // set data to view
        holder.nameText.setText(filteredItems.get(position).getVideoName());

        // The literal "false" marks an unknown size and hides the field. Any other value must
        // parse as a long, or Long.valueOf throws. A real size shows the field again, since a
        // recycled holder may have hidden it.
        if (filteredItems.get(position).getVideoSize().equalsIgnoreCase("false")){
            holder.sizeText.setVisibility(View.GONE);
        }else {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(AppUtils.formatFileSize(Long.valueOf(filteredItems.get(position).getVideoSize())));
        }

        // The icon shows whether the database holds any bookmark for this video and category pair;
        // a count of zero means not bookmarked.
        if (wishlistDb.countBookmark(filteredItems.get(position).getVideoId(), filteredItems.get(position).getCategoryId()) == 0)
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
        else
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);

        // The handler keeps the position given at bind time and queries the database again on each
        // click, so it toggles from the stored state rather than from the icon: it inserts when
        // none exists and deletes otherwise.
        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wishlistDb.countBookmark(filteredItems.get(position).getVideoId(), filteredItems.get(position).getCategoryId()) == 0) {
                    wishlistDb.insertBookmark(filteredItems.get(position).getVideoId(), filteredItems.get(position).getCategoryId(), filteredItems.get(position).getVideoName(), filteredItems.get(position).getYoutubeId(),
                            filteredItems.get(position).getYoutubeId(), filteredItems.get(position).getLanguage());
                    holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_enable);
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.add_to_wishlist));
                } else {
                    wishlistDb.deleteBookmark(filteredItems.get(position).getVideoId(), filteredItems.get(position).getCategoryId());
                    holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_disable);
                    AppUtils.showCustomToast(context, context.getResources().getString(R.string.remove_to_wishlist));
                }
            }
        });

        // A view count of "0" hides the count, its label and the icon; any other string is shown
        // as is. The else branch makes all three visible again for holders recycled from a zero
        // row.
        if (filteredItems.get(position).getViewCount().equalsIgnoreCase("0") || filteredItems.get(position).getViewCount().matches("0") || filteredItems.get(position).getViewCount() == "0"){
            holder.viewsText.setVisibility(View.GONE);
            holder.viewsLabel.setVisibility(View.GONE);
            holder.viewerIcon.setVisibility(View.GONE);
        }else {
            holder.viewsText.setVisibility(View.VISIBLE);
            holder.viewsLabel.setVisibility(View.VISIBLE);
            holder.viewerIcon.setVisibility(View.VISIBLE);
            holder.viewsText.setText(filteredItems.get(position).getViewCount());
        }

        // loading the YouTube thumbnail using Glide library
        thumbUrl = "http://img.youtube.com/vi/";
        // The address is thumbUrl, then the item's YouTube id, then "/0.jpg"; for an id abc the
        // path ends in vi/abc/0.jpg. DiskCacheStrategy.ALL lets Glide keep the image on disk for
        // later binds.
        Glide.with(context)
                .load(thumbUrl + filteredItems.get(position).getYoutubeId() + "/0.jpg")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call; it keeps no state of its own and reads allItems,
        // which this adapter never alters.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String searchText = charSequence.toString();
                // This runs on the filter's worker thread, so the shown list is left alone here and
                // swapped in publishResults, on the main thread, together with the notify.
                List<SearchItem> results;

                // An empty query restores the full list itself rather than a copy.
                if (searchText.isEmpty()) {
                    results = allItems;
                } else {
                    List<SearchItem> searchItems = new ArrayList<>();

                    for (SearchItem searchItem : allItems) {
                        // Both sides are lower-cased, so matching ignores case: a query of "MORN"
                        // keeps an item named "Good Morning". An item is added only once, even
                        // when both its name and its category match.
                        if (searchItem.getVideoName().toLowerCase().contains(searchText.toLowerCase())
                                || searchItem.getCategoryName().toLowerCase().contains(searchText.toLowerCase())) {
                            searchItems.add(searchItem);
                        }
                    }
                    results = searchItems;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is swapped before notifyDataSetChanged so the redraw reads the new
                // rows, since the count and every binding come from filteredItems.
                filteredItems = (ArrayList<SearchItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
