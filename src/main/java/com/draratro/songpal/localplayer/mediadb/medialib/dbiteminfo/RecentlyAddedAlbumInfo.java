/*
 * Holds one row of the recently added albums view on top of AlbumInfo's fields. The nested Creator
 * can look a row up either by its id or by a scan date and album id pair. In both cases it filters
 * through a selection string instead of appending the id to the URI. createInfo reads the
 * auto-scan setting to build the instance. bindCursor then adds scanDate and albumId after
 * AlbumInfo's own binding.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Information on the most recently added album.
 *
 * @see PlayerMediaStore.Audio.RecentlyAddedAlbums
 */
public class RecentlyAddedAlbumInfo extends AlbumInfo {
    /**
     * Boxed, so a missing or NULL column leaves the value null.
     */
    private Long scanDate;
    private Long albumId;

    private RecentlyAddedAlbumInfo(boolean enabled) {
        // Passes the enabled flag computed by Creator.createInfo and fixes the quality filter to
        // OFF; the other arguments are null.
        super(null, null, null, enabled, PlayerMediaStore.Audio.QualityFilter.OFF, null);
    }

    @Override
    protected void bindCursor(Cursor cursor) {
        super.bindCursor(cursor);
        {
            int idx = cursor.getColumnIndex("scan_date");
            // A NULL or missing scan_date leaves scanDate null rather than 0.
            if (idx != -1 && !cursor.isNull(idx)) {
                scanDate = cursor.getLong(idx);
            }
        }
        {
            int idx = cursor.getColumnIndex("album_id");
            // Same NULL rule as scan_date: albumId stays null unless a non-NULL album_id value is
            // present.
            if (idx != -1 && !cursor.isNull(idx)) {
                albumId = cursor.getLong(idx);
            }
        }
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getScanDate() {
        return scanDate;
    }

    public static class Creator extends DbItemInfo.Creator<RecentlyAddedAlbumInfo> {
        public Creator(long id) {
            super(id);
        }

        /**
         * Passes -1 as the row id, because buildQuery then uses the two filters; for example,
         * (5000, 42) yields "scan_date=5000 AND album_id=42".
         */
        public Creator(long scanDate, long albumId) {
            super(-1);
            this.scanDateFilter = scanDate;
            this.albumIdFilter = albumId;
        }

        @Override
        protected DbCursorBuilder buildQuery(Context context, long id) {
            Uri uri = PlayerMediaStore.Audio.RecentlyAddedAlbums.getUri(enabled);
            String selection;
            String selectionArgs[] = null;
            // Select by scan date and album when both filters are set, otherwise by row id
            if (scanDateFilter != null && albumIdFilter != null) {
                selection = "scan_date=" + scanDateFilter + " AND "
                        + "album_id=" + albumIdFilter;
            } else {
                // With the one-argument constructor both filters stay null, so the row id is
                // matched; for example, id 9 gives "_id=9".
                selection = "_id=" + id;
            }
            // The values are concatenated into the selection and selectionArgs stays null; the URI
            // itself carries no id.
            return new DbCursorBuilder(uri)
                    .replaceSelection(selection, selectionArgs)
                    .setProjection(projection);
        }

        @Override
        protected RecentlyAddedAlbumInfo createInfo(Context context) {
            // Reads the auto-scan setting each time an instance is created, separately from the
            // inherited enabled flag used in buildQuery.
            boolean enabled = MediaLibSettings.isAutoScanEnabled(context);
            return new RecentlyAddedAlbumInfo(enabled);
        }

        private static final String[] projection = new String[]{
                "_id",
                "album",
                "album_item_type",
                "artist_id",
                "artist",
                "numsongs",
                "total_duration",
                "scan_date",
                "album_id"
        };
        /**
         * Both stay null unless the two-argument constructor sets them, and buildQuery uses them
         * only when both are non-null.
         */
        private Long scanDateFilter;
        private Long albumIdFilter;
    }
}
