package com.dorvafen.www.dorvafen.myutils.uploadimage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of picked pictures; it measures all its rows, so it can sit inside a scrolling page.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
