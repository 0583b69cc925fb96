// Stand-in for Google Mobile Ads com.google.android.gms.ads.InterstitialAd: no ad service is rebuilt, so nothing
// loads, isLoaded() stays false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;

    /**
     * The context is not used: no ad is ever shown in it.
     */
    public InterstitialAd(Context context) {
    }

    /**
     * Unchecked here; real loadAd throws without it.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * No ad is fetched.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public void show() {
    }
}
