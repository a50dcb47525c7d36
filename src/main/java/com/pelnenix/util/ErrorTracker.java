package com.pelnenix.util;

import android.util.Log;

/**
 * Records exceptions that are handled and do not stop the application.
 */
public final class ErrorTracker {
    private ErrorTracker() {
    }

    public static void logSilentException(Class<?> source, Exception exception) {
        Log.w(source.getSimpleName(), "silent exception", exception);
    }
}
