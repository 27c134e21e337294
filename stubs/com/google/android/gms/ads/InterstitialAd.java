/*
 * Stand-in for the Google Mobile Ads SDK, which does not run here: only the members that the app
 * calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * This keeps no id, unlike Google Mobile Ads, which throws when an id is set twice.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Ends unfilled: no listener is ever told of a loaded ad.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Shows nothing: no ad is ever loaded.
     */
    public void show() {
    }
}
