/*
 * Stand-in for the NIM SDK's start-up options: only the cache folder the app sets.
 */
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String sdkStorageRootPath;
}
