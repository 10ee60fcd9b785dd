/*
 * Keeps capability strings exchanged with devices in an SQLite table, with one row per device id
 * and zone index plus a capability counter. All database work goes through one SQLiteOpenHelper,
 * which creates the table on first open. Every public method is synchronized on the instance, so
 * calls on one object never overlap. Reads return a fallback (null, -1 or an empty map) when no
 * row matches or an SQLiteException is caught, while saveCapabilities reports a failed write as
 * false. The code uses column positions from the Contract enum throughout, so projections, inserts
 * and the table definition all depend on their order.
 */
package com.draratro.songpal.app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Database to store exchanged capabilities with Platform Device
 * for TANDEM feature
 */
public class TandemCapabilityDatabase {
    private static final String tag = "TandemCapabilityDatabase";
    /**
     * Nothing touches the database file until the first getReadableDatabase or getWritableDatabase
     * call.
     */
    private final SQLiteOpenHelper dbHelper;

    public TandemCapabilityDatabase(int dbVersion) {
        // The version passed here drives SQLiteOpenHelper: onCreate runs for a new file, and a
        // version higher than the stored one triggers onUpgrade.
        dbHelper = new DbHelper(dbVersion);
    }

    /**
     * Clears capabilities
     *
     * @param deviceId device id to clear
     */
    public synchronized void clearCapabilities(@NonNull DeviceId deviceId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches on device_id only, so the rows for every zone of the device are deleted at once.
        int numberOfDeletedRows = db.delete(Contract.getTableName(Contract.EXCHANGED_CAPABILITIES),
                "device_id = ? ",
                new String[] { deviceId.toString() });
        // Any count above zero is logged as success, since one device can have several zone rows.
        SensitiveLog.info(tag, (numberOfDeletedRows != 0 ? "Deleted " : "Failed to delete ") + deviceId.toString());
    }

    /**
     * Removes the stored capability by DeviceId
     *
     * @param deviceId   unique device id to remove
     * @param zoneId     zone number of the device
     */
    public synchronized boolean removeCapability(@NonNull DeviceId deviceId, int zoneId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numberOfDeletedRows = db.delete(Contract.getTableName(Contract.EXCHANGED_CAPABILITIES),
                "device_id = ? AND zone_index = ? ",
                new String[] { deviceId.toString(), Integer.toString(zoneId) });
        // device_id and zone_index form the primary key, so at most one row can match. Exactly one
        // deletion means success, and zero means no row was stored for that zone.
        SensitiveLog.info(tag, (numberOfDeletedRows == 1 ? "Deleted " : "Failed to delete ") + deviceId.toString());
        return (numberOfDeletedRows == 1);
    }

    /**
     * Close database
     */
    public synchronized void close() {
        dbHelper.close();
    }

    @Nullable
    public synchronized String getCapabilities(@NonNull DeviceId deviceId, int zoneIndex) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String capabilities = null;
        try {
            // Projects only the capabilities column (index 3), so cursor column 0 holds that
            // string.
            cursor = db.query(Contract.getTableName(Contract.EXCHANGED_CAPABILITIES),
                    new String[] { Contract.EXCHANGED_CAPABILITIES.columnNames.get(3) },
                    "device_id = ? AND zone_index = ? ",
                    new String[] { deviceId.toString(), Integer.toString(zoneIndex) },
                    null,
                    null,
                    null);
            // Only the first row is read; under the composite primary key there is at most one.
            if (cursor.moveToNext()) {
                capabilities = cursor.getString(0);
                SensitiveLog.debug(tag, "read " + deviceId + " : " + capabilities);
            }
        } catch (SQLiteException e) {
            SpLog.warn(tag, "Ignore SQLiteException", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Because the database is closed here, the next call reopens it through the helper.
            db.close();
        }
        return capabilities;
    }

