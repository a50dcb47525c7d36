/*
 * Lets the tests watch the lifecycle: each hook appends its name to calls, onUpgrade adding its
 * old and new versions, and setting failUpgrade makes onUpgrade throw. The oid is read from
 * StorageManager on each call, so a test chooses the event by setting it before it builds or uses
 * the helper.
 */
package com.pelnenix.bearing.client.util.db;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An event helper for the current event that records its onCreate, onUpgrade and onOpen calls.
 */
class RecordingHelper extends DatabaseHelper {
    // No initializers: DatabaseHelper's constructor calls the overrides before they would run.
    List<String> calls;
    /**
     * Read on every onUpgrade call, so a test can switch it between calls on the same helper.
     */
    boolean failUpgrade;

    RecordingHelper(String name) {
        super(ApplicationDelegate.getContext(), name);
    }

    RecordingHelper(String name, int version) {
        super(ApplicationDelegate.getContext(), name, null, version);
    }

    @Override
    public DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.EVENT;
    }

    @Override
    public String getDBName() {
        return "recording";
    }

    @Override
    protected String getEventOid() {
        return StorageManager.getCurrentEventOid();
    }

    @Override
    public void onCreate(SQLiteDatabaseHolder db) {
        record("onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabaseHolder db, int oldVersion, int newVersion) {
        record("onUpgrade " + oldVersion + " " + newVersion);
        // Throwing here is how a test makes getWritableDatabase fail in the middle of an upgrade.
        if (failUpgrade) {
            throw new IllegalStateException("upgrade failed");
        }
    }

    @Override
    void onOpen(SQLiteDatabaseHolder db) {
        record("onOpen");
    }

    private void record(String call) {
        if (calls == null) {
            calls = new ArrayList<>();
        }
        calls.add(call);
    }
}
