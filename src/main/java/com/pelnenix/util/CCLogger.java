/*
 * Writes log lines through Android's Log, where the forms with a method argument write "method:
 * message" and errors can carry a throwable whose stack trace is logged with them.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Writes the application's log lines to the Android log.
 */
public final class CCLogger {
    private static final String TAG = CCLogger.class.getSimpleName();

    private CCLogger() {
    }

    public static void error(String tag, String method, String message, Throwable throwable) {
        Log.e(tag, method + ": " + message, throwable);
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    /**
     * Warnings take no caller tag and are logged under this class's own simple name.
     */
    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
