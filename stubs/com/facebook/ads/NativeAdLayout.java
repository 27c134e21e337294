/*
 * Stand-in for the Facebook Audience Network SDK, which does not run here: only the members that
 * the app calls. No ad network is reached, so a load never fills and nothing is shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The slot that holds a native ad's view.
 */
public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
