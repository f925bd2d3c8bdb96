// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.dorvafen.www.dorvafen.myutils;
import android.content.Context; import android.util.AttributeSet;
public class DrawLeftView extends android.widget.TextView { public DrawLeftView(Context c, AttributeSet a) { super(c, a); } public void setBG(String c) { } public void setLeftDraw(int d) { } public void setLeftText(String t) { setText(t); } }
