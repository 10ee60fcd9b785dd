/*
 * Holds one genre row. The nested Creator builds a query on the genres URI, chosen by the
 * inherited enabled flag, with the id appended and a five-column projection. bindCursor copies the
 * name and the counts after the base class binds its own columns. A column the cursor lacks leaves
 * its field at the default, so a count stays 0 and the name stays null.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Genre information
 */
public class GenreInfo extends DbItemInfo {
    /**
     * Null until a name column is read.
     */
    private String name;
    private int songCount = 0;
    private int artistCount = 0;
    private int totalDuration = 0;

    @Override
    protected void bindCursor(Cursor cursor) {
        // The base bind runs first, so the inherited id and shared fields are set before the genre
        // columns.
        super.bindCursor(cursor);
        {
            int idx = cursor.getColumnIndex("name");
            if (idx != -1) {
                name = cursor.getString(idx);
            }
        }
        {
            // Read without a NULL check, unlike most TrackInfo columns; only an absent column
            // keeps the 0 default.
            int idx = cursor.getColumnIndex("numsongs");
            if (idx != -1) {
                songCount = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("numartists");
            if (idx != -1) {
                artistCount = cursor.getInt(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("total_duration");
            if (idx != -1) {
                totalDuration = cursor.getInt(idx);
            }
        }
    }

    /**
     * Get name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get song count
     *
     * @return song count
     */
    public int getSongCount() {
        return songCount;
    }

    public static class Creator extends DbItemInfo.Creator<GenreInfo> {
        public Creator(long id) {
            super(id);
        }

        @Override
        protected DbCursorBuilder buildQuery(Context context, long id) {
            // The enabled flag comes from the base creator and selects which genres URI is
            // queried.
            Uri uri = PlayerMediaStore.Audio.Genres.getUri(enabled);
            uri = ContentUris.withAppendedId(uri, id);
            // For example, id 3 queries the genres URI plus "/3" with only the columns listed
            // below.
            return new DbCursorBuilder(uri).setProjection(projection);
        }

        @Override
        protected GenreInfo createInfo(Context context) {
            return new GenreInfo();
        }

        /**
         * Each name must match a column that bindCursor looks up; removing one leaves its field at
         * the default.
         */
        private static final String[] projection =
                new String[]{
                        "_id",
                        "name",
                        "numsongs",
                        "numartists",
                        "total_duration"
                };
    }
}
