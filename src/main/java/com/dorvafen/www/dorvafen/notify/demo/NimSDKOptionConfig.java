/*
 * Builds IM SDK options with only the storage root set, placing the SDK's files in a nim folder
 * under the app cache directory.
 */
package com.dorvafen.www.dorvafen.notify.demo;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/**
 * The IM SDK's start-up options.
 */
public class NimSDKOptionConfig {

    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();
        // A cache directory X gives the root X/nim.
        options.sdkStorageRootPath = getAppCacheDir(context) + "/nim";
        return options;
    }

    public static String getAppCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
