/*
 * Stores one language code per identifier and store group in a local SQLite file. The table has
 * three columns, with a UNIQUE constraint on the identifier and on sub_identifier, the column that
 * holds the store group. getLanguage reads the code back and setLanguage writes it; each method
 * gets a database from the shared helper and closes it before returning. Writes replace on
 * conflict, so setting a language again for the same pair overwrites the earlier value. Both
 * methods are synchronized on the instance.
 */
package com.draratro.songpal.tandemfamily.environmentstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LanguageEnvironmentStorageAndroid implements LanguageEnvironmentStorage {
    private static final String logTag = LanguageEnvironmentStorageAndroid.class.getSimpleName();

    private final SQLiteOpenHelper dbHelper;

    public LanguageEnvironmentStorageAndroid(int dbVersion, Context context) {
        // The file name is fixed inside DbHelper, so every instance shares one database file.
        this.dbHelper = new DbHelper(dbVersion, context);
    }

    @Override
    public synchronized byte getLanguage(String identifier, int storeGroup) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Filters on identifier and store group and reads only column 2, the language.
            cursor = db.query(
                    Contract.EXCHANGED_CAPABILITIES.tableName,
                    new String[] {Contract.EXCHANGED_CAPABILITIES.columnNames.get(2)},
                    Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " = ? AND " +
                            Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " = ?",
                    new String[] {
                            identifier,
                            Integer.toString(storeGroup)
                    },
                    null,
                    null,
                    null);

            if (cursor.moveToNext()) {
                // The stored integer is narrowed to a byte; values written by setLanguage are
                // bytes already, so they read back unchanged.
                byte languageCode = (byte)cursor.getInt(0);
                SensitiveLog.debug(logTag, "read " + identifier + " : " + languageCode);
                return languageCode;
            }
            else {
                SpLog.warn(logTag, "! Cursor moveToNext() : " +
                        "identifier = " + identifier + ", subIdentifier = " + storeGroup);
                // A missing row and a caught SQLiteException both return -1.
                return -1;
            }
        }
        catch (SQLiteException e) {
            SpLog.logException(logTag, "Ignore SQLiteException", e);
            return -1;

        } finally {
            // The cursor and then the database are closed on every path, including the returns
            // above.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    @Override
    public synchronized boolean setLanguage(String identifier, int storeGroup, byte language) {
        ContentValues values = new ContentValues();
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(0), identifier);
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(1), storeGroup);
        // The byte is saved as an INTEGER column value.
        values.put(Contract.EXCHANGED_CAPABILITIES.columnNames.get(2), language);

        SensitiveLog.debug(logTag, "write " + values);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, any row with the same identifier and store group is removed
        // before the insert, so each pair keeps one language; -1 means the insert failed.
        long newRowId = db.insertWithOnConflict(Contract.EXCHANGED_CAPABILITIES.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (newRowId == -1) {
            db.close();
            return false;
        }
        else {
            db.close();
            return true;
        }
    }

    /**
     * Opens tandem-environment.db; onCreate runs only when that file has no schema yet.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private DbHelper(int dbVersion, Context context) {
            super(context, "tandem-environment.db", null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // table creation is rolled back.
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + Contract.EXCHANGED_CAPABILITIES.tableName + " (" +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + " TEXT, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + " INTEGER, " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(2) + " INTEGER, " +
                        "UNIQUE(" + Contract.EXCHANGED_CAPABILITIES.columnNames.get(0) + ", " +
                        Contract.EXCHANGED_CAPABILITIES.columnNames.get(1) + ")" + ")");
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }

        /**
         * No migration steps run, so a version bump keeps the existing table unchanged.
         */
        @Override
        public void onUpgrade(
                SQLiteDatabase db,
                int oldVersion,
                int newVersion) {
            //none to do.
        }
    }

    /**
     * Columns are addressed by index: 0 is identifier, 1 is sub_identifier (the store group) and 2
     * is language.
     */
    private enum Contract {
        EXCHANGED_CAPABILITIES(
                "exchanged_capabilities",
                "identifier",
                "sub_identifier",
                "language");

        private final String tableName;
        public final List<String> columnNames;

        private Contract(String tableName, String ... columnNames) {
            this.tableName = tableName;
            this.columnNames = Collections.unmodifiableList(Arrays.asList(columnNames));
        }
    }
}
