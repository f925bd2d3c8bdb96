// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils.headScroll;
public class HeaderScrollHelper { public interface ScrollableContainer { android.view.View getScrollableView(); } }
