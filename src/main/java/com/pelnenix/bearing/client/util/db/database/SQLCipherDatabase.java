/*
 * Adapts a SQLCipher database to the holder interface by passing each call straight to the wrapped
 * database, with no state of its own beyond it.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A {@link SQLiteDatabaseHolder} over a SQLCipher database.
 */
public class SQLCipherDatabase implements SQLiteDatabaseHolder {
    private final SQLiteDatabase database;

    public SQLCipherDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Object get() {
        // Returned as Object, so callers cast it back to SQLCipher's SQLiteDatabase, as the tests
        // do.
        return database;
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void close() {
        database.close();
    }
}
