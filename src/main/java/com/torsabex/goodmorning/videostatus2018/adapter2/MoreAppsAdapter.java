/*
 * Lists other apps, each row with a remote icon, a name, a description and an install button that
 * opens the app's store page. onCreateViewHolder inflates the item layout through
 * createItemHolder. onBindViewHolder casts the holder to AppHolder and calls bindItem, which fills
 * the views and attaches a click listener. When tapped, the listener checks for a network
 * connection and tries the app's market link. If no app handles that link, it opens the store page
 * on the web. When offline, it only shows a toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.f.MoreApp;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    public static String TAG = MoreAppsAdapter.class.getSimpleName();

    private List<MoreApp> items;
    private Context context;

    /**
     * Rebuilt on every bind and prefixed to each item's icon path to form the icon URL.
     */
    String baseUrl;
    /**
     * Holds the result of the latest connectivity check, which runs again on each tap.
     */
    Boolean isConnected;

    public MoreAppsAdapter(Context context, List<MoreApp> items) {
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
        bindItem((AppHolder) holder, position);
    }

    public AppHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_more_apps_item, parent, false);
        return new AppHolder(view);
    }

    /**
     * position is final because the click listener reads it later, at tap time, to look up the
     * item whose link it opens.
     */
    public void bindItem(AppHolder holder, final int position) {
        baseUrl = AppUtils.buildFeedbackUrl();

        // Glide loads the icon asynchronously into the row's image view, tied to this adapter's
        // context.
        Glide.with(context).load(baseUrl + items.get(position).getIcon()).into(holder.icon);
        holder.name.setText(items.get(position).getName());
        holder.description.setText(items.get(position).getDescription());

        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example of the fallback below: if the link's query has id=com.example.app, the
                // web store page for com.example.app opens.
                String marketUrl = items.get(position).getUrl();
                isConnected = AppUtils.isNetworkConnected(context);
                // isConnected is a Boolean, unboxed here. An offline tap starts no intent and only
                // shows the toast.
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

    class AppHolder extends RecyclerView.ViewHolder {

        RelativeLayout installButton;
        ImageView icon;
        TextView name, description;

        public AppHolder(View view) {
            super(view);

            // The whole install block is a RelativeLayout, so the click listener set in bindItem
            // covers the entire block, not only its text.
            installButton = (RelativeLayout) view.findViewById(R.id.btnInstall);
            icon = (ImageView) view.findViewById(R.id.appImage);
            name = (TextView) view.findViewById(R.id.appName);
            description = (TextView) view.findViewById(R.id.appDesc);
        }

    }
}
