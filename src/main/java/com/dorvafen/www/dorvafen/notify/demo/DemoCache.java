/*
 * Static holders for the application context and the current IM account, set once and read from
 * anywhere in the app.
 */
package com.dorvafen.www.dorvafen.notify.demo;

import android.content.Context;

/**
 * The application context and the IM account of the logged-in user.
 */
public class DemoCache {
    private static Context context;
    private static String account;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // The application context is stored rather than the one passed in, so a passed Activity is
        // not kept alive.
        DemoCache.context = context.getApplicationContext();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
