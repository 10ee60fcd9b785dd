/*
 * Holds one playlist row. The nested Creator queries the playlists URI, picked by the inherited
 * enabled flag, with the row id appended and a public projection. bindCursor copies the name,
 * counts, storage and path columns and the type and favorite flags after the base class binds its
 * own columns. Fields for absent columns keep their defaults. queryTracks turns this playlist's id
 * into a track list built with a caller-chosen projection.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Playlist Information
 */
public class PlaylistInfo extends DbItemInfo {
    private String name;
    private int songCount = 0;
    private int totalDuration = 0;
    /**
     * Null unless a storage_uuid column was read.
     */
    private String storageUuid;
    /**
     * Holds the full_path column, and getFullPath returns this field rather than any inherited
     * path field.
     */
    private String fullPath2;
    /**
     * Holds the _data column, separate from the full_path value kept in fullPath2.
     */
    private String dataPath;
    /**
     * Stays 0 when no playlist_type column is read.
     */
    private int playlistType = 0;
    /**
     * False unless an is_favorite column holds a nonzero value.
     */
    private boolean favorite = false;

    @Override
    protected void bindCursor(Cursor cursor) {
        // The base bind runs first, so getId and other inherited fields are set before the
        // playlist columns.
        super.bindCursor(cursor);
        {
            int idx = cursor.getColumnIndex("playlist_name");
            if (idx != -1) {
                name = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("numsongs");
            if (idx != -1) {
                songCount = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("total_duration");
            if (idx != -1) {
                totalDuration = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("storage_uuid");
            if (idx != -1) {
                storageUuid = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("full_path");
            if (idx != -1) {
                fullPath2 = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("_data");
            if (idx != -1) {
                dataPath = cursor.getString(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("playlist_type");
            if (idx != -1) {
                playlistType = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("is_favorite");
            // Any nonzero stored value counts as favorite; for example, 2 gives true and 0 gives
            // false.
            if (idx != -1) {
                int value = cursor.getInt(idx);
                favorite = (value != 0) ? true : false;
            }
        }
    }

    /**
     * Get full file path
     *
     * @return full file path
     */
    public String getFullPath() {
        // Returns the full_path column value kept in fullPath2.
        return fullPath2;
    }

    /**
     * Get song count
     *
     * @return song count
     */
    public int getSongCount() {
        return songCount;
    }

    /**
     * Get name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getStorageUuid() {
        return storageUuid;
    }

    /**
     * Stays 0 when no total_duration column was read.
     */
    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Create a TrackList of the tracks in this playlist
     *
     * @param projection projection
     * @return TrackList
     */
    public TrackList queryTracks(String[] projection) {
        // Builds the list from the id held by the base class and the caller's projection; this
        // info object itself is not changed.
        return new PlaylistTrackList(getId()).setProjection(projection);
    }

    /**
     * Return true if it is a favorite playlist.
     *
     * @return favorite status
     */
    public boolean isFavorite() {
        return favorite;
    }


    public static class Creator extends DbItemInfo.Creator<PlaylistInfo> {
        public Creator(long id) {
            super(id);
        }

        @Override
        protected DbCursorBuilder buildQuery(Context context, long id) {
            // The inherited enabled flag chooses which playlists URI is queried.
            Uri uri = PlayerMediaStore.Audio.Playlists.getUri(enabled);
            // For example, id 5 gives that URI plus "/5".
            uri = ContentUris.withAppendedId(uri, id);
            return new DbCursorBuilder(uri).setProjection(projection);
        }

        @Override
        protected PlaylistInfo createInfo(Context context) {
            return new PlaylistInfo();
        }

        /**
         * Public, so other code can reuse this column set; it also lists date_added and
         * date_modified, which this class does not read itself.
         */
        public static final String[] projection = new String[]{
                "_id",
                "date_added",
                "date_modified",
                "playlist_name",
                "numsongs",
                "total_duration",
                "storage_uuid",
                "full_path",
                "_data",
                "playlist_type",
                "is_favorite",
        };
    }
}
