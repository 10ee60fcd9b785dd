package com.draratro.songpal.localplayer.mediadb.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.core.util.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PlayerMediaProvider extends ContentProvider {

    private static UriMatcher uriMatcher;
    private PlayerMediaDbHelper dbHelper;
    private ArtistRegistrar artistRegistrar;
    private final HashMap<String, Long> idsByName;
    private final HashMap<String, Long> idsByKey;
    private boolean inBatch;

    /**
     * Rewrites projection in place and returns the JOIN clauses, each starting with a space, to
     * append after tableName. Artist, album_artist and album stay unqualified because the joined
     * subquery exposes a column of that name. A null projection yields an empty string.
     */
    private String rewriteProjectionJoins(String[] projection, String tableName) {
        StringBuilder joinBuilder = new StringBuilder();

        boolean genreJoinFlg = false;
        for (int ii = 0;
                (projection != null) &&
                (ii < projection.length); ii++) {
            // Qualified because every joined table also has an _id column, and a bare _id would be
            // ambiguous.
            if ("_id".equals(projection[ii])) {
                projection[ii] = tableName + "._id AS _id";
            }
            else if ("artist".equals(projection[ii])) {
                joinBuilder.append(" LEFT OUTER JOIN (SELECT ")
                        .append("_id")
                        .append(",")
                        .append("artist").append(" FROM ")
                        .append("artists")
                        .append(") AS artists_name ON ")
                        .append(tableName)
                        .append(".")
                        .append("artist_id")
                        .append(" = ")
                        .append("artists_name")
                        .append(".")
                        .append("_id");
            }
            else if ("album_artist".equals(projection[ii])) {
                joinBuilder.append(" LEFT OUTER JOIN (SELECT ")
                        .append("_id")
                        .append(",")
                        .append("artist")
                        .append(" AS ")
                        .append("album_artist")
                        .append(" FROM ")
                        .append("artists")
                        .append(") AS album_artists_name ON ")
                        .append(tableName)
                        .append(".")
                        .append("album_artist_id")
                        .append(" = ")
                        .append("album_artists_name")
                        .append(".")
                        .append("_id");
            }
            else if ("album".equals(projection[ii])) {
                joinBuilder.append(" LEFT OUTER JOIN (SELECT ")
                        .append("_id")
                        .append(",")
                        .append("album").append(" FROM ")
                        .append("albums")
                        .append(") AS albums_name ON ")
                        .append(tableName)
                        .append(".")
                        .append("album_id")
                        .append(" = ")
                        .append("albums_name")
                        .append(".")
                        .append("_id");
            }
            else if ("genre".equals(projection[ii])) {
                // The genre join is added only once, even if "genre" appears several times in the
                // projection.
                if (! genreJoinFlg) {
                    appendGenreJoin(joinBuilder, tableName);
                    genreJoinFlg = true;
                }
                projection[ii] = "genres.name AS genre";
            }
            else if ("composer".equals(projection[ii])) {
                // ジョインを行う
                joinBuilder.append(" LEFT OUTER JOIN ")
                        .append("composers")
                        .append(" ON ")
                        .append(tableName)
                        .append(".")
                        .append("composer_id")
                        .append("=")
                        .append("composers")
                        .append(".")
                        .append("_id");

                projection[ii] = "composers.name AS composer";
            }
            else if ("is_favorites".equals(projection[ii])) {
                // DISTINCT keeps one row per track when it belongs to more than one favorite
                // playlist, so joining does not duplicate track rows.
                joinBuilder.append(" LEFT OUTER JOIN (SELECT DISTINCT ")
                        .append("media_id")
                        .append(", '1' AS flg FROM ")
                        .append("playlists_map")
                        .append(" INNER JOIN ")
                        .append("favorite_view")
                        .append(" ON ")
                        .append("playlists_map").append(".").append("playlist_id")
                        .append(" = ")
                        .append("favorite_view").append(".").append("_id")
                        .append(") AS favorites")
                        .append(" ON ")
                        .append(tableName)
                        .append(".").append("_id")
                        .append(" = ").append("favorites").append(".").append("media_id");

                // Tracks with no favorite entry get NULL from the outer join, which is reported as
                // '0'. The value is a string, not an integer.
                projection[ii] = "IFNULL(favorites.flg, '0') AS is_favorites";
            }
            else if ("full_path".equals(projection[ii])) {
                projection[ii] = buildFullPathSelect();
            } else if ("mount_state".equals(projection[ii])) {
                projection[ii] = buildMountStateSelect();
            } else if ("effective_artist_id".equals(projection[ii])) {
                projection[ii] = buildArtistIdColumn(null, PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST, true)
                                    + " AS effective_artist_id";
            } else if ("effective_album_id".equals(projection[ii])) {
                // album_artist_id -1 means the track has no album artist, so the plain album_id is
                // used. For example, album_id 5 with album_artist_id -1 gives 5.
                projection[ii] = "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END AS effective_album_id";
            } else if ("media_id".equals(projection[ii])) {
                projection[ii] = tableName + "._id AS media_id";
            } else if ("is_hires".equals(projection[ii])) {
                projection[ii] = QueryUtil.columnAlias("CASE WHEN + " + PlayerMediaDbHelper.hiresCondition + " THEN 1 ELSE 0 END", "is_hires");
            }
        }

        return joinBuilder.toString();
    }

    private void resolveQueryTable(Uri uri, String[] projection, String selection, TableAndWhereOutParameter outParameter) {
        int match = uriMatcher.match(uri);
        String mountStateString = uri.getQueryParameter("mount_state");
        // Only the value "1" means mounted. A non-numeric value makes parseInt throw
        // NumberFormatException.
        boolean isMounted = mountStateString != null && Integer.parseInt(mountStateString) == 1;
        String ignoreString = uri.getQueryParameter("ignore");
        // ignore=true bypasses the hide-video setting.
        boolean ignore = ignoreString != null && Boolean.parseBoolean(ignoreString);
        resolveUriParameters(match, uri, projection, selection, isMounted,
                !ignore && Settings.isHideVideoMode(getContext()), outParameter);
    }

    /**
     * The last path segment is taken as the storage UUID. The cursor always has exactly one row.
     */
    private Cursor queryMountPoint(Uri uri) {
        String[] result = new String[1];
        String storageUuid = uri.getPathSegments().get(uri.getPathSegments().size() - 1);
        StorageInfo storageInfo = StorageInfo.getInstance(getContext());
        result[0] = storageInfo.getPathByUuid(storageUuid);
        MatrixCursor cursor = new MatrixCursor(new String[] {
            "mount_point"
        });
        cursor.addRow(result);
        return cursor;
    }

    /**
     * projections is the same array as orgProjections, so the in-place rewrites by
     * replaceIdProjection and resolveQueryTable land in orgProjections. The copy below then keeps
     * only the first two rewritten entries, media_id and _id. Artist and album are listed only so
     * that their joins get built. The method returns null when the URI resolves to no table.
     */
    private String buildSourceTracksQuery(PlayerMediaStore.Audio.PlayQueue.OperationParam.SourceTracks sourceTracks) {
        TableAndWhereOutParameter tableAndWhere = new TableAndWhereOutParameter();
        final String[] orgProjections = {"media_id", "_id", "artist", "album"};
        String[] projections = orgProjections;
        final int match = uriMatcher.match(sourceTracks.mUri);
        replaceIdProjection(match, projections);
        resolveQueryTable(sourceTracks.mUri, projections, sourceTracks.mSelection, tableAndWhere);
        if (tableAndWhere.table == null) {
            return null;
        }

        return SQLiteQueryBuilder.buildQueryString(
                false
                , tableAndWhere.table
                , Arrays.copyOf(orgProjections, 2)
                , tableAndWhere.where
                , null
                , null
                , sourceTracks.mSortOrder
                , null // limit
        );

    }

    /**
     * Limits members to favorite playlists through the inner join with favorite_view. Projection
     * joins are built against music_view, so _id becomes music_view._id.
     */
    private String buildFavoriteMembersTable(String[] projection) {
        String tracksTable = "music_view";
        return "playlists_map"
            + " INNER JOIN "
            + "favorite_view"
            + " ON "
            + "playlists_map" + "."
                        + "playlist_id"
            + " = "
            + "favorite_view" + "."
                        + "_id"
            + " INNER JOIN "
            + tracksTable
            + " ON "
            + "playlists_map" + "."
                        + "media_id"
            + " = "
            + tracksTable + "."
                        + "_id"
             + rewriteProjectionJoins(projection, tracksTable)
             ;

    }

    /**
     * One row per mounted root. The cursor is empty when nothing is mounted.
     */
    private Cursor queryAllMountPoints() {
        StorageInfo storageInfo = StorageInfo.getInstance(getContext());
        List<String> paths = storageInfo.getMountedRoots();

        MatrixCursor cursor = new MatrixCursor(new String[] { "mount_point" });
        for (String path : paths) {
            String[] newRow = { path };
            cursor.addRow(newRow);
        }

        return cursor;
    }

    /**
     * Both dates get the same timestamp. The method returns -1 if the entity cannot be created or
     * the values cannot be applied. If restoring fails, the new entity is deleted again, so no
     * playlist is left without a row.
     */
    private long insertPlaylist(ContentValues values) {
        long now = System.currentTimeMillis();
        values.put("date_added", now);
        values.put("date_modified", now);

        final String playlistName = values.getAsString("playlist_name");
        final PlaylistEntity playlist = PlaylistEntity.newUser(getContext(), playlistName);
        if (playlist == null) {
            return -1;
        }

        if (! applyPlaylistValues(playlist, values)) {
            return -1;
        }

        long id = restorePlaylistMetadata(playlist);
        if (id == -1) {
            playlist.delete2(getContext());
        }

        return id;
    }

    /**
     * Parenthesised so the result can be used as a table in a FROM clause. It selects folders
     * whose child has a thumbnail row with a null hash or a folder_jacket_id other than -1.
     */
    private String buildFolderJacketQuery() {
        String jacketQuery = "SELECT *,"
                + buildFullPathSelect()
                + " FROM "
                + "folder_view"
                + " WHERE _id IN (SELECT "
                + "objects"
                + "."
                + "parent"
                + " FROM "
                + "objects"
                + " INNER JOIN "
                + "thumbnails"
                + " ON " + "_id" + "=" + "media_id"
                + " WHERE " + "hash" + " IS NULL"
                + " OR " + "folder_jacket_id" + "!=-1"
                + ")";
        return "(" + jacketQuery + ")";
    }


    /**
     * Only rows with media_type 2 and a last-played date are touched. The result is true whenever
     * the update returns, even if no rows changed.
     */
    private Bundle clearLastPlayedDates() {
            this.hasBackupTrackInfo();
            ContentValues values = new ContentValues();
            values.put("date_last_played", (Long) null);

            StringBuilder where = new StringBuilder();
            where.append("media_type = 2");
            where.append(" AND ");
            where.append("date_last_played IS NOT NULL");

            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            int affected = db.update("objects",
                                    values,
                                    where.toString(),
                                    null);

            this.queueNotification(PlayerMediaStore.Audio.Media.getContentUri(true));

            Bundle result = new Bundle();
            result.putBoolean("result", affected >= 0);
            return result;

    }

    /**
     * Builds the playlist's new member list in play_order. Existing rows are kept unless their map
     * row _id, not their media id, is in removeRequested. New media ids follow with map id -1. A
     * null removeRequested removes nothing. If the query returns no cursor, the param comes back
     * empty and the additions are dropped.
     */
    private PlayerMediaStore.UpdatePlaylistMemberParam buildMemberUpdateParam(long playlistId, final List<Long> mediaIdsTobeAdded, final List<Long> removeRequested) {

        PlayerMediaStore.UpdatePlaylistMemberParam param = new PlayerMediaStore.UpdatePlaylistMemberParam();

        final String[] projection = {
                "_id"
                , "media_id"
        };

        String selection = "playlist_id=" + playlistId;

        Cursor cursor = dbHelper.getReadableDatabase().query("playlists_map",
                projection,
                selection,
                null,
                null,
                null,
                "play_order");
        if (cursor == null) {
            return param;
        }

        List<Long> newRemoveRequested = removeRequested != null ? removeRequested : new ArrayList<Long>();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long mediaId = cursor.getLong(1);
                if (! newRemoveRequested.contains(id)) {
                    param.add(mediaId, id);
                }
            }
        } finally {
            cursor.close();
        }

        if (mediaIdsTobeAdded != null) {
            for (Long mediaId : mediaIdsTobeAdded) {
                param.add(mediaId.longValue(), -1L);
            }
        }

        return param;
    }

    /**
     * The party queue's own _id and media_id are aliased explicitly because "*" also brings in
     * tracksTable and party_media_extras columns with the same names. The outer join keeps tracks
     * that have no extras row.
     */
    private String buildPartyQueueQuery(PlayerMediaStore.Audio.ArtistType typeOfArtist) {
        String trackTable = "objects";
        String[] projections = new String[] {
            QueryUtil.qualifiedColumnAlias("party_queue_tracks", "_id", "_id")
            , QueryUtil.qualifiedColumnAlias("party_queue_tracks", "media_id", "media_id")
            , "*"
        };
        String quotedTracksTable =
              "("
                + getArtistTable(trackTable, typeOfArtist)
            + ")"
            + " AS tracksTable";
        return "(SELECT "
                + TextUtils.join(",", projections)
                + " FROM party_queue_tracks"
                + " INNER JOIN "
                + quotedTracksTable
                + " ON party_queue_tracks.media_id = tracksTable._id"
                + " LEFT OUTER JOIN party_media_extras ON tracksTable._id=party_media_extras.media_id"
                + ")";
    }

    /**
     * Falls back to the given URI when uncanonicalize returns null.
     */
    private Uri uncanonicalizeOrSelf(Uri uri) {
        Uri uribis = this.uncanonicalize(uri);
        if ( uribis != null)
        return uribis;

        return uri;
    }

    private String buildSongQuery(String[] projection,
            String base,
            String key,
            Long id,
            PlayerMediaStore.Audio.ArtistType typeOfArtist,
            boolean isMounted,
            boolean excludeVideo) {
        return buildTrackListJoin(projection, base, key, id, typeOfArtist, isMounted, excludeVideo, false, null);
    }

    /**
     * Queue entries without a play_queue_play_order row are left out by the inner join. _id is the
     * queue entry id, not the track id.
     */
    private String buildPlayQueueQuery(PlayerMediaStore.Audio.ArtistType typeOfArtist) {
        String trackTable = "objects";
        String[] projections = new String[] {
            QueryUtil.qualifiedColumnAlias("play_queue", "_id", "_id")
            , "*"
        };
        String quotedTracksTable =
                "("
                    + getArtistTable(trackTable, typeOfArtist)
                + ")"
                + " AS tracksTable";
        return "(SELECT "
                + TextUtils.join(",", projections)
                + " FROM play_queue"
                + " INNER JOIN play_queue_play_order ON play_queue._id = play_queue_play_order._id"
                + " INNER JOIN "
                + quotedTracksTable
                + " ON play_queue.media_id = tracksTable._id"
                + ")";
    }

    /**
     * Does nothing inside a batch. Otherwise values must hold all six ids as numeric strings; a
     * missing key makes parseLong throw.
     */
    private void addMediaChangeUris(SQLiteDatabase db, long mediaId, ContentValues values, HashSet<Uri> uris) {
        if (inBatch) {
            return;
        }

        long artistId = Long.parseLong(values.getAsString("artist_id"));
        long albumId = Long.parseLong(values.getAsString("album_id"));
        long albumArtistId = Long.parseLong(values.getAsString("album_artist_id"));
        long albumArtistAlbumId = Long.parseLong(values.getAsString("album_artist_album_id"));
        long genreId = Long.parseLong(values.getAsString("genre_id"));
        long parent = Long.parseLong(values.getAsString("parent"));


        // アーティストリスナーに
        uris.add(PlayerMediaStore.Audio.Artists.getTracksUri(artistId, false));
        // アルバムのトラック一覧リスナーに
        uris.add(PlayerMediaStore.Audio.Albums.getMembersUri(albumId, false));
        // 指定アーティストのアルバムのトラック一覧リスナーに
        uris.add(PlayerMediaStore.Audio.Artists.Albums.getAlbumMembersUri(artistId, albumId, false));
        // Album Artistが省略されずに表示されたときに
        if (albumArtistId != -1) {
            // アーティストのトラック一覧リスナーに
            uris.add(PlayerMediaStore.Audio.Artists.getTracksUri(albumArtistId, false));
            // 指定アルバムアーティストのアルバムのトラック一覧リスナーに
            uris.add(PlayerMediaStore.Audio.Artists.Albums.getAlbumMembersUri(albumArtistId, albumArtistAlbumId, false));
        }
        // アルバムアーティストのアルバムのトラック一覧リスナーに
        if (albumArtistAlbumId != -1) {
            uris.add(PlayerMediaStore.Audio.Albums.getMembersUri(albumArtistAlbumId, false));
        }
        // 指定ジャンルのトラック一覧リスナーに
        uris.add(ContentUris.appendId(PlayerMediaStore.Audio.Genres.getUri(false).buildUpon(), genreId).appendPath("members").build());
        // 指定フォルダのトラック一覧リスナーに
        uris.add(ContentUris.appendId(PlayerMediaStore.Audio.Folders.getUri(false).buildUpon(), parent).appendPath("members").build());
        // 再生キューが存在する場合は再生キュートラック一覧リスナーに
        if (hasPlayQueueEntry(mediaId)) {
            uris.add(PlayerMediaStore.Audio.PlayQueue.Members.getUri());
        }

        // Playlists containing the track are notified as well.
        collectPlaylistUris(db, mediaId, uris);
    }


    /**
     * Aggregates such as COUNT and SUM are collected in joinBuilder, each with a leading comma,
     * and added to the track_list subquery's select list. The name join goes after the ON clause.
     */
    private String buildTrackListJoin(String[] projection,
                                        String base,
                                        String key,
                                        Long id,
                                        PlayerMediaStore.Audio.ArtistType typeOfArtist,
                                        boolean isMounted,
                                        boolean excludeVideo,
                                        boolean isDistinct,
                                        String rangeWhereClause) {
        StringBuilder joinBuilder = new StringBuilder();
        StringBuilder masterTableJoinBuilder = new StringBuilder();

        String albumIdColumn = (PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST.equals(typeOfArtist)) ?
                                "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END"
                                : "album_id";

        // Grouping by album keeps one artist per album, the largest id, as artist_id.
        if ("albums".equals(base)) {
            String artistIdColumn = buildArtistIdColumn(null, typeOfArtist, true);
            joinBuilder.append(", MAX(").append(artistIdColumn).append(")").append(" AS ").append("artist_id");
        }

        for (int ii = 0;
                (projection != null) &&
                (ii < projection.length); ii++) {
            if ("_id".equals(projection[ii])) {
                projection[ii] = base + "._id AS _id";
            }
            else if ("numsongs".equals(projection[ii])) {
                joinBuilder.append(", COUNT(*) AS ")
                        .append("numsongs");
            }

            else if ("total_duration".equals(projection[ii])) {
                // NULL durations count as 0, so a track with unknown length does not make the
                // total NULL.
                joinBuilder.append(", SUM(CASE WHEN ")
                        .append("duration")
                        .append(" IS NOT NULL THEN ")
                        .append("duration")
                        .append(" ELSE 0 END) AS ")
                        .append("total_duration");
            }
            else if ("numalbums".equals(projection[ii])) {
                // With EFFECTIVE_ARTIST, tracks sharing an album artist album count as one album.
                joinBuilder.append(", COUNT(DISTINCT ")
                        .append(albumIdColumn).append(") AS ")
                        .append("numalbums");
            }
            else if ("numartists".equals(projection[ii])) {
                String artistIdColumn = buildArtistIdColumn(null, typeOfArtist, true);
                joinBuilder.append(", COUNT(DISTINCT ")
                        .append(artistIdColumn).append(") AS ")
                        .append("numartists");
            }
            else if ("full_path".equals(projection[ii])) {
                projection[ii] = buildFullPathSelect();
            } else if ("mount_state".equals(projection[ii])) {
                projection[ii] = buildMountStateSelect();
            } else if ("is_video".equals(projection[ii])) {
                projection[ii] = QueryUtil.getNotVideoSelection();
            }
            else if ("artist".equals(projection[ii]) && "albums".equals(base)) {
                masterTableJoinBuilder.append(" INNER JOIN ")
                        .append("artists")
                        .append(" ON ")
                        .append("track_list")
                        .append(".")
                        .append("artist_id")
                        .append(" = ")
                        .append("artists")
                        .append(".")
                        .append("_id");
            }
        }

        // An outer join keeps playlists that have no tracks in the result. Every other base needs
        // at least one matching track.
        String joinType = "playlist_view".equals(base) ? "LEFT OUTER" : "INNER";
        String idColumn = resolveIdColumn(key);
        return base
                + " " + joinType + " JOIN "
                + buildTrackListSubquery(joinBuilder.toString(), key, id, rangeWhereClause, isMounted, excludeVideo, isDistinct)
                + " ON "
                + base + "." + idColumn
                + " = "
                + "track_list" + "." + key
                + masterTableJoinBuilder.toString();
    }

    /**
     * Same as the favorite members table, but joined against playlist_view.
     */
    private String buildPlaylistMembersQuery(String[] projection) {
        String tracksTable = "music_view";
        return "playlists_map"
                    + " INNER JOIN "
                    + "playlist_view"
                    + " ON "
                    + "playlists_map" + "."
                                + "playlist_id"
                    + " = "
                    + "playlist_view" + "."
                                + "_id"
                    + " INNER JOIN "
                    + tracksTable
                    + " ON "
                    + "playlists_map" + "."
                                + "media_id"
                    + " = "
                    + tracksTable + "."
                                + "_id"
                    + rewriteProjectionJoins(projection, tracksTable)
                    ;
    }

    /**
     * trackPaths.get returns null for an id that was not found. The anonymous Members reads
     * mediaIds lazily, so the list must not change while setMembers runs.
     */
    private boolean checkMembersPlayable(final PlaylistEntity playlist, final ArrayList<Long> mediaIds) {
        final LongSparseArray<Pair<String, String>> trackPaths = TrackQueryUtil.queryTracksByIds(dbHelper.getReadableDatabase(), mediaIds);
        return playlist.setMembers(new PlaylistEntity.Members() {

            @Override
            int size() {
                return mediaIds.size();
            }

            @Override
            Pair<String, String> getEntry(int index) {
                return trackPaths.get(mediaIds.get(index));
            }

        }, true);

    }

    /**
     * Favorites are removed through the operator first, while the album rows still exist. Then
     * albums that no track references, by album_id or album_artist_album_id, are deleted. The row
     * with _id -1 is always kept.
     */
    private void removeOrphanedFavoriteAlbums(SQLiteDatabase db) {
        final Cursor cursor = db.query("favorite_albums",
            new String[] {"album_id"},
            "NOT EXISTS (SELECT _id FROM objects WHERE objects.album_id=favorite_albums.album_id"
                +  " OR album_artist_album_id=favorite_albums.album_id)",
            null, null, null, null);
        if (cursor != null) {
            try {
                IFavoriteOperator operator = FavoriteOperatorFactory.create(FavoriteOperatorFactory.FavoriteType.ALBUM, getContext(), dbHelper);
                while (cursor.moveToNext()) {
                    operator.remove(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        db.execSQL("DELETE FROM albums"
                         + " WHERE NOT EXISTS (SELECT _ID FROM objects WHERE objects.album_id = albums._id"
                                     + "  UNION ALL "
                                     + " SELECT _ID FROM objects WHERE objects.album_artist_album_id =albums._id)"
                         + " AND _id != -1");
    }

    /**
     * For playlist_id the source becomes one row per playlist membership, so a track in three
     * playlists appears three times, once with each playlist_id.
     */
    private String buildMusicViewSource(String excludeSource, boolean isHires) {
        String source = isHires ? "hires_music_view" : "music_view";
        if ("playlist_id".equals(excludeSource)) {
            return "(SELECT "
                        + source + "." + "duration" + ","
                        + source + "." + "storage_uuid" + ","
                        + "playlists_map" + "." + "playlist_id" + ", "
                        + source + "." + "is_video"
                    + " FROM "
                    + source
                    + " INNER JOIN "
                    + "playlists_map"
                    + " ON "
                    + source + "." + "_id"
                    + " = "
                    + "playlists_map" + "." + "media_id"
                    + ")";
        } else {
            return source;
        }
    }

    /**
     * Does nothing inside a batch, where notifications are not collected.
     */
    private void collectMediaUris(SQLiteDatabase db, long mediaId, HashSet<Uri> uris) {
        if (inBatch) {
            return;
        }

        collectTrackUris(mediaId, uris);
        collectPlaylistUris(db, mediaId, uris);
    }

    /**
     * Members are set to an empty list on the entity before the map rows are deleted. If that
     * fails, the database is left untouched. Only playlists_map rows are deleted; the playlist row
     * itself stays.
     */
    private boolean deletePlaylistById(long id) {
        PlaylistEntity playlist = restorePlaylistFromBackup2(id);
        if (playlist == null) {
            return false;
        }

        ArrayList<Long> emptyList = new ArrayList<Long>();
        if (! checkMembersPlayable(playlist, emptyList)) {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "playlist_id=" + id;
        db.delete("playlists_map", // テーブル
                where,
                null);

        // The favorites playlist has its own member URI, so it is notified instead of the generic
        // playlist members URI.
        if (id == findFavoritesId()) {
            queueNotification(PlayerMediaStore.Audio.Favorites.Members.getUri(false));
        } else {
            queueNotification(PlayerMediaStore.Audio.Playlists.Members.getMembersUri(id, false));
            if (isFavoritePlaylist(id)) {
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
            }
        }

        return true;
    }

    private String getArtistTable(String tracksTable, PlayerMediaStore.Audio.ArtistType typeOfArtist) {
        return buildTracksQuery(tracksTable, typeOfArtist);
    }

    /**
     * Uses the ignore URI so the hide-video setting cannot hide the track being looked up. Any
     * failure stops collection. URIs already added before the failure stay in the set.
     */
    @SuppressLint("Range")
    private void collectTrackUris(long mediaId, HashSet<Uri> uris) {
        Uri trackUri = ContentUris.appendId(PlayerMediaStore.Audio.Media.getIgnoreUri().buildUpon(), mediaId).build();
        Cursor cursor = null;
        try {
            cursor = query(trackUri,
                    new String[] {
                        "parent",
                        "is_favorites",
                        "genre_id",
                        "album_id",
                        "artist_id",
                        "effective_album_id",
                        "effective_artist_id",
                        "composer_id",
                        "year"
                    },
                    null,
                    null,
                    null);

            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                long parentId = cursor.getLong(cursor.getColumnIndex("parent"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Folders.getUri(false), parentId));

                long genreId = cursor.getLong(cursor.getColumnIndex("genre_id"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Genres.getUri(false), genreId));

                int isFavorites = cursor.getInt(cursor.getColumnIndex("is_favorites"));
                if (isFavorites != 0) {
                    uris.add(PlayerMediaStore.Audio.Favorites.Members.getUri(false));
                }

                long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Albums.getUri(false), albumId));

                long effectiveAlbumId = cursor.getLong(cursor.getColumnIndex("effective_album_id"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Albums.getUri(false), effectiveAlbumId));

                long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Artists.getUri(false), artistId));

                long effectiveArtistId = cursor.getLong(cursor.getColumnIndex("effective_artist_id"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Artists.getUri(false), effectiveArtistId));

                long composerId = cursor.getLong(cursor.getColumnIndex("composer_id"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Composers.getUri(false), composerId));

                // The year value itself serves as the id in the Years URI.
                long yearId = cursor.getLong(cursor.getColumnIndex("year"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Years.getUri(false), yearId));

                // Favorite albums are notified if either the plain or the effective album is a
                // favorite.
                boolean favoriteExists = QueryUtil.rowExists(dbHelper.getReadableDatabase(), "favorite_albums",
                        "album_id=" + albumId
                        + " OR album_id=" + effectiveAlbumId, null);
                if (favoriteExists) {
                    uris.add(PlayerMediaStore.Audio.FavoriteAlbums.getUri(false));
                }
            }
        } catch (Throwable e) {
            // 失敗時は通知対象を追加しない
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Playlist files are removed before the database. Deleting rows with media_type 4 and all
     * playlists_map rows happens in one transaction, so both go or neither does.
     */
    private void clearAllMedia() {
        PlaylistEntity.removeM3uPlaylists(getContext());
        PlaylistEntity.deleteUserPlaylists(getContext());

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("objects",
                      "media_type=4",
                      null);
            db.delete("playlists_map",
                      null,
                      null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        queueNotification(PlayerMediaStore.Audio.Playlists.getUri(false));
        queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
    }

    /**
     * Out parameter filled by resolveQueryTable. A null table means the URI did not resolve.
     */
    private static final class TableAndWhereOutParameter {
        public String table;
        public String where;
    }

    private static class Settings {

        private static final String prefsName = PlayerMediaStore.class.getName();

        /**
         * commit writes synchronously and returns whether it succeeded. After a clear, both modes
         * read their defaults again.
         */
        static boolean clearSettings(Context context) {
            SharedPreferences preferences = getPrefs(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            return editor.commit();
        }

        /**
         * Album artist mode defaults to on when the preference has never been set.
         */
        static boolean isAlbumArtistMode(Context context) {
            return getPrefs(context).getBoolean("album_artist_mode", true);
        }

        /**
         * Hide-video mode defaults to off.
         */
        static boolean isHideVideoMode(Context context) {
            return getPrefs(context).getBoolean("hide_video_mode", false);
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        static boolean setAlbumArtistMode(Context context, boolean isOn) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("album_artist_mode", isOn);
            return editor.commit();
        }

        static boolean setHideVideoMode(Context context, boolean isEnabled) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("hide_video_mode", isEnabled);
            return editor.commit();
        }
    }
}
