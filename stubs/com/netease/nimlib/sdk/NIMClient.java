/*
 * Stand-in for the NetEase NIM SDK's entry point (the messaging service can't be had here): it keeps
 * the options and the account it was started with, so that the app's start-up code runs.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static LoginInfo loginInfo;
    private static boolean notification;

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        loginInfo = info;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    /** The account the SDK was started or last logged in with, or null. */
    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(LoginInfo info) {
        loginInfo = info;
    }
}
