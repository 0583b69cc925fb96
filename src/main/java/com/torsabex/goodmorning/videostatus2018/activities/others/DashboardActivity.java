/*
 * A home screen whose five tiles open the status list, the downloads screen, a more-apps screen,
 * the store rating page and a share chooser. Pressing back shows an exit dialog that lists other
 * apps fetched from a server. onCreate calls bindViews, which builds the exit dialog and points
 * the static recyclerView at the dialog's list, then starts an asynchronous Retrofit fetch if the
 * device is online; loadAds, showInterstitialAd and setupLayoutManager run after it. The fetch
 * callback works only through static fields (recyclerView, adapter, moreApps, appContext), so it
 * depends on bindViews having set them. Rate, share and more-apps check connectivity first and
 * show a toast when offline.
 */
package com.torsabex.goodmorning.videostatus2018.activities.others;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.adapter2.MoreAppsDialogAdapter;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.f.MoreApp;
import com.torsabex.goodmorning.videostatus2018.f.MoreAppsResponse;
import com.torsabex.goodmorning.videostatus2018.network.ApiClient;
import com.torsabex.goodmorning.videostatus2018.network.VideoService;
import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class DashboardActivity extends android.support.v7.app.AppCompatActivity
{
	RelativeLayout statusLayout, myDownloadLayout, moreAppsLayout, rateUsLayout, shareLayout;
	Dialog exitDialog;
	/**
	 * A boxed Boolean, set from AppUtils.isNetworkConnected just before each read.
	 */
	Boolean connected;
	/**
	 * Built in bindViews from the package name and appended to the text that shareApp sends.
	 */
	String shareLink;
	private InterstitialAd interstitialAd;

	/**
	 * Set by setupExitDialog to the list inside exitDialog, not to a view in the activity layout.
	 */
	public static RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	public static List<MoreApp> moreApps;
	public static MoreAppsDialogAdapter adapter;
	public static VideoService apiService;
	/**
	 * Set to the activity in bindViews; the static callback uses it to build the adapter.
	 */
	public static Context appContext;

	/**
	 * Static, and uses only static fields. It creates the service from the secondary Retrofit
	 * client and queues the call. A failed call or a thrown exception leaves the dialog's list as
	 * it was.
	 */
	public static void loadMoreApps()
	{
		try
		{
			apiService = ApiClient.getSecondaryRetrofit().create(VideoService.class);
			retrofit2.Call<MoreAppsResponse> call = apiService.fetchMoreApps1();
			if (!call.equals(null))
				call.enqueue(new Callback<MoreAppsResponse>()
				{
					@Override
					public void onResponse(retrofit2.Call<MoreAppsResponse> call, Response<MoreAppsResponse> response)
					{
						// Retrofit gives a null body for non-2xx responses, so only a successful
						// response with a body replaces the adapter.
						if (response != null && response.body() != null)
						{
							MoreAppsResponse appsResponse = response.body();
							moreApps = appsResponse.getMoreApps();
							// A new adapter is created on each success, wrapping the fetched list,
							// and is attached to the dialog's recyclerView.
							adapter = new MoreAppsDialogAdapter(appContext, moreApps);
							recyclerView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(retrofit2.Call<MoreAppsResponse> call, Throwable t)
					{}
				});
		}
		catch (Exception e)
		{
		}
	}

	private void bindViews()
	{
		// Must be set first, because loadMoreAppsIfOnline and shareApp both read appContext.
		appContext = this;
		statusLayout = (RelativeLayout)findViewById(R.id.lyVdsStatus);
		myDownloadLayout = (RelativeLayout)findViewById(R.id.lyMyDownload);
		moreAppsLayout = (RelativeLayout)findViewById(R.id.lyMoreapps);
		rateUsLayout = (RelativeLayout)findViewById(R.id.lyRateus);
		shareLayout = (RelativeLayout)findViewById(R.id.lyShareapps);
		shareLink = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
		// setupExitDialog must run before loadMoreAppsIfOnline so recyclerView points at the
		// dialog's list before results arrive.
		setupExitDialog();
		loadMoreAppsIfOnline();
		statusLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mainIntent = new Intent(DashboardActivity.this, F_MainActivity.class);
				startActivity(mainIntent);
			}
		});
		myDownloadLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent myDownload = new Intent(DashboardActivity.this, MyDownloadActivity.class);
				startActivity(myDownload);
				// The downloads screen starts first, then the interstitial is shown if it has
				// loaded; showInterstitialAd also requests the next one.
				showInterstitialAd();
			}
		});
		moreAppsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Connectivity is checked on each tap, so the result tracks the current network
				// state.
				connected = AppUtils.isNetworkConnected(DashboardActivity.this);
				if (connected)
				{
					Intent moreAppsIntent = new Intent(getApplicationContext(), MoreAppsActivity.class);
					startActivity(moreAppsIntent);
				}
				else
					AppUtils.showCustomToast(DashboardActivity.this, getResources().getString(R.string.check_internet));
			}
		});
		rateUsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rateApp();
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareApp();

			}
		});
	}

	private void loadAds()
	{
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
				.build();
		interstitialAd.loadAd(adRequest);

		AdView mAdView = (AdView) this.findViewById(R.id.adView);
		AdRequest bannerRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
				.build();
		mAdView.loadAd(bannerRequest);
	}

	/**
	 * If no ad has loaded, nothing is shown, but a new load is requested either way. In onCreate
	 * it runs straight after loadAds, so it issues a second loadAd on the same InterstitialAd.
	 */
	private void showInterstitialAd()
	{
		if (interstitialAd.isLoaded())
			interstitialAd.show();

		// Request the next interstitial right away
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("19DFCF21BE8A871585EFAA58AE07F070")
				.build();
		interstitialAd.loadAd(adRequest);
	}

	private void setupExitDialog()
	{
		// Built once and reused on every back press.
		exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.dialog_exit);
		// Points the static recyclerView at the dialog's list, so loadMoreApps and
		// setupLayoutManager both configure the list shown in the exit dialog.
		recyclerView = (RecyclerView) exitDialog.findViewById(R.id.moreAppsRec);
		RelativeLayout lyYes = (RelativeLayout) exitDialog.findViewById(R.id.lyYes);
		RelativeLayout lyNo = (RelativeLayout) exitDialog.findViewById(R.id.lyNo);
		lyYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Yes opens the rating page and leaves the dialog open; only no dismisses the
				// dialog and finishes the activity.
				rateApp();
			}
		});
		lyNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				exitDialog.dismiss();
				finish();
			}
		});
	}

	private void shareApp()
	{
		connected = AppUtils.isNetworkConnected(appContext);
		if (connected)
		{
			Intent vdsshare = new Intent(Intent.ACTION_SEND);
			vdsshare.setType("text/plain");
			vdsshare.putExtra(Intent.EXTRA_TEXT, appContext.getResources().getString(R.string.sharess) + "\n\n" + shareLink);
			// The chooser is started through appContext, which bindViews set to this activity.
			appContext.startActivity(Intent.createChooser(vdsshare, "Share msg via.."));
		}
		else
			AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
	}

	private void rateApp()
	{
		connected = AppUtils.isNetworkConnected(this);
		if (connected)
		{
			// The market: URI opens the store app; if no activity handles it, the
			// ActivityNotFoundException falls back to the web store page.
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
			} catch (ActivityNotFoundException anfe)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
			}
		}
		else
			AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
	}

	private void setupLayoutManager()
	{
		// Three columns in portrait and five in landscape; any other orientation value leaves
		// layoutManager unassigned.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			layoutManager = new GridLayoutManager(appContext, 3);
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			layoutManager = new GridLayoutManager(appContext, 5);
		// Runs after bindViews, since recyclerView must already point at the dialog's list.
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setFocusable(false);
	}

	public void loadMoreAppsIfOnline()
	{
		connected = AppUtils.isNetworkConnected(appContext);
		if (connected)
			loadMoreApps();
		else
			AppUtils.showCustomToast(getApplicationContext(), getResources().getString(R.string.check_internet));
	}

	@Override
	public void onBackPressed()
	{
		// Back never finishes the activity directly; it exits only through the dialog's no option.
		exitDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		bindViews();
		loadAds();
		// Called straight after loadAds, so the first interstitial shows only if it has already
		// loaded.
		showInterstitialAd();
		setupLayoutManager();
	}
}
