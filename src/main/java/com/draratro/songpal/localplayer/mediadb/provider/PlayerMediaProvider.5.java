package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;
import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.mwutil.SpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Members used here and declared in other parts of the class:
//   private static String normalizeDataPath(String s)
//   private String buildSourceTracksQuery(PlayerMediaStore.Audio.PlayQueue.OperationParam.SourceTracks tracks)
//   private long insertPlaylist(ContentValues values)
//   private PlayerMediaStore.UpdatePlaylistMemberParam buildMemberUpdateParam(long l, List<Long> list, List<Long> list1)
//   private void addMediaChangeUris(SQLiteDatabase database, long l, ContentValues values, HashSet<Uri> set)
//   private boolean checkMembersPlayable(PlaylistEntity entity, ArrayList<Long> a)
//   private void collectMediaUris(SQLiteDatabase database, long l, HashSet<Uri> set)
//   private void updateMetadataValues(SQLiteDatabase database, ContentValues values)
//   private boolean normalizeMetadataValues(SQLiteDatabase database, ContentValues values, Long l)
//   private void putDisplayNameKey(ContentValues values, String s)
//   private boolean removeFromPlaylists(long a)
//   boolean insertOrUpdatePartyMediaExtras(SQLiteDatabase database, long l, String s, String s1)
//   private long insertThumbnail(long l, SQLiteDatabase database, Uri uri, ContentValues values)
//   private long insertCueSheet(ContentValues values)
//   private boolean markModified(long l)
//   private long insertCueSheetTrack(ContentValues values, int i)
//   private boolean removeFromPlaylistIfMember(long a)
//   private boolean isVideoMediaList(ArrayList<Long> list)
//   private Bundle updatePlaylistFromBundle(Bundle bundle)
//   private boolean isPlayableObject(long l)
//   private int updateFolderJacket(SQLiteDatabase database, Uri uri, ContentValues values)
//   private void queueNotification(Uri uri)
//   private void queueNotifications(Collection<Uri> collection)
//   private Uri getBaseUriForMatch(int i)
//   private String appendSelection(String s, String s1)
//   private void notifyFavoriteChange(FavoriteOperatorFactory.FavoriteType type)
//   private boolean validateValues(ContentValues values)
//   private long findFavoritesId()
//   private void notifyPlaylistChange(PlaylistEntity.PlaylistType type, long l)
//   private PlaylistEntity restorePlaylistFromBackup2(long l)
//   private int getMediaTypeCode(int i)
//   private class ArtistRegistrar extends MediaGroupRegistrar
//   private class AlbumRegistrar extends MediaGroupRegistrar
//   private class ComposerRegistrar extends MediaGroupRegistrar
public class PlayerMediaProvider extends ContentProvider {

    /**
     * Both settings live in one preferences file named after PlayerMediaStore's class name, so
     * clearSettings resets album artist mode and hide video mode together.
     */
    private static class Settings {
        private static final String prefsName = PlayerMediaStore.class.getName();

        /**
         * Uses commit rather than apply, so the returned flag tells the caller whether the write
         * reached storage.
         */
        static boolean setAlbumArtistMode(Context context, boolean z) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("album_artist_mode", z);
            return editor.commit();
        }

        static boolean isAlbumArtistMode(Context context) {
            // Album artist mode is on when nothing has been stored yet.
            return getPrefs(context).getBoolean("album_artist_mode", true);
        }

