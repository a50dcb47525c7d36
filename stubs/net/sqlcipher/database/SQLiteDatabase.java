/*
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library is built for Android's own
 * libc and cannot load on a JVM, so this class hands the work on to Android's SQLite and encrypts
 * nothing: every file it opens is plain, and like SQLCipher with a plain file it refuses a
 * non-empty passphrase. Only the members the project calls are here.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public static void loadLibs(Context context) {
        // Android's SQLite is already there: nothing to load.
    }

    /**
     * Creates an in-memory database.
     */
    public static SQLiteDatabase create(CursorFactory factory, String password) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(null));
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    /**
     * Opens the existing file at path with the given flags, then runs the hook around the key.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        try {
            // Android's default handler deletes a damaged file; SQLCipher reports it instead.
            SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags,
                    damaged -> {
                        throw new SQLiteDatabaseCorruptException("database disk image is malformed: " + path);
                    }));
            hook.preKey(db);
            if (!password.isEmpty()) {
                db.close();
                throw new SQLiteException("file is not a database: " + path);
            }
            hook.postKey(db);
            return db;
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public boolean isReadOnly() {
        return database.isReadOnly();
    }

    public void close() {
        database.close();
    }
}
