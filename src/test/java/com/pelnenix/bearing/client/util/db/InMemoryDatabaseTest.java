/*
 * A helper whose name is null works on an in-memory database: building it leaves the storage
 * directory empty, and the first getWritableDatabase runs onCreate, onUpgrade from 0 to 1157 and
 * onOpen, leaving the database at version 1157.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InMemoryDatabaseTest {
    @Test
    public void nullNameOpensAnInMemoryDatabase() {
        RecordingHelper helper = new RecordingHelper(null);
        assertArrayEquals(new String[0], new File(DatabaseHelper.getAbsoluteDatabaseStoragePath()).list());

        SQLiteDatabaseHolder holder = helper.getWritableDatabase("");
        assertTrue(holder.isOpen());
        assertEquals(Arrays.asList("onCreate", "onUpgrade 0 1157", "onOpen"), helper.calls);
        assertEquals(1157, ((SQLiteDatabase) holder.get()).getVersion());
        // A second call returns the same holder while it is still open.
        assertSame(holder, helper.getWritableDatabase(""));
    }
}
