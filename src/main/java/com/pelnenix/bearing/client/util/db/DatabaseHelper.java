package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.database.SQLCipherDatabase;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.ErrorTracker;
import com.pelnenix.util.StringUtility;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

/**
 * A helper class to manage database creation and version management.
 * <p/>
 * You create a subclass implementing {@link DatabaseHelper#onCreate}, {@link DatabaseHelper#onUpgrade},
 * and optionally {@link DatabaseHelper#onOpen}, and this class takes care of opening the database
 * if it exists, creating it if it does not, and upgrading it as necessary. Transactions are used
 * to make sure the database is always in a sensible state.
 * <p/>
 * <p> This class is a wrapper to the SQLCipher database implementation.
 * </p>
 * @see android.database.sqlite.SQLiteOpenHelper
 */
@Deprecated
public abstract class DatabaseHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_SQL;
    /**
     * The full path of the location of the application database
     */
    public static final String APP_DB_FULL_PATH = String.format("%s/%s", getAbsoluteDatabaseStoragePath(), "tumbleweed.sqlite3");
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final int newVersion;
    Exception copyException;
    private SQLiteDatabaseHolder writableDatabase;
    private boolean isLoading = false;
    private boolean databaseExists = false;
    private String name;

    /**
     * Create a helper object to create, open, and/or manage a database.
     * The database will be created upon first connection.
     *
     * @param context to use to open or create the database
     * @param name    of the database file or null for in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1)
     * @throws IllegalArgumentException if the version is less than 1
     */
    public DatabaseHelper(Context context,
                          String name,
                          SQLiteDatabase.CursorFactory factory,
                          int version) throws IllegalStateException {
        // The version check runs before any field is set, so a helper with a version below 1 never
        // reaches init().
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        this.name = name;
        this.cursorFactory = factory;
        this.newVersion = version;
        // init() runs inside this constructor, so subclass overrides of getDBContextType(),
        // getEventOid() and getDBName() are called before the subclass's own fields are assigned;
        // those overrides must not depend on them.
        init(context);
    }


    /**
     * Create a helper for version 1157 and default cursor factory with a name
     *
     * @param context to use to open or create the database
     * @param name    of the database file or null for in-memory database
     */
    public DatabaseHelper(Context context,
                          String name) {
        this(context, name, null, 1157);
    }

    /**
     * Helper method to load SQLCipher libraries and ensure the database exists
     *
     * @param context context of the database
     */
    protected void init(Context context) {
        // The SQLCipher native libraries have to be loaded before any database is created or
        // opened below.
        CipherHelper cipherHelper = new CipherHelper();
        cipherHelper.loadLibs(context);
        //ensure the database exists
        if (!StringUtility.isNullOrEmpty(name)) {
            ensureDatabaseExists();
        }

    }

    public static String getAbsoluteDatabaseStoragePath() {
        // getDir creates the directory if it is missing; app and event databases both live under
        // it.
        File fullPath = ApplicationDelegate.getContext().getDir("databases", Context.MODE_PRIVATE);
        return fullPath.getAbsolutePath();
    }

    public static String getOldDatabasePath() {
        // This older location uses external storage when it is available and falls back to
        // internal storage otherwise.
        return String.format("%s/%s", getAbsoluteStoragePathPrefix(), "databases");
    }

    /**
     * A string representing the absolute path directory for write access
     *
     * @return a string represeting the absolute file path of the application
     */
    protected static String getAbsoluteStoragePathPrefix() {
        String toReturn;
        //use external whenever possible
        if (FileManager.getInstance().getExternalStorageAvailable()) {
            toReturn = FileManager.getAppSDCardRoot();
        } else {
            toReturn = FileManager.getAppInternalStorageRoot();
        }
        return toReturn;
    }

    public static String getEventDBFullPathForOid(String eventOid) {
        if (eventOid == null) {
            return null;
        }

        // For example, oid "abc" gives <databases dir>/abc/abc.sqlite3. A null oid gives null.
        return String.format("%s/%s/%s.sqlite3", getAbsoluteDatabaseStoragePath(), eventOid, eventOid);
    }

    public static String getEventDBDirForOid(String eventOid) {
        if (eventOid == null) {
            return null;
        }

        // This is the per-event directory holding the file from getEventDBFullPathForOid.
        return String.format("%s/%s", getAbsoluteDatabaseStoragePath(), eventOid);
    }

    /**
     * An abstract method that returns an enum that represents the database context
     *
     * @return the DBContext enumeration of the implementing class
     */
    public abstract DBContext.DBContextType getDBContextType();

    /**
     * An abstract method that returns the name of the SQLite database of type {@link String}
     *
     * @return the name of the database
     */
    public abstract String getDBName();

    /**
     * A method that can be called explicitly to check database validity (typically app database)
     *
     * @return true if the database file and associated tables are present
     */
    public synchronized boolean ensureDatabaseExists() {
        // A true result is cached and never rechecked; a false result is retried on every call.
        if (!this.databaseExists) {
            try {
                this.databaseExists = createDatabase();
                // A file that exists but has no schema counts as missing.
                if (databaseExists && !validateSchemaExists()) {
                    databaseExists = false;
                }
            } catch (IOException ex) {
                CCLogger.error(TAG, "ensureDatabaseExists", String.format("Error - Could not create database!. Error message = %s", ex.getLocalizedMessage()), ex);
            }
        }
        return this.databaseExists;
    }

    /**
     * Counts the rows in sqlite_master. Zero rows means an empty schema, and the file is deleted
     * so the next createDatabase copies it in again. The handle from getWritableDatabase is closed
     * on every exit.
     */
    private boolean validateSchemaExists() {
        boolean toReturn = false;
        Cursor dbCursor = null;
        SQLiteDatabaseHolder db = null;

        try {
            db = getWritableDatabase();
            //just return false
            if (db == null) {
                return false;
            }
            dbCursor = db.rawQuery("select * from sqlite_master", null);

            //check if no tables exist
            if (dbCursor != null && dbCursor.getCount() == 0) {
                CCLogger.error(TAG, "validateSchemaExists: ", "schema is empty!");
                dbCursor.close();
                dbCursor = null;

                //delete empty db
                String dbFullPath = getFullDBPath();
                if (dbFullPath != null) {
                    File emptyDb = new File(dbFullPath);
                    emptyDb.delete();
                }

                return false;
            }

            //test for valid return values
            if (dbCursor != null && dbCursor.getCount() > 0) {
                toReturn = true;
            } else {
                toReturn = false;
            }
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return toReturn;
    }

    /**
     * Copies the populated database into place if it does not exist yet.
     **/
    public boolean createDatabase() throws IOException {
        // Copying happens only when no file exists; an existing file is not replaced here.
        boolean dbExist = checkDatabase();

        if (!dbExist) {
            dbExist = copyDatabase();

            if (!dbExist) {
                CCLogger.error(TAG, "createDatabase", "database does not exist after copy");
            }
        }
        return dbExist;
    }

    public static boolean databaseFileExists(String eventOid) {
        boolean toReturn = false;
        String fullDbPath = getEventDBFullPathForOid(eventOid);
        // A null oid reports false instead of building a path.
        if (fullDbPath == null) {
            return false;
        }
        File dbFile = new File(fullDbPath);
        toReturn = dbFile.exists();

        return toReturn;
    }

    /**
     * Check if the database already exists
     *
     * @return true if it exists,false if it doesn't
     */

    protected boolean checkDatabase() {
        boolean checkDB = false;
        try {
            String toReturnPath = getFullDBPath();
            // A null or empty path reports that the database does not exist.
            if (TextUtils.isEmpty(toReturnPath)) {
                checkDB = false;
            } else {
                File f = new File(toReturnPath);
                checkDB = f.exists();
            }
        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        return checkDB;
    }

    protected String getFullDBPath() {
        // APP helpers use the fixed app path. All other types depend on getEventOid(), and a null
        // oid gives a null path.
        return getDBContextType() == DBContext.DBContextType.APP ? APP_DB_FULL_PATH : getEventDBFullPathForOid(getEventOid());
    }

    /**
     * Returns null unless overridden, so an event helper that does not override this has no path
     * and copyDatabase returns false.
     */
    protected String getEventOid() {
        //override in extending class if needed
        return null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and handled.
     **/
    protected synchronized boolean copyDatabase() {
        boolean result = false;
        try {
            // close() throws while isLoading is true, so the flag is cleared for the close and
            // restored afterwards.
            boolean wasLoading = this.isLoading;
            this.isLoading = false;
            close();
            this.isLoading = wasLoading;
            String outputFile;
            if (getDBContextType() == DBContext.DBContextType.APP) {
                File f = getDatabaseFileDirectory();
                //create empty app db
                File emptyDb = new File(f, "tumbleweed.sqlite3");
                // The empty file is created first; the bundled copy then writes to the same path
                // as APP_DB_FULL_PATH.
                emptyDb.createNewFile();

                //copy the bundled app db
                FileManager.copyFromBundle("databases/tumbleweed.sqlite3",
                        DatabaseHelper.getAbsoluteDatabaseStoragePath() + "/tumbleweed.sqlite3");

                outputFile = APP_DB_FULL_PATH;
            } else {
                String eventOid = getEventOid();
                String eventDbPath = getEventDBFullPathForOid(eventOid);
                if (eventDbPath == null) {
                    return result;
                }

                //unzip the event db archive
                outputFile = FileManager.getInstance().unzipZipArchiveFromPathToPathWithTargetFilename(
                        StorageManager.getEventDBSourceName(eventOid),
                        FileManager.getEventAssetAbsolutePath(),
                        StorageManager.getEventDBName());
            }

            if (outputFile != null) {
                result = true;
            } else {
                result = false;
            }

            if (!result) {
                CCLogger.error(TAG, ":copyDatabase failed");
            }

            //copy completed, open the database
            getWritableDatabase();
        } catch (IOException e) {
            CCLogger.error(TAG, ":copyDatabase copy failed - " + e.getCause() + ", " + e.getMessage() + " (" + e.getClass() + ")");
            // The IOException is kept in the field copyException, and result stays false.
            this.copyException = e;
        }
        return result;
    }



    /**
     * Returns the file directory of the database
     *
     * @return a {@link File} object representing the location of the SQLite Database file
     */
    private File getDatabaseFileDirectory() {
        Context context = ApplicationDelegate.getContext();
        File fullPath = context.getDir("databases", Context.MODE_PRIVATE);
        return fullPath;
    }
    /**
     * Open, or create, a database.
     */
    SQLiteDatabaseHolder getWritableDatabase() {
        if (DEBUG) {
            CCLogger.log(TAG, "getWritableDatabase", String.format("opening context = %s, database = %s", getDBContextType(), getDBName()));
        }
        // The decoded key is tried first; a null result from the overload means that open failed.
        String passPhrase = StringUtility.convertBase64String("REPLACE_WITH_BASE64_DATABASE_KEY"); //decodes the application key
        SQLiteDatabaseHolder toReturn = getWritableDatabase(passPhrase);

        //if failure occurs, try with an empty passphrase
        if (toReturn == null) {
            CCLogger.warn(String.format("Couldn't open DB with key, trying to open DB as unencrypted for db = %s", getDBName()));
            // Retrying with an empty passphrase lets a database stored without encryption still
            // open; null here means both attempts failed.
            toReturn = getWritableDatabase(""); //open db with no passphrase
        }
        return toReturn;
    }

    /**
     * Open, or create, a database with the given passphrase.
     *
     * @return the open database, or null if it could not be opened
     */
    public synchronized SQLiteDatabaseHolder getWritableDatabase(String passPhrase) {
        // A cached holder is reused only while it is open and writable; a closed or read-only one
        // is replaced by a fresh open.
        if (writableDatabase != null && writableDatabase.get() != null && writableDatabase.isOpen() && !writableDatabase.isReadOnly()) {
            return writableDatabase;  // The database is already opened for business
        }

        //don't build the database if passPhrase is null
        if (passPhrase == null) {
            return null;
        }

        // isLoading is true only while the open itself runs, so a re-entrant call on the same
        // thread fails here instead of opening a second handle.
        if (isLoading) {
            CCLogger.error(TAG, "getWritableDatabase", String.format("Error - getWritableDatabase called recursively. Throwing IllegalStateException. "));
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        String path = null;

        try {
            isLoading = true;
            // With no name, the database is created in memory and no path is used.
            if (name == null) {
                db = SQLiteDatabase.create(cursorFactory, passPhrase);
            } else {
                if (getDBContextType() == DBContext.DBContextType.APP) {
                    path = APP_DB_FULL_PATH;
                } else {
                    path = getEventDBFullPathForOid(getEventOid());
                }
                // Only an existing file is opened. If it is missing, db stays null, nothing is
                // replaced, and the method returns whatever writableDatabase currently holds,
                // possibly null.
                if (path != null && new File(path).exists()) {
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        @Override
                        public void preKey(SQLiteDatabase sqLiteDatabase) {
                            // preKey runs before the key is applied, so the key derivation
                            // iteration count is set before the passphrase is turned into a
                            // key.
                            sqLiteDatabase.execSQL("PRAGMA cipher_default_kdf_iter = 4000;");
                        }

                        @Override
                        public void postKey(SQLiteDatabase sqLiteDatabase) {
                        }
                    };

                    int openParams = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
                    db = SQLiteDatabase.openDatabase(path, passPhrase, cursorFactory, openParams, hook);
                }
            }

            if (db != null) {
                success = true;
            } else {
                success = false;
            }
        } catch (SQLException e) {
            // A wrong key and a corrupt file both end here and return null; the caller treats null
            // as the cue to try the empty passphrase.
            if (e instanceof SQLiteDatabaseCorruptException) {
                CCLogger.error(TAG, "getWritableDatabase", "database corrupt!", e);
            } else {
                CCLogger.error(TAG, "getWritableDatabase", String.format("Couldn't get a database. Bad encryption key? path = %s. Error message = %s", path, e.getLocalizedMessage()), e);
            }
            ErrorTracker.logSilentException(DatabaseHelper.class, e);
            return null;
        } finally {
            isLoading = false;
            // On success the previous connection is closed before the new holder replaces it, so
            // at most one handle stays open.
            if (success) {
                if (this.writableDatabase != null) {
                    SQLiteDatabase oldDb = (SQLiteDatabase) this.writableDatabase.get();
                    if (oldDb != null) {
                        oldDb.close();
                    }
                }
                this.writableDatabase = new SQLCipherDatabase(db);
            } else {
                // On failure any partly opened handle is closed, and db is nulled so the version
                // step below is skipped.
                if (db != null) {
                    db.close();
                }
                db = null;
            }
        }

        if (db != null) {
            int version = db.getVersion();
            // Version 0 marks a new file: onCreate runs first, then onUpgrade from 0. For example,
            // a stored version of 0 with newVersion 1157 gives onCreate, onUpgrade(0, 1157), then
            // setVersion(1157), all in one transaction. If any step throws,
            // setTransactionSuccessful is never reached and endTransaction rolls everything back.
            if (version != newVersion) {
                try {
                    db.beginTransaction();
                    if (version == 0) {
                        onCreate(writableDatabase);
                    }
                    onUpgrade(writableDatabase, version, newVersion);
                    db.setVersion(newVersion);
                    db.setTransactionSuccessful();

                } finally {
                    //always add check for db in transaction before committing to avoid exception
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
            // onOpen runs after every new open, even when no upgrade was needed.
            onOpen(writableDatabase);

        }
        return writableDatabase;
    }

    /**
     * Close any open database objects.
     */
    public synchronized void close() {
        // Closing while an open is in progress is refused; copyDatabase clears isLoading around
        // its own close() for this reason.
        if (isLoading) {
            throw new IllegalStateException("Closed during initialization");
        }

        if (writableDatabase != null) {
            SQLiteDatabase db = (SQLiteDatabase) writableDatabase.get();
            if (db != null && db.isOpen()) {
                db.close();
            }
            // Clearing the field makes the next getWritableDatabase call open a new connection.
            writableDatabase = null;
        }
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    public void onCreate(SQLiteDatabaseHolder db) {
        setupDbVersion(db);
    }

    private void setupDbVersion(SQLiteDatabaseHolder db) {
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     * <p/>
     * This method executes within a transaction. If an exception is thrown, all changes
     * will automatically be rolled back.
     * </p>
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onUpgrade(SQLiteDatabaseHolder db, int oldVersion, int newVersion) {
    }

    /**
     * Called when the database has been opened.  The implementation
     * should check {@link android.database.sqlite.SQLiteDatabase#isReadOnly} before updating the
     * database.
     *
     * @param db The database.
     */
    void onOpen(SQLiteDatabaseHolder db) {
    }
}
