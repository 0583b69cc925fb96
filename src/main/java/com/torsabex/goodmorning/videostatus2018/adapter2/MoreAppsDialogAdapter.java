/*
 * Fills a compact list of other apps, each row with a remote icon and a name, where tapping the
 * whole row opens the app's store page. createItemHolder inflates the dialog item layout and wraps
 * it in MoreAppsItemHolder. onBindViewHolder casts the holder and passes it to bindItem, which
 * loads the icon, sets the name and attaches a click listener to the row container. On a tap, the
 * listener checks connectivity and opens the item's market link, or the web store page if no
 * activity handles that link. When offline, it only shows a toast.
 */
package com.torsabex.goodmorning.videostatus2018.adapter2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.f.MoreApp;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.List;

public class MoreAppsDialogAdapter extends RecyclerView.Adapter {

    public static String TAG = MoreAppsDialogAdapter.class.getSimpleName();

    private List<MoreApp> items;
    private Context context;

    /**
     * Rebuilt on each bind. The item's icon path is appended to it to form the icon URL.
     */
    String baseUrl;
    /**
     * Set on each tap from the connectivity check, then unboxed in the if below.
     */
    Boolean isConnected;

    public MoreAppsDialogAdapter(Context context, List<MoreApp> items) {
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
        bindItem((MoreAppsItemHolder) holder, position);
    }

    public MoreAppsItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_more_apps_dialog_item, parent, false);
        return new MoreAppsItemHolder(view);
    }

    /**
     * Both parameters are final so the anonymous listener can use them. The item is looked up
     * again by position at tap time, not at bind time.
     */
    public void bindItem(final MoreAppsItemHolder holder, final int position) {
        baseUrl = AppUtils.buildFeedbackUrl();

        Glide.with(context).load(baseUrl + items.get(position).getIcon()).into(holder.icon);
        holder.name.setText(items.get(position).getName());

        // The listener goes on the container, so a tap anywhere in the row opens the store, not
        // only on the icon or name.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a link whose query has id=com.example.app yields the web page for
                // com.example.app in the fallback below.
                String marketUrl = items.get(position).getUrl();
                isConnected = AppUtils.isNetworkConnected(context);
                if (isConnected) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                        context.startActivity(marketIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // No store app takes the market link, so the app's store page opens on
                        // the web.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.parse(marketUrl).getQueryParameter("id")));
                        context.startActivity(browserIntent);
                    }
                } else {
                    // The toast uses the application context and the check_internet string
                    // resource.
                    AppUtils.showCustomToast(context.getApplicationContext(), context.getResources().getString(R.string.check_internet));
                }
            }
        });


    }

    class MoreAppsItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        LinearLayout container;

        public MoreAppsItemHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.moreappIcon);
            name = (TextView) view.findViewById(R.id.moreappName);
            container = (LinearLayout) view.findViewById(R.id.lymoreapps);

        }

    }
}
