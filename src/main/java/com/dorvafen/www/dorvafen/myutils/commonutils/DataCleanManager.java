/*
 * Sizes and clears the app cache: the internal cache folder plus the external one whenever
 * external storage reports mounted. Sizes come from a recursive sum of file lengths formatted to
 * at most two decimals with a unit, and clearing deletes every child recursively while keeping the
 * folders.
 */
package com.dorvafen.www.dorvafen.myutils.commonutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's cache: the internal cache folder and, when external storage is mounted, the external one.
 */
public class DataCleanManager {

    /** The size of both cache folders, written like "0K", "12.5KB" or "3.2MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** Deletes what both cache folders hold (the folders stay). */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null folder or a failed listing counts as nothing to delete.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Empties a folder before deleting it, since a folder with contents cannot be deleted.
            deleteContents(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) throws Exception {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // An unreadable folder counts as 0 instead of failing the whole total.
        if (children == null) return 0;
        for (File child : children) size += getFolderSize(child);
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes shows as "0K".
        if (kiloByte < 1) return "0K";
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 per step up to TB; 3355443 bytes is 3276.8 KB, so one more step gives
        // 3.2 MB.
        while (kiloByte >= 1024 && unit < units.length - 1) {
            kiloByte /= 1024;
            unit++;
        }
        // Rounds half up to two decimals and drops trailing zeros: 12800 bytes gives 12.50,
        // written "12.5KB".
        return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