        static boolean setHideVideoMode(Context context, boolean z) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("hide_video_mode", z);
            return editor.commit();
        }

        static boolean isHideVideoMode(Context context) {
            // Hide video mode is off when nothing has been stored yet.
            return getPrefs(context).getBoolean("hide_video_mode", false);
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, 0);
        }

        static boolean clearSettings(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.clear();
            return editor.commit();
        }
    }

    /**
     * Values are read from preferences once, at construction; later changes go through the
     * setters, which update the fields and the file together.
     */
    private static class PartyInfo {
        private static final String className;
        final SharedPreferences prefs;
        boolean needPlayQueueUpdate;
        String userId;
        String userName;

        static {
            // Equals the binary name of this nested class, but as a literal it keeps the
            // preferences file name fixed even if the class is renamed.
            className = "com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProvider$PartyInfo";
        }

        PartyInfo(Context context) {
            this.prefs = getPrefs(context);
            this.userId = this.prefs.getString("user_id", null);
            this.userName = this.prefs.getString("user_name", null);
            this.needPlayQueueUpdate = this.prefs.getBoolean("need_play_queue_update", false);
        }

        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(className, 0);
        }

        /**
         * Fields are set before the asynchronous apply, so readers of this object see the new user
         * at once even if the disk write has not finished.
         */
        void setUser(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putString("user_id", this.userId);
            edit.putString("user_name", this.userName);
            edit.apply();
        }

        void setNeedPlayQueueUpdate(boolean needUpdate) {
            this.needPlayQueueUpdate = needUpdate;
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("need_play_queue_update", this.needPlayQueueUpdate);
            editor.apply();
        }
    }

    private static final String logTag;
    private AlbumRegistrar albumRegistrar;
    private final HashMap<String, Long> artistIdCache;
    private final HashMap<String, Long> albumIdCache;
    private final String authority;
    private long cachedFolderId;
    private ArtistRegistrar artistRegistrar;
    private ComposerRegistrar composerRegistrar;
    private PlayerMediaDbHelper dbHelper;
    private boolean inBatch;
    private long lastPlaylistId;
    private PartyInfo partyInfo;
    private PartyQueueEditor partyQueueEditor;
    private PlayQueueEditor playQueueEditor;
    private static UriMatcher uriMatcher;

    /**
     * These static accessors let code outside this class reach its private members.
     */
    static PlayerMediaDbHelper getDbHelper(PlayerMediaProvider provider) {
        return provider.dbHelper;
    }

    static PlayQueueEditor getPlayQueueEditor(PlayerMediaProvider provider) {
        return provider.playQueueEditor;
    }

    static PartyQueueEditor getPartyQueueEditor(PlayerMediaProvider provider) {
        return provider.partyQueueEditor;
    }

    static void notifyUri(PlayerMediaProvider provider, Uri uri) {
        provider.queueNotification(uri);
    }

    /**
     * The play queue members URI is reported only when at least one queue entry for the media was
     * actually removed.
     */
    private void addPlayQueueMembersUri(long mediaId, HashSet<Uri> changedUris) {
        if (this.playQueueEditor.removeTracksByMediaId(mediaId) > 0) {
            changedUris.add(PlayerMediaStore.Audio.PlayQueue.Members.getUri());
        }
    }

    /**
     * Returns false without touching the database when no backup of the playlist can be restored.
     * applyPlaylistMembers opens a nested transaction; if it does not mark success, Android rolls
     * back this outer transaction as well.
     */
    private boolean setPlaylistMembers(long playlistId, List<Long> mediaIds) {
        PlaylistEntity playlist = restorePlaylistFromBackup2(playlistId);
        if (playlist == null) {
            return false;
        }
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            if (!markModified(playlistId)) {
                return false;
            }
            if (!applyPlaylistMembers(playlist, playlistId, buildMemberUpdateParam(playlistId, null, mediaIds))) {
                return false;
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A missing backup does not stop the delete; only a failing delete2 does. The favorite check
     * runs up front so the favorite playlists URI can be notified as well.
     */
    private boolean deletePlaylist(long playlistId) {
        PlaylistEntity playlist = restorePlaylistFromBackup2(playlistId);
        if (playlist != null && !playlist.delete2(getContext())) {
            return false;
        }
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            boolean isFav = isFavoritePlaylist(playlistId);
            database.delete("objects", "_id=" + playlistId, null);
            database.delete("playlists_map", "playlist_id=" + playlistId, null);
            database.setTransactionSuccessful();
            queueNotification(ContentUris.withAppendedId(PlayerMediaStore.Audio.Playlists.getUri(false), playlistId));
            if (isFav) {
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
            }
            return true;
        } catch (Exception e) {
            SpLog.error(logTag, "deletePlaylist failed", e);
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only keys present in metadata are copied, and an absent key leaves that field unchanged. The
     * date values must be non-null when present, or unboxing them throws.
     */
    private boolean applyPlaylistValues(PlaylistEntity playlist, ContentValues metadata) {
        if (metadata.containsKey("playlist_name")) {
            playlist.setName(metadata.getAsString("playlist_name"));
        }
        if (metadata.containsKey("date_added")) {
            playlist.setDateAdded(metadata.getAsLong("date_added").longValue());
        }
        if (metadata.containsKey("date_modified")) {
            playlist.setDateModified(metadata.getAsLong("date_modified").longValue());
        }
        return playlist.save();
    }

    /**
     * Old map rows are deleted first and rebuilt from the backup's members; any failure returns
     * false with the transaction unmarked, so the delete is rolled back.
     */
    private boolean applyPlaylistMembers(PlaylistEntity playlist, final long playlistId, final PlayerMediaStore.UpdatePlaylistMemberParam memberParam) {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < memberParam.size(); i++) {
            ids.add(memberParam.getMediaId(i));
        }
        final SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            if (!checkMembersPlayable(playlist, ids)) {
                return false;
            }
            database.delete("playlists_map", "playlist_id=" + playlistId, null);
            // This object is reused for every member, so fields that do not apply to the current
            // member must be cleared, not left over.
            final ContentValues memberValues = new ContentValues();
            memberValues.put("playlist_id", playlistId);
            try {
                playlist.forEachMember(new PlaylistEntity.ActionOnMember() {
                    @Override
                    public boolean onMember(long backupMemberId, int playOrder, String backupMediaId, String backupExternalId) {
                        // playOrder indexes memberParam, so the backup's members must line up
                        // position for position with memberParam's entries.
                        long memberId = memberParam.getPositionId(playOrder);
                        if (memberId != -1) {
                            memberValues.put("_id", memberId);
                        } else {
                            // Without this removal, the previous member's _id would carry over and
                            // cause a duplicate key.
                            memberValues.remove("_id");
                        }
                        memberValues.put("media_id", memberParam.getMediaId(playOrder));
                        memberValues.put("play_order", playOrder);
                        memberValues.put("backup_member_id", backupMemberId);
                        if (database.insert("playlists_map", null, memberValues) != -1) {
                            return true;
                        }
                        // Throwing is the only way out of forEachMember; the catch below turns it
                        // into a false result.
                        throw new IllegalArgumentException();
                    }
                });
            } catch (RuntimeException e) {
                return false;
            }
            database.setTransactionSuccessful();
            notifyPlaylistChange(playlist.getType(), playlistId);
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The result is whether clearing the last played dates succeeded. The DAO is released after
     * the call.
     */
    private boolean hasBackupTrackInfo(){
        BackupTrackInfoDao backupTrackInfoDao = new BackupTrackInfoDao(getContext());
        boolean isSuccess = false;
        if (backupTrackInfoDao.clearLastPlayedDates()) {
            isSuccess = true;
        }
        backupTrackInfoDao.release();
        return isSuccess;
    }

    /**
     * True when any play_queue row references the media.
     */
    private boolean hasPlayQueueEntry(long mediaId) {
        Cursor cursor = null;
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String[] columns = new String[]{"_id"};
        String where = "media_id = " + mediaId;
        try {
            cursor = db.query("play_queue", columns, where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Notifications are queued only when a row URI was produced; every other outcome logs and
     * returns null. Unknown matches throw.
     */
    private Uri insertRow(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Uri row = null;
        HashSet<Uri> changedUris = new HashSet<>();
        long id;
        switch (match) {
            case 100:
            case 110:
            case 250:
                id = insertObject(values, getMediaTypeCode(match));
                if (id > 0) {
                    row = ContentUris.withAppendedId(getBaseUriForMatch(match), id);
                    // Match 110 inserts the object but adds no change URIs and no thumbnail.
                    if (match == 100 || match == 250) {
                        addMediaChangeUris(db, id, values, changedUris);
                        insertThumbnail(id, db, uri, values);
                        break;
                    }
                }
                break;
            case 117:
                id = db.insertOrThrow("folder_jackets", null, values);
                if (id > 0) {
                    row = ContentUris.withAppendedId(PlayerMediaStore.Audio.FolderJackets.getUri(false), id);
                    updateFolderJacket(db, uri, values);
                    break;
                }
                break;
            case 120:
                id = insertPlaylist(values);
                if (id > 0) {
                    row = ContentUris.withAppendedId(getBaseUriForMatch(match), id);
                    break;
                }
                break;
            case 122:
            // These matches are accepted but insert nothing, so they always log a failure and
            // return null.
            case 131:
                break;
            case 160:
                id = db.insertOrThrow("genres", null, values);
                if (id > 0) {
                    row = ContentUris.withAppendedId(PlayerMediaStore.Audio.Genres.getUri(false), id);
                    break;
                }
                break;
            case 180:
                row = insertPlayQueueCreate(values);
                break;
            case 181:
                row = insertPlayQueueTracks(values);
                break;
            case 230:
                id = insertCueSheet(values);
                if (id > 0) {
                    row = ContentUris.withAppendedId(PlayerMediaStore.Audio.Cue.getUri(false), id);
                    break;
                }
                break;
            case 232:
                id = insertCueSheetTrack(values, getMediaTypeCode(match));
                if (id > 0) {
                    row = PlayerMediaStore.Audio.Cue.Members.getMembersUri(id, false);
                    insertThumbnail(id, db, uri, values);
                    break;
                }
                break;
            case 240:
                row = this.partyQueueEditor.createPartyQueue();
                break;
            case 241:
                // values must carry media_id; a missing key unboxes null and throws.
                long mediaId = values.getAsLong("media_id").longValue();
                if (isPlayableObject(mediaId)) {
                    row = this.partyQueueEditor.addTrack2(mediaId);
                    break;
                } else if (insertOrUpdatePartyMediaExtras(db, mediaId, this.partyInfo.userId, this.partyInfo.userName)) {
                    row = this.partyQueueEditor.addTrack2(mediaId);
                    break;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (row != null) {
            queueNotification(row);
            queueNotifications(changedUris);
        } else {
            SpLog.error(logTag, "Failed to insert row into " + uri);
        }
        return row;
    }

    /**
     * The uri must end in a numeric id, which is ANDed into the caller's selection. Returning
     * before setTransactionSuccessful rolls back every change made here.
     */
    private int updateRows(SQLiteDatabase db, Uri uri, ContentValues values, String whereClause, String[] whereArgs, boolean forLocalOnly) {
        db.beginTransaction();
        try {
            long mediaId = ContentUris.parseId(uri);
            String selection = appendSelection(whereClause, "_id = " + mediaId);
            HashSet<Uri> changedUris = new HashSet<>();
            // is_favorites is not written to objects; it is removed from values and applied
            // through playlist membership instead.
            if (values.containsKey("is_favorites")) {
                boolean isFavoriteValue = values.getAsBoolean("is_favorites").booleanValue();
                values.remove("is_favorites");
                if (isFavoriteValue ? removeFromPlaylistIfMember(mediaId) : removeFromPlaylists(mediaId)) {
                    // When is_favorites was the only key, the membership change is the whole
                    // update: its notifications are queued and 1 is returned without calling
                    // db.update.
                    if (values.keySet().isEmpty()) {
                        collectMediaUris(db, mediaId, changedUris);
                        if (hasPlayQueueEntry(mediaId)) {
                            changedUris.add(PlayerMediaStore.Audio.PlayQueue.Members.getUri());
                        }
                        queueNotifications(changedUris);
                        db.setTransactionSuccessful();
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
            isUpdateAllowed(mediaId, values);
            // Crossfade-only and last-played-only updates skip metadata normalization.
            if (!isCrossfadeOnlyUpdate(values) && !(values.keySet().size() <= 1 && values.containsKey("date_last_played"))) {
                if (!normalizeMetadataValues(db, values, Long.valueOf(mediaId))) {
                    return 0;
                }
                // forLocalOnly still normalizes the values but queues no media change URIs.
                if (!forLocalOnly) {
                    addMediaChangeUris(db, mediaId, values, changedUris);
                }
            }
            int result = db.update("objects", values, selection, whereArgs);
            queueNotifications(changedUris);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null or non-audio path stores a null hash in objects and leaves thumbnails untouched.
     * Errors are logged, not rethrown.
     */
    private void updateCoverArtHash(long mediaId, String dataPath) {
        String hexHash = null;
        if (dataPath != null && MediaFile.isAudioFile(dataPath)) {
            String metaData = CoverArtUtil.toHashString(CoverArtUtil.extractCoverArt(dataPath));
            if (metaData != null) {
                File file = FileUtil.getFile(CoverArtUtil.getCoverArtDir(getContext()) + File.separator + metaData);
                // Art files are named by their hash, so tracks with identical art share one file,
                // which is written only once.
                if (!file.exists()) {
                    CoverArtUtil.saveCoverArt(dataPath, file.getAbsolutePath());
                }
            }
            hexHash = metaData;
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("contain_cover_art_hash", hexHash);
            String[] id = new String[]{String.valueOf(mediaId)};
            db.update("objects", values, "_id = ?", id);
            if (hexHash != null) {
                values.clear();
                values.put("hash", hexHash);
                // Pointing thumbnails at the embedded art hash also detaches them from any folder
                // jacket.
                values.put("folder_jacket_id", Long.valueOf(-1));
                db.update("thumbnails", values, "media_id = ?", id);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.warn(logTag, "updateCoverArtHashValue failed.", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True only for exactly these two keys; any extra key makes it false.
     */
    private boolean isCrossfadeOnlyUpdate(ContentValues values) {
        Set<String> keys = values.keySet();
        return keys.size() == 2 && keys.contains("crossfade_fade_in_start_time") && keys.contains("crossfade_fade_out_end_time");
    }

    /**
     * Returns 0 for an unknown media type or when the party extras cannot be stored. The second
     * case rolls back the inserted objects row, because success is never marked. The caller's
     * values are changed in place: media_type is added, and for type 11 the user keys are removed.
     */
    private long insertObject(ContentValues values, int mediaType) {
        // The copy is taken before any edits, so matchesPartyUser can still read user_id and
        // user_name after they are stripped below.
        ContentValues originalValues = new ContentValues(values);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        values.put("media_type", Integer.valueOf(mediaType));
        db.beginTransaction();
        try {
            switch (mediaType) {
                case 2:
                    validateValues(values);
                    updateMetadataValues(db, values);
                    break;
                case 5:
                case 6:
                    break;
                case 9:
                    updateMetadataValues(db, values);
                    break;
                case 11:
                    // Party user fields are kept in the party extras, not as columns of objects.
                    values.remove("user_id");
                    values.remove("user_name");
                    updateMetadataValues(db, values);
                    break;
                default:
                    SpLog.warn(logTag, "unknown media type.");
                    return 0;
            }
            putDisplayNameKey(values, normalizeDataPath(values.getAsString("_data")));
            long mediaId = db.insertOrThrow("objects", null, values);
            if (mediaType == 11 && !matchesPartyUser(db, mediaId, originalValues)) {
                return 0;
            }
            db.setTransactionSuccessful();
            return mediaId;
        } finally {
            db.endTransaction();
        }
    }

    private boolean matchesPartyUser(SQLiteDatabase db, long mediaId, ContentValues values) {
        String userId = values.getAsString("user_id");
        String userName = values.getAsString("user_name");
        if (insertOrUpdatePartyMediaExtras(db, mediaId, userId, userName)) {
            return true;
        }
        return false;
    }

    // Every update is currently allowed.
    private boolean isUpdateAllowed(long id, ContentValues values) {
        return true;
    }

    private Bundle setAlbumArtistMode(Bundle extras) {
        Bundle result = new Bundle();
        boolean requested = extras.getBoolean("albumArtistMode");
        result.putBoolean("result", Settings.setAlbumArtistMode(getContext(), requested));
        // Changes are queued on the audio root URI. The result reports whether the preference
        // write succeeded.
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
        return result;
    }

    private Bundle getAlbumArtistMode() {
        Bundle result = new Bundle();
        result.putBoolean("result", Settings.isAlbumArtistMode(getContext()));
        return result;
    }

    private Bundle setHideVideoMode(Bundle extras) {
        Bundle result = new Bundle();
        boolean requested = extras.getBoolean("hideVideo");
        result.putBoolean("result", Settings.setHideVideoMode(getContext(), requested));
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
        return result;
    }

    private Uri insertPlayQueueCreate(ContentValues values) {
        PlayerMediaStore.Audio.PlayQueue.OperationParam.Create createParam = PlayerMediaStore.Audio.PlayQueue.OperationParam.Create.fromContentValues(values);
        if (createParam == null) {
            return null;
        }
        String srcTrackQuery = buildSourceTracksQuery(createParam);
        if (srcTrackQuery == null) {
            return null;
        }
        // The party flag is saved and applied to the party editor before the queue is built. It is
        // true only when the source URI matches the party queue tracks.
        boolean needPlayQueueUpdate = uriMatcher.match(createParam.mUri) == 241;
        this.partyInfo.setNeedPlayQueueUpdate(needPlayQueueUpdate);
        this.partyQueueEditor.setNotifyChanges(needPlayQueueUpdate);
        return this.playQueueEditor.createPlayQueue2(srcTrackQuery, createParam.mSelectionArgs, createParam.mShuffleMode, createParam.mFirstTrackSrcId, createParam.mLastTrackSrcId);
    }

    private Uri insertPlayQueueTracks(ContentValues values) {
        PlayerMediaStore.Audio.PlayQueue.OperationParam.InsertTracks insTracksParam = PlayerMediaStore.Audio.PlayQueue.OperationParam.InsertTracks.fromContentValues(values);
        if (insTracksParam == null) {
            return null;
        }
        String srcTrackQuery = buildSourceTracksQuery(insTracksParam);
        if (srcTrackQuery == null) {
            return null;
        }
        boolean updated;
        // Tail mode appends; otherwise the tracks go in at mDstMemberId.
        if (insTracksParam.mIsAddToTail) {
            updated = this.playQueueEditor.addTracks(srcTrackQuery, insTracksParam.mSelectionArgs, insTracksParam.mShuffleMode);
        } else {
            updated = this.playQueueEditor.insertTracks(insTracksParam.mDstMemberId, srcTrackQuery, insTracksParam.mSelectionArgs, insTracksParam.mShuffleMode);
        }
        if (updated) {
            return PlayerMediaStore.Audio.PlayQueue.Members.getUri();
        }
        return null;
    }

    /**
     * Returns the number of thumbnail rows detached from the folder jacket.
     */
    private int clearThumbnailsForFolderJacket(SQLiteDatabase db, long folderId) {
        ContentValues values = new ContentValues();
        values.putNull("hash");
        values.put("folder_jacket_id", Long.valueOf(-1));
        return db.update("thumbnails", values, "folder_jacket_id = " + folderId, null);
    }

    private String buildFullPathSelect() {
        StorageInfo info = StorageInfo.getInstance(getContext());
        List<String> paths = info.getMountedRoots();
        StringBuilder sb = new StringBuilder();
        sb.append("CASE ");
        sb.append("storage_uuid");
        // A CASE needs at least one WHEN branch, so a placeholder branch yielding NULL keeps the
        // SQL valid when nothing is mounted.
        if (paths == null || paths.isEmpty()) {
            sb.append(" WHEN '' THEN NULL");
        } else {
            // Each mounted root maps its storage UUID to a path prefix. For root "/storage/A" with
            // UUID U, the branch is WHEN 'U' THEN '/storage/A/' || _data.
            for (String path : paths) {
                sb.append(" WHEN '");
                sb.append(info.getUuidForFile(new File(path)));
                sb.append("' THEN '");
                sb.append(path);
                sb.append(File.separatorChar);
                sb.append("' || ");
                sb.append("_data");
            }
        }
        sb.append(" ELSE NULL END");
        StringBuilder sb2 = new StringBuilder();
        // Rows without a storage UUID use _data as it stands. Rows on storage that is not mounted
        // get a NULL full_path.
        sb2.append("CASE WHEN storage_uuid IS NOT NULL THEN (");
        sb2.append(sb.toString());
        sb2.append(") ELSE _data END AS full_path");
        return sb2.toString();
    }

    /**
     * mount_state is 1 for rows that pass the storage filter and 0 for all others.
     */
    private String buildMountStateSelect() {
        StringBuilder sb = new StringBuilder();
        sb.append("CASE ");
        sb.append(" WHEN ");
        sb.append(buildStorageWhere(null));
        sb.append(" THEN ");
        sb.append(1);
        sb.append(" ELSE ");
        sb.append(0);
        sb.append(" END AS ");
        sb.append("mount_state");
        return sb.toString();
    }

    private boolean checkFavoriteMembers(PlayerMediaStore.UpdatePlaylistMemberParam members) {
        return isVideoMediaList(members.getMediaIds());
    }

    private Bundle addPlaylistMembers(Bundle bundle) {
        long playlistId = bundle.getLong("playlistId");
        ArrayList<Long> mediaIds = (ArrayList) DeprecatedApiSupportUtil.getSerializable(bundle, "members", ArrayList.class);
        Bundle result = new Bundle();
        // A missing member list counts as success. On failure the result key is left out, and
        // Bundle.getBoolean then reads it as false.
        if (mediaIds == null) {
            result.putBoolean("result", true);
            return result;
        }
        if (setPlaylistMembers(playlistId, mediaIds)) {
            result.putBoolean("result", true);
        }
        return result;
    }

    private Bundle createPlaylist(Bundle bundle) {
        // The caller's bundle is changed in place: it gets the favorites playlist id and empty
        // metadata before being handed on.
        bundle.putLong("playlistId", findFavoritesId());
        bundle.putParcelable("metadata", new ContentValues());
        return updatePlaylistFromBundle(bundle);
    }

    private boolean isItemFavorite(long id) {
        ArrayList<Long> mediaIds = new ArrayList<>();
        mediaIds.add(Long.valueOf(id));
        return isVideoMediaList(mediaIds);
    }

    private String buildStorageWhere(String base) {
        return QueryUtil.storageUuidFilter(StorageInfo.getInstance(getContext()), base);
    }

    private boolean isFavoritePlaylist(long playlistId) {
        return QueryUtil.rowExists(this.dbHelper.getReadableDatabase(), "favorite_playlists", "playlist_id=" + playlistId, null);
    }

    private Bundle setFavorite(FavoriteOperatorFactory.FavoriteType type, Bundle arguments) {
        boolean success = FavoriteOperatorFactory.create(type, getContext(), this.dbHelper).apply(arguments.getLongArray("item_ids"));
        // A change is notified only when the operator succeeded.
        if (success) {
            notifyFavoriteChange(type);
        }
        Bundle result = new Bundle();
        result.putBoolean("result", success);
        return result;
    }

    // Looks up an album id, caching it per album name and album artist.
    private long getAlbumId(SQLiteDatabase db, String albumName, String albumKey, String artistName, String artistKey, String sortKey, int type, String albumArtist) {
        long id;
        synchronized (albumIdCache) {
            String albumArtistKey = PlayerMediaStore.Audio.keyFor(albumArtist, true);
            // A null album artist key hashes as an empty string. The cache key is the album name
            // followed by that hash: name "Blue" with hash 42 gives "Blue42".
            int hashCode = (albumArtistKey == null ? "" : albumArtistKey).hashCode();
            String cacheKey = albumName + hashCode;
            Long cached = albumIdCache.get(cacheKey);
            if (cached == null) {
                id = albumRegistrar.getOrInsertId(db, albumName, albumKey, artistName, artistKey, sortKey, type, hashCode);
                // Lookup failures (-1) are not cached, so the next call retries the lookup.
                if (id != -1L) {
                    albumIdCache.put(cacheKey, id);
                }
            } else {
                id = cached;
            }
        }
        return id;
    }
}
