package com.draratro.songpal.localplayer.mediadb.provider;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import androidx.core.util.Pair;
import com.draratro.songpal.mwutil.SpLog;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Content provider over the player media database. It caches group ids by name, remembers the
 * favorites row id once found, and collects change URIs in pendingNotifyUris until
 * flushNotifications sends them.
 */
public class PlayerMediaProvider extends ContentProvider {

    private static final String logTag;
    private static UriMatcher uriMatcher;
    private PlayerMediaDbHelper dbHelper;
    private PlayQueueEditor playQueueEditor;
    private ArtistRegistrar artistRegistrar;
    private GenreRegistrar genreRegistrar;
    private ComposerRegistrar composerRegistrar;
    private final String name;
    /**
     * Group id caches are keyed by name only. deleteOrphans clears them after removing
     * unreferenced rows, so a cached id never outlives its row.
     */
    private final HashMap<String, Long> artistIdCache;
    private final HashMap<String, Long> albumIdCache;
    private final HashMap<String, Long> albumArtistIdCache;
    private final HashMap<String, Long> genreIdCache;
    private final HashMap<String, Long> composerIdCache;
    private long cachedId;
    /**
     * getFavoritesId treats -1 as "not resolved yet" and looks the row up again.
     */
    private long favoritesId;
    private boolean inBatch;
    /**
     * Access in flushNotifications is guarded by synchronizing on this set itself.
     */
    private final HashSet<Uri> pendingNotifyUris;

    /**
     * Preferences live in a private SharedPreferences file named after PlayerMediaStore. commit()
     * writes synchronously, and its boolean is what the setters return.
     */
    private static class Settings {

        private static final String prefsName = PlayerMediaStore.class.getName();
        private static final String isAlbumArtistModeKey = "album_artist_mode";
        private static final String isHideVideoModeKey = "hide_video_mode";

        static boolean setAlbumArtistMode(Context context, boolean isArtistAlbumMode) {
            final SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(isAlbumArtistModeKey, isArtistAlbumMode);
            return editor.commit();
        }

        static boolean setHideVideoMode(Context context, boolean isHideVideoMode) {
            final SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(isHideVideoModeKey, isHideVideoMode);
            return editor.commit();
        }

        static boolean isAlbumArtistMode(Context context) {
            // Album artist mode defaults to on when the key is absent.
            return getPrefs(context).getBoolean(isAlbumArtistModeKey, true);
        }

        static boolean isHideVideoMode(Context context) {
            // Hide video mode defaults to off when the key is absent.
            return getPrefs(context).getBoolean(isHideVideoModeKey, false);
        }

        static boolean clearSettings(Context context) {
            final SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.clear();
            return editor.commit();
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Runs in one transaction. If the stored members already match the backup, it returns true at
     * once. Otherwise it upserts every backup member, passes members that failed although their
     * storage is mounted to entity.applyMembers, and deletes rows that no backup member matched.
     * Any exception rolls everything back and returns false.
     */
    private boolean loadPlaylistMembersFromBackup(long playlistId, PlaylistEntity entity) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (isPlaylistInSync(playlistId, entity)) {
                db.setTransactionSuccessful();
                return true;
            }
            final List<String> mountedUuids = StorageInfo.getInstance(getContext()).getMountedStorageUuids();
            final ArrayList<Pair<String, String>> missingMembers = new ArrayList<>();
            // This starts as every current member id. Each successfully upserted id is removed, so
            // what is left at the delete below are rows missing from the backup.
            final Set<Long> staleMemberIds = PlaylistQueryUtil.queryMemberIds(db, playlistId);
            entity.forEachMember(new PlaylistEntity.ActionOnMember() {
                @Override
                public boolean onMember(long backupMemberId, int playOrder, String storageUuid, String path) {
                    long memberId = PlaylistQueryUtil.upsertPlaylistMember(db, playlistId, playOrder, storageUuid,
                            path, backupMemberId);
                    // -1 means the member was not registered. Members on unmounted storage are
                    // left out of missingMembers.
                    if (memberId != -1L) {
                        staleMemberIds.remove(memberId);
                    } else if (mountedUuids.contains(storageUuid)) {
                        // Member could not be registered although its storage is mounted.
                        missingMembers.add(new Pair<>(storageUuid, path));
                    }
                    return true;
                }
            });
            entity.applyMembers(new PlaylistEntity.Members() {
                @Override
                Pair<String, String> getMember(int index) {
                    return missingMembers.get(index);
                }

                @Override
                int getCount() {
                    return missingMembers.size();
                }
            });
            PlaylistQueryUtil.deleteMembers(db, staleMemberIds);
            db.setTransactionSuccessful();
            notifyPlaylistMembersChanged(entity.getType(), playlistId);
            return true;
        } catch (Exception e) {
            SpLog.error(logTag, "loadPlaylistMembersFromBackup failed", e);
            return false;
        } finally {
            // This also runs on the early in-sync return; that path has already called
            // setTransactionSuccessful, so it commits.
            db.endTransaction();
        }
    }

