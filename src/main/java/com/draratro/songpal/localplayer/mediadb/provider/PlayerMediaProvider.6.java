package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import androidx.core.util.Pair;

import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;
import com.draratro.songpal.mwutil.SpLog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class PlayerMediaProvider extends ContentProvider {

    private static final String TAG;

    private static UriMatcher sUriMatcher;

    private PlayerMediaDbHelper mDbHelper;

    private PlayQueueEditor mPlayQueueEditor;

    private PartyInfo mPartyInfo;

    private PartyQueueEditor mPartyQueueEditor;

    private Handler mHandler;

    private ArtistRegistrar mArtistRegistrar;

    private AlbumRegistrar mAlbumRegistrar;

    private GenreRegistrar mGenreRegistrar;

    private ComposerRegistrar mComposerRegistrar;

    private final String mAuthority;

    private final HashMap<String, Long> mArtistCache;
    private final HashMap<String, Long> mAlbumArtistCache;
    private final HashMap<String, Long> mAlbumCache;
    private final HashMap<String, Long> mGenreCache;
    private final HashMap<String, Long> mComposerCache;

    private long mVariousArtistsId;

    private long mCachedFolderId;

    private boolean mInBatch;

    // An uri set for batch update notification
    private final HashSet<Uri> mPendingNotifyUris;

    private static class Settings {
        private static final String PREFS_NAME = PlayerMediaStore.class.getName();

        /**
         * commit writes synchronously, and its return value reports whether the write reached
         * storage.
         */
        static boolean clearSettings(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.clear();
            return editor.commit();
        }

        static boolean isAlbumArtistMode(Context context) {
            SharedPreferences prefs = getPrefs(context);
            // Album artist mode is on until it is explicitly set to false.
            return prefs.getBoolean("album_artist_mode", true);
        }

        static boolean isHideVideoMode(Context context) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getBoolean("hide_video_mode", false);
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        static boolean setAlbumArtistMode(Context context, boolean flag) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("album_artist_mode", flag);
            return editor.commit();
        }

        static boolean setHideVideoMode(Context context, boolean flag) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("hide_video_mode", flag);
            return editor.commit();
        }
    }

    private int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri notifyUri = uri;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        boolean collationKeyUpdate = uri.getBooleanQueryParameter("collation_key_update", false);
        int match = sUriMatcher.match(uri);
        int result = 1;
        // Edited-state updates return before any notification is queued. applyEditedState always
        // returns true, so this path always reports 1. The flag is changed only when is_edited is
        // present.
        if (match == 180) {
            if (applyEditedState(values)) {
                return 1;
            }
            return 0;
        }
        // Display name keys are derived before the switch so that both the media and the folder
        // updates write them together with display_name.
        if ((match == 101 || match == 111) && values.containsKey("display_name")) {
            putDisplayNameKeys(values, values.getAsString("display_name"));
        }
        switch (match) {
            case 101:
                count = updateMedia(db, uri, values, selection, selectionArgs, collationKeyUpdate);
                if (values.containsKey("contain_cover_art_hash")) {
                    updateThumbnailHash(db, uri, values);
                }
                break;
            case 111:
                count = db.update("objects", values,
                        appendSelection(selection, "_id = " + ContentUris.parseId(uri)), selectionArgs);
                break;
            case 118: {
                // An id of 0 or less skips both the row update and the thumbnail reset, and count
                // stays 0.
                long folderJacketId = ContentUris.parseId(uri);
                if (folderJacketId > 0L) {
                    count = db.update("folder_jackets", values,
                            appendSelection(selection, "_id = " + folderJacketId), selectionArgs);
                    updateThumbnailHash(db, uri, values);
                }
                break;
            }
            case 121: {
                // The playlist id is taken from path segment 2, not from the trailing id.
                long playlistId = Long.parseLong(uri.getPathSegments().get(2));
                // A favorite toggle ends the case, so metadata in the same values is not applied.
                // add reports success as a boolean and remove as a count, and both are folded into
                // result. The favorites list is notified only when something changed.
                if (values.containsKey("is_favorite")) {
                    boolean favorite = values.getAsInteger("is_favorite").intValue() != 0;
                    IFavoriteOperator operator = FavoriteOperatorFactory.create(
                            FavoriteOperatorFactory.FavoriteType.PLAYLIST, getContext(), mDbHelper);
                    if (favorite) {
                        if (!operator.add(playlistId)) {
                            result = 0;
                        }
                    } else {
                        result = operator.remove(playlistId);
                    }
                    if (result > 0) {
                        queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
                    }
                    count = result;
                    break;
                }
                if (updatePlaylistMetadata(playlistId, values)) {
                    count = result;
                }
                break;
            }
            // These matches write nothing, but they still fall through to the notification below.
            case 123:
            case 132:
                break;
            case 151:
                if (values.containsKey("is_favorite")) {
                    long albumId = ContentUris.parseId(uri);
                    boolean favorite = values.getAsInteger("is_favorite").intValue() != 0;
                    IFavoriteOperator operator = FavoriteOperatorFactory.create(
                            FavoriteOperatorFactory.FavoriteType.ALBUM, getContext(), mDbHelper);
                    if (favorite) {
                        if (!operator.add(albumId)) {
                            result = 0;
                        }
                    } else {
                        result = operator.remove(albumId);
                    }
                    if (result > 0) {
                        queueNotification(PlayerMediaStore.Audio.FavoriteAlbums.getUri(false));
                    }
                    count = result;
                }
                break;
            case 177:
            case 178:
                count = db.update("thumbnails", values, selection, selectionArgs);
                break;
            case 183:
                if (PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack.isValid(values)) {
                    // The queue id is path segment 3.
                    long queueId = Long.parseLong(uri.getPathSegments().get(3));
                    PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack track =
                            PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack.fromContentValues(values);
                    if (mPlayQueueEditor.moveTrack(queueId, track.from, track.to)) {
                        // A still-pending message 2 is removed first, so a run of moves leaves
                        // only one queued message.
                        mHandler.removeMessages(2);
                        mHandler.obtainMessage(2).sendToTarget();
                        count = result;
                    }
                }
                break;
            case 184:
                // values must carry shuffle_mode, because getAsBoolean returns a Boolean that is
                // unboxed here. The first and last member ids may be absent and are passed on as
                // null.
                if (values.getAsBoolean("shuffle_mode")) {
                    Long firstMemberId = values.getAsLong("first_member_id");
                    Long lastMemberId = values.getAsLong("last_member_id");
                    mPlayQueueEditor.shuffle(firstMemberId, lastMemberId);
                } else {
                    mPlayQueueEditor.unshuffle();
                }
                // Shuffle changes are announced on the play queue uri instead of the request uri.
                notifyUri = PlayerMediaStore.Audio.PlayQueue.getUri();
                count = result;
                break;
            case 202: {
                String storageUuid = uri.getPathSegments().get(uri.getPathSegments().size() - 1);
                // count is 1 only for a mount. The audio root is notified for unmounts too.
                if (values.getAsBoolean("mounted")) {
                    updateStorageLastMountTime(storageUuid);
                    count = 1;
                }
                queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
                break;
            }
            case 231:
                count = db.update("cue_sheets", values,
                        appendSelection(selection, "_id = " + ContentUris.parseId(uri)), selectionArgs);
                break;
            case 242:
                if (values.containsKey("before_member_id")) {
                    long memberId = Long.parseLong(uri.getPathSegments().get(3));
                    long beforeMemberId = values.getAsLong("before_member_id");
                    if (mPartyQueueEditor.moveMember(memberId, beforeMemberId)) {
                        // As with moves in the play queue, any pending message 3 is dropped before
                        // a new one is sent.
                        mHandler.removeMessages(3);
                        mHandler.obtainMessage(3).sendToTarget();
                        count = result;
                    }
                }
                break;
            case 253:
                count = db.update("party_media_extras", values,
                        appendSelection(selection, "media_id = " + ContentUris.parseId(uri)), selectionArgs);
                break;
            default:
                SpLog.warn(TAG, "Unknown URI " + uri);
                return 0;
        }
        // Collation key rewrites suppress only this final notification. Favorite and storage uris
        // queued inside the switch are still queued.
        if (!collationKeyUpdate) {
            queueNotification(notifyUri);
        }
        return count;
    }

    private String[] getAlbumColumns() {
        return new String[] {
                QueryUtil.qualifiedColumnAlias("albums", "_id", "_id"),
                QueryUtil.qualifiedColumnAlias("albums", "album", "album"),
                QueryUtil.qualifiedColumnAlias("albums", "album_key", "album_key"),
                QueryUtil.qualifiedColumnAlias("albums", "album_index", "album_index"),
                QueryUtil.qualifiedColumnAlias("albums", "album_kana_order", "album_kana_order"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album", "normalized_album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_kana", "normalized_album_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_abbreviated_kana", "normalized_album_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "album_item_type", "album_item_type"),
                QueryUtil.qualifiedColumnAlias("artists", "_id", "artist_id"),
                QueryUtil.qualifiedColumnAlias("artists", "artist", "artist"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist", "normalized_artist"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_kana", "normalized_artist_kana"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_abbreviated_kana", "normalized_artist_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias(null, "COUNT(format)", "numsongs"),
                QueryUtil.qualifiedColumnAlias(null, "SUM(CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END)", "total_duration"),
                "CASE WHEN albums._id IN (SELECT album_id FROM favorite_albums) THEN 1 ELSE 0 END AS is_favorite"
        };
    }

    private boolean isVideoMediaList(ArrayList<Long> mediaIds) {
        String selection = "media_type = ?";
        // Objects with media_type 9 count as video here.
        String[] selectionArgs = { String.valueOf(9) };
        return existsInObjects(selection, selectionArgs, mediaIds);
    }

    private Bundle refreshStorage() {
        // The result is always true, even when StorageInfo is not initialized and nothing is
        // refreshed.
        if (StorageInfo.isInitialized()) {
            StorageInfo.getInstance(getContext()).updateMountedStorages(getContext());
        }
        Bundle result = new Bundle();
        result.putBoolean("result", true);
        return result;
    }

    private String buildAlbumsSubquery(PlayerMediaStore.Audio.ArtistType artistType,
                                       String selection,
                                       boolean ignoreHidden,
                                       boolean distinct,
                                       PlayerMediaStore.Audio.QualityFilter qualityFilter) {
        GroupsTracksRelationQueryBuilder builder = new GroupsTracksRelationQueryBuilder()
                .setArtistType(artistType)
                .setIgnoreHidden(ignoreHidden)
                .setDistinct(distinct)
                .setQualityFilter(qualityFilter);
        return "(" + builder.queryArtistsAndAlbums(getAlbumColumns(),
                selection, "albums._id") + ")";
    }

    private boolean hasMembersOnOtherStorage(long playlistId, PlayerMediaStore.UpdatePlaylistMemberParam updateParam) {
        return isOnOtherStorage(playlistId, updateParam.getMediaIds());
    }

    private boolean applyEditedState(ContentValues values) {
        if (values.containsKey("is_edited")) {
            boolean isEdited = values.getAsInteger("is_edited").intValue() != 0;
            mPlayQueueEditor.setEdited(isEdited);
        }
        return true;
    }

    private long getOrInsertArtistId(SQLiteDatabase db, String key, String value, String sortKey,
                                     String normalized, String normalizedKana, int itemType) {
        return getOrRegisterGroup(db, key, value, sortKey, normalized, normalizedKana, itemType,
                mArtistCache, mArtistRegistrar);
    }

    private boolean isOnOtherStorage(long targetId, ArrayList<Long> mediaIds) {
        // Only playlists with media_type 4 are checked. Any other type reports false without a
        // query.
        if (getMediaType(targetId) != 4) {
            return false;
        }
        String selection = "storage_uuid != ?";
        String[] selectionArgs = { getStorageUuid(targetId) };

        return existsInObjects(selection, selectionArgs, mediaIds);
    }

    private Bundle updatePlaylistFromBundle(Bundle args) {
        long playlistId = args.getLong("playlistId");
        ContentValues values = DeprecatedApiSupportUtil.getParcelable(args,
                "metadata", ContentValues.class);
        PlayerMediaStore.UpdatePlaylistMemberParam param = DeprecatedApiSupportUtil.getSerializable(args,
                "members", PlayerMediaStore.UpdatePlaylistMemberParam.class);

        Bundle result = new Bundle();
        // Metadata is written before members, and a member failure does not undo it. The result
        // key is present only on full success.
        if (!updatePlaylistMetadata(playlistId, values)) {
            return result;
        }

        if (!updatePlaylistMembers(playlistId, param)) {
            return result;
        }

        result.putBoolean("result", true);
        return result;
    }

    private PlayerMediaStore.Audio.ArtistType getArtistType(Uri uri) {
        PlayerMediaStore.Audio.ArtistType type;
        String typeValue = uri.getQueryParameter("artist_type");
        if (typeValue != null) {
            type = PlayerMediaStore.Audio.ArtistType.fromValue(typeValue);
        } else {
            type = null;
        }
        // A missing or unrecognized artist_type falls back to the stored preference. That
        // preference defaults to album artist mode, which gives EFFECTIVE_ARTIST.
        if (type == null) {
            if (Settings.isAlbumArtistMode(getContext())) {
                type = PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST;
            } else {
                type = PlayerMediaStore.Audio.ArtistType.ARTIST;
            }
        }
        return type;
    }

    /**
     * Checks, in chunks of 1000 ids, whether any object among mediaIds matches the selection.
     */
    private boolean existsInObjects(String selection,
                                    String[] selectionArgs,
                                    ArrayList<Long> mediaIds) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int queryNum = 1000;
        int loopCount = mediaIds.size() / queryNum;
        // The loop runs size/1000 + 1 times, so 2500 ids give chunks of 1000, 1000 and 500, and
        // 2000 ids end with an empty chunk. SQLite accepts the resulting "_id IN ()", which
        // matches nothing. An empty list therefore still runs one query and returns false.
        for (int i = 0; i <= loopCount; i++) {
            int queryIndex = i * queryNum;
            int forNum = Math.min(mediaIds.size() - queryIndex, queryNum);
            String inQuery = TextUtils.join(",", mediaIds.subList(queryIndex, queryIndex + forNum).toArray());
            String loopSelection = appendSelection(selection, "_id IN ("
                    + inQuery + ") ");

            Cursor c = db.query("objects", new String[] { "_id" }, loopSelection, selectionArgs,
                    null, null, null);
            if (c != null) {
                try {
                    // Returning here still closes the cursor through the finally block. The first
                    // chunk with any match ends the search.
                    if (c.getCount() > 0) {
                        return true;
                    }
                } finally {
                    c.close();
                }
            }
        }
        return false;
    }

    private boolean updatePlaylistMembers(long playlistId, PlayerMediaStore.UpdatePlaylistMemberParam updateParam) {
        // A true result from checkFavoriteMembers rejects the whole update.
        if (checkFavoriteMembers(updateParam)) {
            return false;
        }

        PlaylistEntity entity = loadPlaylistEntity(playlistId);
        if (entity == null) {
            return false;
        }
        if (entity.getType() == PlaylistEntity.PlaylistType.M3U) {
            if (hasMembersOnOtherStorage(playlistId, updateParam)) {
                return false;
            }
        }
        return applyPlaylistMembers(entity, playlistId, updateParam);
    }

    private String buildArtistsQuery(PlayerMediaStore.Audio.ArtistType artistType,
                                     String selection,
                                     boolean ignoreHidden,
                                     boolean distinct,
                                     PlayerMediaStore.Audio.QualityFilter qualityFilter) {
        GroupsTracksRelationQueryBuilder builder = new GroupsTracksRelationQueryBuilder()
                .setArtistType(artistType)
                .setIgnoreHidden(ignoreHidden)
                .setDistinct(distinct)
                .setQualityFilter(qualityFilter);
        String musicObjectsView = builder.getMusicViewName();
        String[] projection = new String[] {
                "artists._id AS _id", "artist", "artist_key", "artist_index", "artist_kana_order",
                "normalized_artist", "normalized_artist_kana",
                "normalized_artist_abbreviated_kana", "artist_item_type",
                "COUNT(DISTINCT "
                        + (artistType == PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST
                        ? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END"
                        : "album_id") + ") AS numalbums",
                "COUNT(" + musicObjectsView + "._id) AS numsongs",
                "SUM(CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END) AS total_duration"
        };
        String subquery = builder.queryArtists(projection, selection, "artists._id");
        return "(" + subquery + ")";
    }

    // Whether the object with the given id has media_type 11.
    private boolean isMediaType11(long id) {
        return QueryUtil.queryLongValueOrDefault(mDbHelper.getReadableDatabase(), "objects", "media_type",
                "_id=" + id, null, 0L) == 11L;
    }

    private boolean updatePlaylistMetadata(long playlistId, ContentValues metadata) {
        // date_modified is written into the caller's values before the playlist is looked up, so
        // it is set even when the update fails.
        metadata.put("date_modified", Long.valueOf(System.currentTimeMillis()));
        PlaylistEntity entity = loadPlaylistEntity(playlistId);
        if (entity == null) {
            return false;
        }
        // && short-circuits, so the playlist is saved only after the values were applied.
        return applyPlaylistValues(entity, metadata) && savePlaylist(entity) != -1L;
    }

    private String buildArtistTracksSubquery(PlayerMediaStore.Audio.ArtistType artistType,
                                             long artistId,
                                             boolean ignoreHidden,
                                             boolean distinct,
                                             PlayerMediaStore.Audio.QualityFilter qualityFilter) {
        String[] projection = new String[1];
        GroupsTracksRelationQueryBuilder builder = new GroupsTracksRelationQueryBuilder()
                .setArtistType(artistType)
                .setIgnoreHidden(ignoreHidden)
                .setDistinct(distinct)
                .setQualityFilter(qualityFilter);
        projection[0] = builder.getMusicViewName() + ".*";
        return "(" + buildTracksQuery(builder.queryArtists(projection, "artists._id=" + artistId, null),
                artistType) + ")";
    }

    private void appendGenreJoin(StringBuilder subString, String genreTableAlis) {
        subString.append(" LEFT OUTER JOIN ");
        subString.append("genres");
        subString.append(" ON ");
        subString.append(genreTableAlis);
        subString.append(".");
        subString.append("genre_id");
        subString.append(" = ");
        subString.append("genres");
        subString.append(".");
        subString.append("_id");
    }

    private void updateRecentlyAddedAlbums(SQLiteDatabase database) {
        SpLog.debug(TAG, "updateRecentlyAddedAlbums()");
        // The table is rebuilt from scratch on every call. UNION removes pairs that appear both as
        // an album and as an album-artist album.
        database.delete("recently_added_albums", null, null);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("music_view");
        qb.setDistinct(true);
        String albumsSubquery = qb.buildQuery(
                new String[] { "album_id", "scan_date" },
                null, "album_id,scan_date", null, null, null);
        String albumartistsSubquery = qb.buildQuery(
                new String[] { "album_artist_album_id AS album_id", "scan_date" },
                null, "album_artist_album_id,scan_date", null, null, null);
        String insertQuery = qb.buildUnionQuery(new String[] {
                albumsSubquery,
                albumartistsSubquery,
        }, null, null);
        String query = new StringBuilder()
                .append("INSERT INTO recently_added_albums(album_id,scan_date) ")
                .append(insertQuery)
                .toString();
        database.execSQL(query);
    }

    private Pair<String, String> getStorageUuidAndPath(long id) {
        ContentValues values = queryObjectValues(id, false, new String[] { "storage_uuid", "_data" });
        // null means no object row was found for the id.
        if (values == null) {
            return null;
        }
        String storageUuid = values.getAsString("storage_uuid");
        String path = values.getAsString("_data");
        return new Pair<>(storageUuid, path);
    }

    private void notifyPlayQueueChanged(boolean changed) {
        queueNotification(PlayerMediaStore.Audio.PlayQueue.getMembersUri());
    }

    private int updateThumbnailHash(SQLiteDatabase db, Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        ContentValues thumbnailValues = new ContentValues();
        Long noFolderJacket = -1L;
        String selection;
        String hash;
        // For a media row, NOT_FOUND is stored as a null hash. Either way, folder_jacket_id is set
        // to -1.
        if (match == 101) {
            selection = "media_id = " + ContentUris.parseId(uri);
            hash = values.getAsString("contain_cover_art_hash");
            if ("NOT_FOUND".equals(hash)) {
                hash = null;
            }
            if (hash != null) {
                thumbnailValues.put("folder_jacket_id", noFolderJacket);
            }
        } else {
            // Only media and folder jacket matches touch thumbnails. The folder jacket path needs
            // folder_id in values and clears the hash and the jacket link of every thumbnail in
            // that folder that still points at a jacket.
            if (match != 117 && match != 118) {
                return 0;
            }
            selection = appendSelection("parent = " + values.getAsLong("folder_id").longValue(),
                    "folder_jacket_id != -1");
            hash = null;
        }
        if (hash != null) {
            thumbnailValues.put("hash", hash);
        } else {
            thumbnailValues.putNull("hash");
            thumbnailValues.put("folder_jacket_id", noFolderJacket);
        }
        return db.update("thumbnails", thumbnailValues, selection, null);
    }

    private void queueNotification(Uri uri) {
        // While mInBatch is set, the uri is dropped rather than added to the pending set. Binder
        // threads can reach this concurrently, so the set is guarded by its own lock.
        if (mInBatch) {
            return;
        }
        synchronized (mPendingNotifyUris) {
            mPendingNotifyUris.add(uri);
        }
    }

    private long getOrInsertAlbumId(SQLiteDatabase db, String key, String value, String sortKey,
                                    String normalized, String normalizedKana, int itemType) {
        // The lookup and the registration share one lock, so two threads cannot register the same
        // key twice. A -1 id is not cached and is tried again on the next call.
        synchronized (mAlbumCache) {
            Long cachedId = mAlbumCache.get(key);
            if (cachedId == null) {
                long id = mAlbumRegistrar.register(db, key, value, sortKey, normalized, normalizedKana, itemType);
                if (id != -1L) {
                    mAlbumCache.put(key, Long.valueOf(id));
                }
                return id;
            }
            return cachedId;
        }
    }

    private void clearFavorites(FavoriteOperatorFactory.FavoriteType type) {
        FavoriteOperatorFactory.create(type, getContext(), mDbHelper).clear();
        notifyFavoriteChange(type);
    }

    private void updateStorageLastMountTime(final String storageUuid) {
        // The mount time is stored in seconds.
        final long currentTime = System.currentTimeMillis() / 1000L;
        // The write runs later on mHandler, so the caller's count does not depend on it. Failures
        // are only logged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG,
                        "updateStorageLastMountTime: storageUuid = " + storageUuid + ", currentTime = " + currentTime);
                try {
                    // The subselect keeps the existing _id when the uuid is already stored. When
                    // it is not, it yields NULL, which gives a new row id, so each uuid keeps one
                    // row. Values are positional: _id, storage_uuid, then the time in seconds.
                    String sql = "INSERT OR REPLACE INTO storages VALUES("
                            + "(SELECT _id FROM storages WHERE storage_uuid = ?), ?, ?)";
                    mDbHelper.getWritableDatabase().execSQL(sql,
                            new Object[] { storageUuid, storageUuid, currentTime });
                } catch (Exception e) {
                    SpLog.error(TAG, "updateStorageLastMountTime failed");
                }
            }
        });
    }

    private void queueNotifications(Collection<Uri> uris) {
        if (mInBatch) {
            return;
        }
        synchronized (mPendingNotifyUris) {
            mPendingNotifyUris.addAll(uris);
        }
    }

    private long getVariousArtistsId() {
        long cachedId = mVariousArtistsId;
        // -1 means not loaded. If no row has artist_item_type 1000, -1 is returned and the query
        // runs again on every call.
        if (cachedId != -1L) {
            return cachedId;
        }
        return mVariousArtistsId = QueryUtil.queryLongValueOrDefault(mDbHelper.getWritableDatabase(),
                "artists", "_id", "artist_item_type=1000", null, -1L);
    }

    private long restorePlaylistFromBackup(long backupId) {
        PlaylistEntity entity = PlaylistEntity.loadById(getContext(), backupId);
        if (entity == null) {
            return -1L;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Saving the playlist and restoring its members share one transaction. Any early return or
        // exception skips setTransactionSuccessful, so endTransaction rolls both back.
        db.beginTransaction();
        long playlistId;
        try {
            playlistId = savePlaylist(entity);
            if (playlistId == -1L) {
                return -1L;
            }
            if (!restorePlaylistMembers(playlistId, entity)) {
                return -1L;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.exception(TAG, "loadPlaylistFromBackup failed", e);
            return -1L;
        } finally {
            db.endTransaction();
        }
        return playlistId;
    }

    private Bundle handleAddMembers(Bundle args) {
        long playlistId = args.getLong("playlistId");
        ArrayList mediaIds = DeprecatedApiSupportUtil.getSerializable(args, "members", ArrayList.class);

        Bundle result = new Bundle();
        // A missing members list counts as success and changes nothing.
        if (mediaIds == null) {
            result.putBoolean("result", true);
            return result;
        }

        if (setPlaylistMembers(playlistId, mediaIds)) {
            result.putBoolean("result", true);
        }
        return result;
    }

    private long getOrInsertComposerId(SQLiteDatabase db, String key, String composer, String composerKey) {
        return getOrRegisterGroup(db, key, composer, composerKey, null, null, 0, mComposerCache, mComposerRegistrar);
    }

    private Bundle restorePlaylistBackup(Bundle args) {
        long playlistId = restorePlaylistFromBackup(args.getLong("backupId"));
        Bundle result = new Bundle();
        result.putLong("playlistId", playlistId);
        result.putBoolean("result", playlistId != -1L);
        return result;
    }

    private boolean setPlaylistMembers(long playlistId, ArrayList<Long> mediaIds) {
        // Return because video is unable to be added.
        if (isVideoMediaList(mediaIds)) {
            return false;
        }
        PlaylistEntity entity = loadPlaylistEntity(playlistId);
        if (entity == null) {
            return false;
        }
        if (entity.getType() == PlaylistEntity.PlaylistType.M3U && isOnOtherStorage(playlistId, mediaIds)) {
            return false;
        }

        // The video, playlist and storage checks run before the transaction. Marking the playlist
        // modified and writing the members then commit or roll back together.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (!markModified(playlistId)) {
                return false;
            }
            if (!applyPlaylistMembers(entity, playlistId,
                    buildMemberUpdateParam(playlistId, mediaIds, null))) {
                return false;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Each collection code and its single-item code map to the same base uri. Any other match
     * gives null.
     */
    private Uri getBaseUriForMatch(int match) {
        switch (match) {
            case 100:
            case 101:
                return PlayerMediaStore.Audio.Media.getContentUri(false);
            case 110:
            case 111:
                return PlayerMediaStore.Audio.Folders.getUri(false);
            case 117:
            case 118:
                return PlayerMediaStore.Audio.FolderJackets.getUri(false);
            case 120:
            case 121:
                return PlayerMediaStore.Audio.Playlists.getUri(false);
            case 250:
            case 251:
                return PlayerMediaStore.Audio.PartyGuestMedia.getUri();
            default:
                return null;
        }
    }
}
