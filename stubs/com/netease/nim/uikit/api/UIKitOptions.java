/*
 * Stand-in for the NIM UIKit's options: only the cache folder the app sets.
 */
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public String appCacheDir;
}
