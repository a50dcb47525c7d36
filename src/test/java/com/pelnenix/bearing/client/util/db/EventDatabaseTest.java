/*
 * Builds an event database with one sessions row, zips it to the archive path StorageManager gives
 * for the oid "abc", and checks that a helper for that event unzips it to abc/abc.sqlite3 under
 * the storage path and can read the row back. A second test checks that a missing archive gives no
 * database and no event directory, and that the path helpers and databaseFileExists answer null
 * and false for a null oid.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EventDatabaseTest {
    @Test
    public void eventArchiveIsUnzippedAndOpened() throws Exception {
        File source = File.createTempFile("event", ".sqlite3");
        SQLiteDatabase event = SQLiteDatabase.openOrCreateDatabase(source, null);
        event.execSQL("create table sessions (title text)");
        event.execSQL("insert into sessions values ('keynote')");
        event.close();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(StorageManager.getEventDBSourceName("abc")))) {
            // The entry's name does not matter, since the unzip writes the first file entry under
            // the target name.
            zip.putNextEntry(new ZipEntry("event.sqlite3"));
            zip.write(Files.readAllBytes(source.toPath()));
        }
        StorageManager.setCurrentEventOid("abc");

        RecordingHelper helper = new RecordingHelper("abc");

        // Building the helper alone has unzipped the archive, before ensureDatabaseExists is
        // called.
        assertTrue(new File(DatabaseHelper.getAbsoluteDatabaseStoragePath(), "abc/abc.sqlite3").exists());
        assertTrue(helper.ensureDatabaseExists());
        assertTrue(DatabaseHelper.databaseFileExists("abc"));
        Cursor sessions = helper.getWritableDatabase("").rawQuery("select title from sessions", null);
        assertTrue(sessions.moveToFirst());
        assertEquals("keynote", sessions.getString(0));
        sessions.close();
    }

    @Test
    public void missingArchiveOrOidGivesNoDatabase() {
        StorageManager.setCurrentEventOid("none");
        RecordingHelper helper = new RecordingHelper("none");
        assertFalse(helper.ensureDatabaseExists());
        assertFalse(new File(DatabaseHelper.getEventDBDirForOid("none")).exists());

        assertNull(DatabaseHelper.getEventDBFullPathForOid(null));
        assertNull(DatabaseHelper.getEventDBDirForOid(null));
        assertFalse(DatabaseHelper.databaseFileExists(null));
    }
}
