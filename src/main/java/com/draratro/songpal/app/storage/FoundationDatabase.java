/*
 * Stores device and media-server records in a local SQLite file and hands them out as maps and
 * lists for the FoundationStorage interface. Every instance opens the file through one shared open
 * helper. The file holds four tables: device id to attribute links; recognized devices with their
 * capabilities, "don't show again" flags, a first-seen timestamp and a last DD URL; MR group names
 * keyed by an auto-numbered id; and historical DMS entries with their information, a PNG icon and
 * a timestamp. Most reads catch SQLiteException from the query and return whatever rows were
 * collected, so callers may get an empty result rather than an exception. The helper builds the
 * schema whole for a new file and grows older files step by step in onUpgrade.
 */
package com.draratro.songpal.app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.foundation.FoundationStorage;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The synchronized methods lock this object, but all instances share one helper, so two
 * FoundationDatabase objects don't lock each other out. The DMS methods and the group methods take
 * no lock at all.
 */
public class FoundationDatabase implements FoundationStorage {

    private static final String logTag = FoundationDatabase.class.getSimpleName();
    /**
     * The process-wide helper from DbHelper.getInstance, which is the same object for every
     * FoundationDatabase.
     */
    private final SQLiteOpenHelper dbHelper;
    /**
     * May be null when the one-argument constructor is used. Only saveEntry reads it, and only
     * after it inserts a new device row.
     */
    private final EventListener listener;

    /**
     * Called with the device id after saveEntry inserts a row for an id it didn't have. It is not
     * called when saveEntry only updates an existing row.
     */
    public interface EventListener {
        void onDeviceAdded(String uuid);
    }

    public FoundationDatabase(int dbVersion) {
        // If a helper already exists from an earlier call, dbVersion is ignored and the existing
        // helper, with the version it was created with, is returned.
        dbHelper = DbHelper.getInstance(dbVersion);
        listener = null;
    }

    /**
     * Same as the one-argument constructor, but saveEntry reports newly inserted devices to l.
     */
    public FoundationDatabase(int dbVersion, EventListener l) {
        dbHelper = DbHelper.getInstance(dbVersion);
        listener = l;
    }

    /**
     * Opens "sp-foundation.db" with the context from SongPal. On the first database request,
     * SQLiteOpenHelper calls onCreate for a new file or onUpgrade when the stored version is lower
     * than the one given here.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private DbHelper(int dbVersion) {
            super(SongPal.getContext(), "sp-foundation.db", null, dbVersion);
        }

        /**
         * Created lazily inside getInstance, which holds the class lock, so concurrent first calls
         * still produce a single helper.
         */
        private static DbHelper instance;

        public synchronized static DbHelper getInstance(int dbVersion) {
            if (instance == null) {
                instance = new DbHelper(dbVersion);
            }
            return instance;
        }

