/*
 * Wraps SQLCipher's static native-library loading in an instance method that takes a context.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loads the SQLCipher native libraries.
 */
public class CipherHelper {
    public void loadLibs(Context context) {
        SQLiteDatabase.loadLibs(context);
    }
}
