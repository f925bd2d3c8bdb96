// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils.headScroll;
import android.content.Context; import android.util.AttributeSet;
public class HeaderScrollView extends android.widget.LinearLayout { public HeaderScrollView(Context c, AttributeSet a) { super(c, a); } public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer s) { } }
