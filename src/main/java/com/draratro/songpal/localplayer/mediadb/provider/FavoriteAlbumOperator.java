/*
 * Keeps the favorite_albums table of the media database in step with a backup held by
 * BackupFavoriteAlbumDao. The backup identifies albums by their album_item_type and album_key pair
 * rather than by _id. getTypeAndKey converts an _id before each backup call, and findAlbumId
 * converts the pair back when restore rebuilds the table. add and replaceAll write the backup
 * first and change the table only if that succeeds, while clear and remove call the backup without
 * checking a result. Ordering lives in album_order: replaceAll and restore number rows from 1, and
 * add appends after the current maximum.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorite Album's operator class
 */
class FavoriteAlbumOperator implements IFavoriteOperator {

    private static final String logTag = FavoriteAlbumOperator.class.getSimpleName();
    private final SQLiteDatabase database;
    private final BackupFavoriteAlbumDao backupDao;

    FavoriteAlbumOperator(Context context, SQLiteDatabase database) {
        this.database = database;
        this.backupDao = new BackupFavoriteAlbumDao(context);
    }

    /**
     * Looks up the _id of the album row matching both the type and the key; the key is bound as a
     * selection argument while the numeric type is concatenated. restore treats a null result as
     * an album that is no longer present.
     */
    private Long findAlbumId(long albumItemType, String albumKey) {
        String sel = "album_item_type=" +
                albumItemType +
                " AND album_key=?";
        String[] selArgs = new String[] {albumKey};
        return QueryUtil.queryLongValue(database, "albums",
                "_id", sel, selArgs);
    }

    /**
     * Returns the album's (album_item_type, album_key) pair, or null when the query yields no
     * cursor or no row with this _id; the cursor is closed in every path by the finally block.
     */
    private Pair<Long, String> getTypeAndKey(long albumId) {
        String cols[] = new String[] {"album_item_type", "album_key"};
        String sel = "_id=" + albumId;
        Cursor cursor = database.query("albums", cols, sel, null,
                null, null, null);
        try {
            if (cursor == null)
                return null;

            if (!cursor.moveToFirst())
                return null;

            long itemType = cursor.getLong(0);
            String albumKey = cursor.getString(1);
            return new Pair<>(itemType, albumKey);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * True when favorite_albums already holds a row for this album id; add uses it to avoid
     * inserting a second row.
     */
    private boolean hasFavorite(long albumId) {
        String sel = "album_id=" + albumId;
        return QueryUtil.rowExists(database, "favorite_albums", sel, null);
    }

    @Override
    public void clear() {
        backupDao.clearFavoriteAlbums();
        database.delete("favorite_albums", null, null);
    }

    @Override
    public boolean replaceAll(long[] albumIds) {
        // Every id is resolved before anything is written, so one unknown id returns false with
        // both backup and table untouched; for example, [5, 9] where album 9 is gone fails on 9
        // before the backup is called.
        ArrayList<Pair<Long, String>> info = new ArrayList<>();
        for (long id : albumIds) {
            Pair<Long, String> result = getTypeAndKey(id);
            if (result == null) {
                return false;
            }
            info.add(result);
        }
        // The backup is replaced before the transaction, so a rollback below leaves the backup
        // holding the new list while the table keeps its previous rows.
        boolean success = backupDao.replaceFavoriteAlbums(info);
        if (!success) {
            return false;
        }

        // Try replacing all favorite album data
        database.beginTransaction();
        try {
            database.delete("favorite_albums", null, null);
            // Order follows the array, starting at 1: ids [5, 9] become album 5 with order 1 and
            // album 9 with order 2.
            int i = 1;
            for (long albumId : albumIds) {
                ContentValues values = new ContentValues();
                values.put("album_id", albumId);
                values.put("album_order", i++);
                // insertOrThrow turns a failed insert into an SQLException; the catch then returns
                // before setTransactionSuccessful, so endTransaction rolls back the delete too.
                database.insertOrThrow("favorite_albums", null, values);
            }
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            SpLog.warn(logTag, "" + e);
            return false;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public boolean add(long albumId) {
        Pair<Long, String> result = getTypeAndKey(albumId);
        if (result == null) {
            // The album no longer exists
            return false;
        }

        // Trying backup data first
        boolean success = backupDao.addFavoriteAlbum(result.first, result.second);
        if (!success) {
            // Failed to back up the data, don't add data
            return false;
        }

        // Reached only after the backup call succeeded, so re-adding an existing favorite
        // refreshes the backup and returns true without a second row.
        if (hasFavorite(albumId)) {
            // The data already exists in Media DB and was backed up successfully
            return true;
        }

        // Add a new favorite album
        int newOrder = QueryUtil.queryMaxValue(database, "favorite_albums", "album_order", null) + 1;
        // newOrder is one more than the highest album_order, e.g. 4 when orders 1 to 3 exist, so
        // the new favorite goes to the end.
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("album_order", newOrder);
        try {
            database.insertOrThrow("favorite_albums", null, values);
            return true;
        } catch (SQLException e) {
            SpLog.error(logTag, "", e);
            return false;
        }
    }

    @Override
    public void restore() {
        // Rebuilds the table entirely from the backup, replacing whatever rows it held.
        List<Pair<Long, String>> data = backupDao.getFavoriteAlbums();

        database.beginTransaction();
        try {
            database.delete("favorite_albums", null, null);

            int newOrder = 1;
            for (Pair<Long, String> item : data) {
                // Backup entries whose album no longer exists are skipped without using an order
                // number: entries [A, B, C] with B gone give A order 1 and C order 2.
                Long id = findAlbumId(item.first, item.second);
                if (id == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("album_id", id);
                values.put("album_order", newOrder++);
                // A failed row is logged and the loop goes on, and the transaction is still
                // committed, so restore keeps every row that could be inserted.
                try {
                    database.insertOrThrow("favorite_albums", null, values);
                } catch (SQLException e) {
                    SpLog.error(logTag, "", e);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int remove(long albumId) {
        Pair<Long, String> result = getTypeAndKey(albumId);
        // An id with no album row returns 0 and leaves both the backup and any favorite_albums row
        // for that id in place.
        if (result == null) {
            return 0;
        }
        // Try remove backup
        backupDao.removeFavoriteAlbum(result.first, result.second);

        String whereClause = "album_id=" + albumId;
        // Returns the number of favorite rows deleted, 0 when the album was not a favorite.
        return database.delete("favorite_albums", whereClause, null);
    }
}