    /**
     * Adds the members URI of every playlist that contains mediaId. It adds the favorite playlists
     * URI once if any of them is a favorite.
     */
    private void collectPlaylistUris(SQLiteDatabase database, long mediaId, HashSet<Uri> uris) {
        String[] columns = {"playlist_id"};
        String selection = "media_id = " + mediaId;
        Cursor cursor = null;
        try {
            // The distinct flag (true) yields each playlist id once, even if the media appears in
            // it several times.
            cursor = database.query(true,
                    "playlists_map INNER JOIN playlist_view ON playlists_map.playlist_id = playlist_view._id",
                    columns, selection, null, null, null, null, null);
            boolean favoriteFound = false;
            while (cursor != null && cursor.moveToNext()) {
                long playlistId = cursor.getLong(0);
                uris.add(PlayerMediaStore.Audio.Playlists.Members.getContentUri(playlistId, false));
                // After the first favorite is found, isFavoritePlaylist is no longer called.
                if (!favoriteFound && isFavoritePlaylist(playlistId)) {
                    favoriteFound = true;
                }
            }
            if (favoriteFound) {
                uris.add(PlayerMediaStore.Audio.FavoritePlaylists.getContentUri(false));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for matches that have no index column, so callers must handle null.
     */
    private String getIndexColumn(int match) {
        switch (match) {
            case 100:
            case 143:
            case 146:
            case 152:
                return "title_index";
            case 140:
            case 163:
            case 193:
                return "artist_index";
            case 144:
            case 150:
                return "album_index";
            case 160:
            case 220:
                return "name_index";
            default:
                return null;
        }
    }

    /**
     * Writes the backup's metadata onto an objects row. Favorites go to the media_type=5 row and
     * other playlists to the row with the same backup id; a row is inserted when none is found.
     * Returns the row id, or -1 on failure.
     */
    private long loadPlaylistMetadataFromBackup(PlaylistEntity entity) {
        ContentValues values = new ContentValues();
        String playlistName = entity.getName();
        values.put("playlist_name", playlistName);
        values.put("playlist_name_key", PlayerMediaStore.Audio.keyFor(playlistName, false));
        values.put("date_added", Long.valueOf(entity.getDateAdded()));
        values.put("date_modified", Long.valueOf(entity.getDateModified()));
        values.put("storage_uuid", entity.getStorageUuid());
        values.put("_data", entity.getPath());
        values.put("backup_id", Long.valueOf(entity.getBackupId()));
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        PlaylistEntity.PlaylistType type = entity.getType();
        long objectId;
        switch (type) {
            case FAVORITE:
                objectId = getFavoritesId();
                values.put("media_type", Integer.valueOf(5));
                break;
            default:
                objectId = PlaylistQueryUtil.findObjectIdByBackup(writableDatabase, entity.getBackupId());
                values.put("media_type", Integer.valueOf(4));
                break;
        }
        try {
            // For favorites, -1 also covers the case where getFavoritesId found zero or several
            // rows.
            if (objectId == -1L) {
                objectId = writableDatabase.insertOrThrow("objects", null, values);
                if (objectId == -1L) {
                    return -1L;
                }
            } else if (writableDatabase.update("objects", values, "_id=" + objectId, null) == 0) {
                return -1L;
            }
        } catch (Exception e) {
            SpLog.error(logTag, "loadPlaylistMetadataFromBackup failed", e);
            return -1L;
        }
        // No notification is queued here for the favorites row.
        if (type != PlaylistEntity.PlaylistType.FAVORITE) {
            queueNotification(ContentUris.withAppendedId(PlayerMediaStore.Audio.Playlists.getContentUri(false), objectId));
            if (isFavoritePlaylist(objectId)) {
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getContentUri(false));
            }
        }
        return objectId;
    }

    /**
     * Wraps the existing selection in parentheses so an OR inside it does not bind to the new
     * condition. For example, "a=1 OR b=2" plus "c=3" gives "(a=1 OR b=2) AND c=3". A null or
     * empty selection returns the condition alone.
     */
    private String andSelection(String selection, String condition) {
        if (!TextUtils.isEmpty(selection)) {
            return "(" + selection + ") AND " + condition;
        }
        return condition;
    }

    /**
     * One row per object with a non-null thumbnail hash. _data is the object's own path when
     * folder_jacket_id is -1, and the folder jacket's path otherwise. The outer join keeps objects
     * that have no jacket row.
     */
    private String getThumbnailTable() {
        return "(SELECT objects._id AS _id, objects.storage_uuid,  CASE WHEN folder_jacket_id = -1 THEN objects._data  ELSE folder_jackets._data END AS _data, thumbnails.hash AS thumbnail  FROM (thumbnails INNER JOIN objects ON objects._id = media_id AND thumbnails.hash IS NOT NULL)  LEFT OUTER JOIN folder_jackets ON folder_jacket_id = folder_jackets._id)";
    }

    /**
     * Each pending URI is notified once and the set is then emptied. Because it is a set, repeated
     * queuing of the same URI was already merged.
     */
    private void flushNotifications() {
        synchronized (pendingNotifyUris) {
            for (Uri uri : pendingNotifyUris) {
                SpLog.debug(logTag, "notifyChange(" + uri + ")");
                getContext().getContentResolver().notifyChange(uri, null);
            }
            pendingNotifyUris.clear();
        }
    }

    /**
     * With both flags set, "x=1" becomes "((x=1) AND <storage>) AND <not video>".
     */
    private String buildSelection(String selection, boolean withStorage, boolean withoutVideo) {
        if (withStorage) {
            selection = andSelection(selection, buildStorageWhere(null));
        }
        return withoutVideo ? andSelection(selection, QueryUtil.getNotVideoSelection()) : selection;
    }

    /**
     * The outer join keeps cue sheets that have no tracks; their numsongs is NULL.
     */
    private String getCueSheetTable() {
        return "(SELECT *," + buildFullPathSelect()
                + " FROM cue_sheets LEFT OUTER JOIN (SELECT cue_sheet_id, COUNT(_id) as numsongs from cue_sheet_tracks GROUP BY cue_sheet_id) as track_list on track_list.cue_sheet_id = cue_sheets._id)";
    }

    private void notifyFavoriteChanged(FavoriteOperatorFactory.FavoriteType type) {
        switch (type) {
            case ALBUM:
                queueNotification(PlayerMediaStore.Audio.FavoriteAlbums.getContentUri(false));
                return;
            case PLAYLIST:
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getContentUri(false));
                return;
            default:
                return;
        }
    }

    private boolean validateValues(ContentValues values) {
        return true;
    }

    /**
     * The id is cached only when exactly one media_type=5 row exists. With none, several, or a
     * null cursor, it returns -1 and queries again on the next call.
     */
    private long getFavoritesId() {
        long favoritesId = this.favoritesId;
        if (favoritesId != -1L) {
            return favoritesId;
        }
        Cursor cursor = dbHelper.getWritableDatabase()
                .query("objects", new String[]{"_id"}, "media_type=5", null, null, null, null);
        if (cursor == null) {
            return -1L;
        }
        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                return this.favoritesId = cursor.getLong(0);
            }
            SpLog.warning(logTag, "Duplicate Favorites or does not exist.");
        } finally {
            cursor.close();
        }
        return -1L;
    }

    private void notifyPlaylistMembersChanged(PlaylistEntity.PlaylistType type, long playlistId) {
        if (type == PlaylistEntity.PlaylistType.FAVORITE) {
            queueNotification(PlayerMediaStore.Audio.Favorites.Members.getContentUri(false));
            return;
        }
        queueNotification(PlayerMediaStore.Audio.Playlists.Members.getContentUri(playlistId, false));
        if (isFavoritePlaylist(playlistId)) {
            queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getContentUri(false));
        }
    }

    /**
     * Writes the backup id onto the playlist row, then stores the row's values and members into
     * the backup. Returns false if no row was updated or the row cannot be read back.
     */
    private boolean bindPlaylistToBackup(long playlistId, PlaylistEntity entity) {
        clearBackupId(entity.getBackupId());
        ContentValues values = new ContentValues();
        values.put("backup_id", Long.valueOf(entity.getBackupId()));
        String selection = "_id = " + playlistId;
        if (dbHelper.getWritableDatabase().update("objects", values, selection, null) == 0) {
            return false;
        }
        ContentValues playlistValues = queryObjectValues(playlistId, false, null);
        if (playlistValues == null) {
            return false;
        }
        applyPlaylistValues(entity, playlistValues);
        return applyPlaylistMembers(entity, playlistId, buildMemberUpdateParam(playlistId, null, null));
    }

    private long registerGenre(SQLiteDatabase database, String genre, String key, String collationKey) {
        return registerGroup(database, genre, key, collationKey, null, null, 0, genreIdCache, genreRegistrar);
    }

    /**
     * Returns the playlist's existing backup when it loads. Otherwise it creates a favorite
     * backup, a file-backed one when both storage uuid and path are known, or a plain one, and
     * binds it. If binding fails, the new backup is deleted and null is returned.
     */
    private PlaylistEntity getPlaylistBackup(long playlistId) {
        ContentValues values = queryObjectValues(playlistId, false,
                new String[]{"backup_id", "playlist_name", "storage_uuid", "_data", "media_type"});
        if (values == null) {
            return null;
        }
        Long backupId = values.getAsLong("backup_id");
        if (backupId != null) {
            PlaylistEntity entity = PlaylistEntity.load(getContext(), backupId);
            if (entity != null) {
                return entity;
            }
        }
        // No usable backup yet: create one and bind it to the playlist.
        PlaylistEntity entity;
        if (values.getAsInteger("media_type").intValue() != 5) {
            String playlistName = values.getAsString("playlist_name");
            String storageUuid = values.getAsString("storage_uuid");
            String path = values.getAsString("_data");
            if (storageUuid != null && path != null) {
                entity = PlaylistEntity.createForFile(getContext(), playlistName, storageUuid, path);
            } else {
                entity = PlaylistEntity.create(getContext(), playlistName);
            }
        } else {
            entity = PlaylistEntity.createFavorite(getContext());
        }
        if (entity != null) {
            if (bindPlaylistToBackup(playlistId, entity)) {
                return entity;
            }
            entity.delete(getContext());
        }
        return null;
    }

    private Bundle getHideVideoModeBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", Settings.isHideVideoMode(getContext()));
        return bundle;
    }

    /**
     * parseFileMode throws IllegalArgumentException for an unknown mode before the file is
     * resolved.
     */
    private ParcelFileDescriptor openFileInternal(Uri uri, String mode) throws FileNotFoundException {
        int modeBits = parseFileMode(mode);
        return ParcelFileDescriptor.open(resolveFile(uri), modeBits);
    }

    /**
     * The hash is recomputed only when the stored value is the placeholder "TMP" or "NOT_FOUND";
     * any other value is kept.
     */
    private void refreshCoverArtHash(long objectId) {
        Cursor cursor = dbHelper.getWritableDatabase()
                .query("objects", new String[]{"contain_cover_art_hash", buildFullPathSelect()}, "_id=" + objectId,
                        null, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            String hash = cursor.getString(0);
            if ("TMP".equals(hash) || "NOT_FOUND".equals(hash)) {
                updateCoverArtHash(objectId, cursor.getString(1));
            }
        }
        cursor.close();
    }

    /**
     * Maps each reference column to the "_id" of the table it points to, so "genre_id" becomes
     * "_id". All other names are returned unchanged.
     */
    private String getReferencedColumn(String column) {
        if ("album_id".equals(column) || "album_artist_album_id".equals(column) || "effective_album_id".equals(column)
                || "artist_id".equals(column) || "album_artist_id".equals(column)
                || "effective_artist_id".equals(column) || "parent".equals(column) || "playlist_id".equals(column)
                || "genre_id".equals(column) || "composer_id".equals(column)) {
            return "_id";
        }
        return column;
    }

    /**
     * Order matters. media_type=6 objects with no child in music_view go first, so the later
     * passes see fewer references. Each cache is cleared right after its table is pruned. Genre
     * and composer rows with _id -1 are never removed, and artists are removed only when
     * artist_item_type is 10.
     */
    private void deleteOrphans() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.delete("objects", "media_type=6 AND _id NOT IN (SELECT parent FROM music_view)", null);
        updateRecentlyAddedAlbums2(writableDatabase);
        try {
            trimOldStorages(writableDatabase);
            removeOrphanedFavoriteAlbums(writableDatabase);
            albumIdCache.clear();
            albumArtistIdCache.clear();
            writableDatabase.execSQL("DELETE FROM artists WHERE NOT EXISTS (SELECT _ID FROM objects WHERE objects.artist_id = artists._id  UNION ALL  SELECT _ID FROM objects WHERE objects.album_artist_id =artists._id) AND artist_item_type=10");
            artistIdCache.clear();
            writableDatabase.execSQL("DELETE FROM genres WHERE NOT EXISTS (SELECT _ID FROM music_view WHERE music_view.genre_id = genres._id) AND _id != -1");
            genreIdCache.clear();
            writableDatabase.execSQL("DELETE FROM composers WHERE NOT EXISTS (SELECT _ID FROM music_view WHERE music_view.composer_id = composers._id) AND _id != -1");
            composerIdCache.clear();
        } catch (Exception e) {
            // Failures while removing orphaned groups are ignored.
        }
        // This sits outside the try, so thumbnails are pruned even if group cleanup threw.
        writableDatabase.execSQL("DELETE FROM thumbnails WHERE NOT EXISTS (SELECT media_id FROM objects WHERE thumbnails.media_id = objects._ID)");
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
    }

    /**
     * The "result" entry reports whether the clear was committed. Notifying the audio root lets
     * observers re-query under the default modes.
     */
    private Bundle resetSettings() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", Settings.clearSettings(getContext()));
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
        return bundle;
    }

    /**
     * Lookup and registration happen under the cache lock, so two threads with the same name
     * cannot both register it. A result of -1 is not cached, so the next call retries. Because
     * only the name is the cache key, a later call with the same name but different keys gets the
     * first id.
     */
    private long registerGroup(SQLiteDatabase database, String name, String key, String collationKey,
            String readingKey, String abbreviatedKey, int availability, Map<String, Long> cache,
            MediaGroupRegistrar registrar) {
        long groupId;
        synchronized (cache) {
            Long cachedGroupId = cache.get(name);
            if (cachedGroupId == null) {
                groupId = registrar.register(database, name, key, collationKey, readingKey, abbreviatedKey,
                        availability);
                if (groupId != -1L) {
                    cache.put(name, groupId);
                }
            } else {
                groupId = cachedGroupId;
            }
        }
        return groupId;
    }

    /**
     * Only "r", "w", "wt", "wa", "rw" and "rwt" are accepted; "w" and "wt" give the same bits. Any
     * other value, including null, throws IllegalArgumentException.
     */
    private static int parseFileMode(String mode) {
        if ("r".equals(mode)) {
            return 268435456;
        }
        if ("w".equals(mode) || "wt".equals(mode)) {
            return 738197504;
        }
        if ("wa".equals(mode)) {
            return 704643072;
        }
        if ("rw".equals(mode)) {
            return 939524096;
        }
        if (!"rwt".equals(mode)) {
            throw new IllegalArgumentException("Bad mode '" + mode + "'");
        }
        return 1006632960;
    }

    /**
     * Stored members are read in play_order and compared position by position with the backup
     * members. A count difference, any mismatch, or a null cursor returns false.
     */
    private boolean isPlaylistInSync(long playlistId, PlaylistEntity entity) {
        String[] columns = {"backup_member_id", "play_order", "storage_uuid", "_data"};
        String selection = "playlist_id=" + playlistId;
        final Cursor cursor = dbHelper.getReadableDatabase()
                .query("playlists_map INNER JOIN objects ON playlists_map.media_id=objects._id", columns, selection,
                        null, null, null, "play_order");
        if (cursor == null) {
            return false;
        }
        try {
            if (entity.getMemberCount() != cursor.getCount()) {
                return false;
            }
            // Every backup member must match the stored row at the same position.
            return entity.forEachMember(new PlaylistEntity.ActionOnMember() {
                @Override
                public boolean onMember(long backupMemberId, int playOrder, String storageUuid, String path) {
                    if (!cursor.moveToNext()) {
                        return false;
                    }
                    return backupMemberId == cursor.getLong(0) && playOrder == cursor.getInt(1)
                            && Objects.equals(storageUuid, cursor.getString(2))
                            && Objects.equals(path, cursor.getString(3));
                }
            });
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns 0 for matches not tied to a single media type.
     */
    private int getMediaTypeForMatch(int match) {
        switch (match) {
            case 100:
            case 101:
                return 2;
            case 110:
            case 111:
                return 6;
            case 117:
            case 118:
                return 8;
            case 120:
            case 121:
                return 4;
            case 130:
                return 5;
            case 232:
                return 9;
            case 250:
            case 251:
                return 11;
            default:
                return 0;
        }
    }

    /**
     * Removes the key so it is not written as a column. Returns null both when the key is absent
     * and when its value is null.
     */
    private String takeString(ContentValues values, String key) {
        if (values.containsKey(key)) {
            String value = values.getAsString(key);
            values.remove(key);
            return value;
        }
        return null;
    }

    /**
     * Joins the track to its artist, album artist, album, genre and composer rows. Names, readings
     * and indexes are copied under their aliases into values, but only where values lacks them.
     * Returns false when the track is not found or the query throws.
     */
    private boolean fillGroupValues(SQLiteDatabase database, long trackId, ContentValues values) {
        String[] columns = {
                QueryUtil.qualifiedColumnAlias("artists", "artist", "artist"),
                QueryUtil.qualifiedColumnAlias("artists", "artist_kana_order", "artist_reading_collation"),
                QueryUtil.qualifiedColumnAlias("artists", "artist_index", "artist_index"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_kana", "artist_reading"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_abbreviated_kana",
                        "artist_abbreviated_reading"),
                QueryUtil.qualifiedColumnAlias("album_artists", "artist", "album_artist"),
                QueryUtil.qualifiedColumnAlias("album_artists", "artist_kana_order", "album_artist_reading_collation"),
                QueryUtil.qualifiedColumnAlias("album_artists", "artist_index", "album_artist_index"),
                QueryUtil.qualifiedColumnAlias("album_artists", "normalized_artist_kana", "album_artist_reading"),
                QueryUtil.qualifiedColumnAlias("album_artists", "normalized_artist_abbreviated_kana",
                        "album_artist_abbreviated_reading"),
                QueryUtil.qualifiedColumnAlias("albums", "album", "album"),
                QueryUtil.qualifiedColumnAlias("albums", "album_kana_order", "album_reading_collation"),
                QueryUtil.qualifiedColumnAlias("albums", "album_index", "album_index"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_kana", "album_reading"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_abbreviated_kana",
                        "album_abbreviated_reading"),
                QueryUtil.qualifiedColumnAlias("genres", "name", "genre"),
                QueryUtil.qualifiedColumnAlias("genres", "name_kana_order", "genre_reading_collation"),
                QueryUtil.qualifiedColumnAlias("genres", "name_index", "genre_index"),
                QueryUtil.qualifiedColumnAlias("composers", "name", "composer"),
                QueryUtil.qualifiedColumnAlias("composers", "name_kana_order", "composer_reading_collation"),
                QueryUtil.qualifiedColumnAlias("composers", "name_index", "composer_index"),
                "is_compilation"
        };
        String table = "(" + QueryUtil.buildSelectQuery("objects", "tracks_table", columns,
                "tracks_table._id=" + trackId, null, "artists",
                "artist_id=artists._id", "artists AS album_artists", "album_artist_id=album_artists._id", "albums",
                "album_id=albums._id", "genres", "genre_id=genres._id", "composers", "composer_id=composers._id") + ")";
        Cursor cursor = null;
        try {
            cursor = database.query(table, null, null, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            // Only fill in columns the caller did not set.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                if (!values.containsKey(columnName)) {
                    if (columnName.equals("is_compilation")) {
                        // is_compilation is copied as an integer; every other column is copied as
                        // a string.
                        values.put(columnName, Integer.valueOf(cursor.getInt(i)));
                    } else {
                        values.put(columnName, cursor.getString(i));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 when no row has this id.
     */
    private int getMediaType(long objectId) {
        ContentValues values = queryObjectValues(objectId, false, new String[]{"media_type"});
        if (values == null) {
            return 0;
        }
        return values.getAsInteger("media_type");
    }

    private static void putNormalizedValue(ContentValues values, String columnName, String value, int numericSegments) {
        final String key = PlayerMediaStore.Audio.normalize(value);
        // A null normalized key is stored as "" so the column is never NULL.
        values.put(columnName, key == null ? "" : key);
    }

    /**
     * Upserts the row for mediaId: update when a row exists, insert otherwise. A notification is
     * queued only when a row actually changed.
     */
    boolean updatePartyMediaExtras(SQLiteDatabase database, long mediaId, String userId, String userName) {
        ContentValues values = new ContentValues();
        values.put("media_id", Long.valueOf(mediaId));
        values.put("user_id", userId);
        values.put("user_name", userName);
        String selection = "media_id=" + mediaId;
        boolean exists = QueryUtil.rowExists(database, "party_media_extras", selection, null);
        boolean updated;
        if (exists) {
            updated = database.update("party_media_extras", values, selection, null) > 0;
        } else {
            updated = database.insert("party_media_extras", null, values) != -1L;
        }
        if (updated) {
            queueNotification(ContentUris.withAppendedId(PlayerMediaStore.Audio.PartyMediaExtras.getContentUri(), mediaId));
        }
        return updated;
    }

    /**
     * The whole batch runs in one transaction, and the audio root URI is queued once for all of
     * it. inBatch is true only while super.applyBatch runs and is also reset in finally, so an
     * exception cannot leave it set.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> list)
            throws OperationApplicationException {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        try {
            writableDatabase.beginTransaction();
            inBatch = true;
            results = super.applyBatch(list);
            inBatch = false;
            queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
            writableDatabase.setTransactionSuccessful();
        } finally {
            inBatch = false;
            writableDatabase.endTransaction();
            // Flushing after endTransaction means observers never re-query before the batch is
            // committed.
            flushNotifications();
        }
        return results;
    }
}
