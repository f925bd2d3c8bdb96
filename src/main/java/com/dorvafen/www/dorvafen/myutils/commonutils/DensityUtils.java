package com.dorvafen.www.dorvafen.myutils.commonutils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Turns sizes in dp into pixels of the screen the context is on.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }
}
