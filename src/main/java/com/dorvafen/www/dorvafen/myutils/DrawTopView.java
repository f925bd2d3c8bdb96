package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A label with its picture on top (android:text and android:drawableTop), as the companion's
 * shortcuts of the user centre show them.
 */
public class DrawTopView extends AppCompatTextView {

    public DrawTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
