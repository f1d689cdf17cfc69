package com.dallavan.filemanagerv2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. init must run before getInstance is used.
 */
public class PrefUtils {
    /** 0 shows the files as a list, 1 as a grid. */
    public static final String PREFERENCE_VIEW_MODE = "PREFERENCE_VIEW_MODE";
    /**
     * Null until init runs, and each init replaces it.
     */
    private static PrefUtils instance;
    private final SharedPreferences preferences;

    private PrefUtils(Context context) {
        // The file is named after the package and is private to the app.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context, so no activity is held.
        instance = new PrefUtils(context.getApplicationContext());
    }

    public static PrefUtils getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, and the value can be read back at once.
        preferences.edit().putInt(key, value).apply();
    }
}
