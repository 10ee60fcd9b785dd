/*
 * Describes a set of local library tracks by a filter type and ids, and reads one database row
 * from that set. Static factories set the type and its ids. getValues runs queryValues once: it
 * picks a TrackListFactory list by filterType, limits the query to one row and copies that row
 * into ContentValues. When nothing is found, it returns a shared value whose media_id is -1. The
 * result is cached on the instance. equals and hashCode cover the type, the ids and the quality
 * filter but not the cache, so equal filters match as map keys whatever their cache state.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class CoverArtFilter {

    /**
     * Returned whenever no row is found, so -1 is the media_id callers see then. This one instance
     * is shared by every filter that finds nothing, so callers of getValues must not change what
     * they get back.
     */
    private static final ContentValues EMPTY_VALUES;

    static {
        ContentValues emptyValues = new ContentValues();
        emptyValues.put("media_id", -1L);
        EMPTY_VALUES = emptyValues;
    }

    /**
     * Selects which TrackListFactory list queryValues builds; UNKNOWN is the only constant with no
     * case there, and it yields EMPTY_VALUES.
     */
    public enum FilterType {
        UNKNOWN,
        TRACK,
        ALBUM,
        ARTIST,
        ARTIST_ALBUM,
        GENRE,
        GENRE_ARTIST,
        GENRE_ARTIST_ALBUM,
        YEAR,
        YEAR_ARTIST,
        COMPOSER,
        COMPOSER_ALBUM,
        HIRES,
        HIRES_ALBUM,
        HIRES_ARTIST,
        HIRES_ARTIST_ALBUM,
        QUALITY_FILTER_ALBUM,
        QUALITY_FILTER_ARTIST,
        QUALITY_FILTER_ARTIST_ALBUM,
        RECENTLY_ADDED_ALBUM,
        CUE,
    }

    /**
     * Ids the filter type needs; ids a type does not use stay null, and every one takes part in
     * equals and hashCode.
     */
    @Nullable private Long trackId;
    @Nullable private Long albumId;
    @Nullable private Long artistId;
    @Nullable private Long genreId;
    @Nullable private Long yearId;
    @Nullable private Long composerId;
    /**
     * Starts as OFF and is changed only by the quality and hires factories; the HIRES and
     * QUALITY_FILTER types pass it to the TrackListFactory quality lists.
     */
    @Nullable private PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;
    @NonNull private final FilterType filterType;
    /**
     * Columns asked of the track list; the default of media_id alone lets the TRACK case answer
     * without a query.
     */
    private String[] projection = new String[]{"media_id"};

    @Nullable private Long recentAlbumId;
    @Nullable private Long cueId;

    /**
     * Filled by the first getValues call and kept for the object's lifetime; excluded from equals
     * and hashCode.
     */
    @Nullable
    private ContentValues cachedValues;

    /**
     * Builds an ALBUM-type filter keyed only by albumId, so the row comes from that album's
     * tracks; forTrackId builds the TRACK type.
     */
    static public CoverArtFilter forTrack(long albumId){
        CoverArtFilter filter = new CoverArtFilter(FilterType.ALBUM);
        filter.albumId = albumId;
        return filter;
    }
    /**
     * The quality factories set the filter type, the ids and the given quality filter; the query
     * then limits the album, artist or artist-album tracks by that quality.
     */
    static public CoverArtFilter forQualityAlbum(long albumId, PlayerMediaStore.Audio.QualityFilter hiresFilter) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.QUALITY_FILTER_ALBUM);
        filter.qualityFilter = hiresFilter;
        filter.albumId = albumId;
        return filter;
    }
    static public CoverArtFilter forArtistAlbum(long artistId, long albumId) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.ARTIST_ALBUM);
        filter.artistId = artistId;
        filter.albumId = albumId;
        return filter;
    }
    static public CoverArtFilter forQualityArtistAlbum(long artistId, long albumId, PlayerMediaStore.Audio.QualityFilter hiresFilter) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.QUALITY_FILTER_ARTIST_ALBUM);
        filter.qualityFilter = hiresFilter;
        filter.artistId = artistId;
        filter.albumId = albumId;
        return filter;
    }
    static public CoverArtFilter forArtist(long artistId){
        CoverArtFilter filter = new CoverArtFilter(FilterType.ARTIST);
        filter.artistId = artistId;
        return filter;
    }
    static public CoverArtFilter forQualityArtist(long artistId, PlayerMediaStore.Audio.QualityFilter hiresFilter) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.QUALITY_FILTER_ARTIST);
        filter.qualityFilter = hiresFilter;
        filter.artistId = artistId;
        return filter;
    }

    /**
     * Queries the same list as forQualityAlbum(albumId, HIRES), because HIRES_ALBUM shares a case
     * with QUALITY_FILTER_ALBUM; the two filters are still unequal, since filterType differs.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    static public CoverArtFilter forHiresAlbum(long albumId) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.HIRES_ALBUM);
        filter.qualityFilter = PlayerMediaStore.Audio.QualityFilter.HIRES;
        filter.albumId = albumId;
        return filter;
    }
    @SuppressWarnings("deprecation")
    @Deprecated
    static public CoverArtFilter forHiresArtistAlbum(long artistId, long albumId) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.HIRES_ARTIST_ALBUM);
        filter.qualityFilter = PlayerMediaStore.Audio.QualityFilter.HIRES;
        filter.artistId = artistId;
        filter.albumId = albumId;
        return filter;
    }
    @SuppressWarnings("deprecation")
    @Deprecated
    static public CoverArtFilter forHiresArtist(long artistId){
        CoverArtFilter filter = new CoverArtFilter(FilterType.HIRES_ARTIST);
        filter.qualityFilter = PlayerMediaStore.Audio.QualityFilter.HIRES;
        filter.artistId = artistId;
        return filter;
    }
    @SuppressWarnings("deprecation")
    @Deprecated
    static public CoverArtFilter forHires() {
        CoverArtFilter filter = new CoverArtFilter(FilterType.HIRES);
        filter.qualityFilter = PlayerMediaStore.Audio.QualityFilter.HIRES;
        return filter;
    }

    /**
     * Targets a single track by id; with the default projection, no database query is made.
     */
    static public CoverArtFilter forTrackId(long trackId) {
        CoverArtFilter filter = new CoverArtFilter(FilterType.TRACK);
        filter.trackId = trackId;
        return filter;
    }

    /**
     * Private, so instances come only from the static factories, each of which fixes filterType.
     */
    private CoverArtFilter(FilterType filterType) {
        this.filterType = filterType;
    }

    private String[] withMediaIdColumn(String[] projection) {
        if (projection == null) {
            return null;
        }
        List<String> columnList = Arrays.asList(projection);
        if (columnList.contains("media_id")) {
            return projection;
        } else {
            List<String> list = new ArrayList<>(columnList);
            list.add("media_id");
            return list.toArray(new String[0]);
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    private ContentValues queryValues(@NonNull Context context) {
        DbItemList itemList = null;
        // Each case passes the ids its factory set; the deprecated HIRES types fall through to the
        // matching QUALITY_FILTER queries.
        switch(filterType){
            case ALBUM:
                itemList = TrackListFactory.albumTracks(albumId, projection);
                break;
            case ARTIST:
                itemList = TrackListFactory.artistTracks(artistId, projection);
                break;
            case ARTIST_ALBUM:
                itemList = TrackListFactory.artistAlbumTracks(artistId, albumId, projection);
                break;
            case GENRE:
                itemList = TrackListFactory.genreTracks(genreId, projection);
                break;
            case GENRE_ARTIST:
                itemList = TrackListFactory.genreArtistTracks(genreId, artistId, projection);
                break;
            case GENRE_ARTIST_ALBUM:
                itemList = TrackListFactory.genreArtistAlbumTracks(genreId, artistId, albumId, projection);
                break;
            case YEAR:
                itemList = TrackListFactory.yearTracks(yearId, projection);
                break;
            case YEAR_ARTIST:
                itemList = TrackListFactory.yearArtistTracks(yearId, artistId, projection);
                break;
            case COMPOSER:
                itemList = TrackListFactory.composerTracks(composerId, projection);
                break;
            case COMPOSER_ALBUM:
                itemList = TrackListFactory.composerAlbumTracks(composerId, albumId, projection);
                break;
            case HIRES:
                itemList = TrackListFactory.qualityTracks(qualityFilter, projection);
                break;
            case HIRES_ALBUM:
            case QUALITY_FILTER_ALBUM:
                itemList = TrackListFactory.albumTracksByQuality(albumId, qualityFilter, projection);
                break;
            case HIRES_ARTIST:
            case QUALITY_FILTER_ARTIST:
                itemList = TrackListFactory.artistTracksByQuality(artistId, qualityFilter, projection);
                break;
            case HIRES_ARTIST_ALBUM:
            case QUALITY_FILTER_ARTIST_ALBUM:
                itemList = TrackListFactory.artistAlbumTracksByQuality(artistId, albumId, qualityFilter, projection);
                break;
            case TRACK:
                // Any single-column projection takes the shortcut below: with the default
                // {"media_id"} and trackId 42, the result is {media_id=42} without touching the
                // database. With two columns, the query selects from all tracks where _id=42.
                if (projection == null || projection.length != 1) {
                    String selection = BaseColumns._ID +"="+trackId;
                    itemList = TrackListFactory.allTracks(projection).setSelection(selection, null);
                } else {
                    // Only the media id is requested, so no query is needed
                    ContentValues values = new ContentValues();
                    values.put("media_id", trackId);
                    return values;
                }
                break;
            case RECENTLY_ADDED_ALBUM:
                itemList = TrackListFactory.scannedAlbumTracks(recentAlbumId, albumId, projection);
                break;
            case CUE:
                itemList = TrackListFactory.cueSheetTracks(cueId, projection);
                break;
        }

        // Only reached as null for UNKNOWN, which has no case above.
        if (itemList == null) {
            return EMPTY_VALUES;
        }

        // Limiting to one row fetches just the first track, and the finally block closes the
        // cursor even when the row is returned.
        Cursor cursor = itemList.setLimit(1).query(context);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    return values;
                }
            } finally {
                cursor.close();
            }
        }
        return EMPTY_VALUES;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CoverArtFilter)) return false;
        CoverArtFilter that = (CoverArtFilter) o;
        return qualityFilter == that.qualityFilter &&
                Objects.equals(trackId, that.trackId) &&
                Objects.equals(albumId, that.albumId) &&
                Objects.equals(artistId, that.artistId) &&
                Objects.equals(genreId, that.genreId) &&
                Objects.equals(yearId, that.yearId) &&
                Objects.equals(composerId, that.composerId) &&
                Objects.equals(recentAlbumId, that.recentAlbumId) &&
                Objects.equals(cueId, that.cueId) &&
                filterType == that.filterType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackId, albumId, artistId, genreId, yearId, composerId, qualityFilter, filterType, recentAlbumId, cueId);
    }

    @Nullable
    public Long getAlbumId() {
        return albumId;
    }

    @Nullable
    public Long getArtistId() {
        return artistId;
    }

    @Nullable
    public Long getComposerId() {
        return composerId;
    }

    @Nullable
    public Long getCueId() {
        return cueId;
    }

    @NonNull
    public FilterType getFilterType() {
        return filterType;
    }

    @Nullable
    public Long getGenreId() {
        return genreId;
    }

    @Nullable
    public PlayerMediaStore.Audio.QualityFilter getQualityFilter() {
        return qualityFilter;
    }

    /**
     * May query the database on the first call through getValues; it yields -1 when no row
     * matched, and the track id for a TRACK filter with the default projection.
     */
    long getMediaId(@NonNull Context context) {
        return getValues(context).getAsLong("media_id");
    }

    @NonNull
    public ContentValues getValues(@NonNull Context context) {
        if (cachedValues == null) {
            cachedValues = queryValues(context);
        }
        return cachedValues;
    }


    @Nullable
    public Long getRecentAlbumId() {
        return recentAlbumId;
    }

    @Nullable
    public Long getTrackId() {
        return trackId;
    }

    @Nullable
    public Long getYearId() {
        return yearId;
    }

    /**
     * True whenever the quality filter is HIRES, whether set by a deprecated hires factory or by a
     * quality factory given HIRES.
     */
    @Deprecated
    public boolean isHires() { return qualityFilter == PlayerMediaStore.Audio.QualityFilter.HIRES; }
}
