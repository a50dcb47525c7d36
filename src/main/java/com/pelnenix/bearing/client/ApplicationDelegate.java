package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

/**
 * The application class that the host creates from the manifest; it keeps the application context
 * for code that has none at hand, such as the database paths.
 */
public class ApplicationDelegate extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
