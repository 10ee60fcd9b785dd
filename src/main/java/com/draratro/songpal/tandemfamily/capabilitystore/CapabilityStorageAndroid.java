/*
 * Stores encoded capability strings and their counters in a local SQLite table keyed by
 * identifier, store group and command table number. Each public method gets a database from the
 * shared helper, runs one query, insert or delete, and closes the database before returning, so no
 * connection is held between calls. The helper creates the single table when the file is first
 * created, with a UNIQUE constraint over the three key columns. store relies on that constraint to
 * replace an existing row instead of adding a second one. Every public method is synchronized on
 * the instance, so one open-use-close cycle finishes before the next begins.
 */
package com.draratro.songpal.tandemfamily.capabilitystore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CapabilityStorageAndroid implements CapabilityStorage {
    private static final String logTag = CapabilityStorageAndroid.class.getSimpleName();
    /**
     * SQLiteOpenHelper opens or creates the file only on the first get...Database call, comparing
     * dbVersion with the version stored in the file.
     */
    private final SQLiteOpenHelper dbHelper;

    public CapabilityStorageAndroid(int dbVersion, Context context) {
        // Every instance built with this constructor uses the same default file name, so they read
        // and write one shared database file.
        this(dbVersion, context, "tandem-capabilities.db");
    }

    public CapabilityStorageAndroid(int dbVersion, Context context, String name) {
        this.dbHelper = new DbHelper(dbVersion, context, name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String load(String identifier, int storeGroup, TandemfamilyTableNumber tableNumber) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {

            // Reads only column 4, the encoded capabilities, for rows matching all three key
            // columns; the UNIQUE constraint from onCreate means at most one row can match.
            cursor = db.query(
                    Contract.EXCHANGED_CAPABILITIES.tableName,
                    new String[]{Contract.EXCHANGED_CAPABILITIES.columnNames.get(4)},
                    Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " = ? AND " +
                            Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " = ? AND " +
                            Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + " = ?",
                    new String[]{
                            identifier,
                            Integer.toString(storeGroup),
                            Integer.toString(tableNumber.getValue())
                    },
                    null,
                    null,
                    null);

            // Only the first row is read; an empty result is logged as a warning and returns null,
            // the same value returned when SQLite throws.
            if (cursor.moveToNext()) {
                String capabilities = cursor.getString(0);
                SensitiveLog.debug(logTag, "read " + identifier + " : " + capabilities);
                return capabilities;
            } else {
                SpLog.warn(logTag, "! Cursor moveToNext() : " + "identifier = " + identifier + ", storeGroup = " + storeGroup + ", tableNumber = " + tableNumber);
                return null;
            }
        } catch (SQLiteException e) {
            // The SQLiteException is logged and not rethrown, so the caller sees null just as for
            // a missing row.
            SpLog.logException(logTag, "Ignore SQLiteException", e);
            return null;

        } finally {
            // The cursor is closed before the database, and both are released on every path,
            // including the returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    @Override
    public synchronized boolean delete(String identifier, int connectionSequenceNo, TandemfamilyTableNumber tableNumber) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
        // The second parameter fills the store-group column's placeholder, in the same key order
        // as load and store.
        int raws =db.delete(
                Contract.EXCHANGED_CAPABILITIES.tableName,
                Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " = ? AND " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " = ? AND " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + " = ? ",
                new String[]{
                        identifier,
                        Integer.toString(connectionSequenceNo),
                        Integer.toString(tableNumber.getValue())
                });
        // Succeeds only when exactly one row was removed; no matching row gives false. A
        // SQLiteException here is not caught, but the finally block still closes the database.
        return raws==1;
        } finally {
            db.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int acquireCounter(String identifier, int storeGroup, TandemfamilyTableNumber tableNumber) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Reads column 3, the counter, using the same three-key filter as load.
            cursor = db.query(
                    Contract.EXCHANGED_CAPABILITIES.tableName,
                    new String[]{Contract.EXCHANGED_CAPABILITIES.columnNames.get(3)},
                    Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " = ? AND " +
                            Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " = ? AND " +
                            Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + " = ? ",
                    new String[]{
                            identifier,
                            Integer.toString(storeGroup),
                            Integer.toString(tableNumber.getValue())
                    },
                    null,
                    null,
                    null
            );

            if (cursor.moveToNext()) {
                int capabilityCounter = cursor.getInt(0);
                SensitiveLog.debug(logTag, "read " + identifier + " : " + capabilityCounter);
                return capabilityCounter;
            } else {
                // -1 is returned both when no row matches and when SQLite throws; otherwise the
                // stored counter comes back as is.
                return -1;
            }
        } catch (SQLiteException e) {
            SpLog.logException(logTag, "Ignore SQLiteException", e);
            return -1;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean store(String identifier, int storeGroup, TandemfamilyTableNumber tableNumber,
                                      int capabilityCounter, String encodedCapabilityData) {
        // Values follow the Contract order: key columns 0 to 2, then the counter and the encoded
        // data.
        ContentValues values = new ContentValues();
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(0), identifier);
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(1), storeGroup);
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(2), tableNumber.getValue());
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(3), capabilityCounter);
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(4), encodedCapabilityData);
        SensitiveLog.debug(logTag, "write " + values);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, an existing row with the same identifier, store group and table
        // number is deleted and this one inserted, so storing twice under one key keeps only the
        // second value; the call returns -1 on failure.
        long newRowId = db.insertWithOnConflict(Contract.EXCHANGED_CAPABILITIES.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1) {
            db.close();
            return false;
        } else {
            db.close();
            return true;
        }
    }

    /**
     * Creates the schema only when the database file has none yet.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private DbHelper(int dbVersion, Context context, String name) {
            super(context, name, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; if execSQL throws, the creation is rolled back.
            db.beginTransaction();
            try {
                // The UNIQUE clause over the first three columns is what lets store replace rows
                // and lets load and acquireCounter expect at most one match.
                db.execSQL("CREATE TABLE " + Contract.EXCHANGED_CAPABILITIES.tableName + " (" +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " TEXT, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " INTEGER, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + " INTEGER, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(3) + " INTEGER, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(4) + " TEXT, " +
                        "UNIQUE(" +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + ", " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + ", " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + ")" +
                        ")");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * No migration steps run, so opening with a higher version leaves the existing table as it
         * is.
         */
        @Override
        public void onUpgrade(
                SQLiteDatabase db,
                int oldVersion,
                int newVersion) {
        }
    }

    /**
     * Holds the table and column names in one place; every method addresses columns by index into
     * columnNames, so reordering the constructor arguments changes which column each query and
     * insert uses.
     */
    private enum Contract {
        EXCHANGED_CAPABILITIES(
                "exchanged_capabilities",
                "identifier",
                "store_group",
                "command_table_number",
                "capability_counter",
                "capabilities");

        private final String tableName;
        public final List<String> columnNames;

        private Contract(String tableName, String... columnNames) {
            this.tableName = tableName;
            // The list is wrapped unmodifiable, so callers can read the public field but cannot
            // change it.
            this.columnNames = Collections.unmodifiableList(Arrays.asList(columnNames));
        }
    }
}
