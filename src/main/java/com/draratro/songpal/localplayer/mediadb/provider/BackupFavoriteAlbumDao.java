/*
 * Keeps an ordered list of favourite albums in the favorite_albums table of the database that
 * BackupMetadataDb opens. Each album is identified by an item-type number and a key string, and
 * album_order sets its place in the list. Adding appends after the current highest order, and
 * getFavoriteAlbums reads the rows back in that order. replaceFavoriteAlbums swaps the whole list
 * for a new one as a single transaction.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * お気に入りアルバムバックアップ情報管理クラス.
 */
class BackupFavoriteAlbumDao {
    /**
     * Writable connection taken from the shared BackupMetadataDb helper, so every DAO built on the
     * same helper uses the same database.
     */
    private final SQLiteDatabase database;

    BackupFavoriteAlbumDao(Context context) {
        BackupMetadataDb helper = BackupMetadataDb.getInstance(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Adding is idempotent. An album already present returns true and is left at its place, and a
     * new album gets the next order, so with orders 1, 2 and 5 present the new row gets 6.
     */
    boolean addFavoriteAlbum(long albumItemType, String albumKey) {
        boolean succeeded;

        // The existence check, the max-order lookup and the insert run as one transaction so they
        // see the same table state; the table has no unique constraint on type and key, so the
        // check is what prevents duplicates.
        database.beginTransaction();
        try {
            if (containsFavoriteAlbum(albumItemType, albumKey)) {
                // Returning here skips setTransactionSuccessful, so the finally block ends the
                // transaction without a commit, but nothing has been written yet.
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("album_item_type", albumItemType);
            values.put("album_key", albumKey);
            values.put("album_order", getMaxAlbumOrder() + 1);
            long id = database.insert("favorite_albums", null, values);
            database.setTransactionSuccessful();

            // SQLiteDatabase.insert reports failure as -1 rather than by throwing.
            succeeded = (id != -1);
        } finally {
            database.endTransaction();
        }

        return succeeded;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the album was not a favourite.
     */
    int removeFavoriteAlbum(long albumItemType, String albumKey) {
        // The type is bound as text; the column's INTEGER affinity makes it compare equal to the
        // stored number.
        String albumItemTypeString = String.valueOf(albumItemType);
        String[] whereArgs = new String[]{albumItemTypeString, albumKey};
        return database.delete("favorite_albums",
                "album_item_type=? AND album_key=?", whereArgs);
    }

    void clearFavoriteAlbums() {
        database.delete("favorite_albums", null, null);
    }

    List<Pair<Long, String>> getFavoriteAlbums() {
        List<Pair<Long, String>> albumIdentifierList = new ArrayList<>();

        String[] columns = new String[]{
                "album_item_type",
                "album_key"
        };

        // Ordering by album_order returns albums in the order they were added or last set by
        // replaceFavoriteAlbums.
        Cursor cursor = database.query("favorite_albums", columns, null, null, null, null, "album_order");
        if (cursor == null) {
            // A null cursor gives an empty list, never null.
            return albumIdentifierList;
        }

        try {
            while (cursor.moveToNext()) {
                long albumItemType = cursor.getLong(0);
                String albumKey = cursor.getString(1);
                albumIdentifierList.add(new Pair<>(albumItemType, albumKey));
            }
        } finally {
            cursor.close();
        }

        return albumIdentifierList;
    }

    int getMaxAlbumOrder() {
        return QueryUtil.queryMaxValue(database, "favorite_albums", "album_order", null);
    }

    boolean containsFavoriteAlbum(long albumItemType, String albumKey) {
        String whereValue = String.valueOf(albumItemType);
        String[] whereArgs = new String[]{whereValue, albumKey};
        return QueryUtil.rowExists(database, "favorite_albums", "album_item_type=? AND album_key=?", whereArgs);
    }

    /**
     * Rewrites the whole list, numbering entries 1, 2, 3 and so on in list order. An empty list
     * clears every favourite and returns true.
     */
    boolean replaceFavoriteAlbums(List<Pair<Long, String>> albumIdentifierList) {
        boolean succeeded = true;

        database.beginTransaction();
        try {
            // The clear is part of the same transaction, so if an insert fails the earlier rows
            // come back.
            clearFavoriteAlbums();

            int albumOrder = 1;
            for (Pair<Long, String> albumIdentifier : albumIdentifierList) {
                ContentValues values = new ContentValues();
                values.put("album_item_type", albumIdentifier.first);
                values.put("album_key", albumIdentifier.second);
                values.put("album_order", albumOrder++);
                long id = database.insert("favorite_albums", null, values);
                // Stopping at the first failed insert and leaving the transaction unmarked rolls
                // back the clear and every earlier insert, so the old list stays as it was.
                if (id == -1) {
                    succeeded = false;
                    break;
                }
            }
            if (succeeded) {
                database.setTransactionSuccessful();
            }
        } finally {
            database.endTransaction();
        }

        return succeeded;
    }
}
