/*
 * Stores one Setting log through LogStorageManager into the log database and reads its stored type
 * back. The database is built by reflection on the activity log's Dbase class, wrapped in a
 * DatabaseAccessor, and opened before anything is written. The test expects the Setting type to be
 * stored as "s" in the logType column.
 */
package com.draratro.scalar.lib.log.logcollector;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.lang.reflect.Constructor;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stored log keeps its own type.
 */
@RunWith(RobolectricTestRunner.class)
public class LogStorageManagerTest {

    @Test
    public void aSettingLogIsStoredAsASettingLog() throws Exception {
        // The app's log database, as its activity log opens it.
        Constructor<?> dbase = Class.forName("com.draratro.scalar.log.activitylog.Dbase")
                .getDeclaredConstructor(String.class, Context.class);
        // getDeclaredConstructor plus setAccessible lets newInstance reach the constructor even
        // when it is not public.
        dbase.setAccessible(true);
        DatabaseAccessor database = new DatabaseAccessor(
                (LogDatabase) dbase.newInstance("log", RuntimeEnvironment.getApplication()));
        // The accessor has to be open before addLog writes to it or query reads from it.
        database.open();
        LogData log = new LogData(LogData.LogType.Setting);
        log.setKeyValue("log", new JSONObject().put("volume", 5));
        assertEquals(LogCollector.LogResult.OK, new LogStorageManager(1, database, 10).addLog(log));

        // addLog has to return OK first, or there is no row to read in Log_1.
        LogDatabaseResultSet rows = database.query("SELECT logType FROM Log_1");
        // The cursor starts before the first row, so it has to be moved onto the row before
        // getString.
        rows.moveToFirst();
        assertEquals("s", rows.getString("logType"));
        rows.close();
    }
}
