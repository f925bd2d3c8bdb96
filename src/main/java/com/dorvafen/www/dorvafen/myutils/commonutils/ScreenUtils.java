package com.dorvafen.www.dorvafen.myutils.commonutils;

import android.content.Context;

/**
 * Screen sizes.
 */
public class ScreenUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
