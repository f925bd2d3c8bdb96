/*
 * Initialises the NIM messaging SDK when the application process starts, passing any saved login
 * so the client can sign in with it. The SDK init runs in every process, while the UI kit, session
 * setup and status-bar notifications are set up only in the main process.
 */
package com.dorvafen.www.dorvafen;

import android.app.Application;
import android.text.TextUtils;

import com.dorvafen.www.dorvafen.notify.demo.DemoCache;
import com.dorvafen.www.dorvafen.notify.demo.NimSDKOptionConfig;
import com.dorvafen.www.dorvafen.notify.demo.config.preference.Preferences;
import com.dorvafen.www.dorvafen.notify.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.util.NIMUtil;

/**
 * 网易云信
 */

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        DemoCache.setContext(this);

        NIMClient.init(this, getLoginInfo(), NimSDKOptionConfig.getSDKOptions(this));

        // 以下逻辑只在主进程初始化时执行
        if (NIMUtil.isMainProcess(this)) {


            initUIKit();

            NIMClient.toggleNotification(true); // 是否启用状态栏通知
        }
    }

    private LoginInfo getLoginInfo() {
        // Returns null unless both the stored account and token are non-empty; the cache gets a
        // lowercased account while LoginInfo keeps the account as stored.
        String yunxinAccount = Preferences.getUserAccount();
        String yunxinToken = Preferences.getUserToken();
        if (!TextUtils.isEmpty(yunxinAccount) && !TextUtils.isEmpty(yunxinToken)) {
            DemoCache.setAccount(yunxinAccount.toLowerCase());
            return new LoginInfo(yunxinAccount, yunxinToken);
        } else {
            return null;
        }
    }

    /**
     * 初始化云信UIKit
     */
    private void initUIKit() {
        NimUIKit.init(this, buildUIKitOptions());

        // IM 会话窗口的定制初始化。
        SessionHelper.init();
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(this) + "/" + "app";
        return options;
    }
}
