/*
 * Logs an exception with its stack trace under one fixed tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "wellaren";

    private LogUtils() {
    }

    public static void logError(Exception ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
