package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;

/**
 * Holds an open database, whichever implementation opened it.
 */
public interface SQLiteDatabaseHolder {
    /**
     * @return the database this holder wraps
     */
    Object get();

    boolean isOpen();

    boolean isReadOnly();

    Cursor rawQuery(String sql, String[] selectionArgs);

    void close();
}