    public synchronized Map<DeviceId, String> getAllCapabilities() {
        Map<DeviceId, String> capabilities = new LinkedHashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Selects device_id (index 0) and capabilities (index 3) from every row, with no
            // filter and no ordering.
            cursor = db.query(Contract.getTableName(Contract.EXCHANGED_CAPABILITIES),
                    new String[] { Contract.EXCHANGED_CAPABILITIES.columnNames.get(0), Contract.EXCHANGED_CAPABILITIES.columnNames.get(3) },
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                String deviceIdString = cursor.getString(0);
                String capability = cursor.getString(1);
                try{
                    // The map is keyed by device id alone. When a device has rows for several
                    // zones, the later row's capability replaces the earlier one, and the entry
                    // keeps the position of its first insertion. A device_id that is not a valid
                    // UUID string makes UUID.fromString throw IllegalArgumentException; that row
                    // is logged and skipped, and the loop goes on.
                    capabilities.put(DeviceId.of(UUID.fromString(deviceIdString)), capability);
                }catch ( IllegalArgumentException error ){
                    SensitiveLog.error(tag, error);
                }

                SensitiveLog.debug(tag, "read " + deviceIdString + " : " + capability);
            }
        } catch (SQLiteException e) {
            SpLog.warn(tag, "Ignore SQLiteException", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return capabilities;
    }

    /**
     * Reads a stored capability counter from database with DeviceId
     *
     * @param deviceId   unique device id to retrieve
     * @param zoneIndex  zone number to retrieve
     * @return capability counter
     */
    public synchronized int getCapabilityCounter(@NonNull DeviceId deviceId, int zoneIndex) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // -1 is returned both when no row matches and when the query fails, so callers cannot tell
        // the two cases apart.
        int ret = -1;
        try {
            cursor = db.query(Contract.getTableName(Contract.EXCHANGED_CAPABILITIES),
                    new String[] { Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) },
                    "device_id = ? AND zone_index = ? ",
                    new String[] { deviceId.toString(), Integer.toString(zoneIndex) },
                    null,
                    null,
                    null);

            if (cursor.moveToNext()) {
                ret = cursor.getInt(0);
                SensitiveLog.debug(tag, "read " + deviceId + " : " + ret);
            }
        } catch (SQLiteException e) {
            SpLog.warn(tag, "Ignore SQLiteException", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return ret;
    }

    /**
     * Saves mobile device capability and zone index to database
     *
     * @param deviceId            device id
     * @param zoneIndex           zone index
     * @param capabilityCounter   capability counter
     * @param capabilitiesJson    mobile device capabilities json format
     *
     * @return true if saved successfully, false otherwise
     */
    public synchronized boolean saveCapabilities(@NonNull DeviceId deviceId, int zoneIndex, int capabilityCounter, @NonNull String capabilitiesJson) {
        ContentValues values = new ContentValues();
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(0), deviceId.toString());
        // Index 1 is the counter and index 2 is the zone. Swapping them would put the zone into
        // the counter column and break lookups by primary key.
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(1), capabilityCounter);
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(2), zoneIndex);
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(3), capabilitiesJson);
        SensitiveLog.debug(tag, "write " + values.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // device_id and zone_index are the primary key together, so REPLACE overwrites only the
        // existing row for the device's zone.
        long newRowId = db.insertWithOnConflict(Contract.getTableName(Contract.EXCHANGED_CAPABILITIES), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure; the database is closed on both paths before
        // returning.
        if (newRowId == -1) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    private enum Contract {
        /**
         * Column order is 0 device_id, 1 capability_counter, 2 zone_index, 3 capabilities, and
         * every columnNames.get(n) in this class relies on it.
         */
        EXCHANGED_CAPABILITIES("exchanged_capabilities", "device_id", "capability_counter", "zone_index", "capabilities");

        private final String tableName;
        public final List<String> columnNames; // NOTE: Column names order is important.

        Contract(String tableName, String... names) {
            this.tableName = tableName;
            // The list is made unmodifiable so the shared column list cannot be changed at run
            // time.
            this.columnNames = Collections.unmodifiableList(Arrays.asList(names));
        }

        static String getTableName(Contract table) {
            return table.tableName;
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        // If you change the database schema, you must increment the database version.
        private DbHelper(int dbVersion) {
            // Every instance uses the same database file, tandem-capabilities.db; the null cursor
            // factory selects the default cursor.
            super(SongPal.getContext(), "tandem-capabilities.db", null, dbVersion);
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase db) {
            // The CREATE TABLE is committed only if setTransactionSuccessful is reached. An
            // exception from execSQL skips that call, and endTransaction then rolls back.
            db.beginTransaction();
            try {
                // Builds CREATE TABLE exchanged_capabilities (device_id TEXT, capability_counter
                // INTEGER, zone_index INTEGER, capabilities TEXT, PRIMARY KEY (device_id,
                // zone_index)).
                db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.EXCHANGED_CAPABILITIES) +
                        " (" +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " TEXT, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " INTEGER, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + " INTEGER, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(3) + " TEXT, " +
                        "PRIMARY KEY (" + Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + ", " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + ")" +
                        ")");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
