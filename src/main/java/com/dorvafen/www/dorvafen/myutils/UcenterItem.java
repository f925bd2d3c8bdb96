/*
 * Row of the user centre menu, built in code from the layout's attributes: a 22dp icon from
 * android:src, a title from android:text that takes the free width, and a ">" arrow pushed to the
 * right end. The row is clickable with 14dp side padding.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the user centre's menu: its icon (android:src), its title (android:text) and an arrow.
 */
public class UcenterItem extends LinearLayout {

    public UcenterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(14);
        setPadding(padding, 0, padding, 0);
        setClickable(true);

        // Index 0 is src and index 1 is text, following this array's order; the array is recycled
        // only after both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(0));
        addView(icon, new LayoutParams(dp(22), dp(22)));

        TextView title = new TextView(context);
        title.setText(a.getText(1));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(dp(12), 0, 0, 0);
        // Width 0 with weight 1 lets the title fill the space left over, which keeps the arrow at
        // the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        a.recycle();

        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextColor(Color.parseColor("#999999"));
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to whole pixels; 14dp at density 2.75 is 38.5, truncated to 38.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
