/*
 * Empties the app's internal cache, external cache and files directories, plus any extra paths
 * given, by walking each directory tree depth-first and deleting what it holds while keeping the
 * top directory itself.
 */
package com.xm_4399.cashback.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

@SuppressLint("SdCardPath")
public class CacheCleaner {

    public static void clearAppCache(Context context) {
        File appCacheDir = context.getCacheDir();
        clearDirectory(appCacheDir);
    }

    /**
     * Clears in a fixed order: internal cache, then external cache, then files directory, then
     * each extra path in turn. With no extra arguments, only the three app directories are
     * cleared.
     */
    public static void clearAllCaches(Context context, String... files) {
        clearAppCache(context);
        clearExternalCache(context);
        clearFilesDir(context);
        for (String s : files) {
            clearPath(s);
        }
    }

    /**
     * Recursion empties a subdirectory before it is deleted, because File.delete does not remove a
     * directory that still has entries. Plain files pass through the recursive call untouched,
     * since isDirectory is false, and are then deleted. The directory passed in is emptied but not
     * removed.
     */
    private static void clearDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                clearDirectory(item);
                item.delete();
            }
        }
    }

    public static void clearPath(String path) {
        File dir = new File(path);
        clearDirectory(dir);
    }

    public static void clearFilesDir(Context context) {
        File dir = context.getFilesDir();
        clearDirectory(dir);
    }

    public static void clearExternalCache(Context context) {
        // The external cache is only touched when storage reports the mounted state.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            clearDirectory(cacheDir);
        }
    }


}
