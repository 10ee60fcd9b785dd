/*
 * Holds one folder row from the player media store. The nested Creator queries the folders URI
 * with the row id appended and a fixed projection, then creates an empty FolderInfo. bindCursor
 * lets the base class bind its shared columns first and then copies the folder columns. Each
 * column is read only when the cursor contains it, so a field for an absent column keeps its
 * default.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Folder Information
 */
public class FolderInfo extends DbItemInfo {
    /**
     * Stays 0 when the cursor has no numsongs column.
     */
    private int songCount = 0;
    private int totalDuration = 0;
    /**
     * Null until a parent column is read, and reset to null when that column holds NULL, so
     * callers test for null rather than a numeric sentinel.
     */
    private Long parentId;

    @Override
    protected void bindCursor(Cursor cursor) {
        // Runs first so the inherited fields such as displayName and data are bound before the
        // folder columns.
        super.bindCursor(cursor);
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
            // Unlike the count columns, parent is checked for NULL, so a missing parent maps to
            // null instead of 0.
            int idx = cursor.getColumnIndex("parent");
            if (idx != -1) {
                if (!cursor.isNull(idx)) {
                    parentId = cursor.getLong(idx);
                } else {
                    parentId = null;
                }
            }
        }
    }

    /**
     * Get path
     *
     * @return path
     */
    public String getPath() {
        // Returns the inherited displayName; getName reads a different inherited field.
        return displayName;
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
     * Get parent Id
     *
     * @return parent Id
     */
    public Long getParentId() {
        return parentId;
    }

    /**
     * Get folder name
     *
     * @return folder name
     */
    public String getName() {
        // Returns the inherited data field, not displayName.
        return data;
    }

    public static class Creator extends DbItemInfo.Creator<FolderInfo> {
        public Creator(long id) {
            super(id);
        }

        @Override
        protected DbCursorBuilder buildQuery(Context context, long id) {
            // The inherited enabled flag picks the folders URI, and the row id becomes the last
            // path segment; for example, id 7 gives that URI plus "/7".
            Uri uri = PlayerMediaStore.Audio.Folders.getUri(enabled);
            uri = ContentUris.withAppendedId(uri, id);
            return new DbCursorBuilder(uri).setProjection(projection);
        }

        @Override
        protected FolderInfo createInfo(Context context) {
            return new FolderInfo();
        }

        /**
         * bindCursor only reads columns named here, because getColumnIndex returns -1 for any
         * column left out of the projection.
         */
        private static final String[] projection = new String[]{
                "_id",
                "_data",
                "display_name",
                "full_path",
                "mount_state",
                "numsongs",
                "total_duration",
                "parent",
        };
    }
}
