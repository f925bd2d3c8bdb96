/*
 * Five-star score row: the constructor adds five star images once, and setStar marks the first
 * star stars as selected so their drawable shows them lit.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvafen.www.dorvafen.R;

/**
 * A row of five stars showing a score: the first `star` stars are lit.
 */
public class RatingBar extends LinearLayout {
    private static final int STARS = 5;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.rec_star);
            addView(star);
        }
    }

    public void setStar(int star) {
        for (int i = 0; i < STARS; i++) {
            // setStar(3) selects stars 0 to 2; zero or less lights none, five or more lights all.
            getChildAt(i).setSelected(i < star);
        }
    }
}
