package com.draratro.songpal.localplayer.mediadb.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.core.util.Pair;
import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.mwutil.SpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PlayerMediaProvider extends ContentProvider {
    private static final String logTag;

    private static UriMatcher uriMatcher;

    private PlayerMediaDbHelper dbHelper;

    private final HashMap<String, Long> artistIdCache;

    private final HashMap<String, Long> albumIdCache;

    private long lastPlaylistId;

    private long cachedFolderId;

    private GenreRegistrar genreRegistrar;
    private ArtistRegistrar artistRegistrar;
    private ComposerRegistrar composerRegistrar;
    private PartyInfo partyInfo;

    private PlayQueueEditor playQueueEditor;

    private PartyQueueEditor partyQueueEditor;

    private Bundle getCoverArtInfo(Bundle params) {
        final long mediaId = params.getLong("mediaId");
        final boolean isThumbnail = params.getBoolean("isThumbnail");
        Bundle result = new Bundle();
        // These defaults are returned unchanged when the query fails or no row matches mediaId.
        result.putBoolean("result", false);
        result.putString("coverArtHash", null);
        result.putString("coverArtPath", null);
        // Cover art is prepared before the lookup, so the query sees its result.
        ensureCoverArt(mediaId);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        String columns[] = {"thumbnail", buildFullPathSelect()};
        cursor = db.query(getThumbnailSubquery(), columns,
                "_id=" + mediaId, null, null, null, null);
        if (cursor == null) {
            return result;
        }
        try {
            if (cursor.moveToFirst()) {
                String hash = cursor.getString(0);
                String coverArtPath;
                if (isThumbnail) {
                    // A thumbnail path is built from the hash. Otherwise the full path column is
                    // used, and a null there makes "result" false.
                    File pathTemp = FileUtil.getFile(
                            CoverArtUtil.getThumbnailDirectory(getContext()) + File.separator + hash);
                    coverArtPath = pathTemp.getAbsolutePath();
                } else {
                    coverArtPath = cursor.getString(1);
                }
                result.putString("coverArtHash", hash);
                result.putString("coverArtPath", coverArtPath);
                result.putBoolean("result", coverArtPath == null ? false : true);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private void updateMetadataValues(SQLiteDatabase db, ContentValues values) {
        normalizeMetadataValues(db, values, null);
    }

    private boolean checkDeletable(long mediaId) {
        return true;
    }

    private String buildTrackListSubquery(String where, String joinKey, Long groupId,
                                          String namePkey, boolean hidden,
                                          boolean lossy, boolean parent) {
        // "effective_album_id" is not a stored column. It is replaced by the album-artist album
        // id, falling back to album_id when album_artist_id is -1.
        String effectiveJoinKey = "effective_album_id".equals(joinKey)
                ? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END"
                : joinKey;
        String key = groupId != null
                ? appendSelection("", effectiveJoinKey + "=" + groupId) : "";
        String val = joinKey;
        // An identity check is enough here, because effectiveJoinKey is the same object as joinKey
        // unless the CASE expression was substituted.
        if (effectiveJoinKey != joinKey) {
            // The CASE expression is aliased back to joinKey, giving for example "CASE ... END AS
            // effective_album_id", so outer queries can still refer to it by name.
            val = effectiveJoinKey + " AS " + joinKey;
        }
        key = buildSelection(key, hidden, lossy);
        if (!TextUtils.isEmpty(namePkey)) {
            key = appendSelection(key, "(" + namePkey + ")");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(SELECT ").append(val).append(where)
                .append(" FROM ").append(buildMusicViewSource(joinKey, parent));
        if (key.length() > 0) {
            sb.append(" WHERE ").append(key);
        }
        // Grouping uses the full expression rather than the alias. The subquery is always named
        // track_list.
        sb.append(" GROUP BY ").append(effectiveJoinKey).append(") AS ").append("track_list");
        return sb.toString();
    }

    private boolean normalizeMetadataValues(SQLiteDatabase db, ContentValues values, Long
            currentId) {
        if (currentId != null) { // update
            final String required[] = {
                    "artist",
                    "artist_reading_collation",
                    "artist_index",
                    "artist_reading",
                    "artist_abbreviated_reading",
                    "album_artist",
                    "album_artist_reading_collation",
                    "album_artist_index",
                    "album_artist_reading",
                    "album_artist_abbreviated_reading",
                    "album",
                    "album_reading_collation",
                    "album_index",
                    "album_reading",
                    "album_abbreviated_reading",
                    "is_compilation",
                    "genre",
                    "genre_reading_collation",
                    "genre_index",
                    "composer",
                    "composer_reading_collation",
                    "composer_index"
            };
            // An update may pass only some metadata. Missing fields are filled from the stored
            // track first, so the ids below are never derived from partial values.
            if (!values.keySet().containsAll(Arrays.asList(required))) {
                if (!fillTrackMetadata(db, currentId, values)) {
                    SpLog.error(logTag, "failed to create metadata for update");
                    return false;
                }
            }
        }
        int readingType = 0;
        // reading_type is not a column. It is taken out before the values are written and only
        // steers how readings are normalized.
        if (values.containsKey("reading_type")) {
            readingType = values.getAsInteger("reading_type");
            values.remove("reading_type");
        }
        if (values.containsKey("title")) {
            String title = values.getAsString("title");
            if (title == null)
                title = "";
            // The stored title is trimmed, but the collation key and normalized title are built
            // from the untrimmed text.
            values.put("title", title.trim());
            values.put("title_key", PlayerMediaStore.Audio
                    .buildCollationKey
                            (title, false));
            values.put("normalized_title", PlayerMediaStore
                    .Audio.normalizeText(title));
        }
        if (values.containsKey("title_reading")) {
            putNormalizedValue(values, "normalized_title_kana",
                    removeStringValue(values, "title_reading"), readingType);
        }
        if (values.containsKey("title_abbreviated_reading")) {
            putNormalizedValue(values, "normalized_title_abbreviated_kana",
                    removeStringValue(values, "title_abbreviated_reading"), readingType);
        }
        Object val;
        val = values.get("artist");
        values.remove("artist");
        // A missing or null artist becomes "", so artist_id is always set.
        String artist = val != null ? val.toString() : "";
        values.put("artist_id", Long.toString(getArtistId(db,
                artist, removeStringValue(values, "artist_reading_collation"),
                removeStringValue(values, "artist_index"),
                removeStringValue(values, "artist_reading"),
                removeStringValue(values, "artist_abbreviated_reading"), readingType)));
        val = values.get("album_artist");
        values.remove("album_artist");
        String albumArtist = val != null ? val.toString() : "";
        values.put("album_artist_id", Long.toString
                (getArtistId(db, albumArtist, removeStringValue(values,
                        "album_artist_reading_collation"),
                        removeStringValue(values, "album_artist_index"),
                        removeStringValue(values, "album_artist_reading"),
                        removeStringValue(values, "album_artist_abbreviated_reading"), readingType)));
        String album;
        Object o = values.get("album");
        album = o != null ? o.toString() : "";
        values.remove("album");
        String albumReadingCollation = removeStringValue(values, "album_reading_collation");
        String albumIndex = removeStringValue(values, "album_index");
        String albumReading = removeStringValue(values, "album_reading");
        String albumAbbreviatedReading = removeStringValue(values, "album_abbreviated_reading");
        long compilation = values.containsKey("is_compilation") ?
                values.getAsLong("is_compilation") : 0;
        long albumId;
        // Non-compilation albums are keyed by album plus artist. Compilations are keyed without an
        // artist, so their tracks share one album id.
        if (compilation == 0) {
            albumId = getOrCreateAlbumId(db, album, albumReadingCollation,
                    albumIndex, albumReading, albumAbbreviatedReading, readingType, artist);
        } else {
            albumId = getOrInsertAlbumId(db, album, albumReadingCollation,
                    albumIndex, albumReading, albumAbbreviatedReading, readingType);
        }
        values.put("album_id", Long.toString(albumId));
        long albumArtistId;
        // album_artist_album_id is always keyed by album artist, even for compilations.
        albumArtistId = getOrCreateAlbumId(db, album, albumReadingCollation,
                albumIndex, albumReading, albumAbbreviatedReading, readingType, albumArtist);
        values.put("album_artist_album_id", Long.toString(albumArtistId));
        val = values.get("genre");
        String genre = val != null ? val.toString() : "";
        values.remove("genre");
        long genreId = getOrRegisterGroupId(db, genre, removeStringValue(values,
                "genre_reading_collation"), removeStringValue(values, "genre_index"));
        values.put("genre_id", Long.toString(genreId));
        // The composer may be null here, unlike artist, album and genre.
        String composer = values.getAsString("composer");
        values.remove("composer");
        long composerId = getOrInsertComposerId(db, composer, removeStringValue(values,
                "composer_reading_collation"),
                removeStringValue(values, "composer_index"));
        values.put("composer_id", composerId);
        return true;
    }

    private int deleteCueSheetsForApe(SQLiteDatabase db, long mediaId,
                                      HashSet<Uri> notifyUris) {
        String columns[] = {"_id"};
        String where = "ape_id=" + mediaId;
        int count = 0;
        Cursor cursor = db.query("cue_sheets", columns, where,
                null, null, null, null);
        if (cursor == null)
            return count;
        try {
            // Only the first matching sheet has its tracks removed. A sheet id of -1 is skipped.
            if (cursor.moveToNext()) {
                long sheetId = cursor.getLong(0);
                if (sheetId != -1) {
                    notifyUris.add(PlayerMediaStore.Audio.Cue.Members.getUri(sheetId,
                            false));
                    count = deleteCueSheetContents(db, sheetId, notifyUris);
                }
            }
        } finally {
            cursor.close();
        }
        // detach the cue sheet from the removed APE file
        ContentValues values = new ContentValues();
        values.put("ape_id", -1L);
        values.put("ape_date_modified", 0);
        count += db.update("cue_sheets", values,
                where, null);
        return count;
    }

    private String buildArtistIdColumn(String tablePrefix, PlayerMediaStore.Audio.ArtistType
            type, boolean skipIfCompilation) {
        // A non-empty prefix becomes a table qualifier, so "m" gives "m.artist_id".
        if (!TextUtils.isEmpty(tablePrefix)) {
            tablePrefix += ".";
        } else {
            tablePrefix = "";
        }
        String artistIdKey = tablePrefix + "artist_id";
        String albumArtistIdKey = tablePrefix + "album_artist_id";
        String selection;
        if (skipIfCompilation) {
            String isCompilationKey = tablePrefix + "is_compilation";
            if (type == PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST) {
                // The album artist takes priority, then the compilation flag maps to the
                // various-artists id, then the track artist.
                selection = "CASE WHEN " + albumArtistIdKey + "!=-1"
                        + " THEN " + albumArtistIdKey + " WHEN " + isCompilationKey + "!=0" + " " +
                        "THEN " + getVariousArtistsId() + " ELSE " + artistIdKey + " END";
            } else {
                selection = "CASE WHEN " + isCompilationKey + "!=0" + " THEN " +
                        getVariousArtistsId() + " ELSE " + artistIdKey + " END";
            }
        } else if (type == PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST) {
            selection = "CASE WHEN " + albumArtistIdKey + "!=-1"
                    + " THEN " + albumArtistIdKey + " ELSE " + artistIdKey + " END";
        } else {
            selection = artistIdKey;
        }
        return selection;
    }

    private void putDisplayNameKey(ContentValues values, String name) {
        values.put("display_name_key",
                PlayerMediaStore.Audio.buildCollationKey(name, false));
    }

    private int deleteCueSheetContents(SQLiteDatabase db, long sheetId,
                                       HashSet<Uri> notifyUris) {
        String selection = appendSelection("",
                "_id IN ( SELECT media_id FROM cue_sheet_tracks WHERE cue_sheet_tracks.cue_sheet_id = "
                        + sheetId + ")");
        String columns[] = {"_id"};
        Cursor cursor = db.query("objects",
                columns, selection, null, null, null, null);
        if (cursor != null) {
            try {
                // Play-queue URIs are gathered before the delete, since the same selection matches
                // nothing afterwards.
                while (cursor.moveToNext()) {
                    addPlayQueueMembersUri(cursor.getLong(0), notifyUris);
                }
            } finally {
                cursor.close();
            }
        }
        // The result is deleted objects plus deleted map rows.
        return db.delete("objects", selection, null)
                + db.delete("cue_sheet_tracks", "cue_sheet_id = " + sheetId, null);
    }

    private String buildAlbumIdColumn(String tablePrefix, PlayerMediaStore.Audio.ArtistType type) {
        if (!TextUtils.isEmpty(tablePrefix)) {
            tablePrefix += ".";
        } else {
            tablePrefix = "";
        }
        String albumIdKey = tablePrefix + "album_id";
        String albumArtistIdKey = tablePrefix + "album_artist_id";
        String albumArtistAlbumIdKey = tablePrefix + "album_artist_album_id";
        String selection;
        if (type == PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST) {
            selection = "CASE " + albumArtistIdKey + " WHEN -1 THEN " + albumIdKey
                    + " ELSE " + albumArtistAlbumIdKey + " END";
        } else {
            selection = albumIdKey;
        }
        return selection;
    }

    /**
     * This changes the caller's projection array in place. For matches 122 and 131 the
     * playlists_map row id is returned as _id.
     */
    private void replaceIdProjection(int match, String[] projection) {
        if (projection != null) {
            for (int i = 0; i < projection.length; i++) {
                if ("_id".equals(projection[i])) {
                    switch (match) {
                        case 122:
                        case 131:
                            projection[i] = "playlists_map._id AS _id";
                            break;
                    }
                }
            }
        }
    }

    private boolean removeFromPlaylists(long mediaId) {
        // Only the favorites playlist is touched. The result is false only when that playlist
        // cannot be loaded, and true even if nothing was removed.
        long playlistId = findFavoritesId();
        PlaylistEntity entity = getPlaylistEntity(playlistId);
        if (entity == null) {
            return false;
        }
        int count = entity.deleteMembers(new PlaylistEntity
                .Members() {
            @Override
            int size() {
                return 1;
            }

            @Override
            Pair<String, String> getEntry(int i) {
                return PlayerMediaProvider.getStorageAndPath(PlayerMediaProvider.this, mediaId);
            }
        });
        // The backup is restored only when at least one member was removed.
        if (count > 0) {
            restorePlaylistFromBackup(entity.getId());
        }
        return true;
    }

    private String buildYearSubquery(PlayerMediaStore.Audio.ArtistType type, boolean hidden,
                                     boolean lossy) {
        String[] columns = new String[5];
        // Compilation tracks count as the various-artists id in numartists.
        String artistIdColumn = buildArtistIdColumn(null, type, true);
        columns[0] = QueryUtil.withAlias("year", "_id");
        columns[1] = "year";
        columns[2] = QueryUtil.withAlias("COUNT(DISTINCT " + artistIdColumn + ")", "numartists");
        // COUNT(format) skips rows whose format is null. A null duration adds 0 to the total.
        columns[3] = QueryUtil.withAlias("COUNT(format)", "numsongs");
        columns[4] = QueryUtil.withAlias(
                "SUM(CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END)", "total_duration");
        // Rows are grouped by year, and the year doubles as _id.
        return "(" + SQLiteQueryBuilder.buildQueryString(false, "music_view", columns,
                buildSelection("", hidden, lossy), "year", null, null, null) + ")";
    }

    private int deletePlaylistByUri(Uri url) {
        int match = uriMatcher.match(url);
        long playlistId = -1;
        switch (match) {
            // For these URIs the playlist id is path segment 2, as in a path like
            // .../playlists/5/...
            case 121:
            case 122:
                playlistId = Long.parseLong(url.getPathSegments().get(2));
                break;
            case 131:
                playlistId = findFavoritesId();
                break;
        }
        switch (match) {
            case 122:
            case 131:
                // 131 resolves to the favorites playlist. If none is found, the id stays -1 and
                // nothing is deleted.
                if (playlistId != -1 && deletePlaylistById(playlistId)) {
                    return 1;
                }
                return 0;
            case 132:
                return 0;
            case 120:
                clearAllMedia();
                return 1;
            case 121:
                if (deletePlaylist(playlistId))
                    return 1;
                return 0;
            case 123:
                return 0;
            case 138:
                FavoriteOperatorFactory.create(FavoriteOperatorFactory.FavoriteType.PLAYLIST,
                        getContext(), dbHelper).deleteAll();
                queueNotification(PlayerMediaStore.Audio.Playlists.getUri(false));
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
                return 1;
            // -1 tells deleteRows that this URI is not handled here.
            default:
                return -1;
        }
    }

    private long insertThumbnail(long mediaId, SQLiteDatabase db, Uri url, ContentValues values) {
        int match = uriMatcher.match(url);
        ContentValues thumbnailValues = new ContentValues();
        String hash = values.getAsString("contain_cover_art_hash");
        // "NOT_FOUND" is treated the same as having no hash.
        if ("NOT_FOUND".equals(hash)) {
            hash = null;
        }
        thumbnailValues.put("media_id", mediaId);
        thumbnailValues.put("parent", values.getAsLong("parent"));
        // The hash is stored only for matches 100, 232 and 250. Other inserts get a thumbnail row
        // without one.
        if ((hash != null) && (match == 100 || match == 232
                || match == 250)) {
            thumbnailValues.put("hash", hash);
        }
        // insertOrThrow throws on a failed insert instead of returning -1.
        long ret = db.insertOrThrow("thumbnails", null,
                thumbnailValues);
        return ret;
    }

    private Bundle setPartyUser(Bundle bundle) {
        String partyUserId = bundle.getString("partyUserId");
        String partyUserName = bundle.getString("partyUserName");
        partyInfo.setUser(partyUserId, partyUserName);
        Bundle retBundle = new Bundle();
        // The result is always true.
        retBundle.putBoolean("result", true);
        return retBundle;
    }

    private int deleteRows(Uri url, String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(url);
        HashSet<Uri> uris = new HashSet<>();
        // Playlist URIs are handled first and outside the transaction below. A result of -1 means
        // the URI is not a playlist one and falls through to the generic delete.
        int result = deletePlaylistByUri(url);
        if (result >= 0) {
            return result;
        }
        long id = -1;
        // Single-item URIs have their id appended to the caller's where clause, so both must
        // match.
        if (match == 101 || match == 251 || match == 111 || match == 231 || match == 118) {
            id = ContentUris.parseId(url);
            where = appendSelection(where, "_id = " + id);
        }
        try {
            long fromId;
            int count = 0;
            db.beginTransaction();
            switch (match) {
                case 101:
                    // Notification URIs are collected before the objects row is deleted, because
                    // the lookups need the row to still exist.
                    collectMediaUris(db, id, uris);
                    addPlayQueueMembersUri(id, uris);
                    removePartyQueueEntries(id, uris);
                    final boolean removeFromPlaylists =
                            !url.getBooleanQueryParameter("skip_updating_favorite_members", false);
                    if (removeFromPlaylists)
                        removeFromPlaylists(id);
                    checkDeletable(id);
                    // Any cue sheet tied to this APE is emptied and detached before the APE's own
                    // objects row goes.
                    count += deleteCueSheetsForApe(db, id, uris);
                    count += db.delete("objects", where, selectionArgs);
                    break;
                case 118:
                    if (id > 0) {
                        count += db.delete("folder_jackets", "_id = " + id, null);
                        clearThumbnailsForFolderJacket(db, id);
                    }
                    break;
                case 154:
                    FavoriteOperatorFactory.create(FavoriteOperatorFactory.FavoriteType.ALBUM,
                            getContext(), dbHelper).deleteAll();
                    uris.add(PlayerMediaStore.Audio.Albums.getUri(false));
                    count += 1;
                    break;
                case 181:
                    // The delete-all notification is sent at once rather than queued with the
                    // others.
                    if (playQueueEditor.deleteAllTracks()) {
                        getContext().getContentResolver()
                                .notifyChange(PlayerMediaStore.Audio.PlayQueue
                                        .getDeleteAllNotifyUri(), null);
                        count += 1;
                    }
                    break;
                case 183:
                    fromId = Long.parseLong(url.getPathSegments().get(3));
                    if (playQueueEditor.removeTrack(fromId))
                        count += 1;
                    break;
                case 240:
                    partyQueueEditor.deletePartyQueue();
                    count++;
                    break;
                case 242:
                    fromId = Long.parseLong(url.getPathSegments().get(3));
                    if (partyQueueEditor.deleteTrack(fromId))
                        count++;
                    break;
                case 110:
                case 111:
                    count += db.delete("objects", where, selectionArgs);
                    break;
                case 231:
                    count += deleteCueSheetContents(db, id, uris);
                    count += db.delete("cue_sheets", where, selectionArgs);
                    break;
                case 232:
                    count += deleteCueSheetContents(db,
                            Long.parseLong(url.getPathSegments().get(2)), uris);
                    break;
                case 250:
                case 251: {
                    String mediaWhere = appendSelection(where, "media_type=11");
                    // Thumbnails are deleted first because their subquery selects from objects.
                    // Their count is not added to the result.
                    db.delete("thumbnails",
                            "media_id IN (SELECT _id FROM objects WHERE " + mediaWhere + ")",
                            selectionArgs);
                    count += db.delete("objects", mediaWhere, selectionArgs);
                    break;
                }
                case 252:
                    count += db.delete("party_media_extras", where, selectionArgs);
                    break;
                // An unknown URI returns without setTransactionSuccessful, so endTransaction rolls
                // back anything done so far.
                default:
                    SpLog.warn(logTag, "Unknown URI " + url);
                    return 0;
            }
            // Notifications are queued before the transaction is marked successful and are not
            // sent by this method.
            queueNotification(url);
            queueNotifications(uris);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private long insertCueSheet(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insertOrThrow("cue_sheets", null, values);
    }

    private boolean markModified(long playlistId) {
        ContentValues values = new ContentValues();
        return updatePlaylistMetadata(playlistId, values);
    }

    @SuppressLint("Range")
    private void trimOldStorages(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            StorageInfo storageInfo = StorageInfo.getInstance(getContext());
            String ignorePattern = null;
            List<String> mountedVolumes = new ArrayList<>();
            // Only storages that are not mounted now are candidates. If no roots are reported,
            // ignorePattern stays null and every storage row counts toward the limit of 10.
            for (String path : storageInfo.getStorageRoots()) {
                mountedVolumes.add("'" + storageInfo.getUuidForFile(new File(path)) + "'");
            }
            if (!mountedVolumes.isEmpty()) {
                ignorePattern = "storage_uuid NOT IN(" + TextUtils.join(",", mountedVolumes);
                ignorePattern += ")";
            }
            cursor = db.query("storages",
                    null, ignorePattern, null, null, null, "last_mounted", null);
            if (cursor == null) {
                return;
            }
            // keep at most 10 of these storages, dropping the least recently mounted ones
            if (cursor.getCount() <= 10) {
                return;
            }
            int numberToRemove = cursor.getCount() - 10;
            // Each removed storage loses its objects of media types 2, 4 and 6, its folder jackets
            // and cue sheets, its storages row and its stored UUID.
            while (cursor.moveToNext() && numberToRemove > 0) {
                numberToRemove--;
                String uuid = cursor.getString(cursor.getColumnIndex("storage_uuid"));
                String args[] = {uuid, String.valueOf(2)};
                db.delete("objects", "storage_uuid = ? AND media_type = ?", args);
                String args2[] = {uuid, String.valueOf(4)};
                db.delete("objects", "storage_uuid = ? AND media_type = ?", args2);
                String args3[] = {uuid, String.valueOf(6)};
                db.delete("objects", "storage_uuid = ? AND media_type = ?", args3);
                String args4[] = {uuid};
                db.delete("folder_jackets", "storage_uuid = ?", args4);
                String args5[] = {uuid};
                db.delete("cue_sheets", "storage_uuid = ?", args5);
                String args6[] = {uuid};
                db.delete("storages", "storage_uuid = ?", args6);
                StorageUuidStore.getInstance(getContext()).deleteStorageUuid(
                        getContext(), uuid);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private long insertCueSheetTrack(ContentValues values, int localeId) {
        long id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The object row and its cue_sheet_tracks row are committed together, or neither is if
        // either insert throws.
        db.beginTransaction();
        try {
            Integer sheetId = values.getAsInteger("cue_sheet_id");
            // Unboxing fails fast with a NullPointerException when cue_sheet_id or track_order is
            // missing, before any object row is inserted.
            sheetId.intValue();
            // These keys belong to cue_sheet_tracks, not objects, so they are removed before
            // insertObject and written to the map row instead.
            values.remove("cue_sheet_id");
            Integer order = values.getAsInteger("track_order");
            order.intValue();
            values.remove("track_order");
            id = insertObject(values, localeId);
            ContentValues mapValues = new ContentValues();
            mapValues.put("cue_sheet_id", sheetId);
            mapValues.put("media_id", id);
            mapValues.put("track_order", order);
            db.insertOrThrow("cue_sheet_tracks", null,
                    mapValues);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    private void clearBackupId(long backupId) {
        ContentValues values = new ContentValues();
        // Every object that points at this backup is detached from it.
        values.put("backup_id", (String) null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("objects", values,
                "backup_id=" + backupId, null);
    }

    private void removePartyQueueEntries(long mediaId, HashSet<Uri> uris) {
        if (partyQueueEditor.deleteTracksByMediaId(mediaId) > 0) {
            uris.add(PlayerMediaStore.Audio.PartyQueue.Members.getUri());
        }
    }

    private boolean addToFavoritePlaylist(long mediaId) {
        // An item already in favorites is not added again, and false is returned.
        if (isItemFavorite(mediaId))
            return false;
        long playlistId = findFavoritesId();
        PlaylistEntity entity = getPlaylistEntity(playlistId);
        if (entity == null) {
            return false;
        }
        boolean added = entity.addMembers(new PlaylistEntity.Members
                () {
            @Override
            int size() {
                return 1;
            }

            @Override
            Pair<String, String> getEntry(int i) {
                return PlayerMediaProvider.getStorageAndPath(PlayerMediaProvider.this, mediaId);
            }
        });
        // The backup is restored only when members were actually added.
        if (added) {
            restorePlaylistFromBackup(entity.getId());
        }
        return added;
    }
}
