package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;

/**
 * Plain string values kept apart from the login data (the search history).
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "config";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
