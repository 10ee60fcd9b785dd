/*
 * Reads and writes the storages table of the shared backup database and removes all data tied to
 * one storage uuid. Each storage row maps a storage uuid to up to three alternative ids, and at
 * least one of them must be set. Rows come back as StorageIdTuple values. Failures are reported as
 * false or null rather than thrown.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * ストレージ情報バックアップ管理クラス.
 */
class BackupStorageInfoDao {
    /**
     * Writable connection from the shared BackupMetadataDb helper.
     */
    private SQLiteDatabase database;

    BackupStorageInfoDao(Context context) {
        BackupMetadataDb helper = BackupMetadataDb.getInstance(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Returns false if any delete throws. The deletes are not in one transaction, so those already
     * run stay done.
     */
    boolean removeStorage(String storageUuid) {
        String[] whereArgs = new String[]{storageUuid};
        try {
            // With foreign keys on, deleting the storage's playlists also cascades to their member
            // and favourite-playlist rows.
            database.delete("playlists", "storage_uuid = ?", whereArgs);
            // Catches members that carry this storage uuid but belong to playlists of another
            // storage.
            database.delete("playlist_members", "storage_uuid = ?", whereArgs);
            database.delete("tracks", "storage_uuid = ?", whereArgs);
            database.delete("storages", "storage_uuid = ?", whereArgs);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns every storage row, or null when the cursor is null or reading fails; an empty table
     * gives an empty list.
     */
    List<StorageIdTuple> getStorages() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("storages");
        queryBuilder.setDistinct(true);
        Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                int uuidColumn = cursor.getColumnIndex("storage_uuid");
                int systemUuidColumn = cursor.getColumnIndex("system_storage_uuid");
                int byteDataCountColumn = cursor.getColumnIndex("volume_id");
                int appLocalStorageIdColumn = cursor.getColumnIndex("app_local_storage_id");
                List<StorageIdTuple> storageList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(uuidColumn);
                    String systemUuid = cursor.getString(systemUuidColumn);
                    // volume_id is nullable, so it is read into an Integer that stays null for a
                    // NULL column instead of becoming 0.
                    Integer byteDataCount = null;
                    if (!cursor.isNull(byteDataCountColumn)) {
                        byteDataCount = cursor.getInt(byteDataCountColumn);
                    }
                    String appLocalStorageId = cursor.getString(appLocalStorageIdColumn);
                    StorageIdTuple storage = new StorageIdTuple(uuid, systemUuid, byteDataCount, appLocalStorageId);
                    storageList.add(storage);
                }
                return storageList;
            } catch (Exception ex) {
                return null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Replaces any row with the same storage uuid. The call is rejected up front when all three
     * ids are null, since the table's CHECK would refuse that row anyway.
     */
    boolean saveStorage(String storageUuid, String systemStorageUuid, Integer volumeId, String appLocalStorageId) {
        boolean succeeded = false;

        if (systemStorageUuid == null && volumeId == null && appLocalStorageId == null) {
            return false;
        }

        database.beginTransaction();
        try {
            String[] whereArgs = new String[]{storageUuid};
            // The old row is deleted before the insert inside one transaction, which gives replace
            // semantics keyed on storage_uuid.
            database.delete("storages", "storage_uuid = ?", whereArgs);

            ContentValues values = new ContentValues();
            values.put("storage_uuid", storageUuid);
            values.put("system_storage_uuid", systemStorageUuid);
            values.put("volume_id", volumeId);
            values.put("app_local_storage_id", appLocalStorageId);
            long id = database.insert("storages", null, values);
            // The transaction is marked successful before the insert result is checked, so an
            // insert returning -1 still commits the delete while the method returns false.
            database.setTransactionSuccessful();

            if (id != -1) {
                succeeded = true;
            }
        } catch (Exception ex) {
        } finally {
            database.endTransaction();
        }

        return succeeded;
    }

    void release() {
    }

    /**
     * Immutable holder for one storages row; volumeId and the other ids may be null.
     */
    static class StorageIdTuple {
        final String storageUuid;
        final String systemStorageUuid;
        final Integer volumeId;
        final String appLocalStorageId;

        StorageIdTuple(String storageUuid, String systemStorageUuid, Integer volumeId, String appLocalStorageId) {
            this.storageUuid = storageUuid;
            this.systemStorageUuid = systemStorageUuid;
            this.volumeId = volumeId;
            this.appLocalStorageId = appLocalStorageId;
        }
    }
}
