/*
 * Stand-in for the Facebook Audience Network SDK, which does not run here: only the members that
 * the app calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdLoaded(Ad ad) {
    }
}
