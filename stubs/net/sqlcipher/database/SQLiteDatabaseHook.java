/*
 * Stand-in for SQLCipher's SQLiteDatabaseHook (see SQLiteDatabase.java beside it).
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
