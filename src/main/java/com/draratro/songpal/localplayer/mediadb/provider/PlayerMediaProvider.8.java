package com.draratro.songpal.localplayer.mediadb.provider;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.core.util.Pair;
import com.draratro.songpal.mwutil.SpLog;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Content provider for the local player's media database. Every write entry point (call, insert,
 * update, delete) runs the operation first and only then sends the change notifications it queued,
 * so observers are told only after the data is written.
 */
public class PlayerMediaProvider extends ContentProvider {

    /**
     * Name-to-id caches, one per group kind. The keys are whatever strings the callers use.
     */
    private final HashMap<String, Long> artistIdCache;
    private final HashMap<String, Long> albumArtistIds;
    private final HashMap<String, Long> albumIdCache;
    private final HashMap<String, Long> genreCache;
    private final HashMap<String, Long> composerIdCache;

    private static final String logTag;

    private static UriMatcher uriMatcher;

    private final String authority;

    private long lastChangeTime;

    private PlayerMediaDbHelper dbHelper;

    private PlayQueueEditor playQueueEditor;

    private ArtistRegistrar artistRegistrar;

    private AlbumRegistrar albumRegistrar;

    private GenreRegistrar genreRegistrar;

    private ComposerRegistrar composerRegistrar;

    private Handler handler;

    private static class Settings {
        private static final String prefsName = PlayerMediaStore.class.getName();

        private static final String keyAlbumArtistMode = "album_artist_mode";

        private static final String keyHideVideoMode = "hide_video_mode";

        static boolean clearSettings(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.clear();
            return editor.commit();
        }

        static boolean isAlbumArtistMode(Context context) {
            return getPrefs(context).getBoolean(keyAlbumArtistMode, true);
        }

        static boolean isHideVideoMode(Context context) {
            return getPrefs(context).getBoolean(keyHideVideoMode, false);
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, 0);
        }

