/*
 * Stand-in for the NetEase NIM UIKit (chat screens that can't be had here): it keeps the logged-in
 * account and the last P2P session asked for, so that the app's login and chat buttons run.
 */
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    private static UIKitOptions options;
    private static String lastP2PAccount;

    public static void init(Context context, UIKitOptions uiKitOptions) {
        options = uiKitOptions;
    }

    public static void login(LoginInfo info) {
        NIMClient.setLoginInfo(info);
    }

    public static String getAccount() {
        LoginInfo info = NIMClient.getLoginInfo();
        return info == null ? null : info.getAccount();
    }

    /** Asks for a chat with the given account; the stand-in only records it. */
    public static void startP2PSession(Context context, String account) {
        lastP2PAccount = account;
    }

    public static String getLastP2PAccount() {
        return lastP2PAccount;
    }
}
