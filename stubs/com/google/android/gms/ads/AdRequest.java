/*
 * Stand-in for the Google Mobile Ads SDK, which does not run here: only the members that the app
 * calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
