package com.oblevan.vicky.utara.utils;

import android.content.Context;

import java.io.File;

public class WebViewUtils {

    /**
     * Deletes the files and folders under the app's cache folder, which WebView.clearCache leaves.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
