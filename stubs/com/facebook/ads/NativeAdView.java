/*
 * Stand-in for the Facebook Audience Network SDK, which does not run here: only the members that
 * the app calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    /**
     * An empty view: no native ad is ever loaded to fill it.
     */
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
