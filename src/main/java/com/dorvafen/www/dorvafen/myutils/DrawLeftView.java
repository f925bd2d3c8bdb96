package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A small badge: a rounded background of a given colour with an icon on the left and a short
 * text (gender + age, or the user's grade).
 */
public class DrawLeftView extends AppCompatTextView {

    public DrawLeftView(Context context) {
        this(context, null);
    }

    public DrawLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setSingleLine(true);
        setPadding((int) (5 * density), (int) (1 * density), (int) (5 * density), (int) (1 * density));
        setCompoundDrawablePadding((int) (2 * density));
        setBG("#999999");
    }

    /** The badge's colour, e.g. "#6da2ff". */
    public void setBG(String color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        background.setColor(Color.parseColor(color));
        setBackground(background);
    }

    /** The icon left of the text. */
    public void setLeftDraw(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setLeftText(String text) {
        setText(text);
    }
}
