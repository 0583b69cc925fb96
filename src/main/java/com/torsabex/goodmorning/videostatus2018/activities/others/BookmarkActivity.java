/*
 * Shows the bookmarks stored by DatabaseHelper in a list, with a back button and a button that
 * deletes all bookmarks. onCreate sets the layout and then calls bindViews, which finds the views
 * and loads the bookmarks, then setupAds, then setupRecyclerView, which builds the adapter from
 * that same list. setupRecyclerView reads the context, recyclerView and bookmarks fields that
 * bindViews sets, so it must run after it. The no-data text, the list and the delete button change
 * visibility together, when the screen loads and again after the clear-all dialog is confirmed.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter.BookmarkAdapter;
import com.torsabex.goodmorning.videostatus2018.customview.SpacingItemDecoration;
import com.torsabex.goodmorning.videostatus2018.database.DatabaseHelper;
import com.torsabex.goodmorning.videostatus2018.f.AppData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class BookmarkActivity extends Activity
{

	/**
	 * Static, so it holds the view from whichever instance ran bindViews last; noDataText and
	 * adapter below work the same way.
	 */
	public static RecyclerView recyclerView;
	TextView title;
	public static BookmarkAdapter adapter;
	LinearLayoutManager layoutManager;
	DatabaseHelper database;
	/**
	 * Read once in bindViews; setupRecyclerView passes this same list to the adapter.
	 */
	List<AppData> bookmarks;
	Context context;
	ImageView deleteButton;
	private InterstitialAd interstitialAd;
	public static TextView noDataText;
	ProgressBar progressBar;

	/**
	 * Sets context, recyclerView and bookmarks, which setupRecyclerView reads, so it must run
	 * first.
	 */
	private void bindViews()
	{
		context = this;
		title = findViewById(R.id.txtVideoListName);
		recyclerView = findViewById(R.id.videolist);
		noDataText = findViewById(R.id.txtNoData);
		deleteButton = findViewById(R.id.imgDelete);
		progressBar = findViewById(R.id.progressBar_cyclic);
		progressBar.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.wishlists));
		this.database = new DatabaseHelper(this);
		this.bookmarks = this.database.getBookmarks();
		// With no bookmarks there is nothing to show or delete, so the list and the delete button
		// are hidden and the no-data text is shown instead.
		if (this.bookmarks.isEmpty())
		{
			noDataText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else
		{
			noDataText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		deleteButton.setOnClickListener(deleteClickListener);
		this.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	private void setupRecyclerView()
	{
		// Portrait gives one column and landscape a two-column grid; any other orientation value
		// leaves layoutManager unassigned.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			layoutManager = new LinearLayoutManager(context);
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			layoutManager = new GridLayoutManager(context, 2);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addItemDecoration(new SpacingItemDecoration(2));
		// The adapter is built from the list that bindViews loaded; no later step reloads it.
		adapter = new BookmarkAdapter(context, bookmarks);
		recyclerView.setAdapter(adapter);
	}

	private void setupAds()
	{
		// The interstitial and the banner each get their own request, and both requests list the
		// same two test devices.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
				.build();
		interstitialAd.loadAd(adRequest);

		// Needs an AdView with id adView in the activity_databases layout.
		AdView mAdView = this.findViewById(R.id.adView);
		AdRequest bannerRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
				.build();
		mAdView.loadAd(bannerRequest);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews, or its findViewById calls return null.
		setContentView(R.layout.activity_databases);
		bindViews();
		setupAds();
		this.setupRecyclerView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Opens a confirmation dialog; bookmarks are cleared only when the yes option is tapped, and
	 * no only closes the dialog.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener()
	{

		public void onClick(View view)
		{
			final Dialog dialog = new Dialog(BookmarkActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_del_img);
			dialog.show();
			((TextView) dialog.findViewById(R.id.txtDialogVds)).setText(getResources().getString(R.string.remove_whishlist));
			((TextView) dialog.findViewById(R.id.heading1)).setText(Html.fromHtml(getResources().getString(R.string.delete_bookmarks)));
			final RelativeLayout lyYes = dialog.findViewById(R.id.lyYes);
			RelativeLayout lyNo = dialog.findViewById(R.id.lyNo);
			lyYes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// After clearing, the code counts rows in the database instead of assuming
					// zero, so the views match what the database actually holds.
					database.clearBookmarks();
					dialog.dismiss();
					if (database.countAllBookmarks() == 0)
					{
						noDataText.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
					} else
					{
						noDataText.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
					}
				}
			});
			lyNo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
		}
	};

}
