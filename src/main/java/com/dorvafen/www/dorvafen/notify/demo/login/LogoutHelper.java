package com.dorvafen.www.dorvafen.notify.demo.login;

import com.dorvafen.www.dorvafen.notify.demo.DemoCache;
import com.dorvafen.www.dorvafen.notify.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * Leaves the IM service and forgets the kept account.
 */
public class LogoutHelper {

    public static void logout() {
        NimUIKit.login(null);
        DemoCache.setAccount(null);
        Preferences.saveUserToken("");
    }
}
