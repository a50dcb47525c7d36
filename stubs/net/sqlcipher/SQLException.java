/*
 * Stand-in for SQLCipher's SQLException (see stubs/net/sqlcipher/database/SQLiteDatabase.java).
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }
}