        static boolean setAlbumArtistMode(Context context, boolean mode) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(keyAlbumArtistMode, mode);
            return editor.commit();
        }

        static boolean setHideVideoMode(Context context, boolean mode) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(keyHideVideoMode, mode);
            return editor.commit();
        }
    }

    private static class PartyInfo {
        private static final String className;
        private static final String keyUserId = "user_id";

        private static final String keyUserName = "user_name";

        private static final String keyNeedPlayQueueUpdate = "need_play_queue_update";

        final SharedPreferences prefs;

        String userId;
        String userName;
        boolean needPlayQueueUpdate;

        static {
            className = "com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProvider$PartyInfo";
        }

        PartyInfo(Context context) {
            prefs = getPrefs(context);
            userId = prefs.getString(keyUserId, null);
            userName = prefs.getString(keyUserName, null);
            needPlayQueueUpdate = prefs.getBoolean(keyNeedPlayQueueUpdate, false);
        }

        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(className, 0);
        }

        void setNeedPlayQueueUpdate(boolean flag) {
            needPlayQueueUpdate = flag;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(keyNeedPlayQueueUpdate, flag);
            editor.apply();
        }

        void setUser(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(keyUserId, userId);
            editor.putString(keyUserName, userName);
            editor.apply();
        }
    }

    private PartyInfo partyInfo;

    private PartyQueueEditor partyQueueEditor;

    /**
     * Pending notifications are sent even when handleCall returns null, for example for an unknown
     * method name.
     */
    @Override
    public Bundle call(String name, String arg, Bundle extras) {
        Bundle result = handleCall(name, arg, extras);
        notifyPendingChanges();
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int result = deleteRows(uri, selection, selectionArgs);
            notifyPendingChanges();
            return result;
        } catch (SQLiteDatabaseCorruptException e) {
            throw new MediaDbCorruptException();
        } catch (SQLiteFullException | SQLiteDiskIOException e) {
            throw new MediaDbDiskIOException();
        } catch (Exception e) {
            SpLog.d(logTag, "delete failed", e);
            return 0;
        }
    }

    @Override
    public boolean onCreate() {
        // The writable database is opened here, during provider creation. Both queue editors share
        // it.
        dbHelper = new PlayerMediaDbHelper(getContext());
        playQueueEditor = new PlayQueueEditor(dbHelper.getWritableDatabase(), getContext());
        playQueueEditor.setEditedChangeListener(edited-> notifyPlayQueueChanged(edited));
        partyInfo = new PartyInfo(getContext());
        partyQueueEditor = new PartyQueueEditor(dbHelper.getWritableDatabase(), playQueueEditor, new PartyQueueEditor.PlayQueueChangeListener() {
            @Override
            public void notifyChanged() {
                PlayerMediaProvider.notifyUri(PlayerMediaProvider.this, PlayerMediaStore.Audio.PlayQueue.Members.getUri());
            }
        });
        // Play queue change notifications from the party queue editor follow the flag saved in
        // PartyInfo, so the setting survives a process restart.
        partyQueueEditor.setNotifyChanges(partyInfo.needPlayQueueUpdate);
        artistRegistrar = new ArtistRegistrar();
        albumRegistrar = new AlbumRegistrar();
        genreRegistrar = new GenreRegistrar();
        composerRegistrar = new ComposerRegistrar();
        // Background-priority looper for deferred queue cleanup and notifications. Queued messages
        // run one at a time, in order.
        HandlerThread ht = new HandlerThread("thumbs thread",
                THREAD_PRIORITY_BACKGROUND);
        ht.start();
        handler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Whatever the message code, triggerRefresh runs afterwards, including for codes
                // not listed here.
                switch (msg.what) {
                    case 2:
                        PlayerMediaProvider.getPlayQueueEditor(PlayerMediaProvider.this).removeTracksNotMatching(StorageInfo.getInstance(getContext()));
                        break;
                    case 3:
                        PlayerMediaProvider.getPartyQueueEditor(PlayerMediaProvider.this).deleteTracksNotInStorage(StorageInfo.getInstance(getContext()));
                        break;
                    case 4:
                        PlayerMediaProvider.notifyUri(PlayerMediaProvider.this,
                                Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
                }
                PlayerMediaProvider.triggerRefresh(PlayerMediaProvider.this);
            }
        };
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Canonical URIs are resolved first, so openFile accepts the same URIs that uncanonicalize
        // handles.
        return openFileDescriptor(uncanonicalizeOrSelf(uri), mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableAndWhereOutParameter tableAndWhereOutParameter = new TableAndWhereOutParameter();
        int i = uriMatcher.match(uri);

        if (i == 210) {
            return queryWithSelection(uri, selection, selectionArgs, sortOrder);
        }

        if (i == 202) {
            return queryMountPoint(uri);
        }

        if (i == 201) {
            return queryAllMountPoints();
        }

        // This result bypasses the table resolution below, but it still gets a notification URI so
        // observers of this URI are told about changes.
        if (i == 180) {
            Cursor cursor = queryIsEdited();
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        // The projection is copied before replaceIdProjection sees it, so the caller's array is
        // never changed.
        String[] projection2 = projection != null ? projection.clone() : null;

        replaceIdProjection(i, projection2);
        resolveQueryTable(uri, projection2, selection, tableAndWhereOutParameter);

        // A null table means the URI could not be mapped to a table. The query then returns null
        // rather than throwing.
        if (tableAndWhereOutParameter.table == null) {
            return null;
        }

        // Only the presence of "distinct" counts. Any value, even an empty one, turns it on.
        String distinctParam = uri.getQueryParameter("distinct");
        boolean distinct = distinctParam != null;

        Cursor cursor = queryTables(i, distinct, tableAndWhereOutParameter.table,
                projection2, tableAndWhereOutParameter.where, selectionArgs, null, sortOrder);

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            Uri result = insertRow(uri, values);
            notifyPendingChanges();
            return result;
        } catch (SQLiteDatabaseCorruptException e) {
            throw new MediaDbCorruptException();
        } catch (SQLiteFullException | SQLiteDiskIOException e) {
            throw new MediaDbDiskIOException();
        } catch (Exception e) {
            SpLog.d(logTag, "insert failed", e);
            return null;
        }
    }

    // A canonical track URI is kept when its title still matches; otherwise the track is looked up by title.
    @Override
    @SuppressLint("Range")
    public Uri uncanonicalize(Uri url) {
        // URIs without canonical=1 pass through unchanged. Canonical URIs are accepted only for
        // the single-track match and only with a title parameter. Otherwise the result is null.
        if (!"1".equals(url.getQueryParameter("canonical"))) {
            return url;
        }

        int i = uriMatcher.match(url);
        if (i != 101) {
            return null;
        }

        String title = url.getQueryParameter("title");
        if (title == null) {
            return null;
        }

        // The query string is dropped so the lookup below, and the returned URI, use only the
        // plain track path.
        Uri.Builder builder = url.buildUpon();
        url = builder.clearQuery().build();
        Cursor cursor = query(url, null, null, null, null);

        if (cursor == null) {
            return null;
        }

        try {
            int i2 = cursor.getColumnIndex("title");
            // The id is kept only if it matches exactly one row and that row's title is still the
            // same. Otherwise the first track with an equal title wins. With no such track the
            // result is null.
            if (cursor.getCount() == 1 && cursor.moveToNext()
                    && title.equals(cursor.getString(i2))) {
                return url;
            }

            cursor.close();

            // The first cursor is closed here because the variable is reused. The finally block
            // closes only the second one.
            Uri uri = PlayerMediaStore.Audio.Media.getContentUri(false);
            cursor = query(uri, null, "title=?", new String[]{title}, null);

            if (cursor == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            boolean next = cursor.moveToNext();
            if (!next) {
                return null;
            }

            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            url = ContentUris.withAppendedId(uri, id);
            return url;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int result = updateRows(uri, values, selection, selectionArgs);
            notifyPendingChanges();
            return result;
        } catch (SQLiteDatabaseCorruptException e) {
            throw new MediaDbCorruptException();
        } catch (SQLiteFullException | SQLiteDiskIOException e) {
            throw new MediaDbDiskIOException();
        } catch (Exception e) {
            SpLog.d(logTag, "update failed", e);
            return 0;
        }
    }

    // Dispatches the provider's call() methods by name.
    public Bundle handleCall(String method, String name, Bundle extras) {
        if ("updatePlaylist".equals(method)) {
            return updatePlaylistFromBundle(extras);
        } if ("addPlaylistMembers".equals(method)) {
            return addPlaylistMembers(extras);
        } if ("deletePlaylistMembers".equals(method)) {
            return deletePlaylistMembers(extras);
        } if ("updateFavoriteMembers".equals(method)) {
            return updateFavoriteMembers(extras);
        }
        if ("loadBackupPlaylist".equals(method)) {
            return restorePlaylistBackup(extras);
        } if ("createBackupPlaylist".equals(method)) {
            return createBackupPlaylist(extras);
        } if ("createBackupFavorites".equals(method)) {
            return createBackupFavorites(extras);
        } if ("updateFavoriteAlbums".equals(method)) {
            return setFavorite(FavoriteOperatorFactory.FavoriteType.ALBUM, extras);
        }
        // The backup loads, "optimize" and "cleanup_db" fall through and return null. Callers get
        // no result bundle for them.
        if ("loadFavoriteAlbumsFromBackup".equals(method)) {
            loadFavoritesFromBackup(FavoriteOperatorFactory.FavoriteType.ALBUM);
        } else if ("updateFavoritePlaylists".equals(method)) {
            return setFavorite(FavoriteOperatorFactory.FavoriteType.PLAYLIST, extras);
        } else if ("loadFavoritePlaylistsFromBackup".equals(method)) {
            loadFavoritesFromBackup(FavoriteOperatorFactory.FavoriteType.PLAYLIST);
        } else if ("getTrackCoverArtInfo".equals(method)) {
            return getCoverArtInfo(extras);
        } else if ("resetAllLastPlayed".equals(method)) {
            return clearLastPlayedDates();
        } else if ("getAlbumArtistModeSetting".equals(method)) {
            return getAlbumArtistMode();
        } else if ("getHideVideoSetting".equals(method)) {
            return getHideVideoModeBundle();
        } else if ("updateAlbumArtistMode".equals(method)) {
            return setAlbumArtistMode(extras);
        } else if ("updateHideVideoSetting".equals(method)) {
            return setHideVideoMode(extras);
        } else if ("clearSettings".equals(method)) {
            return clearSettingsBundle();
        } else if ("setPartyUserInfo".equals(method)) {
            return setPartyUser(extras);
        } else if ("optimize".equals(method)) {
            cleanupOrphanRows();
        } else if ("cleanup_db".equals(method)) {
            // Queued queue-cleanup messages are dropped before the rebuild so they do not run on
            // the half-rebuilt database.
            handler.removeCallbacksAndMessages(null);
            dbHelper.rebuild();
            cleanupOrphanRows();
        } else if ("updateMountedStorages".equals(method)) {
            return refreshStorage();
        }
        return null;
    }

    private class ArtistRegistrar extends MediaGroupRegistrar {
        ArtistRegistrar() {
            super("artists", "artist", "artist_key", "artist_index",
                    "artist_kana_order", "normalized_artist",
                    "normalized_artist_kana", "normalized_artist_abbreviated_kana");
        }
    }

    /**
     * The registrar's fields hold per-call state. registerAlbumTrack and registerAlbumFolder set
     * them before calling register, because normalize, buildValues and queryByNormalized all read
     * them. Interleaved calls on one instance would mix them up.
     */
    private class AlbumRegistrar extends MediaGroupRegistrar {
        int indexSuffix;
        long albumItemType = 10;

        AlbumRegistrar() {
            super("albums", "album", "album_key", "album_index",
                    "album_kana_order", "normalized_album", "normalized_album_kana",
                    "normalized_album_abbreviated_kana");
        }

        @Override
        ContentValues buildValues(String name, String key, String index, String kanaOrder, String kana, String abbreviatedKana, int mode) {
            ContentValues values = super.buildValues(name, key, index, kanaOrder,
                    kana, abbreviatedKana, mode);
            values.put("album_item_type", albumItemType);
            return values;
        }

        /**
         * The suffix is added to the collation key so that equal album names with different
         * suffixes get separate rows. For example, key "abc" with suffix 2 gives "abc2", and a
         * folder (suffix -1) gives "abc-1".
         */
        @Override
        String normalize(String name) {
            name = super.normalize(name);
            if (name != null) {
                name = name + indexSuffix;
            }
            return name;
        }

        /**
         * Lookups also filter on album_item_type, so track albums (10) and folder albums (1000)
         * never match each other even when their keys are equal.
         */
        @Override
        Cursor queryByNormalized(SQLiteDatabase db, String value) {
            Cursor c = db.query(tableName, null, "album_item_type=" + albumItemType +
                    " AND " + keyColumn + "=?", new String[] {
                            value
                    }, null, null, null);
            return c;
        }

        long registerAlbumTrack(SQLiteDatabase db, String name, String kanaOrder, String index, String kana, String abbreviatedKana, int mode, int indexSuffix) {
            this.indexSuffix = indexSuffix;
            this.albumItemType = 10;
            return super.register(db, name, kanaOrder, index, kana, abbreviatedKana, mode);
        }

        long registerAlbumFolder(SQLiteDatabase db, String name, String kanaOrder, String index, String kana, String abbreviatedKana, int mode) {
            indexSuffix = -1;
            albumItemType = 1000;
            return super.register(db, name, kanaOrder, index, kana, abbreviatedKana, mode);
        }
    }

    private class GenreRegistrar extends MediaGroupRegistrar {
        GenreRegistrar() {
            super("genres", "name", "name_key", "name_index",
                    "name_kana_order", "normalized_name", null, null);
        }
    }

    private class ComposerRegistrar extends MediaGroupRegistrar {
        ComposerRegistrar() {
            super("composers", "name", "name_key", "name_index",
                    "name_kana_order", "normalized_name", null, null);
        }
    }

    /**
     * Finds or creates one row per distinct collation key in a group table (artists, albums,
     * genres, composers) and returns its id.
     */
    private class MediaGroupRegistrar {

        final String tableName;

        final String nameColumn;

        final String keyColumn;

        final String indexColumn;

        final String kanaOrderColumn;

        final String normalizedColumn;

        final String normalizedKanaColumn;

        final String normalizedAbbreviatedKanaColumn;

        MediaGroupRegistrar(String tableName, String nameColumn,
                            String keyColumn, String indexColumn, String kanaOrderColumn,
                            String normalizedColumn, String normalizedKanaColumn,
                            String normalizedAbbreviatedKanaColumn) {
            this.tableName = tableName;
            this.nameColumn = nameColumn;
            this.keyColumn = keyColumn;
            this.indexColumn = indexColumn;
            this.kanaOrderColumn = kanaOrderColumn;
            this.normalizedColumn = normalizedColumn;
            this.normalizedKanaColumn = normalizedKanaColumn;
            this.normalizedAbbreviatedKanaColumn = normalizedAbbreviatedKanaColumn;
        }

        /**
         * The kana columns are written only for tables configured with them. Genres and composers
         * pass null and skip both.
         */
        ContentValues buildValues(String name, String key, String index,
                                  String kanaOrder, String kana, String abbreviatedKana,
                                  int mode) {
            ContentValues values = new ContentValues();
            values.put(nameColumn, name);
            values.put(keyColumn, key);
            values.put(indexColumn, index);
            values.put(kanaOrderColumn, kanaOrder);
            values.put(normalizedColumn, PlayerMediaStore.Audio.normalizeText(name));

            if (normalizedKanaColumn != null) {
                putKanaValue(values, normalizedKanaColumn, kana, mode);
            }

            if (normalizedAbbreviatedKanaColumn != null) {
                putKanaValue(values, normalizedAbbreviatedKanaColumn, abbreviatedKana, mode);
            }

            return values;
        }

        String normalize(String name) {
            // Only the artists table gets the artist-specific collation key.
            return PlayerMediaStore.Audio.buildCollationKey(name, tableName.equals("artists"));
        }

        void notifyGroupChanged(SQLiteDatabase db, long id) {
            Uri uri = Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio/"
                    + tableName + "/" + id);
            PlayerMediaProvider.notifyUri(PlayerMediaProvider.this, uri);
        }

        Cursor queryByNormalized(SQLiteDatabase db, String normalized) {
            return db.query(tableName, null, keyColumn + "=?", new String[]{normalized},
                    null, null, null);
        }

        /**
         * Returns -1 for an empty name, a null key, a failed lookup or any exception. Otherwise it
         * returns the row id. Change notifications are sent only when a row was actually inserted
         * or updated.
         */
        long register(SQLiteDatabase db, String name, String kanaOrder,
                             String index, String kana, String abbreviatedKana, int mode) {
            if (TextUtils.isEmpty(name)) {
                return -1;
            }

            String key = normalize(name);
            if (key == null) {
                return -1;
            }

            Cursor existing = queryByNormalized(db, key);

            if (existing == null) {
                return -1;
            }

            try {
                ContentValues values = buildValues(name, key, index, kanaOrder, kana, abbreviatedKana, mode);
                long id;

                if (existing.getCount() == 0) {
                    id = db.insertOrThrow(tableName, null, values);
                    if (id > 0) {
                        notifyGroupChanged(db, id);
                    }
                } else {
                    // An existing row is refreshed with the latest values. The id returned is the
                    // first column of the first matching row.
                    existing.moveToFirst();
                    id = existing.getLong(0);
                    int updated = db.update(tableName, values, keyColumn + "=?", new String[]{key});
                    if (updated > 0) {
                        notifyGroupChanged(db, id);
                    }
                }

                return id;
            } catch (Exception e) {
                SpLog.d(getTag(), "media group registration failed", e);
                return -1;
            } finally {
                // The lookup cursor is closed on every path after the null check, including
                // failures.
                existing.close();
            }
        }
    }

    /**
     * Output of resolveQueryTable: the resolved table or join, and its where clause.
     */
    private static final class TableAndWhereOutParameter
    {
        public String table;
        public String where;
    }

    /**
     * Builds SELECT statements that join the music view with group tables. Tables are passed to
     * queryTable as name and join-condition pairs.
     */
    private class GroupsTracksRelationQueryBuilder {

        PlayerMediaStore.Audio.ArtistType artistType = PlayerMediaStore.Audio.ArtistType.ARTIST;

        boolean ignoreHidden = true;

        boolean distinct = false;

        PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;

        String queryArtistsAndAlbums(String[] projection, String selection, String sortOrder) {
            String artistsTable = "artists";
            String where = getArtistSelection(PlayerMediaProvider.this, getMusicViewName(), artistType, true) + "=artists._id";
            String albumsTable = "albums";
            String albumsArtistWhere = getArtistFilter(PlayerMediaProvider.this,getMusicViewName(), artistType) + "=albums._id";
            return queryTable(projection, selection, sortOrder, artistsTable, where, albumsTable, albumsArtistWhere);
        }

        String queryArtists(String[] projection, String selection, String sortOrder) {
            String artistsTable = "artists";
            String where = getArtistSelection(PlayerMediaProvider.this,getMusicViewName(), artistType, true) + "=artists._id";
            return queryTable(projection, selection, sortOrder, artistsTable, where);
        }

        String queryTable(String[] projection, String selection, String sortOrder, String... tables) {
            String where = buildSelection(PlayerMediaProvider.this, selection, ignoreHidden, distinct);
            return QueryUtil.buildSelectQuery(getMusicViewName(), null, projection, where, sortOrder, tables);
        }

        String queryRecentlyAdded(String[] projection, String selection, String sortOrder) {
            String recentlyAddedAlbumsTable = "recently_added_albums";
            String artistSelection = getArtistSelection(PlayerMediaProvider.this, getMusicViewName(), artistType, true);
            String albumFilter = getArtistFilter(PlayerMediaProvider.this, getMusicViewName(), artistType);
            // A recently added album matches only the tracks scanned together with it. Both album
            // id and scan_date must agree.
            String where0 = albumFilter
                    + "=recently_added_albums.album_id AND " + getMusicViewName() + ".scan_date=recently_added_albums.scan_date";

            String artistsTable = "artists";
            String where = artistSelection + "=artists._id";
            String albumsTable = "albums";
            String albumsArtistJoinWhere = albumFilter + "=albums._id";

            return queryTable(projection, selection, sortOrder, recentlyAddedAlbumsTable,
                    where0, artistsTable, where, albumsTable, albumsArtistJoinWhere);
        }

        /**
         * QualityFilter.OFF and any other unlisted value fall back to the unfiltered music_view.
         */
        String getMusicViewName() {
            switch (qualityFilter) {
                case HIRES:
                    return "hires_music_view";
                case CD:
                    return "cd_quality_music_view";
                case OTHERS:
                    return "other_quality_music_view";
                default:
                    return "music_view";
            }
        }

        GroupsTracksRelationQueryBuilder setArtistType(PlayerMediaStore.Audio.ArtistType artistType) {
            this.artistType = artistType;
            return this;
        }

        GroupsTracksRelationQueryBuilder setDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        GroupsTracksRelationQueryBuilder setIgnoreHidden(boolean ignoreHidden) {
            this.ignoreHidden = ignoreHidden;
            return this;
        }

        GroupsTracksRelationQueryBuilder setQualityFilter(PlayerMediaStore.Audio.QualityFilter qualityFilter) {
            this.qualityFilter = qualityFilter;
            return this;
        }
    }

    private static class TrackQueryUtil extends QueryUtil {
        static final String projection[] = {"_id", "storage_uuid", "_data"};

        /**
         * Returns storage UUID and path per object id. Ids are queried in blocks of at most 1000.
         * For example, 2500 ids give 3 batches of 1000, 1000 and 500.
         */
        static LongSparseArray<Pair<String,String>> queryTracksByIds(SQLiteDatabase db, List<Long> ids) {
            LongSparseArray<Pair<String,String>> array = new LongSparseArray<Pair<String, String>>();
            int batches = (ids.size() / 1000) + 1;


            for (int i = 0; i < batches; i++) {
                int pos = i * 1000;
                int blockSize = Math.min(ids.size() - pos, 1000);
                List<Long> subIds = ids.subList(pos, pos + blockSize);
                String selection = "_id IN (" + TextUtils.join(",", subIds.toArray()) + ")";
                Cursor cursor = db.query("objects", projection, selection, null, null, null, null);

                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(0);
                            // If an id comes back more than once, the first row is kept.
                            if (array.get(id) != null) {
                                continue;
                            }
                            String storageUuid = cursor.getString(1);
                            String data = cursor.getString(2);
                            array.l(id, new Pair<>(storageUuid, data));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            return array;
        }

        /**
         * Looks up a track by storage UUID and path together. Returns -1 if there is none.
         */
        static long findTid(SQLiteDatabase db, String sUid, String data) {
            return queryLongValueOrDefault(db, "objects", "_id", "storage_uuid = ? AND _data = ?", new String[] {sUid, data}, -1);
        }
    }

    private static class PlaylistQueryUtil extends QueryUtil {

        /**
         * Deletes one row per id. Ids that do not exist are ignored.
         */
        static void deleteMembers(SQLiteDatabase db, Collection<Long> memberIds) {
            for (Long id:memberIds) {
                db.delete("playlists_map", "_id=" + id, null);
            }
        }

        /**
         * Returns -1 when no member carries this backup member id.
         */
        static long findMemberId(SQLiteDatabase db, long backupMemberId) {
            return queryLongValueOrDefault(db, "playlists_map", "_id", "backup_member_id=" + backupMemberId, null, -1);
        }

        static Set<Long> queryMemberIds(SQLiteDatabase db, long playlistId) {
            Set<Long> ids = new HashSet<>();
            Cursor cursor = db.query("playlists_map", new String[]{"_id"}, "playlist_id=" + playlistId, null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            return ids;
        }

        /**
         * Returns -1 when no object carries this backup id.
         */
        static long findObjectIdByBackup(SQLiteDatabase db, long backupId) {
            return queryLongValueOrDefault(db, "objects", "_id", "backup_id=" + backupId, null, -1);
        }

        /**
         * Returns -1 when the track is not in the database. Otherwise the member with this backup
         * member id is moved to the given playlist and order, or created if it does not exist yet.
         * Either way the member's _id is returned.
         */
        static long upsertPlaylistMember(SQLiteDatabase db, long playlistId, int playOrder, String sUid, String data, long memberId) {
            long mediaId = TrackQueryUtil.findTid(db, sUid, data);
            if (mediaId != -1) {

                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("media_id", mediaId);
                values.put("play_order", playOrder);
                if (db.update("playlists_map", values, "backup_member_id=" + memberId, null) > 0) {
                    return findMemberId(db, memberId);
                }

                // backup_member_id is added only for the insert. The update above matches on it
                // and leaves it unchanged.
                values.put("backup_member_id", memberId);

                return db.insertOrThrow("playlists_map", null, values);
            }
            return -1;
        }
    }
}
