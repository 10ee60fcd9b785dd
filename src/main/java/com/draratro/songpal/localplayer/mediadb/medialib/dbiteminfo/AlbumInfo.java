/*
 * Holds one album's fields read from a single provider row. Its Creator composes the query URI
 * from optional filters: genre, composer and scan date become a SQL selection; an artist id
 * switches to the artist's album URI; and the quality filter and artist type are appended to the
 * URI. The album id is appended last, and the inherited load binds the first row into a new
 * AlbumInfo. The filter values are also copied into the info object at creation time.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Album data bound from the cursor, plus the filter settings the Creator used to build it.
 */
public class AlbumInfo extends DbItemInfo {

    private long albumItemType;
    private String album;
    /**
     * Stays -1 when the row has no artist_id column or its value is null.
     */
    private long artistId = -1;
    private String artist;
    private int numSongs = 0;
    private int totalDuration = 0;
    private boolean favorite = false;

    private final Long genreId;
    private final Long artistFilterId;
    private final Long composerId;
    private final boolean hiResOnly;
    private final PlayerMediaStore.Audio.QualityFilter qualityFilter;
    private final Long scanDate;

    protected AlbumInfo(
            @Nullable Long genreId
            , @Nullable Long artistFilterId
            , @Nullable Long composerId
            , boolean hiResOnly
            , @NonNull PlayerMediaStore.Audio.QualityFilter qualityFilter
            , @Nullable Long scanDate) {
        super();
        this.genreId = genreId;
        this.artistFilterId = artistFilterId;
        this.composerId = composerId;
        this.hiResOnly = hiResOnly;
        this.qualityFilter = qualityFilter;
        this.scanDate = scanDate;
    }

    /**
     * Each column is optional, so a projection without it keeps the field's default. artist_id and
     * artist are only overwritten when the value is not null.
     */
    @Override
    protected void bindCursor(Cursor c) {
        super.bindCursor(c);
        int index;
        if ((index = c.getColumnIndex("album")) != -1) {
            album = c.getString(index);
        }
        if ((index = c.getColumnIndex("album_item_type")) != -1) {
                albumItemType = c.getLong(index);
        }
        if ((index = c.getColumnIndex("artist_id")) != -1) {
            if (!c.isNull(index)) {
                artistId = c.getLong(index);
            }
        }
        if ((index = c.getColumnIndex("artist")) != -1) {
            if (!c.isNull(index)) {
                artist = c.getString(index);
            }
        }
        if ((index = c.getColumnIndex("numsongs")) != -1) {
            numSongs = c.getInt(index);
        }
        if ((index = c.getColumnIndex("total_duration")) != -1) {
            totalDuration = c.getInt(index);
        }
        if ((index = c.getColumnIndex("is_favorite")) != -1) {
            // Any non-zero value counts as a favorite.
            favorite = c.getInt(index) != 0;
        }
    }

    public long getAlbumItemType() { return albumItemType; }

    public String getAlbum() {
        return album;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtist() {
        return artist;
    }

    public int getNumSongs() {
        return numSongs;
    }

    /**
     * Builds the album query from the chosen filters; each with* setter returns this so calls can
     * be chained before load.
     */
    public static class Creator extends DbItemInfo.Creator<AlbumInfo> {

        /**
         * Columns read back into AlbumInfo by bindCursor.
         */
        private static final String[] projection = {
                "_id", "album",
                "album_item_type"
                , "artist_id",
                "artist",
                "numsongs",
                "total_duration",
                "is_favorite"
        };

        private Long artistId;
        private Boolean artistType;
        private Long genreId;
        private Long composerId;
        private PlayerMediaStore.Audio.QualityFilter qualityFilter
                = PlayerMediaStore.Audio.QualityFilter.OFF;
        private Long scanDate;

        public Creator(long albumId) {
            super(albumId);
        }

        /**
         * Same as Creator(albumId) followed by withArtistId(artistId).
         */
        @Deprecated
        public Creator(long artistId, long albumId) {
            super(albumId);
            this.artistId = artistId;
        }

        /**
         * An explicit artist type wins; otherwise the auto-scan setting is used.
         */
        private boolean isHiResOnly(@NonNull Context context) {
            if (artistType != null) {
                return artistType;
            }
            return MediaLibSettings.isAutoScanEnabled(context);
        }

        /**
         * For example, genreId 3 and composerId 7 give the selection "genre_id=3 AND
         * composer_id=7"; with no filters the selection is null. Quality and artist type are
         * appended before the id so that the id stays the final path segment. `enabled` comes from
         * the parent Creator and defaults to true.
         */
        @Override
        protected DbCursorBuilder buildQuery(@NonNull Context context, long id) {
            Uri uri;
            List<String> selectors = new ArrayList<>();
            if (genreId != null) {
                selectors.add("genre_id=" + genreId);
            }
            if (composerId != null) {
                selectors.add("composer_id=" + composerId);
            }
            if ( scanDate != null ) {
                selectors.add("scan_date=" + scanDate);
            }
            final String selection;
            if (!selectors.isEmpty()) {
                selection = TextUtils.join(" AND ", selectors);
            } else {
                selection = null;
            }
            if (artistId != null) {
                uri = PlayerMediaStore.Audio.Artists.Albums.
                        getAlbumsUriWithSelection(artistId, enabled, selection);
            } else {
                uri = PlayerMediaStore.Audio.Albums.getUriWithSelection(enabled, selection);
            }
            uri = qualityFilter.appendToUri(uri);
            if (artistType != null) {
                uri = PlayerMediaStore.Audio.ArtistType.fromEffectiveFlag(artistType)
                        .appendToUri(uri);
            }
            uri = ContentUris.withAppendedId(uri, id);
            return new DbCursorBuilder(uri).setProjection(projection);
        }

        @Override
        protected AlbumInfo createInfo(@NonNull Context context) {
            // The Creator's artistId is passed as the info's artistFilterId.
            return new AlbumInfo(genreId, artistId, composerId, isHiResOnly(context)
                    , qualityFilter, scanDate);
        }

        @NonNull
        public AlbumInfo.Creator withArtistId(Long artistId) {
            this.artistId = artistId;
            return this;
        }

        @NonNull
        public AlbumInfo.Creator withComposerId(Long composerId) {
            this.composerId = composerId;
            return this;
        }

        @NonNull
        public AlbumInfo.Creator withGenreId(Long genreId) {
            this.genreId = genreId;
            return this;
        }

        /**
         * Overwrites any quality filter set earlier, mapping true to HIRES and false to OFF; the
         * last setter called wins.
         */
        @Deprecated
        @NonNull
        public AlbumInfo.Creator withHiResOnly(boolean hiResOnly) {
            this.qualityFilter = hiResOnly ? PlayerMediaStore.Audio.QualityFilter.HIRES
                    : PlayerMediaStore.Audio.QualityFilter.OFF;
            return this;
        }

        @NonNull
        public AlbumInfo.Creator withQualityFilter(PlayerMediaStore.Audio.QualityFilter value) {
            this.qualityFilter = value;
            return this;
        }

    }
}
