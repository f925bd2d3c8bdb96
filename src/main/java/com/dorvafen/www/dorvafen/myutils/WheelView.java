/*
 * Scrolling picker of PickerItems. build fills a vertical container with offset blank rows, one
 * row per item, and offset blank rows again; onMeasure fixes the height to 2 * offset + 1 rows, so
 * scrolling to selectedIndex * itemHeight puts that item in the middle. onScrollChanged keeps
 * selectedIndex and the highlight in step with the scroll, and after a touch ends a polling
 * runnable snaps to the nearest row once the scroll stops. setSeletion defers its scroll to the
 * next layout.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of PickerItems: offset blank rows above and below, so 2 * offset + 1 rows
 * show and the middle one is the selection; it snaps to a row when the scroll stops.
 * setOffset and setItems may come in either order.
 */
public class WheelView extends ScrollView {
    private final LinearLayout container;
    private final int itemHeight;
    private final List<PickerItem> items = new ArrayList<>();
    /**
     * Blank rows above and below the items; one by default.
     */
    private int offset = 1;
    private int selectedIndex;
    /**
     * Scroll position at the last poll; equal on two polls means the scroll has stopped.
     */
    private int lastScrollY = -1;
    /**
     * Set by setSeletion so onLayout scrolls once the rows have their size.
     */
    private boolean pendingScroll;

    /**
     * Polls every 50 ms after a finger lifts; while a fling still moves it records the position
     * and posts itself again, and once the position holds it smooth-scrolls to the row of
     * selectedIndex.
     */
    private final Runnable snapWhenStopped = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                smoothScrollTo(0, selectedIndex * itemHeight);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 40dp; all scroll and selection arithmetic uses this height.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The number of blank rows above and below the items. */
    public void setOffset(int offset) {
        this.offset = offset;
        // Rebuilds right away, so offset and items can be set in either order.
        build();
    }

    public void setItems(List<PickerItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        build();
    }

    private void build() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(row(""));
        }
        for (PickerItem item : items) {
            container.addView(row(item.getText()));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(row(""));
        }
        // Keeps the old selection when it is still in range, else the last item; with no items it
        // becomes 0.
        setSeletion(Math.min(selectedIndex, Math.max(0, items.size() - 1)));
        requestLayout();
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(17);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return view;
    }

    /** Scrolls the item at this index into the middle and selects it. */
    public void setSeletion(int index) {
        selectedIndex = index;
        highlight();
        // Scrolling now could be cut short because the new rows are not laid out yet, so onLayout
        // does it.
        pendingScroll = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScroll) {
            pendingScroll = false;
            // A jump without animation, unlike the smooth scroll of the snap.
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public PickerItem getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    private void highlight() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.LTGRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 2 * offset + 1 rows, whatever the parent asks; offset 1
        // gives 120dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!items.isEmpty()) {
            // Rounds to the nearest row: with 40-pixel rows, scrollY 100 gives 2.5, rounded to 3,
            // and the result is clamped to the item range.
            int index = Math.round((float) t / itemHeight);
            selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
            highlight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the lift starts polling; a fling that follows is tracked by the runnable until
            // it ends.
            lastScrollY = getScrollY();
            postDelayed(snapWhenStopped, 50);
        }
        return super.onTouchEvent(ev);
    }
}
