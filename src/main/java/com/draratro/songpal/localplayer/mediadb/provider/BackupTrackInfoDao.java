/*
 * Works on the tracks table of the shared backup database, where a track is keyed by its storage
 * uuid and relative path. It can fetch one track row, delete a track, and clear every track's
 * last-played date.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * トラック情報バックアップ管理クラス.
 */
class BackupTrackInfoDao {
    private SQLiteDatabase database;

    BackupTrackInfoDao(Context context) {
        BackupMetadataDb helper = BackupMetadataDb.getInstance(context);
        database = helper.getWritableDatabase();
    }

    /**
     * The unique storage-and-path constraint means at most one row matches, so only the first is
     * copied. Returns null when there is no match or the cursor is null.
     */
    private ContentValues getTrackValues(String storageUuid, String relativePath) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("tracks");
        String[] selectionArgs = {storageUuid, relativePath};
        Cursor cursor = builder.query(database, null, "storage_uuid = ?" + " AND relative_path = ?", selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    // Copies every column of the row into the map under its column name.
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    return values;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true whether or not a row existed to delete.
     */
    boolean removeTrack(String storageUuid, String relativePath) {
        String[] whereArgs = new String[]{storageUuid, relativePath};
        database.delete("tracks", "storage_uuid = ?" + " AND relative_path = ?", whereArgs);
        return true;
    }

    BackupTrackInfo getTrackInfo(String storageUuid, String relativePath) {
        return null;
    }

    void release() {
    }

    boolean updateTrackInfo(String storageUuid, String relativePath, BackupTrackInfo track) {
        return true;
    }

    /**
     * Sets date_last_played to NULL on each row that has one. The method returns true once the
     * update completes, including when no row changed, and false if it throws.
     */
    boolean clearLastPlayedDates() {
        boolean succeeded = false;
        try {
            ContentValues values = new ContentValues();
            // The cast picks the Long overload of put, so a SQL NULL is stored.
            values.put("date_last_played", (Long) null);
            int numRows = database.update("tracks", values, "date_last_played IS NOT NULL", null);

            if (numRows >= 0) {
                succeeded = true;
            }
        } catch (Exception ex) {
        }

        return succeeded;
    }

    static class BackupTrackInfo {
    }
}
