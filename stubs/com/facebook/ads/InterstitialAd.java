/*
 * Stand-in for the Facebook Audience Network SDK, which does not run here: only the members that
 * the app calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Shows nothing: no ad is ever loaded.
     */
    public boolean show() {
        return false;
    }
}
