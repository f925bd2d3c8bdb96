// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils;
import android.content.Context; import android.util.AttributeSet;
public class EmptyTipView extends android.widget.LinearLayout { public EmptyTipView(Context c, AttributeSet a) { super(c, a); } }
