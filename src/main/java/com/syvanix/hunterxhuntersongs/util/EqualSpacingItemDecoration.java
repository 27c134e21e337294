package com.syvanix.hunterxhuntersongs.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same spacing, in pixels, on every side of every row.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;

    public EqualSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
    }
}
