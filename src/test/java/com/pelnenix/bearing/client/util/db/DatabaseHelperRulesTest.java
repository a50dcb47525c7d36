/*
 * Checks the rules DatabaseHelper keeps for an event database of the oid "rules": a version below
 * one is refused, an empty or damaged file counts as missing, a failed upgrade leaves the stored
 * version unchanged, close lets the helper open again, and the old database path follows the
 * external storage state. Before each test, selectEvent makes "rules" the current event, which
 * RecordingHelper reads as its oid, and creates the directory that event's file goes in.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperRulesTest {
    private File file;

    @Before
    public void selectEvent() {
        StorageManager.setCurrentEventOid("rules");
        file = new File(DatabaseHelper.getEventDBFullPathForOid("rules"));
        file.getParentFile().mkdirs();
    }

    @Test
    public void versionBelowOneIsRefused() {
        // A version of 0 makes the constructor throw IllegalArgumentException before any database
        // work.
        assertThrows(IllegalArgumentException.class, () -> new RecordingHelper("rules", 0));
    }

    @Test
    public void emptyOrDamagedDatabaseCountsAsMissing() throws Exception {
        // A zero-length file is not taken as a database: ensureDatabaseExists returns false and
        // the file is gone afterwards.
        assertTrue(file.createNewFile());
        assertFalse(new RecordingHelper("rules").ensureDatabaseExists());
        assertFalse(file.exists());

        // Fifteen characters repeated 100 times give 1500 bytes that cannot open, so
        // ensureDatabaseExists is false and getWritableDatabase returns null instead of throwing.
        Files.write(file.toPath(), "not a database ".repeat(100).getBytes(StandardCharsets.UTF_8));
        RecordingHelper damaged = new RecordingHelper("rules");
        assertFalse(damaged.ensureDatabaseExists());
        assertNull(damaged.getWritableDatabase(""));
    }

    @Test
    public void failedUpgradeIsRolledBackAndCloseLetsItReopen() {
        // Android's SQLite writes a plain file with a table but leaves its version at 0, so
        // opening it through the helper must upgrade from 0.
        SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(file, null);
        plain.execSQL("create table sessions (title text)");
        plain.close();
        // Building the helper with no current event keeps its constructor from acting on the plain
        // file, and "rules" is selected again so the later getWritableDatabase call finds it.
        StorageManager.setCurrentEventOid(null);
        RecordingHelper helper = new RecordingHelper("rules");
        StorageManager.setCurrentEventOid("rules");

        helper.failUpgrade = true;
        assertThrows(IllegalStateException.class, () -> helper.getWritableDatabase(""));
        helper.close();
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Version 0 on disk shows the version change was not committed along with the failed
        // upgrade.
        assertEquals(0, stored.getVersion());
        stored.close();

        helper.failUpgrade = false;
        SQLiteDatabaseHolder first = helper.getWritableDatabase("");

        // After close the first holder reports closed, and the next call must hand out a new open
        // holder rather than the closed one.
        helper.close();
        assertFalse(first.isOpen());
        SQLiteDatabaseHolder second = helper.getWritableDatabase("");
        assertNotSame(first, second);
        assertTrue(second.isOpen());
    }

    @Test
    public void oldDatabasePathFollowsExternalStorage() {
        Context context = ApplicationDelegate.getContext();
        // Unmounted storage puts the old path under the internal files directory, mounted storage
        // under the external one, both ending in /databases.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(context.getFilesDir().getAbsolutePath() + "/databases", DatabaseHelper.getOldDatabasePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath() + "/databases", DatabaseHelper.getOldDatabasePath());
    }
}
