package com.dorvafen.www.dorvafen.myutils.headScroll;

import android.view.View;

/**
 * Tells HeaderScrollView whether the inner list currently shown is at its top, so that the header
 * comes back only then.
 */
public class HeaderScrollHelper {

    /** A screen or page that has an inner scrolling list (it may answer null while it has none). */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    public View getScrollableView() {
        return container == null ? null : container.getScrollableView();
    }

    /** True when the inner list can't scroll further up (or there is none). */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
