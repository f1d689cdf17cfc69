package com.dallavan.filemanagerv2.utils;

import android.content.Context;

import com.toryerp.filemanager.R;

import java.io.File;
import java.util.Arrays;

public class FileUtils {

    /**
     * The folder's children sorted by path, or null when the folder can't be listed.
     */
    public static File[] listFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // File order compares paths, case-sensitively on Unix, so "B" sorts before "a" and
            // folders are mixed in among files.
            Arrays.sort(files);
        }
        return files;
    }

    /**
     * For example "1 item" or "3 items".
     */
    public static String formatItemCount(Context context, int count) {
        // count goes in twice: once to pick the plural form and once to fill in the number.
        return context.getResources().getQuantityString(R.plurals.item_count, count, count);
    }
}
