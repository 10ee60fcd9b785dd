/*
 * Holds one bookmark row from the player media provider: the playlist it points at, that
 * playlist's name, its song count and its total duration. loadFromCursor fills these from a cursor
 * row. The nested Creator supplies the query for a single bookmark id with a fixed five-column
 * projection, and an empty BookmarkInfo for that row to fill.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 *　ブックマークのアイテム情報クラス。
 *　アイテム情報はプレイリストの情報を含む。
 */
public class BookmarkInfo extends DbItemInfo {

    /**
     * -1 means no playlist_id column was read, and it stays -1 when the cursor lacks that column.
     */
    private long playlistId = -1;
    private String playlistName;
    private int numSongs = 0;
    private int totalDuration = 0;

    public long getPlaylistId(){
        return playlistId;
    }

    /**
     * Each column is read only when the cursor has it (getColumnIndex gives -1 otherwise), so a
     * narrower projection leaves the field at its default instead of throwing.
     */
    @Override
    protected void loadFromCursor(final Cursor c) {
        super.loadFromCursor(c);
        int idx;

        if ((idx = c.getColumnIndex("playlist_name")) != -1) {
            playlistName = c.getString(idx);
        }
        if ((idx = c.getColumnIndex("playlist_id")) != -1) {
            playlistId = c.getLong(idx);
        }
        if ((idx = c.getColumnIndex("numsongs")) != -1) {
            numSongs = c.getInt(idx);
        }
        if ((idx = c.getColumnIndex("total_duration")) != -1) {
            totalDuration = c.getInt(idx);
        }
    }

    public static class Creator extends DbItemInfo.Creator {
        public Creator(long id) {
            super(id);
        }

        /**
         * These names must match the ones loadFromCursor looks up; dropping one here leaves the
         * matching field at its default.
         */
        private static final String[] COLUMNS = {
                "_id",
                "playlist_name",
                "playlist_id",
                "numsongs",
                "total_duration",
        };

        @Override
        protected DbCursorBuilder createCursorBuilder(final Context context, final long bookmarkId) {
            // Appending the bookmark id to the bookmarks content URI makes the query target that
            // single row.
            final Uri uri = ContentUris.withAppendedId(
                    PlayerMediaStore.Audio.Bookmarks.getContentUri(uriOption), bookmarkId);
            return new DbCursorBuilder(uri).projection(COLUMNS);
        }

        @Override
        protected CursorBasedInfo createInfo(final Context context) {
            return createBookmarkInfo(context);
        }

        /**
         * A subclass can override this hook to return its own BookmarkInfo subtype while
         * createInfo stays fixed.
         */
        protected BookmarkInfo createBookmarkInfo(final Context context) {
            return new BookmarkInfo();
        }
    }
}
