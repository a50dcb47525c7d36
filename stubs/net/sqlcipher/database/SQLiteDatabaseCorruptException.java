/*
 * Stand-in for SQLCipher's SQLiteDatabaseCorruptException (see SQLiteDatabase.java beside it).
 */
package net.sqlcipher.database;

public class SQLiteDatabaseCorruptException extends SQLiteException {
    public SQLiteDatabaseCorruptException(String message) {
        super(message);
    }
}
