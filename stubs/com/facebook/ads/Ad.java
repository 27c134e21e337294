/*
 * Stand-in for the Facebook Audience Network SDK, which does not run here: only the members that
 * the app calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.facebook.ads;

import android.content.Context;

public abstract class Ad {

    protected Ad(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener adListener) {
    }

    /**
     * Ends unfilled: no listener is ever told of a loaded ad.
     */
    public void loadAd() {
    }
}
