package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * APP_DB_FULL_PATH is fixed when DatabaseHelper loads, so all that touches it is in this one test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private static RecordingHelper appHelper() {
        return new RecordingHelper("tumbleweed.sqlite3") {
            @Override
            public DBContext.DBContextType getDBContextType() {
                return DBContext.DBContextType.APP;
            }
        };
    }

    @Test
    public void bundledDatabaseIsCopiedOpenedAndVersioned() {
        assertNotNull(ApplicationDelegate.getContext());
        RecordingHelper helper = appHelper();

        assertTrue(new File(DatabaseHelper.APP_DB_FULL_PATH).exists());
        assertTrue(helper.ensureDatabaseExists());
        assertEquals(Arrays.asList("onCreate", "onUpgrade 0 1157", "onOpen"), helper.calls);
        SQLiteDatabase db = (SQLiteDatabase) helper.getWritableDatabase("").get();
        assertEquals(1157, db.getVersion());
        db.rawQuery("select * from settings", null).close();
        helper.close();

        // A second helper opens the file that is there, at version 1157, instead of a new copy.
        assertEquals(Arrays.asList("onOpen"), appHelper().calls);
    }
}
