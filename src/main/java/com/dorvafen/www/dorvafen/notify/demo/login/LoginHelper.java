package com.dorvafen.www.dorvafen.notify.demo.login;

import com.dorvafen.www.dorvafen.notify.demo.DemoCache;
import com.dorvafen.www.dorvafen.notify.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Logs into the IM service with the account the backend gave, and keeps it for the next start.
 */
public class LoginHelper {

    public static void login(String account, String token) {
        NimUIKit.login(new LoginInfo(account, token));
        DemoCache.setAccount(account);
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }
}
