/*
 * Thin wrappers over android.util.Log. log writes at debug level under the caller's tag. The
 * others write at error or warning level under one fixed tag.
 */
package com.valratro.fivexdesigns.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final String TAG = "PhotoEditor";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void logWarning(Exception e) {
        Log.w(TAG, e.getMessage(), e);
    }

    public static void logException(Context context, String where, Exception e) {
        Log.e(TAG, where, e);
    }
}
