/*
 * Writes debug-level log messages under the tag FileManager, or under the tag the caller passes.
 */
package com.dallavan.filemanagerv2.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "FileManager";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
