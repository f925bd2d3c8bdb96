/*
 * Thin wrapper over the UI kit: startP2PSession opens a one-to-one chat with the account, and init
 * does nothing.
 */
package com.dorvafen.www.dorvafen.notify.demo.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens chats with other users.
 */
public class SessionHelper {

    public static void init() {
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
