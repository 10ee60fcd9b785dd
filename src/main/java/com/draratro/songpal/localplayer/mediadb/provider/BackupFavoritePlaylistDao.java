/*
 * Keeps an ordered list of favourite playlist ids in the favorite_playlists table of the database
 * that BackupMetadataDb opens. Adding appends after the current highest playlist_order, and reads
 * return ids in that order. The table's foreign key to playlists, enforced because the helper
 * turns foreign keys on, means only an existing playlist can be added and a deleted playlist drops
 * out of this list.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * お気に入りプレイリストバックアップ情報管理クラス.
 */
public class BackupFavoritePlaylistDao {
    /**
     * Writable connection from the shared BackupMetadataDb helper.
     */
    private final SQLiteDatabase database;

    BackupFavoritePlaylistDao(Context context) {
        BackupMetadataDb helper = BackupMetadataDb.getInstance(context);
        database = helper.getWritableDatabase();
    }

    /**
     * An id already present returns true without changing its position. An id missing from
     * playlists breaks the foreign key, so insert returns -1 and the method returns false.
     */
    boolean addFavoritePlaylist(long playlistId) {
        boolean succeeded;

        // Check, max lookup and insert run as one transaction so the new order is computed from
        // the same state the insert lands in.
        database.beginTransaction();
        try {
            if (containsFavoritePlaylist(playlistId)) {
                // Leaves the transaction unmarked, so endTransaction ends it without a commit;
                // nothing has been written at this point.
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistId);
            values.put("playlist_order", getMaxPlaylistOrder() + 1);
            long id = database.insert("favorite_playlists", null, values);
            database.setTransactionSuccessful();

            succeeded = (id != -1);
        } finally {
            database.endTransaction();
        }

        return succeeded;
    }

    /**
     * The id is a long, so concatenating it into the clause yields a plain number. Returns the
     * count of deleted rows, 0 or 1 because playlist_id is the primary key.
     */
    int removeFavoritePlaylist(long playlistId) {
        String whereClause = "playlist_id=" + playlistId;
        return database.delete("favorite_playlists", whereClause, null);
    }

    void clearFavoritePlaylists() {
        database.delete("favorite_playlists", null, null);
    }

    List<Long> getFavoritePlaylists() {
        // Ids come back sorted by playlist_order, oldest addition first.
        return QueryUtil.queryLongValueList(database, "favorite_playlists", "playlist_id", null,
                null, "playlist_order");
    }

    int getMaxPlaylistOrder() {
        return QueryUtil.queryMaxValue(database, "favorite_playlists", "playlist_order", null);
    }

    boolean containsFavoritePlaylist(long playlistId) {
        String whereClause = "playlist_id=" + playlistId;
        return QueryUtil.rowExists(database, "favorite_playlists", whereClause, null);
    }

    /**
     * Rewrites the list with orders 1 to n in list order. A repeated id or one missing from
     * playlists makes insert return -1, which aborts the loop and rolls back the clear along with
     * all earlier inserts.
     */
    boolean replaceFavoritePlaylists(List<Long> playlistIdList) {
        boolean succeeded = true;

        database.beginTransaction();
        try {
            clearFavoritePlaylists();

            int playlistOrder = 1;
            for (Long playlistId : playlistIdList) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("playlist_order", playlistOrder++);
                long id = database.insert("favorite_playlists", null, values);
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