        /**
         * Builds the full current schema in one transaction, so a failure leaves no half-built set
         * of tables. These columns must match what onUpgrade produces for an older file and the
         * names listed in Contract.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.DEVICE_ID_LINKAGE) + " (" +
                        "device_id TEXT PRIMARY KEY," +
                        " attribute TEXT" +
                        ")");
                // decline_show_wifi_setup has no DEFAULT, so a row inserted without it would hold
                // NULL. saveEntry always writes 0 there.
                db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " (" +
                        "device_id TEXT PRIMARY KEY," +
                        " capabilities TEXT," +
                        " decline_show_wifi_setup INTEGER," +
                        " decline_show_inform_gha INTEGER DEFAULT 0," +
                        " decline_show_connect_network INTEGER DEFAULT 0," +
                        " decline_show_alexa_initial_setup INTEGER DEFAULT 0," +
                        " decline_show_sony_360ra_setup INTEGER DEFAULT 0," +
                        " device_timestamp TEXT," +
                        " device_last_dd_url TEXT" +
                        ")");
                db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.MR_GROUP) + " (" +
                        "group_id INTEGER PRIMARY KEY," +
                        " mr_group TEXT" +
                        ")");
                db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.HISTORICAL_DMS) + " (" +
                        "dms_uuid TEXT PRIMARY KEY," +
                        " dms_information TEXT," +
                        " dms_icon_image BLOB," +
                        " dms_timestamp TEXT" +
                        ")");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * The steps are cumulative, keyed on oldVersion, and each runs in its own transaction. A
         * file at 40000 runs all three steps. A file at 50000 runs only the third, because 50000 <
         * 5150000. A file at 5150000 or above runs none.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SpLog.debug(logTag, "DB update oldVersion:" + oldVersion + " newVersion:" + newVersion);
            // Adds the group table and the device_timestamp column. Existing device rows then get
            // generated timestamps so that ordering by timestamp in getKeys keeps their old ROWID
            // order.
            if (oldVersion < 40100) {
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.MR_GROUP) + " (" +
                            "group_id INTEGER PRIMARY KEY," +
                            " mr_group TEXT" +
                            ")");
                    db.execSQL("ALTER TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " ADD COLUMN device_timestamp TEXT");
                    // Must run after the ALTER TABLE above, because restoreDeviceTimestamps writes
                    // into the device_timestamp column that the ALTER creates.
                    restoreDeviceTimestamps(db, queryDeviceIds(db));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Adds the DMS history table, which onCreate also creates for new files.
            if (oldVersion < 50000) {
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE " + Contract.getTableName(Contract.HISTORICAL_DMS) + " (" +
                            "dms_uuid TEXT PRIMARY KEY," +
                            " dms_information TEXT," +
                            " dms_icon_image BLOB," +
                            " dms_timestamp TEXT" +
                            ")");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // The four flag columns get DEFAULT 0, so existing rows read as "not declined". The DD
            // URL column has no default and stays NULL for existing rows.
            if (oldVersion < 5150000) {
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " ADD COLUMN decline_show_inform_gha INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " ADD COLUMN decline_show_connect_network INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " ADD COLUMN decline_show_alexa_initial_setup INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " ADD COLUMN decline_show_sony_360ra_setup INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + Contract.getTableName(Contract.RECOGNIZED_DEVICE) + " ADD COLUMN device_last_dd_url TEXT");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        /**
         * Runs inside onUpgrade's transaction. Rows whose id isn't a UUID are skipped and keep a
         * NULL device_timestamp, so they sort before all timestamped rows in ascending order.
         */
        private synchronized void restoreDeviceTimestamps(SQLiteDatabase db, List<String> deviceIds) {
            // deviceIds の並び順に 1 秒間隔のタイムスタンプを振り、最後のものが現在時刻になるようにする。
            // UUID 形式でない device_id は対象外とする。
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Worked example with three UUID ids at current time T ms: serial = T − 3000, so the
            // stamps are T − 2000, T − 1000 and T, one second apart. The format stops at seconds,
            // so the one-second spacing keeps the stamps distinct.
            long serial = System.currentTimeMillis() - deviceIds.size() * 1000;
            int i = 1;
            for (String deviceId : deviceIds) {
                // i advances only for ids that pass this check, so a skipped id consumes no
                // second.
                if (!isUuid(deviceId)) {
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("device_timestamp", dateFormat.format(new Date(serial + i * 1000)));
                db.update(Contract.getTableName(Contract.RECOGNIZED_DEVICE), contentValues,
                        "device_id = ?",
                        new String[]{deviceId});
                ++i;
            }
        }

        /**
         * Returns device_id values in ROWID order. On SQLiteException it returns what was read so
         * far, which may be an empty list.
         */
        private List<String> queryDeviceIds(SQLiteDatabase db) {
            List<String> result = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                        new String[]{ "device_id" },
                        null, null, null, null,
                        "ROWID",
                        null);
                while (cursor.moveToNext()) {
                    String deviceId = cursor.getString(0);
                    result.add(deviceId);
                }
            } catch (SQLiteException ignored) {
                SpLog.info(logTag, "Ignore SQLiteException", ignored);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        /**
         * Both null and malformed strings give false. UUID.fromString signals a malformed string
         * with IllegalArgumentException, which is caught here.
         */
        private boolean isUuid(String uuid) {
            try {
                if (uuid == null) {
                    return false;
                }
                UUID.fromString(uuid);
                return true;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
    }

    /**
     * Closes the shared helper, which every FoundationDatabase instance uses, not only this one.
     */
    public synchronized void close() {
        dbHelper.close();
    }

    @Override
    public synchronized Map<String, String> getAllEntries() {
        Map<String, String> result = new LinkedHashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Contract.getTableName(Contract.DEVICE_ID_LINKAGE),
                    new String[]{"device_id", "attribute"},
                    null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String deviceId = cursor.getString(0);
                String userName = cursor.getString(1);
                result.put(deviceId, userName);
                SensitiveLog.debug(logTag, "read " + deviceId + " : " + userName);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public synchronized void putEntry(String id, String userName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Contract.DEVICE_ID_LINKAGE.columns.get(0), id);
        contentValues.put(Contract.DEVICE_ID_LINKAGE.columns.get(1), userName);
        SensitiveLog.debug(logTag, "write " + contentValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insertWithOnConflict(Contract.getTableName(Contract.DEVICE_ID_LINKAGE),
                null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void removeEntry(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = db.delete(Contract.getTableName(Contract.DEVICE_ID_LINKAGE), "device_id = ?",
                new String[]{ id });
        SensitiveLog.info(logTag, (deleteCount == 1 ? "Deleted " : "Failed to delete ") + id);
    }

    @Override
    public synchronized List<String> getKeys() {
        // recognized_devices テーブルにあるレコードの device_id を、device_timestamp 順に並べたリストを返す。
        List<String> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                    new String[]{ "device_id", "device_timestamp" },
                    null, null, null, null,
                    "device_timestamp",
                    null);
            while (cursor.moveToNext()) {
                String deviceId = cursor.getString(0);
                result.add(deviceId);
                SensitiveLog.debug(logTag, "read " + deviceId);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Maps dms_uuid to dms_timestamp in an unordered HashMap. Try-with-resources closes the
     * cursor. getColumnIndexOrThrow reports a missing column with IllegalArgumentException, which
     * is caught like a database error.
     */
    public Map<String, String> getDmsTimestamps() {
        Map<String, String> result = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.HISTORICAL_DMS),
                new String[]{"dms_uuid", "dms_timestamp"},
                null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndexOrThrow("dms_uuid"));
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("dms_timestamp"));
                result.put(uuid, timestamp);
                SensitiveLog.debug(logTag, "read " + uuid + " : " + timestamp);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return result;
    }

    @Override
    public Map<String, String> getFriendlyNames() {
        // The name is kept inside each server's stored information; an entry that cannot be read
        // is left out.
        Map<String, String> result = new HashMap<>();
        // Reads through getSerializedDms, so a database error there yields an empty map here as
        // well.
        for (Map.Entry<String, String> entry : getSerializedDms().entrySet()) {
            try {
                result.put(entry.getKey(), SerializableDms.fromJson(entry.getValue()).getName());
            } catch (IllegalArgumentException ignored) {
                SpLog.info(logTag, "Ignore unreadable DMS information", ignored);
            }
        }
        return result;
    }

    @Override
    public Map<String, String> getSerializedDms() {
        Map<String, String> result = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.HISTORICAL_DMS),
                new String[]{"dms_uuid", "dms_information"},
                null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndexOrThrow("dms_uuid"));
                String information = cursor.getString(cursor.getColumnIndexOrThrow("dms_information"));
                result.put(uuid, information);
                SensitiveLog.debug(logTag, "read " + uuid + " : " + information);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return result;
    }

    @Override
    public Map<String, Bitmap> getIcons() {
        Map<String, Bitmap> result = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.HISTORICAL_DMS),
                new String[]{"dms_uuid", "dms_icon_image"},
                null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndexOrThrow("dms_uuid"));
                byte[] blobByteArray = cursor.getBlob(cursor.getColumnIndexOrThrow("dms_icon_image"));
                Bitmap image = blobByteArray != null ?
                        BitmapFactory.decodeByteArray(blobByteArray, 0, blobByteArray.length) : null;
                result.put(uuid, image);
                SensitiveLog.debug(logTag, "read " + uuid + " : " + image);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return result;
    }

    @Override
    public void addDms(String uuid, String information, Bitmap iconImage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dms_uuid", uuid);
        contentValues.put("dms_information", information);
        if (iconImage != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encoded as PNG bytes into the BLOB column; getIcons decodes them back.
            iconImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] blobByteArray = bos.toByteArray();
            contentValues.put("dms_icon_image", blobByteArray);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        contentValues.put("dms_timestamp", dateFormat.format(new Date()));
        SensitiveLog.debug(logTag, "write " + contentValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insertWithOnConflict(Contract.getTableName(Contract.HISTORICAL_DMS),
                null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void removeDms(String uuid) {
        // removeHistoricalDms とは異なり、レコードは削除せずタイムスタンプだけを更新する。
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String timestamp = dateFormat.format(new Date());
        ContentValues contentValues = new ContentValues();
        contentValues.put("dms_timestamp", timestamp);
        SensitiveLog.debug(logTag, "update: "+uuid+", Time Stamp: "+timestamp);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(Contract.getTableName(Contract.HISTORICAL_DMS),
                contentValues, "dms_uuid = ?", new String[]{ uuid });
    }

    @Override
    public List<String> getHistoricalUuids() {
        List<String> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.HISTORICAL_DMS),
                new String[]{"dms_uuid", "dms_timestamp"},
                null, null, null, null, "dms_timestamp", null)) {
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndexOrThrow("dms_uuid"));
                result.add(uuid);
                SensitiveLog.debug(logTag, "read " + uuid);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return result;
    }

    @Override
    public void updateDms(String uuid, String information, Bitmap iconImage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dms_information", information);
        if (iconImage == null) {
            contentValues.putNull("dms_icon_image");
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            iconImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] blobByteArray = bos.toByteArray();
            contentValues.put("dms_icon_image", blobByteArray);
        }
        SensitiveLog.debug(logTag, "update " + contentValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(Contract.getTableName(Contract.HISTORICAL_DMS),
                contentValues, "dms_uuid = ?", new String[]{ uuid });
    }

    @Override
    public void removeHistoricalDms(String uuid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = db.delete(Contract.getTableName(Contract.HISTORICAL_DMS), "dms_uuid = ?",
                new String[]{ uuid });
        SensitiveLog.info(logTag, (deleteCount == 1 ? "Deleted " : "Failed to delete ") + uuid);
    }

    // capabilities を更新し、該当レコードが無ければ既定値で新規レコードを挿入してリスナーに通知する。
    @Override
    public synchronized void saveEntry(String id, String replacement) {
        // Tries an update of capabilities first. device_id is the primary key, so the update
        // changes one row at most.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("capabilities", replacement);
        int updatedCount = db.update(Contract.getTableName(Contract.RECOGNIZED_DEVICE), contentValues,
                "device_id = ?", new String[]{id});
        // A known device keeps its flags, DD URL and first-seen timestamp, and the listener is not
        // called. Because device_timestamp is written only on insert, getKeys orders devices by
        // when they were first saved.
        if (updatedCount == 1) {
            return;
        }

        // Indexes follow the Contract list: 0 is device_id, 1 is capabilities, 2 to 6 are the five
        // decline flags, 7 is device_timestamp and 8 is device_last_dd_url.
        contentValues = new ContentValues();
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(0), id);
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(1), replacement);
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(2), 0);
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(3), 0);
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(4), 0);
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(5), 0);
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(6), 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String timestamp = dateFormat.format(new Date());
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(7), timestamp); // the very first timestamp
        // An empty string rather than NULL, so getLastDdUrl gives "" for a freshly saved device
        // and null only for an unknown id.
        contentValues.put(Contract.RECOGNIZED_DEVICE.columns.get(8), "");
        SensitiveLog.debug(logTag, "write " + contentValues);

        db.insertWithOnConflict(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // The listener runs on the calling thread while this object's lock is still held.
        if (listener != null) {
            listener.onDeviceAdded(id);
        }
    }

    @Override
    public synchronized void clearEntry(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = db.delete(Contract.getTableName(Contract.RECOGNIZED_DEVICE), "device_id = ?",
                new String[]{ id });
        SensitiveLog.info(logTag, (deleteCount == 1 ? "Deleted " : "Failed to delete ") + id);
    }

    @Override
    public synchronized Map<String, String> getEntryMap() {
        Map<String, String> result = new LinkedHashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                    new String[]{ "device_id", "device_timestamp" },
                    null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String timestamp = cursor.getString(1);
                result.put(id, timestamp);
                SensitiveLog.debug(logTag, "read " + id + " : " + timestamp);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public synchronized Map<String, String> getLatestMap() {
        Map<String, String> result = new LinkedHashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                    new String[]{ "device_id", "capabilities" },
                    null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String capabilities = cursor.getString(1);
                result.put(id, capabilities);
                SensitiveLog.debug(logTag, "read " + id + " : " + capabilities);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * True only when a row exists and its flag equals 1. A missing row, any other value, and a
     * caught error all give false.
     */
    public synchronized boolean isWifiSetupDeclined(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                new String[]{"device_id", "decline_show_wifi_setup"},
                "device_id = ?", new String[]{id}, null, null, null, null)) {
            return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("decline_show_wifi_setup")) == 1;
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return false;
    }

    /**
     * Updates an existing row only. For an id that saveEntry hasn't stored yet, nothing is saved
     * and a later read still returns false.
     */
    public synchronized void setWifiSetupDeclined(String id, boolean wifiSetupDecline) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("decline_show_wifi_setup", wifiSetupDecline ? 1 : 0);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "device_id = ?";
        String[] whereArgs = new String[]{ id };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", don't show again WiFi setup: " + wifiSetupDecline + ", " + id);
    }

    /**
     * Same update-only rule as setWifiSetupDeclined, applied to decline_show_inform_gha.
     */
    public synchronized void setInformGhaDeclined(String id, boolean declined) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("decline_show_inform_gha", declined ? 1 : 0);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "device_id = ?";
        String[] whereArgs = new String[]{ id };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", don't show again Inform GHA: " + declined + ", " + id);
    }

    /**
     * False for a missing row or a caught error; true only when the flag is 1.
     */
    public synchronized boolean isInformGhaDeclined(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                new String[]{"device_id", "decline_show_inform_gha"},
                "device_id = ?", new String[]{id}, null, null, null, null)) {
            return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("decline_show_inform_gha")) == 1;
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return false;
    }

    /**
     * Update-only: a device must already exist through saveEntry for this value to be kept.
     */
    public synchronized void setConnectNetworkDeclined(String id, boolean declined) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("decline_show_connect_network", declined ? 1 : 0);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "device_id = ?";
        String[] whereArgs = new String[]{ id };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", don't show again Connect Network: " + declined + ", " + id);
    }

    /**
     * Same read rule as isWifiSetupDeclined, applied to decline_show_connect_network.
     */
    public synchronized boolean isConnectNetworkDeclined(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                new String[]{"device_id", "decline_show_connect_network"},
                "device_id = ?", new String[]{id}, null, null, null, null)) {
            return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("decline_show_connect_network")) == 1;
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return false;
    }

    /**
     * Update-only; an unknown id leaves the database unchanged.
     */
    public synchronized void setAlexaInitialSetupDeclined(String id, boolean declined) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("decline_show_alexa_initial_setup", declined ? 1 : 0);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "device_id = ?";
        String[] whereArgs = new String[]{ id };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", don't show again Alexa Initial setup: " + declined + ", " + id);
    }

    /**
     * False for a missing row or a caught error; true only when the flag is 1.
     */
    public synchronized boolean isAlexaInitialSetupDeclined(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                new String[]{"device_id", "decline_show_alexa_initial_setup"},
                "device_id = ?", new String[]{id}, null, null, null, null)) {
            return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("decline_show_alexa_initial_setup")) == 1;
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return false;
    }

    /**
     * Sets the flag to 1 on every row whose flag is currently 0; rows already at 1 are left alone.
     * The column has INTEGER affinity, so the "0" argument is compared as a number.
     */
    public synchronized void declineAlexaInitialSetupForAllDevices() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("decline_show_alexa_initial_setup", 1);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "decline_show_alexa_initial_setup = ?";
        String[] whereArgs = new String[]{ "0" };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", don't show again Alexa Initial setup All devices");
    }

    /**
     * Update-only, like the other flag setters; an unknown id stores nothing.
     */
    public synchronized void setSony360raSetupDeclined(String id, boolean declined) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("decline_show_sony_360ra_setup", declined ? 1 : 0);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "device_id = ?";
        String[] whereArgs = new String[]{ id };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", don't show again Sony 360RA setup: " + declined + ", " + id);
    }

    /**
     * False for a missing row or a caught error; true only when the flag is 1.
     */
    public synchronized boolean isSony360raSetupDeclined(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                new String[]{"device_id", "decline_show_sony_360ra_setup"},
                "device_id = ?", new String[]{id}, null, null, null, null)) {
            return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("decline_show_sony_360ra_setup")) == 1;
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return false;
    }

    /**
     * Stores the value as given, null included. An id without a row changes nothing.
     */
    public synchronized void setLastDdUrl(String id, String lastDdUrl) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_last_dd_url", lastDdUrl);
        String tableName = Contract.getTableName(Contract.RECOGNIZED_DEVICE);
        String whereClause = "device_id = ?";
        String[] whereArgs = new String[]{ id };
        int updateCount = db.update(tableName, contentValues, whereClause, whereArgs);
        SpLog.debug(logTag, (updateCount == 1 ? "Updated" : "Failed to update") + ", last DD URL: " + lastDdUrl + " for device " + id);
    }

    /**
     * Returns null for an unknown id or a caught error, "" for a device saved by saveEntry that
     * never had a URL set, and the stored value otherwise.
     */
    public synchronized String getLastDdUrl(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(Contract.getTableName(Contract.RECOGNIZED_DEVICE),
                new String[]{"device_id", "device_last_dd_url"},
                "device_id = ?", new String[]{id}, null, null, null, null)) {
            return cursor.moveToNext() ? cursor.getString(cursor.getColumnIndexOrThrow("device_last_dd_url")) : null;
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } catch (IllegalArgumentException ignored) {
            SpLog.info(logTag, "Ignore IllegalArgumentException", ignored);
        }
        return null;
    }

    @Override
    public Map<String, String> getGroups() {
        Map<String, String> result = new LinkedHashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Contract.getTableName(Contract.MR_GROUP),
                    new String[]{"group_id", "mr_group"},
                    null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int groupId = cursor.getInt(0);
                String groupName = cursor.getString(1);
                result.put(groupId + "", groupName);
                SensitiveLog.debug(logTag, "read " + groupId + " : " + groupName);
            }
        } catch (SQLiteException ignored) {
            SpLog.info(logTag, "Ignore SQLiteException", ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void updateGroup(String groupId, String groupName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Contract.MR_GROUP.columns.get(1), groupName);
        db.update(Contract.getTableName(Contract.MR_GROUP), contentValues, "group_id = ?", new String[]{groupId});
    }

    @Override
    public void addGroup(String groupName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // group_id は INTEGER PRIMARY KEY のため SQLite が自動採番する
        contentValues.put(Contract.MR_GROUP.columns.get(1), groupName);
        db.insertWithOnConflict(Contract.getTableName(Contract.MR_GROUP), null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void removeHistoricalGroup(String groupId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = db.delete(Contract.getTableName(Contract.MR_GROUP), "group_id = ?", new String[]{ groupId });
        SensitiveLog.info(logTag, (deleteCount == 1 ? "Deleted group" : "Failed to delete group ") + groupId);
    }

    /**
     * Pairs each table name with its ordered column names. putEntry, saveEntry, updateGroup and
     * addGroup pick columns by index, so reordering a list changes which column those methods
     * write.
     */
    private enum Contract {
        DEVICE_ID_LINKAGE("device_id_linkage", "device_id", "attribute"),

        RECOGNIZED_DEVICE("recognized_devices", "device_id", "capabilities", "decline_show_wifi_setup",
                "decline_show_inform_gha", "decline_show_connect_network", "decline_show_alexa_initial_setup",
                "decline_show_sony_360ra_setup", "device_timestamp", "device_last_dd_url"),

        /**
         * MR のグループの名前と ID の対応を管理する。
         */
        MR_GROUP("mr_group_info", "group_id", "mr_group"),

        /**
         * DMS の情報を管理する。
         */
        HISTORICAL_DMS("historical_dmss", "dms_uuid", "dms_information", "dms_icon_image", "dms_timestamp");

        private final String tableName;
        /**
         * Wrapped as unmodifiable, so callers cannot change the list.
         */
        public final List<String> columns;

        Contract(String tableName, String... columns) {
            this.tableName = tableName;
            this.columns = Collections.unmodifiableList(Arrays.asList(columns));
        }

        /**
         * The only way code outside the enum reads tableName, which stays private.
         */
        static String getTableName(Contract contract) {
            return contract.tableName;
        }
    }
}
