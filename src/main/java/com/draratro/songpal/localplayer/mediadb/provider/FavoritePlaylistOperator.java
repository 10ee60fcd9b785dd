/*
 * Keeps the favorite_playlists table in step with a backup held by BackupFavoritePlaylistDao. The
 * backup identifies playlists by the backup_id column of the objects table. findBackupObjectId
 * maps an object _id to that value, and findPlaylistObjectId maps it back during restore; both
 * return -1 when nothing matches. As with albums, add and replaceAll update the backup first and
 * change the table only if it succeeds. Insert failures are detected by insert returning -1
 * instead of by exceptions.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class FavoritePlaylistOperator implements IFavoriteOperator {

    private static final String logTag = FavoritePlaylistOperator.class.getSimpleName();
    private final SQLiteDatabase database;
    private final BackupFavoritePlaylistDao backupDao;

    FavoritePlaylistOperator(Context context, SQLiteDatabase database) {
        this.database = database;
        this.backupDao = new BackupFavoritePlaylistDao(context);
    }

    /**
     * Returns the backup_id of the objects row with this _id, or -1 when there is none; the media
     * type is not checked here.
     */
    private long findBackupObjectId(long objId) {
        String where = "_id=" + objId;
        return QueryUtil.queryLongValueOrDefault(
                database, "objects",
                "backup_id",
                where, null, -1L);
    }

    /**
     * Maps a backup id back to a current object _id, matching only rows whose media_type is 4;
     * returns -1 when none matches.
     */
    private long findPlaylistObjectId(long backupId) {
        String where = "media_type=4 AND backup_id=" +
                backupId;
        return QueryUtil.queryLongValueOrDefault(database, "objects",
                "_id", where, null, -1L);
    }

    private boolean hasFavorite(long playlistId) {
        String where = "playlist_id=" + playlistId;
        return QueryUtil.rowExists(database, "favorite_playlists", where, null);
    }

    @Override
    public void clear() {
        backupDao.clearFavoritePlaylists();
        database.delete("favorite_playlists", null, null);
    }

    @Override
    public boolean replaceAll(long[] playlistIds) {
		// convert the local ID to the backup id
        ArrayList<Long> backupIds = new ArrayList<>();
        // All ids are converted before any write, so a single unknown id returns false with the
        // backup and table unchanged.
        for (long id : playlistIds) {
            long backupId = findBackupObjectId(id);
            if (backupId == -1) {
                return false;
            }
            backupIds.add(backupId);
        }
        // The backup is replaced before the transaction, so a rollback below leaves the backup
        // with the new list and the table with its old rows.
        boolean success = backupDao.replaceFavoritePlaylists(backupIds);
        if (!success) {
            return false;
        }

        database.beginTransaction();
        try {
            database.delete("favorite_playlists", null, null);
            int i = 1;
            // i runs alongside j from 1, so playlist_order follows the array order.
            for (int j = 0, k = playlistIds.length; j < k; ++j) {
                long id = playlistIds[j];
                ContentValues values = new ContentValues();
                values.put("playlist_id", id);
                values.put("playlist_order", i++);
                long ret = database.insert("favorite_playlists", null, values);
                // Returning here skips setTransactionSuccessful, so the finally block's
                // endTransaction rolls back the delete and the earlier inserts.
                if (ret == -1) {
                    return false;
                }
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public boolean add(long playlistId) {
        long backupId = findBackupObjectId(playlistId);
        if (backupId == -1) {
            // The playlist no longer exists
            return false;
        }

        // Trying backup data first
        boolean success = backupDao.addFavoritePlaylist(backupId);
        if (!success) {
            // Failed to back up the data, don't add data
            return false;
        }

        // The backup already succeeded, so adding an existing favorite returns true without
        // inserting a duplicate row.
        if (hasFavorite(playlistId)) {
            // The data already exists in Media DB and was backed up successfully
            return true;
        }

        // Add a new favorite playlist
        int newOrder = QueryUtil.queryMaxValue(database, "favorite_playlists",
                "playlist_order", null) + 1;
        // newOrder is one past the highest playlist_order, e.g. 4 after orders 1 to 3, placing the
        // new favorite last.
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("playlist_order", newOrder);
        long ret = database.insert("favorite_playlists", null, values);
        // A failed insert returns false even though the backup already holds the entry.
        return ret != -1;
    }

    @Override
    public void restore() {
        List<Long> data = backupDao.getFavoritePlaylists();

        database.beginTransaction();
        try {
            database.delete("favorite_playlists", null, null);
            int newOrder = 1;
            for (Long item : data) {
                // Backup ids without a matching playlist object are skipped and do not use an
                // order number.
                long playlistId = findPlaylistObjectId(item);
                if (playlistId == -1) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("playlist_order", newOrder++);
                long ret = database.insert("favorite_playlists", null, values);
                // A failed insert is only logged; its order number has already been used, so later
                // rows keep their numbers.
                if (ret == -1) {
                    SpLog.warn(logTag, "inserting a favorite playlist failed.");
                }
            }
            // Committed even when some inserts failed, keeping every row that was written.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int remove(long playlistId) {
        // Get backup id
        long backupId = findBackupObjectId(playlistId);
        // Without a backup id nothing is removed, not even an existing favorite_playlists row for
        // this id.
        if (backupId == -1) {
            return 0;
        }

        // Delete backup first
        backupDao.removeFavoritePlaylist(backupId);

        // Delete favorite playlist entry
        String whereClause = "playlist_id=" + playlistId;
        // Returns the number of deleted favorite rows, 0 when the playlist was not a favorite.
        return database.delete("favorite_playlists", whereClause, null);
    }
}
