/*
 * Provides static factory methods, each returning a TrackList set up for one browse or search
 * view. Most start from an AllTrackList and chain filters (ids, scan date, quality, selection),
 * ordering and a row limit, with the projection set last. Cue sheet, favorite, keyword, party
 * queue, play queue and playlist lists use their own TrackList subclasses instead. Every method
 * passes its columns or projection array straight to setProjection.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import com.draratro.songpal.localplayer.mediadb.medialib.QueryOrder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.util.Set;

public final class TrackListFactory {
    public static TrackList recentlyPlayed(String[] columns) {
        // Only tracks with a last-played date are kept, ordered newest first and capped at 100
        // rows; tracks never played are left out by the IS NOT NULL test.
        return new AllTrackList()
                .setSelection("date_last_played IS NOT NULL", null)
                .setOrderBy("date_last_played", QueryOrder.DESCEND)
                .setLimit(100)
                .setProjection(columns);
    }

    public static TrackList scannedAlbumTracks(long scanDate, long albumId, String[] columns) {
        // Combines a scan date filter with an album filter on one list.
        return new AllTrackList()
                .setScanDate(scanDate)
                .setAlbumId(albumId)
                .setProjection(columns);
    }

    public static TrackList yearArtistTracks(long yearId, long artistId, String[] columns) {
        // Combines a year filter with an artist filter.
        return new AllTrackList()
                .setYearId(yearId)
                .setArtistId(artistId)
                .setProjection(columns);
    }

    public static TrackList yearTracks(long yearId, String[] columns) {
        // Filters by year only.
        return new AllTrackList()
                .setYearId(yearId)
                .setProjection(columns);
    }

    public static TrackList albumTracksByQuality(long albumId, PlayerMediaStore.Audio.QualityFilter qualityFilter, String[] columns) {
        // Filters one album's tracks by the given QualityFilter.
        return new AllTrackList()
                .setAlbumId(albumId)
                .setQualityFilter(qualityFilter)
                .setProjection(columns);
    }

    /**
     * @deprecated use {@link #albumTracksByQuality(long, PlayerMediaStore.Audio.QualityFilter, String[])} instead
     */
    @Deprecated
    public static TrackList albumTracksByHiRes(long albumId, boolean hiRes, String[] columns) {
        // Same album filter as albumTracksByQuality, but set through a boolean with setHiRes
        // instead of a QualityFilter.
        return new AllTrackList()
                .setAlbumId(albumId)
                .setHiRes(hiRes)
                .setProjection(columns);
    }

    public static TrackList albumTracks(long albumId, String[] columns) {
        // Filters by album only, with no quality condition.
        return new AllTrackList()
                .setAlbumId(albumId)
                .setProjection(columns);
    }

    public static TrackList qualityTracks(PlayerMediaStore.Audio.QualityFilter qualityFilter, String[] columns) {
        // Filters all tracks by a QualityFilter alone, without any id filter.
        return new AllTrackList()
                .setQualityFilter(qualityFilter)
                .setProjection(columns);
    }

    /**
     * @deprecated use {@link #qualityTracks(PlayerMediaStore.Audio.QualityFilter, String[])} instead
     */
    @Deprecated
    public static TrackList hiResTracks(boolean hiRes, String[] columns) {
        // Boolean setHiRes form of qualityTracks.
        return new AllTrackList()
                .setHiRes(hiRes)
                .setProjection(columns);
    }

    public static TrackList allTracks(String[] columns) {
        // No filter, order or limit is set here, so the list's own defaults apply.
        return new AllTrackList()
                .setProjection(columns);
    }

    public static TrackList artistAlbumTracksByQuality(long artistId, long albumId, PlayerMediaStore.Audio.QualityFilter qualityFilter, String[] columns) {
        // Combines artist, album and QualityFilter filters.
        return new AllTrackList()
                .setArtistId(artistId)
                .setAlbumId(albumId)
                .setQualityFilter(qualityFilter)
                .setProjection(columns);
    }

    /**
     * @deprecated use {@link #artistAlbumTracksByQuality(long, long, PlayerMediaStore.Audio.QualityFilter, String[])} instead
     */
    @Deprecated
    public static TrackList artistAlbumTracksByHiRes(long artistId, long albumId, boolean hiRes, String[] columns) {
        // Boolean setHiRes form of artistAlbumTracksByQuality.
        return new AllTrackList()
                .setArtistId(artistId)
                .setAlbumId(albumId)
                .setHiRes(hiRes)
                .setProjection(columns);
    }

    public static TrackList artistAlbumTracks(long artistId, long albumId, String[] columns) {
        // Combines artist and album filters.
        return new AllTrackList()
                .setArtistId(artistId)
                .setAlbumId(albumId)
                .setProjection(columns);
    }

    public static TrackList artistTracksByQuality(long artistId, PlayerMediaStore.Audio.QualityFilter qualityFilter, String[] columns) {
        // Combines an artist filter with a QualityFilter.
        return new AllTrackList()
                .setArtistId(artistId)
                .setQualityFilter(qualityFilter)
                .setProjection(columns);
    }

    /**
     * @deprecated use {@link #artistTracksByQuality(long, PlayerMediaStore.Audio.QualityFilter, String[])} instead
     */
    @Deprecated
    public static TrackList artistTracksByHiRes(long artistId, boolean hiRes, String[] columns) {
        // Boolean setHiRes form of artistTracksByQuality.
        return new AllTrackList()
                .setArtistId(artistId)
                .setHiRes(hiRes)
                .setProjection(columns);
    }

    public static TrackList artistTracks(long artistId, String[] columns) {
        // Filters by artist only.
        return new AllTrackList()
                .setArtistId(artistId)
                .setProjection(columns);
    }

    public static TrackList composerAlbumTracks(long composerId, long albumId, String[] columns) {
        // Combines composer and album filters.
        return new AllTrackList()
                .setComposerId(composerId)
                .setAlbumId(albumId)
                .setProjection(columns);
    }

    public static TrackList composerTracks(long composerId, String[] columns) {
        // Filters by composer only.
        return new AllTrackList()
                .setComposerId(composerId)
                .setProjection(columns);
    }

    public static TrackList cueSheetTracks(long parentId, String[] columns) {
        // The parent id goes to the CueSheetTrackList constructor. parentTracks, by contrast, sets
        // it as a filter on an AllTrackList.
        return new CueSheetTrackList(parentId)
                .setProjection(columns);
    }

    public static TrackList favoriteTracks(String[] columns) {
        // Favorites come from a dedicated subclass, and only the projection is set here.
        return new FavoriteTrackList()
                .setProjection(columns);
    }

    public static TrackList parentTracks(long parentId, String[] columns) {
        // Filters by parent id on an AllTrackList.
        return new AllTrackList()
                .setParentId(parentId)
                .setProjection(columns);
    }

    public static TrackList genreArtistAlbumTracks(long genreId, long artistId, long albumId, String[] columns) {
        // Combines genre, artist and album filters.
        return new AllTrackList()
                .setGenreId(genreId)
                .setArtistId(artistId)
                .setAlbumId(albumId)
                .setProjection(columns);
    }

    public static TrackList genreArtistTracks(long genreId, long artistId, String[] columns) {
        // Combines genre and artist filters.
        return new AllTrackList()
                .setGenreId(genreId)
                .setArtistId(artistId)
                .setProjection(columns);
    }

    public static TrackList genreTracks(long genreId, String[] columns) {
        // Filters by genre only.
        return new AllTrackList()
                .setGenreId(genreId)
                .setProjection(columns);
    }


    public static TrackList keywordTracks(Set<String> keywords, String[] columns) {
        // Takes free-text words instead of ids and applies them through the KeywordTrackList
        // filterByKeywords method.
        return new KeywordTrackList()
                .filterByKeywords(keywords)
                .setProjection(columns);
    }

    public static TrackList byId(long id, String[] columns) {
        // The id is appended as a long, so the selection text is always "_id=" followed by a
        // decimal number; for example, 42 gives "_id=42". No bound arguments are passed.
        String selection = "_id=" + id;
        return new AllTrackList()
                .setSelection(selection, null)
                .setProjection(columns);
    }

    public static TrackList partyQueueTracks(String[] projection) {
        // Uses a dedicated subclass with no filter beyond the projection.
        return new PartyQueueTrackList()
                .setProjection(projection);
    }

    public static TrackList playQueueTracks(String[] projection) {
        // Uses a dedicated subclass with no filter beyond the projection.
        return new PlayQueueTrackList()
                .setProjection(projection);
    }

    public static TrackList playlistTracks(long folderId, String[] projection) {
        // The folder id is passed to the PlaylistTrackList constructor.
        return new PlaylistTrackList(folderId)
                .setProjection(projection);
    }

    public static TrackList recentlyAdded(String[] columns) {
        // Returns the newest date_added first, capped at 100 rows. Unlike recentlyPlayed, no
        // selection is set, so every track is a candidate.
        return new AllTrackList()
                .setOrderBy("date_added", QueryOrder.DESCEND)
                .setLimit(100)
                .setProjection(columns);

    }
}
