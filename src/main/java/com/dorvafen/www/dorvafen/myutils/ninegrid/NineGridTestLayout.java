/*
 * Shows a post's picture URLs as square Glide-loaded ImageViews. setUrlList copies the list,
 * rebuilds one child per shown picture and hides the view when there are none. onMeasure and
 * onLayout then derive the column count from the child count and the cell size from the width, so
 * both follow the last setUrlList call.
 */
package com.dorvafen.www.dorvafen.myutils.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvafen.www.dorvafen.myutils.imgepreviewlibrary.ImageLookManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's pictures in a grid (one picture large, four in two columns, else three columns), at
 * most nine unless setIsShowAll(true). Tapping a picture previews them all full screen. Hidden
 * when there are none.
 */
public class NineGridTestLayout extends ViewGroup {
    private static final int MAX = 9;
    private final int spacing;
    private final List<String> urls = new ArrayList<>();
    private boolean showAll;

    public NineGridTestLayout(Context context) {
        this(context, null);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, e.g. 12 px at density 3; used as the gap between cells in both
        // directions.
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Only read in setUrlList, so it must be set before the list is given.
     */
    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setUrlList(List<String> urlList) {
        urls.clear();
        if (urlList != null) {
            urls.addAll(urlList);
        }
        removeAllViews();
        // With 12 URLs and showAll false, 9 tiles are shown, yet a tap still previews all 12 from
        // urls.
        int count = showAll ? urls.size() : Math.min(MAX, urls.size());
        for (int i = 0; i < count; i++) {
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xffeeeeee);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageLookManager.imageListLook(position, urls, getContext());
                }
            });
            addView(image);
            Glide.with(getContext()).load(urls.get(i)).into(image);
        }
        setVisibility(count == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        // One picture gets one column, exactly four get a 2 x 2 grid, and any other count gets
        // three columns.
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        int columns = columns();
        if (columns == 1) {
            // A width of 900 gives a 600 px square.
            return width * 2 / 3;
        }
        // four pictures keep the cell size of a three-column grid
        return (width - spacing * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = cellSize(width);
        // Rounds up: 5 pictures in 3 columns give (5 + 2) / 3 = 2 rows.
        int rows = (count + columns() - 1) / columns();
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // A width of 900 and spacing of 12 give cells of (900 - 24) / 3 = 292, so two rows make
        // 292 * 2 + 12 = 596.
        setMeasuredDimension(width, rows * cell + (rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = columns();
        int cell = cellSize(r - l);
        for (int i = 0; i < count; i++) {
            // Index 4 in three columns lands in column 1, row 1, so with cell 292 and spacing 12
            // its left and top are both 304.
            int left = (i % columns) * (cell + spacing);
            int top = (i / columns) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
