/*
 * Moves a playback query from its current group to the next or previous group of the same kind,
 * and turns a query into a track list and one starting track. Groups are albums, artists, genres,
 * years, composers, folders, recently added albums, or combinations and quality-filtered forms of
 * these. The public methods go through findInfoByType, which picks one find method per query type.
 * Each find method passes anonymous list builders to findInSingleList, findInNestedList or
 * findInTripleNestedList, then copies the ids it gets back into a new query. Those searches report
 * a wrap mode: 0 not found, 1 moved inside the list, 2 wrapped forward to the first row, 3 wrapped
 * backward to the last row. The play-item methods then query the new query's track list and load
 * one track by its media id.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.RecentlyAddedAlbumInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AlbumList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.ArtistList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.ComposerList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.FolderList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.GenreList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.RecentlyAddedAlbumList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.YearList;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.util.SpLog;

import java.security.SecureRandom;

class LocalPlayItemDao implements IPlayItemDao {
    /**
     * Log tag, set to the simple class name.
     */
    private static final String TAG = LocalPlayItemDao.class.getSimpleName();
    private final Context context;
    /**
     * Shared by every TrackList that getTrackList builds. "_id" is the row id inside the list and
     * "media_id" is the track id passed to getPlayItemById; both play-item methods read these two
     * columns by name, so neither can be dropped.
     */
    private String[] projection = new String[]{"_id", "media_id"};

    /**
     * The context is kept for every list query and every info load made by this object.
     */
    LocalPlayItemDao(Context context) {
        this.context = context;
    }

    /**
     * Years are the parent list and the artists of one year are the child list. The search first
     * scans the artists of the query's year; only when the current artist is the last (or first)
     * one does it step to a neighbouring year. It then takes that year's first (or last) artist.
     */
    private PlayItemQueryInfo findYearArtistInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInNestedList(new IList() {
            @Override
            public DbItemList<?> get() {
                YearList list = new YearList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getYearId(), new IList2() {
            @Override
            public DbItemList<?> get(long yearId) {
                ArtistList list = new ArtistList().setYearId(yearId).setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), forward);
        // Wrap mode 0 means the current year or artist was not found, so there is no neighbour and
        // the caller gets null.
        if (idInfo.wrapMode == 0)
            return null;

        // copyFrom keeps the type and all other fields, and only the two ids change. A nested
        // search returns the parent id in midId, so midId becomes the year.
        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setYearId(idInfo.midId).setArtistId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Steps through the whole year list. For example, years [3, 5, 8] stepped forward from 8 give
     * 3 with wrap mode 2.
     */
    private PlayItemQueryInfo findYearInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                YearList list = new YearList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getYearId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setYearId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Flat track queries have no group to step to. The query is returned as it is, marked as a
     * wrap in the given direction: 2 for forward, 3 for backward.
     */
    private PlayItemQueryInfo makeTrackInfo(PlayItemQuery query, boolean forward) {
        return new PlayItemQueryInfo(forward ? 2 : 3, query);
    }

    /**
     * Maps the query's quality onto the media store's filter value.
     */
    private static PlayerMediaStore.Audio.QualityFilter toQualityFilter(PlayItemQuery query) {
        PlayerMediaStore.Audio.QualityFilter qualityFilter;
        switch (query.getQuality()) {
            case OTHERS:
                qualityFilter = PlayerMediaStore.Audio.QualityFilter.OTHERS;
                break;
            case CD:
                qualityFilter = PlayerMediaStore.Audio.QualityFilter.CD;
                break;
            case HIRES:
                qualityFilter = PlayerMediaStore.Audio.QualityFilter.HIRES;
                break;
            default:
                // Any quality without its own case maps to OFF.
                qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;
                break;
        }
        return qualityFilter;
    }

    /**
     * Sets the list's artist type from the query's album-artist mode. Only ON and OFF change the
     * list; any other mode leaves the list as it was built. Every list in this class passes
     * through here, except the recently added album list.
     */
    private void applyFilterFlag(PlayItemQuery query, DbItemList<?> list) {
        switch (query.getAlbumArtistMode()) {
            case OFF:
                list.setArtistType(false);
                break;
            case ON:
                list.setArtistType(true);
                break;
        }
    }

    /**
     * Linear scan of a one-level id list for startId, then one step in the given direction,
     * wrapping at the ends. Example with ids [4, 7, 9]: forward from 4 gives 7 with mode 1;
     * forward from 9 fails moveToNext, so it moves to the first row and gives 4 with mode 2;
     * backward from 4 gives 9 with mode 3. The first matching row wins. If startId is absent, the
     * result is mode 0 and id -1.
     */
    private IdInfo findInSingleList(IList idList, long startId, boolean forward) {
        DbItemList<?> list = idList.get();
        Cursor cursor = list.query(context);
        // A null cursor gets the same not-found result as an empty list.
        if (cursor == null)
            return new IdInfo(0, -1);
        int wrapMode = 0;
        try {
            /// Move at the beginning of playitem list
            if (!cursor.moveToFirst())
                return new IdInfo(0, -1);
            // No early exit is needed on a miss; the loop simply ends after the last row.
            do {
                // Column 0 is read as the id. The callers that set a projection set just "_id".
                long id = cursor.getLong(0);
                if (id == startId) {
                    if (forward) {
                        // The current id is on the last row, so the step goes back to the first
                        // row and is recorded as a forward wrap.
                        if (!cursor.moveToNext()) {
                            cursor.moveToFirst();
                            wrapMode = 2;
                        } else {
                            wrapMode = 1;
                        }
                    } else {
                        // The current id is on the first row, so the step goes to the last row and
                        // is recorded as a backward wrap.
                        if (!cursor.moveToPrevious()) {
                            cursor.moveToLast();
                            wrapMode = 3;
                        } else {
                            wrapMode = 1;
                        }
                    }
                    // The cursor now sits on the neighbour. Its id must be read here, before the
                    // finally block closes the cursor.
                    return new IdInfo(wrapMode, cursor.getLong(0));
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        // Reached only when every row was scanned and none matched startId.
        return new IdInfo(0, -1);
    }

    /**
     * Two-level search. The child list under parent topId is scanned for startId. If a next (or
     * previous) child exists, the result is mode 1 with the same parent. Otherwise
     * findInSingleList steps the parent list, and the result is the new parent's first (or last)
     * child, using the parent's wrap mode. Example: artists [1, 2] with albums {1: [10, 11], 2:
     * [20]}. Forward from (1, 11) gives (2, 20) with mode 1. Forward from (2, 20) wraps the
     * parents and gives (1, 10) with mode 2.
     */
    private IdInfo findInNestedList(IList topIdList, long topId, IList2 midIdList,
                                    long startId, boolean forward) {
        // Only the child list for the current parent is queried at first. The parent list is
        // queried only when the child list runs out in the chosen direction.
        DbItemList<?> list = midIdList.get(topId);
        Cursor cursor = list.query(context);
        if (cursor == null)
            return new IdInfo(0, -1);
        int wrapMode = 0;
        try {
            /// Move at the beginning of playitem list
            if (!cursor.moveToFirst())
                return new IdInfo(0, -1);
            do {
                long id = cursor.getLong(0);
                if (id == startId) {
                    if (forward) {
                        if (!cursor.moveToNext()) {
                            // The child list is exhausted, so the parent moves one step in the
                            // same direction. The parent search's wrap mode becomes the result's
                            // mode, so mode 1 here means the search moved to a neighbouring
                            // parent, not a neighbouring child.
                            IdInfo midIdInfo = findInSingleList(topIdList, topId, forward);
                            if (midIdInfo.wrapMode != 0) {
                                topId = midIdInfo.itemId;
                                // The old cursor is closed here because the finally block only
                                // closes the cursor the variable holds at the end.
                                cursor.close();
                                cursor = midIdList.get(topId).query(context);
                                // Forward lands on the new parent's first child.
                                cursor.moveToFirst();
                            }
                            wrapMode = midIdInfo.wrapMode;
                        } else {
                            wrapMode = 1;
                        }
                    } else {
                        if (!cursor.moveToPrevious()) {
                            // Backward uses the same parent step. The new parent's child list is
                            // then read from its last row, so the order stays mirrored.
                            IdInfo midIdInfo = findInSingleList(topIdList, topId, forward);
                            if (midIdInfo.wrapMode != 0) {
                                topId = midIdInfo.itemId;
                                cursor.close();
                                cursor = midIdList.get(topId).query(context);
                                cursor.moveToLast();
                            }
                            wrapMode = midIdInfo.wrapMode;
                        } else {
                            wrapMode = 1;
                        }
                    }
                    // The parent could not be stepped, so there is no neighbour at all.
                    if (wrapMode == 0)
                        return new IdInfo(0, -1);
                    // The three-argument IdInfo puts the parent id in midId. That is where the
                    // two-level callers read the parent from.
                    return new IdInfo(wrapMode, topId, cursor.getLong(0));
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return new IdInfo(0, -1);
    }

    /**
     * Three-level version of the same pattern. The bottom list for (topId, midId) is scanned
     * first. When it runs out, findInNestedList steps the (top, mid) pair, which may in turn step
     * the top list. The bottom cursor is then reopened on the new pair, at its first or last row.
     * The result fills topId, midId and itemId, and its wrap mode comes from whichever level
     * finally moved.
     */
    private IdInfo findInTripleNestedList(IList topIdList, long topId,
                                          IList2 midIdList, long midId,
                                          IList3 bottomIdList, long startId, boolean forward) {
        DbItemList<?> list = bottomIdList.get(topId, midId);
        Cursor cursor = list.query(context);
        if (cursor == null)
            return new IdInfo(0, -1);
        int wrapMode = 0;
        try {
            /// Move at the beginning of playitem list
            if (!cursor.moveToFirst())
                return new IdInfo(0, -1);
            do {
                long id = cursor.getLong(0);
                if (id == startId) {
                    if (forward) {
                        if (!cursor.moveToNext()) {
                            // findInNestedList returns the new parent in midId and the new child
                            // in itemId.
                            IdInfo midIdInfo =
                                    findInNestedList(topIdList, topId, midIdList, midId, forward);
                            if (midIdInfo.wrapMode != 0) {
                                // Those ids move up one level here: the nested result's midId
                                // becomes topId, and its itemId becomes midId.
                                topId = midIdInfo.midId;
                                midId = midIdInfo.itemId;
                                // The old cursor is closed before the variable is overwritten,
                                // because the finally block only closes the last one.
                                cursor.close();
                                cursor = bottomIdList.get(topId, midId).query(context);
                                cursor.moveToFirst();
                            }
                            wrapMode = midIdInfo.wrapMode;
                        } else {
                            wrapMode = 1;
                        }
                    } else {
                        if (!cursor.moveToPrevious()) {
                            IdInfo midIdInfo =
                                    findInNestedList(topIdList, topId, midIdList, midId, forward);
                            if (midIdInfo.wrapMode != 0) {
                                topId = midIdInfo.midId;
                                midId = midIdInfo.itemId;
                                cursor.close();
                                cursor = bottomIdList.get(topId, midId).query(context);
                                cursor.moveToLast();
                            }
                            wrapMode = midIdInfo.wrapMode;
                        } else {
                            wrapMode = 1;
                        }
                    }
                    // Neither the bottom list nor the upper levels could move.
                    if (wrapMode == 0)
                        return new IdInfo(0, -1);
                    // Four-argument IdInfo: top, middle and bottom ids in their own fields.
                    return new IdInfo(wrapMode, topId, midId, cursor.getLong(0));
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return new IdInfo(0, -1);
    }

    /**
     * Builds the top-level id list. It is called again whenever a parent must be stepped, so each
     * query runs on a new list object.
     */
    private interface IList {
        DbItemList<?> get();
    }

    /**
     * Builds the child list restricted to one parent id. The nested searches call it again with
     * the new parent after a step.
     */
    private interface IList2 {
        DbItemList<?> get(long topId);
    }

    /**
     * Builds the bottom list restricted to a top id and a middle id.
     */
    private interface IList3 {
        DbItemList<?> get(long topId, long midId);
    }

    /**
     * Result of one search. Wrap mode 0 means no neighbour was found, with itemId -1. The filled
     * fields depend on the constructor: a single search fills itemId, a nested search fills midId
     * (the parent) and itemId, and a triple search fills all three. Fields left unset keep -1.
     */
    private static class IdInfo {
        long topId = -1;
        long midId = -1;
        long itemId;
        int wrapMode;

        IdInfo(int wrapMode, long itemId) {
            this.wrapMode = wrapMode;
            this.itemId = itemId;
        }

        IdInfo(int wrapMode, long midId, long itemId) {
            this.wrapMode = wrapMode;
            this.midId = midId;
            this.itemId = itemId;
        }

        IdInfo(int wrapMode, long topId, long midId, long itemId) {
            this.wrapMode = wrapMode;
            this.topId = topId;
            this.midId = midId;
            this.itemId = itemId;
        }
    }

    /**
     * Steps through all albums and replaces only the album id in the query.
     */
    private PlayItemQueryInfo findAlbumInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                AlbumList list = new AlbumList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getAlbumId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setAlbumId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Artists are the parent list and the albums of one artist are the children. The result's
     * midId becomes the artist id.
     */
    private PlayItemQueryInfo findArtistAlbumInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInNestedList(new IList() {
            @Override
            public DbItemList<?> get() {
                ArtistList list = new ArtistList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), new IList2() {
            @Override
            public DbItemList<?> get(long artistId) {
                AlbumList list = new AlbumList().setArtistId(artistId).setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getAlbumId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setArtistId(idInfo.midId).setAlbumId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Steps through all artists and replaces only the artist id.
     */
    private PlayItemQueryInfo findArtistInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                ArtistList list = new ArtistList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setArtistId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Composers are the parent list and the albums of one composer are the children. The result's
     * midId is the composer.
     */
    private PlayItemQueryInfo findComposerAlbumInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInNestedList(new IList() {
            @Override
            public DbItemList<?> get() {
                ComposerList list = new ComposerList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getComposerId(), new IList2() {
            @Override
            public DbItemList<?> get(long composerId) {
                AlbumList list = new AlbumList().setComposerId(composerId).setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getAlbumId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setComposerId(idInfo.midId).setAlbumId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Steps through all composers and replaces only the composer id.
     */
    private PlayItemQueryInfo findComposerInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                ComposerList list = new ComposerList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getComposerId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setComposerId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Steps through the folder list as one flat list and replaces only the folder id.
     */
    private PlayItemQueryInfo findFolderInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                FolderList list = new FolderList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getFolderId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setFolderId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Genre, then artist within the genre, then album within that genre and artist. The album list
     * is restricted by both ids. Running out of albums moves to the next artist of the same genre,
     * and running out of artists moves to the next genre.
     */
    private PlayItemQueryInfo findGenreArtistAlbumInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInTripleNestedList(new IList() {
            @Override
            public DbItemList<?> get() {
                GenreList list = new GenreList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getGenreId(), new IList2() {
            @Override
            public DbItemList<?> get(long genreId) {
                ArtistList list = new ArtistList().setGenreId(genreId).setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), new IList3() {
            @Override
            public DbItemList<?> get(long genreId, long artistId) {
                AlbumList list = new AlbumList().setGenreId(genreId).setArtistId(artistId).setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getAlbumId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        // A triple search fills all three fields, so topId is the genre, midId the artist and
        // itemId the album.
        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setGenreId(idInfo.topId).setArtistId(idInfo.midId).setAlbumId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Genres are the parent list and the artists of one genre are the children. The nested result
     * puts the genre in midId.
     */
    private PlayItemQueryInfo findGenreArtistInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInNestedList(new IList() {
            @Override
            public DbItemList<?> get() {
                GenreList list = new GenreList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getGenreId(), new IList2() {
            @Override
            public DbItemList<?> get(long genreId) {
                ArtistList list = new ArtistList().setGenreId(genreId).setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setGenreId(idInfo.midId).setArtistId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Steps through all genres and replaces only the genre id.
     */
    private PlayItemQueryInfo findGenreInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                GenreList list = new GenreList().setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getGenreId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setGenreId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Central dispatch used by both getQueryInfo (forward) and fetchQueryInfo (backward). Grouped
     * types go to a find method. Flat track types keep their query through makeTrackInfo.
     */
    private PlayItemQueryInfo findInfoByType(PlayItemQuery query, boolean forward) {
        switch (query.getType()) {
            case TRACKS:
                return makeTrackInfo(query, forward);
            case ALBUM_TRACKS:
                return findAlbumInfo(query, forward);
            // Keyword, favorite, recent, playlist, queue, cue-sheet and single-track types are not
            // stepped here. Their query comes back unchanged, even for album or artist variants.
            case KEYWORD_ALBUM_TRACKS:
            case FAVORITE_ALBUM_TRACKS:
            case KEYWORD_ARTIST_TRACKS:
            case KEYWORD_ARTIST_ALBUM_TRACKS:
            case RECENTLY_PLAYED_TRACKS:
            case RECENTLY_ADDED_TRACKS:
            case FAVORITE_TRACKS:
            case PLAYLIST_TRACKS:
            case FAVORITE_PLAYLIST_TRACKS:
            case PLAYQUEUE_TRACKS:
            case KEYWORD_TRACKS:
            case CUE_SHEET_TRACKS:
            case PARTY_QUEUE_TRACKS:
            case ONE_TRACK:
                return makeTrackInfo(query, forward);
            case ARTIST_TRACKS:
                return findArtistInfo(query, forward);
            case ARTIST_ALBUM_TRACKS:
                return findArtistAlbumInfo(query, forward);
            case GENRE_TRACKS:
                return findGenreInfo(query, forward);
            case GENRE_ARTIST_TRACKS:
                return findGenreArtistInfo(query, forward);
            case GENRE_ARTIST_ALBUM_TRACKS:
                return findGenreArtistAlbumInfo(query, forward);
            case FOLDER_TRACKS:
                return findFolderInfo(query, forward);
            case YEAR_TRACKS:
                return findYearInfo(query, forward);
            case YEAR_ARTIST_TRACKS:
                return findYearArtistInfo(query, forward);
            case COMPOSER_TRACKS:
                return findComposerInfo(query, forward);
            case COMPOSER_ALBUM_TRACKS:
                return findComposerAlbumInfo(query, forward);
            case RECENTLY_ADDED_ALBUM_TRACKS:
                return findRecentlyAddedAlbumInfo(query, forward);
            case QUALITY_TRACKS:
                return makeTrackInfo(query, forward);
            case QUALITY_ALBUM_TRACKS:
                return findQualityAlbumInfo(query, forward);
            case QUALITY_ARTIST_TRACKS:
                return findQualityArtistInfo(query, forward);
            case QUALITY_ARTIST_ALBUM_TRACKS:
                return findQualityArtistAlbumInfo(query, forward);
            // Types without a case give null, and both public callers pass that on.
            default:
                return null;
        }
    }

    /**
     * Same as findAlbumInfo, but the album list is built with the query's quality filter.
     */
    private PlayItemQueryInfo findQualityAlbumInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                AlbumList list = new AlbumList()
                        .setQualityFilter(toQualityFilter(query))
                        .setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getAlbumId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setAlbumId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Artist then album, with the same quality filter set on both the artist list and the album
     * list.
     */
    private PlayItemQueryInfo findQualityArtistAlbumInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInNestedList(new IList() {
            @Override
            public DbItemList<?> get() {
                ArtistList list = new ArtistList()
                        .setQualityFilter(toQualityFilter(query))
                        .setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), new IList2() {
            @Override
            public DbItemList<?> get(long artistId) {
                AlbumList list = new AlbumList()
                        .setArtistId(artistId)
                        .setQualityFilter(toQualityFilter(query))
                        .setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getAlbumId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setArtistId(idInfo.midId).setAlbumId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * Steps through artists built with the query's quality filter.
     */
    private PlayItemQueryInfo findQualityArtistInfo(final PlayItemQuery query, boolean forward) {
        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                ArtistList list = new ArtistList()
                        .setQualityFilter(toQualityFilter(query))
                        .setProjection(new String[]{"_id"});
                applyFilterFlag(query, list);
                return list;
            }
        }, query.getArtistId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query).setArtistId(idInfo.itemId).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    /**
     * A recently added album is identified by scan date plus album id, but the search runs on row
     * ids of RecentlyAddedAlbumList. The method first loads the row for (scanDate, albumId) to get
     * its id, then steps that id. It then loads the neighbouring row by id to read back its scan
     * date and album id. A failure at either load returns null.
     */
    private PlayItemQueryInfo findRecentlyAddedAlbumInfo(final PlayItemQuery query, boolean forward) {
        RecentlyAddedAlbumInfo loadedInfo = new RecentlyAddedAlbumInfo.Creator(query.getScanDate(), query.getAlbumId()).load(context);
        if (loadedInfo == null)
            return null;

        IdInfo idInfo = findInSingleList(new IList() {
            @Override
            public DbItemList<?> get() {
                // This list is built without a projection or album-artist mode.
                return new RecentlyAddedAlbumList();
            }
        }, loadedInfo.getId(), forward);
        if (idInfo.wrapMode == 0)
            return null;

        // The neighbour is only known by row id, so it is loaded again to recover the two fields
        // the query needs.
        loadedInfo = new RecentlyAddedAlbumInfo.Creator(idInfo.itemId).load(context);
        if (loadedInfo == null)
            return null;

        // Both scan date and album id are replaced, because the same album can appear under
        // different scan dates.
        PlayItemQuery foundQuery = new PlayItemQuery.Builder().copyFrom(query)
                .setScanDate(loadedInfo.getScanDate()).setAlbumId(loadedInfo.getAlbumId()).build();
        return new PlayItemQueryInfo(idInfo.wrapMode, foundQuery);
    }

    // ==============================================================
    // methods implementing IPlayItemDao
    // ==============================================================
    @Override
    public PlayItemInfo getPlayItemById(long id) {
        // Loads the full track record for the id and copies every field into a new PlayItemInfo.
        // Returns null when nothing loads. The id copied here comes from the loaded record; both
        // query methods below overwrite it with the list row's "_id".
        TrackInfo loadedInfo = new TrackInfo.Creator(id).load(context);
        if (loadedInfo == null)
            return null;

        PlayItemInfo item = new PlayItemInfo();
        item.id = loadedInfo.getId();
        item.sourceId = loadedInfo.getSourceId();
        item.title = loadedInfo.getTitle();
        item.artist = loadedInfo.getArtistName();
        item.album = loadedInfo.getAlbumName();
        item.albumId = loadedInfo.getAlbumId();
        item.mimeType = loadedInfo.getMimeType();
        item.composerName = loadedInfo.getComposerName();
        item.albumArtist = loadedInfo.getAlbumArtist();
        item.albumArtistId = loadedInfo.getAlbumArtistId();
        item.effectiveArtistId = loadedInfo.getEffectiveArtistId();
        item.genre = loadedInfo.getGenreName();
        item.genreId = loadedInfo.getGenreId();
        item.composerId = loadedInfo.getComposerId();
        item.format = loadedInfo.getFormat();
        item.mediaId = loadedInfo.getMediaId();
        item.displayName = loadedInfo.getDisplayName();
        item.filePath = loadedInfo.getFullPath();
        item.trackNumber = loadedInfo.getTrackNumber();
        item.discNumber = loadedInfo.getDiscNumber();
        item.duration = loadedInfo.getDuration();
        item.codec = loadedInfo.getCodec();
        item.channelCount = loadedInfo.getChannelCount();
        item.bitDepth = loadedInfo.getBitsPerSample();
        item.sampleRate = loadedInfo.getSamplingRate();
        item.bitrate = loadedInfo.getBitRate();
        item.year = loadedInfo.getYear();
        item.isFavorite = loadedInfo.isFavorite();
        item.video = loadedInfo.isVideo();
        item.vbr = loadedInfo.isVbr();
        item.isCompilation = loadedInfo.isCompilation();
        item.startTime = loadedInfo.getStartTime();
        item.crossfadeFadeInStartTime = loadedInfo.getCrossfadeFadeInStartTime();
        item.crossfadeFadeOutEndTime = loadedInfo.getCrossfadeFadeOutEndTime();

        return item;
    }

    /**
     * Forward step: the next group, or the same query for flat track types.
     */
    @Override
    public PlayItemQueryInfo getQueryInfo(PlayItemQuery query) {
        return findInfoByType(query, true);
    }

    /**
     * Moves the query forward to the next group and returns that group's first track, or a random
     * track when shuffle is on. The lint suppression covers getColumnIndex, which can return -1.
     * Both columns it reads are in the projection set by getTrackList.
     */
    @SuppressLint("Range")
    @Override
    public PlayItemInfo getPlayItemByQuery(PlayItemQuery query, boolean shuffleMode) {
        SpLog.debug(TAG, "findNextListFirstInfo");
        PlayItemQueryInfo queryInfo = getQueryInfo(query);
        // Null covers unknown types, a group that could not be found, and a query with no next
        // group.
        if (queryInfo == null || queryInfo.query == null)
            return null;
        TrackList list = getTrackList(queryInfo.query);
        if (list == null)
            return null;
        Cursor cursor = list.query(context);
        if (cursor == null)
            return null;
        try {
            // An empty track list yields null before any random position is drawn. This keeps
            // getCount at least 1 for nextInt.
            if (!cursor.moveToFirst())
                return null;

            if (shuffleMode) {
                // The cursor is on row 0, so a relative move of pos lands on row pos. Example: 5
                // rows give pos in 0..4, and pos 3 selects the fourth row.
                int pos = new SecureRandom().nextInt(cursor.getCount());
                cursor.move(pos);
            }

            // "media_id" finds the track's details, and "_id" then replaces the item's id with the
            // row id of this list.
            long id = cursor.getLong(cursor.getColumnIndex("media_id"));
            PlayItemInfo info = getPlayItemById(id);
            if (info != null)
                info.id = cursor.getLong(cursor.getColumnIndex("_id"));
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the track list for the query's type from the ids held in the query. Several types
     * share one factory: keyword and favorite album types use the album list, and the keyword
     * artist types use the artist lists. Types with no case give null. Every built list gets the
     * album-artist mode before it is returned.
     */
    @Override
    public TrackList getTrackList(PlayItemQuery query) {
        // The local copy is handed to every factory, so all lists carry "_id" and "media_id".
        String[] projection = this.projection;
        TrackList list;
        switch (query.getType()) {
            case TRACKS:
                list = TrackListFactory.allTracks(projection);
                break;
            case ALBUM_TRACKS:
            case KEYWORD_ALBUM_TRACKS:
            case FAVORITE_ALBUM_TRACKS:
                list = TrackListFactory.albumTracks(query.getAlbumId(), projection);
                break;
            case ARTIST_TRACKS:
            case KEYWORD_ARTIST_TRACKS:
                list = TrackListFactory.artistTracks(query.getArtistId(), projection);
                break;
            case ARTIST_ALBUM_TRACKS:
            case KEYWORD_ARTIST_ALBUM_TRACKS:
                list = TrackListFactory.artistAlbumTracks(query.getArtistId(), query.getAlbumId(), projection);
                break;
            case GENRE_TRACKS:
                list = TrackListFactory.genreTracks(query.getGenreId(), projection);
                break;
            case GENRE_ARTIST_TRACKS:
                list = TrackListFactory.genreArtistTracks(query.getGenreId(), query.getArtistId(), projection);
                break;
            case GENRE_ARTIST_ALBUM_TRACKS:
                list = TrackListFactory.genreArtistAlbumTracks(query.getGenreId(), query.getArtistId(), query.getAlbumId(), projection);
                break;
            case FOLDER_TRACKS:
                list = TrackListFactory.parentTracks(query.getFolderId(), projection);
                break;
            case RECENTLY_PLAYED_TRACKS:
                list = TrackListFactory.recentlyPlayed(projection);
                break;
            case RECENTLY_ADDED_TRACKS:
                list = TrackListFactory.recentlyAdded(projection);
                break;
            case FAVORITE_TRACKS:
                list = TrackListFactory.favoriteTracks(projection);
                break;
            case PLAYLIST_TRACKS:
            case FAVORITE_PLAYLIST_TRACKS:
                list = TrackListFactory.playlistTracks(query.getPlaylistId(), projection);
                break;
            case PLAYQUEUE_TRACKS:
                list = TrackListFactory.playQueueTracks(projection);
                break;
            case KEYWORD_TRACKS:
                // Keywords are taken straight from the query. No group id is involved.
                list = TrackListFactory.keywordTracks(query.getKeywords(), projection);
                break;
            case YEAR_TRACKS:
                list = TrackListFactory.yearTracks(query.getYearId(), projection);
                break;
            case YEAR_ARTIST_TRACKS:
                list = TrackListFactory.yearArtistTracks(query.getYearId(), query.getArtistId(), projection);
                break;
            case COMPOSER_TRACKS:
                list = TrackListFactory.composerTracks(query.getComposerId(), projection);
                break;
            case COMPOSER_ALBUM_TRACKS:
                list = TrackListFactory.composerAlbumTracks(query.getComposerId(), query.getAlbumId(), projection);
                break;
            case CUE_SHEET_TRACKS:
                list = TrackListFactory.cueSheetTracks(query.getCueSheetId(), projection);
                break;
            case RECENTLY_ADDED_ALBUM_TRACKS:
                // Needs both the scan date and the album id, which findRecentlyAddedAlbumInfo sets
                // together.
                list = TrackListFactory.scannedAlbumTracks(query.getScanDate(), query.getAlbumId(), projection);
                break;
            case PARTY_QUEUE_TRACKS:
                list = TrackListFactory.partyQueueTracks(projection);
                break;
            case ONE_TRACK:
                // ONE_TRACK uses the query's media id. It is not stepped in findInfoByType, so the
                // same single track is returned each time.
                list = TrackListFactory.byId(query.getMediaId(), projection);
                break;
            case QUALITY_TRACKS:
                // Quality types convert the query's quality with toQualityFilter, so an unmatched
                // quality runs with OFF.
                list = TrackListFactory.qualityTracks(toQualityFilter(query), projection);
                break;
            case QUALITY_ALBUM_TRACKS:
                list = TrackListFactory.albumTracksByQuality(query.getAlbumId(), toQualityFilter(query), projection);
                break;
            case QUALITY_ARTIST_TRACKS:
                list = TrackListFactory.artistTracksByQuality(query.getArtistId(), toQualityFilter(query), projection);
                break;
            case QUALITY_ARTIST_ALBUM_TRACKS:
                list = TrackListFactory.artistAlbumTracksByQuality(query.getArtistId(), query.getAlbumId(),
                        toQualityFilter(query), projection);
                break;
            default:
                list = null;
                break;
        }
        if (list == null)
            return null;
        // Applied after the factory so the album-artist mode holds for every type, the flat ones
        // included.
        applyFilterFlag(query, list);
        return list;
    }

    /**
     * Backward counterpart of getPlayItemByQuery. It steps to the previous group and returns that
     * group's last track, or a random one when shuffle is on. The returned item again carries the
     * list row's "_id" as its id.
     */
    @SuppressLint("Range")
    @Override
    public PlayItemInfo findPlayItemByQuery(PlayItemQuery query, boolean shuffleMode) {
        PlayItemQueryInfo queryInfo = fetchQueryInfo(query);
        if (queryInfo == null || queryInfo.query == null)
            return null;
        TrackList list = getTrackList(queryInfo.query);
        if (list == null)
            return null;
        Cursor cursor = list.query(context);
        if (cursor == null)
            return null;

        try {
            // In shuffle mode the cursor must start at row 0 for the relative move to reach row
            // pos. Without shuffle, the last row is read directly.
            if (shuffleMode) {
                if (!cursor.moveToFirst())
                    return null;
                // moveToFirst succeeded, so the count is at least 1 and nextInt gets a positive
                // bound. For example, a count of 1 always gives pos 0.
                int pos = new SecureRandom().nextInt(cursor.getCount());
                cursor.move(pos);
            } else {
                if (!cursor.moveToLast())
                    return null;
            }

            long id = cursor.getLong(cursor.getColumnIndex("media_id"));
            PlayItemInfo info = getPlayItemById(id);
            if (info != null)
                info.id = cursor.getLong(cursor.getColumnIndex("_id"));
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * Backward step: the previous group, or the same query for flat track types.
     */
    @Override
    public PlayItemQueryInfo fetchQueryInfo(PlayItemQuery query) {
        return findInfoByType(query, false);
    }

    /**
     * Returns a random int from 0 up to index - 1 and does not touch the database. For example,
     * index 4 gives 0, 1, 2 or 3. SecureRandom.nextInt throws IllegalArgumentException when index
     * is zero or negative.
     */
    @Override
    public int getIdAt(int index) {
        return new SecureRandom().nextInt(index);
    }
}
