/*
 * Serves the local player's media library as a content provider. A URI path is matched to an
 * integer code, and resolveUriParameters turns each query code into a SQL source (often a nested
 * subquery that joins tracks with artist, album, genre and composer names and aggregates) plus a
 * WHERE clause, which queryTables runs. Inserts, updates and deletes go through insertRow,
 * updateInternal and deleteRows. These turn track group names into ids through the registrars and
 * their name-keyed caches, and keep playlist rows in step with their PlaylistEntity backups.
 * Change URIs are gathered in pendingNotifyUris and sent by flushNotifications once each public
 * entry point or handler message has finished its work. Mounted storages from StorageInfo shape
 * full paths and the visibility filters, and play queue and party queue edits are handed to their
 * editors.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.annotation.SuppressLint;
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
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import androidx.collection.LongSparseArray;
import androidx.core.util.Pair;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;
import com.draratro.songpal.localplayer.util.FileUtil;
import com.draratro.songpal.util.SpLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Content provider for the local player's media database. Every write entry point (call, insert,
 * update, delete) runs the operation first and only then sends the change notifications it queued,
 * so observers are told only after the data is written.
 *
 * It caches group ids by name, remembers the favorites row id once found, and collects change URIs
 * in pendingNotifyUris until flushNotifications sends them.
 */
public class PlayerMediaProvider extends ContentProvider {

    private static final String logTag = "PlayerMediaProvider";

    /**
     * Background looper created in onCreate. It runs the play queue and party queue storage
     * cleanups and the posted storage mount-time writes, and handleMessage flushes pending
     * notifications after each message.
     */
    private Handler handler;
    private PlayerMediaDbHelper dbHelper;
    /**
     * Owns the play_queue tables. Its edited flag is what a query on audio/play_queue (code 180)
     * reports, and its change listener queues the members URI.
     */
    private PlayQueueEditor playQueueEditor;
    private PartyQueueEditor partyQueueEditor;
    /**
     * Party user identity and queue flag, restored from preferences in onCreate before
     * partyQueueEditor is configured from it.
     */
    private PartyInfo partyInfo;

    /**
     * Party state that must survive restarts. The constructor loads it from a private
     * SharedPreferences file, and each setter updates the field at once and writes it back with
     * apply(), so the disk write happens asynchronously after the in-memory value has changed.
     */
    private static class PartyInfo {
        /**
         * Name of the preferences file. Changing it would start from an empty file and lose the
         * stored user and flag.
         */
        private static final String className = "com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProvider$PartyInfo";
        final SharedPreferences prefs;
        String userId;
        String userName;
        boolean needPlayQueueUpdate;
        /**
         * Missing keys give null user fields and a false flag, which is also the state before any
         * party user has been set.
         */
        PartyInfo(Context context) {
            prefs = getPrefs(context);
            this.userId = prefs.getString("user_id", null);
            this.userName = prefs.getString("user_name", null);
            this.needPlayQueueUpdate = prefs.getBoolean("need_play_queue_update", false);
        }
        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(className, Context.MODE_PRIVATE);
        }
        /**
         * Set by insertPlayQueueCreate. onCreate reads the stored value to restore whether the
         * party queue editor reports changes to the play queue.
         */
        void setNeedPlayQueueUpdate(boolean flag) {
            needPlayQueueUpdate = flag;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("need_play_queue_update", flag);
            editor.apply();
        }
        /**
         * Set through the setPartyUserInfo call. insertRow uses the stored id and name when a
         * non-guest track is added to the party queue.
         */
        void setUser(String id, String name) {
            this.userId = id;
            this.userName = name;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_id", id);
            editor.putString("user_name", name);
            editor.apply();
        }
    }

    /**
     * Registers rows in the artists table keyed by artist_key. Because tableName is "artists", the
     * inherited normalize builds the collation key with its second argument true.
     */
    private class ArtistRegistrar extends MediaGroupRegistrar {
        ArtistRegistrar() {
            super("artists", "artist", "artist_key", "artist_index", "artist_kana_order", "normalized_artist",
                    "normalized_artist_kana", "normalized_artist_abbreviated_kana");
        }
    }

    /**
     * Genre rows have no kana reading columns, so the null column names make buildValues skip
     * those two normalized values.
     */
    private class GenreRegistrar extends MediaGroupRegistrar {
        GenreRegistrar() {
            super("genres", "name", "name_key", "name_index", "name_kana_order", "normalized_name", null, null);
        }
    }

    /**
     * Composer rows are registered like genres: name, key, index and kana order, with no reading
     * columns.
     */
    private class ComposerRegistrar extends MediaGroupRegistrar {
        ComposerRegistrar() {
            super("composers", "name", "name_key", "name_index", "name_kana_order", "normalized_name", null, null);
        }
    }

    /**
     * Out parameter filled by resolveUriParameters. A null table means the code has no query
     * source, and callers then return null instead of a cursor.
     */
    private static final class TableAndWhereOutParameter {
        public String table;
        public String where;
    }

    /**
     * Built once in the static initializer and shared by every call.
     */
    private static UriMatcher uriMatcher;

    static {
        // Unregistered paths match as NO_MATCH, which falls to the default branch of every
        // dispatch switch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // "#" matches only an all-digit segment, so the ids of -1 used below need their own
        // literal "-1" patterns, mapped to the same codes as the numeric ones.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/media", 100);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/media/#", 101);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folders", 110);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folders/#", 111);
        // Members of one folder (code 112) are the tracks whose parent is that folder's id.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folders/#/members", 112);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folder_jackets", 117);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folder_jackets/#", 118);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folder_jacket_available_folders", 119);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/playlists", 120);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/playlists/#", 121);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/playlists/#/members", 122);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/playlists/#/members/#", 123);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/favorites", 130);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/favorites/members", 131);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/favorites/members/#", 132);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/favorite_playlists/", 138);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists", 140);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#", 141);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#/tracks", 143);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#/albums", 144);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#/albums/#", 145);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#/albums/#/members", 146);
        // Each -1 pattern repeats a numeric pattern above with the same code, so
        // resolveUriParameters parses -1 like any other id.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1", 141);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/tracks", 143);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums", 144);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums/#", 145);

        // Album id -1 is accepted under numeric and -1 artist ids alike.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#/albums/-1", 145);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums/-1", 145);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums/#/members", 146);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/#/albums/-1/members", 146);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums/-1/members", 146);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/albums", 150);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/albums/#", 151);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/albums/#/members", 152);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/albums/-1", 151);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/albums/-1/members", 152);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/recently_added_albums/", 153);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/favorite_albums/", 154);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres", 160);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#", 161);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/members", 162);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1", 161);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/members", 162);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists", 163);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/#", 164);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/#/members", 165);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists", 163);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/#", 164);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/#/members", 165);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/-1", 164);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/-1/members", 165);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/-1", 164);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/-1/members", 165);

        // All eight combinations of numeric and -1 ids for genre, artist and album map to code
        // 166, whose ids sit at segments 2, 4 and 6.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/#/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/#/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/-1/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/#/albums/-1/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/-1/albums/-1/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/-1/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/-1/albums/-1/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/#/albums/-1/members", 166);

        // Code 175 is read through getThumbnailTable and is never filtered by storage or video.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/coverart", 175);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/thumbnails", 177);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/thumbnails/#", 178);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/thumbnails/-1", 178);
        // The play queue codes: 180 reports the edited flag, 181 lists members, 182 tests for any
        // entry with a one-row limit, 183 addresses one member and 184 changes shuffle.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/play_queue", 180);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/play_queue/members", 181);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/play_queue/members/#", 183);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/play_queue/shuffle_mode", 184);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/play_queue/existence", 182);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/cue", 230);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/cue/#", 231);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/cue/#/members", 232);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years", 190);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#", 191);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#/members", 192);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1", 191);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1/members", 192);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#/artists", 193);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#/artists/#", 194);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#/artists/#/members", 195);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1/artists", 193);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1/artists/#", 194);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1/artists/#/members", 195);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1/artists/-1", 194);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/-1/artists/-1/members", 195);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#/artists/-1", 194);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/years/#/artists/-1/members", 195);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers", 220);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/#", 221);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/#/members", 222);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/#/albums/#/members", 223);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/-1", 221);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/-1/members", 222);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/-1/albums/#/members", 223);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/#/albums/-1/members", 223);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/composers/-1/albums/-1/members", 223);
        // "*" matches any single segment, so a storage UUID of any text reaches code 202.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "storages", 201);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "storages/*", 202);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "setting/hide_video", 203);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "setting/album_artist_mode", 204);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/content_sections/", 210);
        // Party queue codes: 240 is the queue object, 241 its members, 242 one member; 250 and 251
        // are guest media objects; 252 and 253 are per-track party extras.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_queue", 240);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_queue/members", 241);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_queue/members/#", 242);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_guest_media", 250);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_guest_media/#", 251);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_queue/media_extras", 252);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/party_queue/media_extras/#", 253);
    }

    // SQL expression that yields the duration, or 0 when it is NULL
    private final String durationOrZero = "CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END";

    /**
     * Artist name to artists._id, filled by registerGroup and guarded by synchronizing on the map
     * itself. deleteOrphans clears it when it deletes unreferenced artists, so no cached id
     * outlives its row.
     */
    private final HashMap<String, Long> artistIdCache = new HashMap<String, Long>();
    /**
     * Shared by two key forms: getAlbumId keys by album name plus the album artist key's hash
     * code, getOrInsertAlbumId by the bare album name. Guarded by its own lock, which also
     * serializes the album registrar's per-call state.
     */
    private final HashMap<String, Long> albumIdCache = new HashMap<String, Long>();
    private final HashMap<String, Long> albumArtistIds = new HashMap<String, Long>();
    /**
     * Composer name to composers._id; cleared when orphaned composers are deleted.
     */
    private final HashMap<String, Long> composerIdCache = new HashMap<String, Long>();
    /**
     * Genre name to genres._id; cleared when orphaned genres are deleted.
     */
    private final HashMap<String, Long> genreCache = new HashMap<String, Long>();
    private long lastPlaylistId = -1;
    private long cachedFolderId = -1;
    /**
     * True only while super.applyBatch runs. While it is set, queueNotification,
     * queueNotifications, addMediaChangeUris and collectMediaUris return at once, and applyBatch
     * queues its own URIs afterwards.
     */
    private boolean inBatch = false;
    /**
     * An uri set for batch update notification. Access in flushNotifications is guarded by
     * synchronizing on this set itself.
     */
    private final HashSet<Uri> pendingNotifyUris = new HashSet<Uri>();

    /**
     * The four registrars are created in onCreate and reused for every insert and update.
     */
    private GenreRegistrar genreRegistrar;
    private AlbumRegistrar albumRegistrar;
    private ArtistRegistrar artistRegistrar;
    private ComposerRegistrar composerRegistrar;

    public PlayerMediaProvider() {
    }

    /**
     * Returns the text after the last '/', the whole string when there is none, and an empty
     * string for null. Example: "Music/a/b.flac" gives "b.flac". insertObject feeds it _data to
     * build display_name_key.
     */
    private static String lastPathSegment(String path) {
        String ret = path != null ? path : "";
        int pos = ret.lastIndexOf('/');
        if (pos >= 0) {
            ret = ret.substring(pos + 1);
        }
        return ret;
    }

    /**
     * Reads one row as ContentValues. With isPlayerMediaId true it goes through this provider's
     * own query on the media ignore URI with the id appended, so the row carries the joined track
     * columns; otherwise it reads the objects table directly by _id. A null projection returns
     * every column. Returns null when there is no row or the row cannot be copied.
     */
    private ContentValues getObjectValues(long rowId, boolean isPlayerMediaId, String[] projection) {
        ContentValues object = null;
        Cursor c;
        if (isPlayerMediaId) {
            c = query(ContentUris.withAppendedId(PlayerMediaStore.Audio.Media.getIgnoreUri(), rowId), projection, null, null, null);
        } else {
            String selection = "_id=" + rowId;
            c = dbHelper.getReadableDatabase().query("objects", projection, selection, null, null, null, null);
        }

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    object = values;
                }
            } catch (Exception ignore) {
            } finally {
                c.close();
            }
        }

        return object;
    }

    /**
     * Builds a letter index for another list: content_uri names the target list URI, which is
     * resolved to its source and WHERE as a normal query would be. That source is then wrapped in
     * a subquery adding the first letter of the index column as section_index, and rows are
     * grouped by that letter with COUNT(*) as num_items. Example: content_uri on audio/artists
     * (code 140) uses artist_index, giving one row per initial letter with the number of artists
     * under it. Returns null without content_uri or when the target has no source.
     */
    private Cursor querySections(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;

        String content_uri = uri.getQueryParameter("content_uri");
        if (content_uri == null) {
            return null;
        }

        Uri contentUri = Uri.parse(content_uri);
        int match = uriMatcher.match(contentUri);

        // The _id here names whatever group the target list is built from; replaceIdProjection
        // rewrites it only for playlist and favorite member lists.
        String[] projection = new String[]{"_id", "section_index", "COUNT(*) AS num_items"};
        // _id を実際の対象に応じたidに差し替える
        replaceIdProjection(match, projection);

        TableAndWhereOutParameter table_where = new TableAndWhereOutParameter();
        // A null projection is passed, so no requested column is rewritten and no
        // projection-driven joins are added to the target source.
        resolveQueryTable(contentUri, null, selection, table_where);
        if (table_where.table == null) {
            return null;
        }
        // Any value of the distinct parameter, even an empty one, enables SELECT DISTINCT.
        boolean distinct = (uri.getQueryParameter("distinct") != null);

        /* URIからどの項目でセクションアイテムをグループ化するのかを取得し、抽出した項目に対応するselectionを作る */
        String match_str = getIndexColumn(match);

        String section_index_column = "section_index";
        final StringBuilder sb = new StringBuilder("(");

        // Example: for match 140 this yields "SUBSTR(artist_index,1,1) AS section_index", selected
        // next to every column of the target source.
        String section_index_id = "SUBSTR(" + match_str + ",1,1) AS " + section_index_column;
        sb.append("SELECT ").append(section_index_id).append(",").append("* FROM ").append(table_where.table).append(")");
        table_where.table = sb.toString();

        // The code 210 never triggers the one-row cap, but a sortOrder of the form "limit N" still
        // becomes the row limit.
        ret = queryTables(
                210,
                distinct,
                table_where.table,
                projection,
                table_where.where,
                selectionArgs,
                section_index_column,
                sortOrder);
        if (ret != null) {
            // The cursor watches the sections URI itself, not the target list URI.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    /**
     * Handles createBackupFavorites. getPlaylistBackup both finds and, when missing, creates and
     * binds the favorites backup, so result true means a backup now exists. With no single
     * favorites row the id is -1, no row is found, and the result is false.
     */
    private Bundle handleHasPlaylist(Bundle in) {
        Bundle out = new Bundle();
        long playlistId = getFavoritesId();
        PlaylistEntity playlistEntity = getPlaylistBackup(playlistId);
        out.putBoolean("result", playlistEntity == null ? false : true);
        return out;
    }

    /**
     * Returns the object's storage UUID, or null both when the row is missing and when its UUID
     * column is null.
     */
    private String getStorageUuidOf(long objectId) {
        String[] projection = new String[]{"storage_uuid"};
        ContentValues values = getObjectValues(objectId, false, projection);
        if (values == null) {
            return null;
        }
        return values.getAsString("storage_uuid");
    }

    /**
     * Resolves a content URI to the one file behind it for openFile. It queries _data and
     * storage_uuid through this provider, requires exactly one row, rejects a null path or one
     * that StorageUtil.isSafePath refuses, and prefixes the storage root when a UUID is set. Every
     * failure is a FileNotFoundException passed on to the caller.
     */
    private File getFileForUri(Uri uri) throws FileNotFoundException {

        final Cursor cursor = query(uri, new String[]{"_data", "storage_uuid"}, null, null, null);
        if (cursor != null) {
            try {
                final int count = cursor.getCount();
                if (count == 0) {
                    throw new FileNotFoundException("No entry for " + uri);
                } else if (count != 1) {
                    throw new FileNotFoundException("Multiple items at " + uri);
                }
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        throw new FileNotFoundException("Null path for " + uri);
                    }
                    // The check runs on the stored path before any storage root is joined to it.
                    if (!StorageUtil.isSafePath(path)) {
                        throw new FileNotFoundException("Invalid path for " + uri);
                    }
                    // A stored _data with a storage UUID is relative to that storage's root.
                    final String storageUuid = cursor.getString(1);
                    if (storageUuid != null) {
                        final String root = StorageInfo.getInstance(getContext()).getPathByUuid(storageUuid);
                        if (root == null) {
                            throw new FileNotFoundException("Storage not mounted for " + uri);
                        }
                        // Example: root "/mnt/vol" and stored path "Music/a.mp3" become
                        // "/mnt/vol/Music/a.mp3".
                        path = root + File.separator + path;
                    }
                    // Uri.Builder.path encodes characters such as spaces and File(URI) decodes
                    // them again, so the file name comes back unchanged.
                    final Uri.Builder ub = (new Uri.Builder()).scheme("file").path(path);
                    return new File(URI.create(ub.build().toString()));
                }
                // Reached only when a cursor reporting one row still cannot move to it.
                throw new FileNotFoundException("Unable to read entry for " + uri);
            } finally {
                cursor.close();
            }
        } else {
            throw new FileNotFoundException("Missing cursor for " + uri);
        }
    }

    /**
     * Handles createBackupPlaylist for the playlistId in args; a missing key reads as 0. As with
     * favorites, a missing backup is created and bound, and result reports whether one now exists.
     */
    private Bundle handleHasPlaylistId(Bundle args) {
        final Bundle out = new Bundle();
        long playlistId = args.getLong("playlistId");
        PlaylistEntity playlistEntity = getPlaylistBackup(playlistId);
        out.putBoolean("result", playlistEntity == null ? false : true);
        return out;
    }


    /**
     * Builds one row per recently_added_albums entry, joined to the tracks scanned at that date,
     * their album and their listed artist, with song count and total duration. artistType decides
     * whether tracks count under album_id or the album-artist album. The result is parenthesized
     * for use as a FROM source.
     */
    private String buildRecentlyAddedAlbumsSubquery(PlayerMediaStore.Audio.ArtistType artistType,
                                            String where,
                                            boolean hideSdInvalidItems,
                                            boolean distinct,
                                            PlayerMediaStore.Audio.QualityFilter qualityFilter) {

        String[] projection = new String[] {
                QueryUtil.qualifiedColumnAlias("recently_added_albums", "_id", "_id"),

                QueryUtil.qualifiedColumnAlias("albums", "album", "album"),
                QueryUtil.qualifiedColumnAlias("albums", "album_key", "album_key"),
                QueryUtil.qualifiedColumnAlias("albums", "album_index", "album_index"),
                QueryUtil.qualifiedColumnAlias("albums", "album_kana_order", "album_kana_order"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album", "normalized_album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_kana", "normalized_album_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_abbreviated_kana",
                        "normalized_album_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "album_item_type", "album_item_type"),

                QueryUtil.qualifiedColumnAlias("artists", "_id", "artist_id"),
                QueryUtil.qualifiedColumnAlias("artists", "artist", "artist"),
                QueryUtil.qualifiedColumnAlias(null, "COUNT(format)", "numsongs"),
                QueryUtil.qualifiedColumnAlias(null, "SUM(CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END)", "total_duration"),

                QueryUtil.qualifiedColumnAlias("recently_added_albums", "album_id", "album_id"),
                QueryUtil.qualifiedColumnAlias("recently_added_albums", "scan_date", "scan_date"),
        };

        // Grouping by the recently added row keeps an album that appears at two scan dates as two
        // rows.
        String groupBy = "recently_added_albums._id";

        GroupsTracksRelationQueryBuilder qb = new GroupsTracksRelationQueryBuilder();
        qb.setArtistType(artistType).setIgnoreHidden(hideSdInvalidItems).setDistinct(distinct).setQualityFilter(qualityFilter);
        // queryRecentlyAdded joins on both the album id and scan_date, so only tracks scanned at
        // the entry's date are counted.
        String query = qb.queryRecentlyAdded(projection, where, groupBy);
        return "(" + query + ")";
    }


    /**
     * Runs the resolved SELECT on the readable database. The code 182 (play_queue/existence) is
     * capped at one row so a caller can test for any entry cheaply. A sortBy consisting only of
     * "limit N" becomes the row limit with no ORDER BY. Example: " limit 5" gives limit "5" and
     * sortBy null; "title limit 5" does not match the whole pattern and stays an ORDER BY.
     */
    private Cursor queryTables(int matchCode,
                               boolean distinct,
                               String tables,
                               String[] projection,
                               String where,
                               String[] whereArgs,
                               String groupBy,
                               String sortBy) {
        String limit;
        if (matchCode == 182) {
        	limit = "1";
        } else {
        	limit = null;
        }
        // A sort order of the form "limit N" is passed on as the row limit
    	if (sortBy != null) {
    		if (sortBy.matches("^\\s*limit\\b\\s*\\d+")) {
    			// Only the leading "limit" and spaces are stripped, leaving the digits.
    			limit = sortBy.replaceFirst("^\\s*limit\\b\\s*", "");
    			sortBy = null;
    		}
    	}
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        qb.setDistinct(distinct);

        // groupBy is non-null only for the section index, where it groups by section_index.
        return qb.query(db, projection, where, whereArgs, groupBy, null, sortBy, limit);
    }


    /**
     * Wraps a track source, given as where (a table or view name, or a whole subquery text),
     * aliased tracks_table. It adds the artist, album artist, album, genre and composer names with
     * their normalized forms, the effective artist and album ids for artistType, the favorite
     * flag, the hi-res flag, full_path and mount_state. Every track list built through
     * getArtistTable or buildArtistTracksSubquery gets its named columns here.
     */
    private String buildTracksQuery(String where, final PlayerMediaStore.Audio.ArtistType artistType){
        final String tracksTable = "tracks_table";
        final String albumArtistAlias = "album_artists";
        final String favoritesAlias = "favorites";
        final String effectiveArtistAlias = "effective_artists";
        final String effectiveAlbumAlias = "effective_albums";

        // tracks_table.* comes first, so callers keep every column of the wrapped source; the
        // entries after it add names and derived flags.
        final String[] projection = {
                tracksTable + ".*",
                QueryUtil.qualifiedColumnAlias("artists", "artist", "artist"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist", "normalized_artist"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_kana", "normalized_artist_kana"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_abbreviated_kana", "normalized_artist_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("artists", "artist_kana_order", "artist_kana_order"),
                QueryUtil.qualifiedColumnAlias(albumArtistAlias, "artist", "album_artist"),
                QueryUtil.qualifiedColumnAlias("albums", "album", "album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album", "normalized_album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_kana", "normalized_album_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_abbreviated_kana", "normalized_album_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "album_kana_order", "album_kana_order"),
                QueryUtil.qualifiedColumnAlias("genres", "name", "genre"),
                QueryUtil.qualifiedColumnAlias("composers", "name", "composer"),

                QueryUtil.qualifiedColumnAlias(effectiveArtistAlias, "_id", "effective_artist_id"),
                QueryUtil.qualifiedColumnAlias(effectiveArtistAlias, "artist_kana_order", "effective_artist_kana_order"),
                QueryUtil.qualifiedColumnAlias(effectiveAlbumAlias, "_id", "effective_album_id"),
                QueryUtil.qualifiedColumnAlias(effectiveAlbumAlias, "album_kana_order", "effective_album_kana_order"),

                QueryUtil.qualifiedColumnAlias(tracksTable, "_id", "media_id"),
                "IFNULL(" + favoritesAlias + ".flg, '0') AS " + "is_favorites",
                QueryUtil.columnAlias("CASE WHEN + " + PlayerMediaDbHelper.hiresCondition + " THEN 1 ELSE 0 END", "is_hires"),
                buildFullPathSelect(),
                buildMountStateSelect(),
        };

        // Pairs of joined table and join condition
        final String[] sources = {
                "artists",
                "artist_id=artists._id",
                "artists AS " + albumArtistAlias,
                "album_artist_id=" + albumArtistAlias + "." + "_id",
                "albums",
                "album_id=albums._id",
                "genres",
                "genre_id=genres._id",
                "composers",
                "composer_id=composers._id",

                "(SELECT DISTINCT media_id, '1' AS flg FROM playlists_map INNER JOIN favorite_view ON playlists_map.playlist_id = favorite_view._id) AS " +
                        favoritesAlias,
                "tracks_table._id=" + favoritesAlias + "." + "media_id",

                "artists AS " + effectiveArtistAlias,
            buildArtistIdColumn(tracksTable, artistType, true) + "=effective_artists._id",

                "albums AS " + effectiveAlbumAlias,
            buildAlbumIdColumn(tracksTable, artistType) + "=effective_albums._id",
        };

        // The effective artist and album joins use the same expressions as list grouping, so a
        // track's effective ids match the group it is listed under.
        return QueryUtil.buildSelectQuery(where, tracksTable, projection, null, null, sources);
    }


    /**
     * Fills paramOut.table (a FROM source) and paramOut.where for a matched code.
     * hideSdInvalidItems comes from mount_state=1 and adds the mounted-storage filter; distinct
     * comes from the hide-video setting and adds the not-video filter; not every case applies
     * either. Ids are first parsed from fixed path positions, then the switch builds the source.
     * Several cases fall through on purpose: an item code such as 111 adds its _id filter and
     * continues into its list code 110. Unknown codes log and leave table null.
     */
    private void resolveUriParameters(int matchCode, final Uri uri, String[] projection, String where, boolean hideSdInvalidItems, boolean distinct, final TableAndWhereOutParameter paramOut) {

    	// Artist type is chosen per request from artist_type, or from the album-artist setting
    	// when absent.
    	final PlayerMediaStore.Audio.ArtistType artistType = getArtistType( uri );

        paramOut.where = where;

        // The quality filter decides which music view the list reads.
        final PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.fromUri( uri );

        // Ids taken from the URI path, -1 where the URI holds none
    	long firstId;
    	long secondId;
    	long thirdId;
    	Long longId;
        // Codes whose last segment is the id. Example: audio/albums/7 gives firstId 7, and longId
        // 7 selects that one group in buildSongQuery.
        if (matchCode == 101 ||
            matchCode == 111 ||
            matchCode == 121 ||
            matchCode == 151 ||
            matchCode == 141 ||
            matchCode == 161 ||
            matchCode == 191 ||
            matchCode == 221 ||
            matchCode == 118 ||
            matchCode == 178 ||
            matchCode == 231) {
            firstId = ContentUris.parseId(uri);
            longId = firstId;
            secondId = -1;
            thirdId = -1;
        } else if (matchCode == 143 ||
                   matchCode == 144 ||
                   matchCode == 122 ||
                   matchCode == 162 ||
                   matchCode == 163 ||
                   matchCode == 112 ||
                   matchCode == 152 ||
                   matchCode == 192 ||
                   matchCode == 193 ||
                   matchCode == 222 ||
                   matchCode == 232) {
            firstId = Long.parseLong(uri.getPathSegments().get(2));
            secondId = -1;
            thirdId = -1;
            longId = null;
        } else if (matchCode == 145 ||
                   matchCode == 164 ||
                   matchCode == 194) {
        	firstId = Long.parseLong(uri.getPathSegments().get(2));
        	secondId = ContentUris.parseId(uri);
        	longId = secondId;
        	thirdId = -1;
        } else if (matchCode == 146 ||
        		   matchCode == 165 ||
        		   matchCode == 195 ||
        		   matchCode == 223) {
        	firstId = Long.parseLong(uri.getPathSegments().get(2));
        	secondId = Long.parseLong(uri.getPathSegments().get(4));
        	thirdId = -1;
        	longId = null;
        } else if (matchCode == 166) {
        	firstId = Long.parseLong(uri.getPathSegments().get(2));
        	secondId = Long.parseLong(uri.getPathSegments().get(4));
        	thirdId = Long.parseLong(uri.getPathSegments().get(6));
        	longId = null;
        } else {
        	firstId = -1;
        	secondId = -1;
        	thirdId = -1;
        	longId = null;
        }

        // Grouped list codes in EFFECTIVE_ARTIST mode filter albums by the album-artist album. The
        // filters below then use a CASE that takes album_id when album_artist_id is -1 and
        // album_artist_album_id otherwise. Example: album_artist_id -1 and album_id 4 give 4;
        // album_artist_id 8 and album_artist_album_id 12 give 12.
        final String aIdColumnName;
        if((matchCode == 143 || matchCode == 152 || matchCode == 144 ||
                matchCode == 150 || matchCode == 151 || matchCode == 154 ||
                matchCode == 153 || matchCode == 140 || matchCode == 141 ||
                matchCode == 145 || matchCode == 146 || matchCode == 160 ||
                matchCode == 161 || matchCode == 162 || matchCode == 163 ||
                matchCode == 164 || matchCode == 165 || matchCode == 166 ||
                matchCode == 190 || matchCode == 191 || matchCode == 192 ||
                matchCode == 193 || matchCode == 194 || matchCode == 195 ||
                matchCode == 220 || matchCode == 221 || matchCode == 222 ||
                matchCode == 223
                ) &&
           PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST.equals(artistType) )
            aIdColumnName = "effective_album_id";
        else
            aIdColumnName = "album_id";

        // A single track by id keeps this name, so it is looked up in objects rather than in a
        // quality-filtered view.
        String tracksTableName = "objects";
    	switch( matchCode ) {
	        case 100:
	        case 101:
	        case 112:
	        case 152:
	        case 162:
	        case 192:
	        case 222:
	        case 223: {
	        	if (matchCode != 101 && matchCode != 250) {
	        		switch(qualityFilter) {
	        			case HIRES:
	        				tracksTableName = "hires_music_view";
	        				break;
	        			case CD:
	        				tracksTableName = "cd_quality_music_view";
	        				break;
	        			case OTHERS:
	        				tracksTableName = "other_quality_music_view";
	        				break;
	        			// QualityFilter OFF and any other value read the unfiltered music view.
	        			default:
	        				tracksTableName = "music_view";
	        				break;
	        		}
	        	}
	        	// Each member code adds the filter for its group: track id, album, folder parent,
	        	// genre, year or composer.
	        	if (matchCode == 101) {
	        		paramOut.where = andSelection(paramOut.where, "_id=" + firstId);
	        	} else if (matchCode == 152) {
	        		String albumCondition = "effective_album_id".equals(aIdColumnName)
	        				? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        		paramOut.where = andSelection(paramOut.where, albumCondition + "=" + firstId);
	        	} else if (matchCode == 112) {
	        		paramOut.where = andSelection(paramOut.where, "parent=" + firstId);
	        	} else if (matchCode == 162) {
	        		paramOut.where = andSelection(paramOut.where, "genre_id=" + firstId);
	        	} else if (matchCode == 192) {
	        		paramOut.where = andSelection(paramOut.where, "year=" + firstId);
	        	} else if (matchCode == 222) {
	        		paramOut.where = andSelection(paramOut.where, "composer_id=" + firstId);
	        	} else if (matchCode == 223) {
	        		String albumCondition = "effective_album_id".equals(aIdColumnName)
	        				? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        		paramOut.where = andSelection(paramOut.where, albumCondition + "=" + secondId);
	        		paramOut.where = andSelection(paramOut.where, "composer_id=" + firstId);
	        	}
	            // The chosen view is wrapped by buildTracksQuery, so every track list here exposes
	            // the same named columns.
	            paramOut.table = "(" + getArtistTable(tracksTableName, artistType) + ")";

                // Storage and video filters are added after the group filter, as further AND
                // terms.
                paramOut.where = buildSelection(paramOut.where, hideSdInvalidItems, distinct);
	            break;
	        }
	        // Guest media: tracksTableName is still objects here, and media_type 11 limits the
	        // rows to guest media.
	        case 250:
	        	paramOut.where = andSelection(paramOut.where, "media_type=11");
	            paramOut.table = "(" + getArtistTable(tracksTableName, artistType) + ")";

                paramOut.where = buildSelection(paramOut.where, hideSdInvalidItems, distinct);
	            break;
	        // Tracks of one artist; the artist filter and both optional filters are built into the
	        // subquery itself.
	        case 143:
	        	paramOut.table = buildArtistTracksSubquery(artistType, firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Tracks of one artist on one album; the album filter is applied to the wrapped artist
	        // tracks.
	        case 146: {
	        	String albumCondition = "effective_album_id".equals(aIdColumnName)
	        			? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        	paramOut.where = andSelection(paramOut.where, "(" + albumCondition + "=" + secondId + ")");
	        	paramOut.table = buildArtistTracksSubquery(artistType, firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        }
	        // Genre then artist: secondId is the artist and firstId the genre.
	        case 165:
	        	paramOut.where = andSelection(paramOut.where, "genre_id = " + firstId);
	        	paramOut.table = buildArtistTracksSubquery(artistType, secondId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Genre, artist and album: the artist selects the subquery, then genre and album
	        // filter it.
	        case 166: {
	        	String albumCondition = "effective_album_id".equals(aIdColumnName)
	        			? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        	paramOut.where = andSelection(paramOut.where, "genre_id = " + firstId);
	        	paramOut.where = andSelection(paramOut.where, "(" + albumCondition + "=" + thirdId + ")");
	        	paramOut.table = buildArtistTracksSubquery(artistType, secondId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        }
	        // Year then artist, built like the genre case.
	        case 195:
	        	paramOut.where = andSelection(paramOut.where, "year = " + firstId);
	        	paramOut.table = buildArtistTracksSubquery(artistType, secondId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Members of one playlist. rewriteProjectionJoins has added the name joins, and the
	        // filters are qualified with music_view because several joined tables share column
	        // names.
	        case 122:
	            paramOut.table = buildPlaylistMembersQuery(projection);
	            paramOut.where = andSelection(paramOut.where, "playlist_view._id = " + firstId);
	            if (hideSdInvalidItems) {
	                paramOut.where = andSelection(paramOut.where, buildStorageWhere("music_view"));
	            }
	            if (distinct) {
                    paramOut.where = andSelection(paramOut.where, "music_view." + QueryUtil.getNotVideoSelection());
                }
	            break;
	        // Favorite members are the playlists_map rows whose playlist is in favorite_view,
	        // joined to their tracks.
	        case 131:
	            paramOut.table = buildFavoriteMembersTable(projection);
	            if (hideSdInvalidItems) {
	                paramOut.where = andSelection(paramOut.where, buildStorageWhere("music_view"));
	            }
	            if (distinct) {
                    paramOut.where = andSelection(paramOut.where, QueryUtil.getNotVideoSelection());
                }
	            break;
	        // Cover art rows carry no storage or video filters.
	        case 175:
	        	paramOut.table = getThumbnailTable();
	        	break;
	        // The play queue always hides tracks on unmounted storage, whether or not mount_state
	        // was given.
	        case 181:
	        case 182:
	            paramOut.table = buildPlayQueueQuery(artistType);
	            paramOut.where = andSelection(paramOut.where, buildStorageWhere(null));
	            if (distinct) {
                    paramOut.where = andSelection(paramOut.where, QueryUtil.getNotVideoSelection());
                }
	            break;
	        // The party queue applies the same filters as the play queue.
	        case 241:
	            paramOut.table = buildPartyQueueQuery(artistType);
	            paramOut.where = andSelection(paramOut.where, buildStorageWhere(null));
	            if (distinct) {
                    paramOut.where = andSelection(paramOut.where, QueryUtil.getNotVideoSelection());
                }
	            break;
	        // Cue sheet members are objects linked through cue_sheet_tracks, with name joins taken
	        // from the projection.
	        case 232:
	            paramOut.table = "cue_sheet_tracks INNER JOIN objects ON cue_sheet_tracks.media_id = objects._id"
	                    + rewriteProjectionJoins(projection, "objects");
	            paramOut.where = andSelection(paramOut.where, "cue_sheet_tracks.cue_sheet_id = " + firstId);
	            if (hideSdInvalidItems) {
	                paramOut.where = andSelection(paramOut.where, buildStorageWhere("objects"));
	            }
	            break;
	        // Falls through into the folder list with the folder id filter added.
	        case 111:
	            paramOut.where = andSelection(paramOut.where, "folder_view._id = " + firstId);
	        // Folders joined to per-folder track aggregates keyed by parent; rows on unmounted
	        // storage are always hidden.
	        case 110:
	            paramOut.where = andSelection(paramOut.where, buildStorageWhere(null));
	            paramOut.table = buildSongQuery(projection, "folder_view", "parent", longId, null, hideSdInvalidItems, distinct);
	            break;
	        // Falls through into the folder jacket table with the id filter added.
	        case 118:
	        	paramOut.where = andSelection(paramOut.where, "_id = " + firstId);
	        case 117:
	            paramOut.table = "folder_jackets";
	            paramOut.where = andSelection(paramOut.where, buildStorageWhere(null));
	            break;
	        // Folders that hold a track with an unhashed thumbnail or one linked to a folder
	        // jacket.
	        case 119:
	            paramOut.table = buildFolderJacketQuery();
	            paramOut.where = andSelection(paramOut.where, buildStorageWhere(null));
	            break;
	        // Falls through into the playlist list with the playlist id filter added.
	        case 121:
	        	paramOut.where = andSelection(paramOut.where, "playlist_view._id = " + firstId);
	        case 120:
	        case 138:
	        	// Only the full playlist list limits rows to media type 4; one playlist by id and
	        	// favorite playlists skip that filter.
	        	if (matchCode == 120) {
	        		paramOut.where = andSelection(paramOut.where, "playlist_view.media_type=4");
	        	}
                // Rows with no _data pass even when no storage is mounted.
                paramOut.where = andSelection(paramOut.where, "(" + buildStorageWhere(null) + " OR _data IS NULL)");
                paramOut.table = buildSongQuery(projection, "playlist_view", "playlist_id", longId, null, hideSdInvalidItems, distinct);
                // Favorite playlists are the playlist rows that also have a favorite_playlists
                // entry.
                if (matchCode == 138) {
                    paramOut.table += " INNER JOIN favorite_playlists ON playlist_view._id=favorite_playlists.playlist_id";
                }
                break;
	        // The favorites object joined to its member aggregates.
	        case 130:
                paramOut.table = buildSongQuery(projection, "favorite_view", "playlist_id", null, null, hideSdInvalidItems, distinct);
                break;
	        // Falls through into the artist list with the artist id filter added.
	        case 141:
	        	paramOut.where = andSelection(paramOut.where, "_id = " + firstId);
	        case 140:
	        	paramOut.table = buildArtistsQuery(artistType, null, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Falls through into the albums of an artist with the album id filter added.
	        case 145:
	        	paramOut.where = andSelection(paramOut.where, "_id=" + secondId);
	        case 144:
	        	// tracks_selection from the URI and the artist id test both filter the tracks
	        	// before albums are grouped, so counts cover only that artist's tracks.
	        	paramOut.table = buildAlbumsSubquery(artistType,
	        			andSelection(uri.getQueryParameter("tracks_selection"),
	        					"(" + buildArtistIdColumn(null, artistType, true) + "=" + firstId + ")"),
	        			hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Falls through into the album list with the album id filter added.
	        case 151:
	        	paramOut.where = andSelection(paramOut.where, "_id = " + firstId);
	        case 150:
	        case 154: {
				paramOut.table = buildAlbumsSubquery(artistType,
						uri.getQueryParameter("tracks_selection"),
						hideSdInvalidItems, distinct, qualityFilter);
				if (matchCode == 154)
					paramOut.table = paramOut.table + " INNER JOIN favorite_albums ON _id=favorite_albums.album_id";

				// Hide the artist of the "unknown album" row
				for (int i = 0; (projection != null) && (i < projection.length); ++i) {
					// The caller's array is changed in place; query passes a clone, so the array
					// the client supplied keeps its original entries.
					if ("artist_id".equals(projection[i]))
						projection[i] = "CASE _id WHEN -1 THEN -1 ELSE " + projection[i] + " END AS " + projection[i];
					if ("artist".equals(projection[i]))
						projection[i] = "CASE _id WHEN -1 THEN NULL ELSE " + projection[i] + " END AS " + projection[i];
				}
                break;
	        }
	        // Recently added albums blank the artist of the -1 album row in the same way as the
	        // album list.
	        case 153: {
	            paramOut.table = buildRecentlyAddedAlbumsSubquery(artistType,
	            		null, hideSdInvalidItems, distinct, qualityFilter);
	            for (int i = 0; (projection != null) && (i < projection.length); ++i) {
		            if ("artist_id".equals(projection[i]))
		                projection[i] = "CASE _id WHEN -1 THEN -1 ELSE " + projection[i] + " END AS " + projection[i];
		            if ("artist".equals(projection[i]))
		                projection[i] = "CASE _id WHEN -1 THEN NULL ELSE " + projection[i] + " END AS " + projection[i];
	            }
	            break;
	        }
	        // Falls through into the genre list with the genre id filter added.
	        case 161:
	        	paramOut.where = andSelection(paramOut.where, "genres._id = " + firstId);
	        case 160:
	            // Genres joined to per-genre aggregates; rows come only for genres that have
	            // matching tracks.
	            paramOut.table = buildTrackListJoin(projection, "genres", "genre_id", null, artistType, hideSdInvalidItems, distinct, false, null);
	            break;
	        // Falls through into the artists of a genre with the artist id filter added.
	        case 164:
	        	paramOut.where = andSelection(paramOut.where, "_id = " + secondId);
	        case 163:
	        	paramOut.table = buildArtistsQuery(artistType, "genre_id = " + firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Falls through into the thumbnails table with the media id filter added.
	        case 178:
	        	paramOut.where = andSelection(paramOut.where, "media_id = " + firstId);
	        case 177:
	        	paramOut.table = "thumbnails";
	        	break;
	        // Falls through into the year list with the year filter added.
	        case 191:
	        	paramOut.where = andSelection(paramOut.where, "year = " + firstId);
	        case 190:
	        	paramOut.table = buildYearSubquery(artistType, hideSdInvalidItems, distinct);
	        	break;
	        // Falls through into the artists of a year with the artist id filter added.
	        case 194:
	        	paramOut.where = andSelection(paramOut.where, "_id = " + secondId);
	        case 193:
	        	paramOut.table = buildArtistsQuery(artistType, "year = " + firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        // Falls through into the composer list with the composer id filter added.
	        case 221:
	        	paramOut.where = andSelection(paramOut.where, "composers._id = " + firstId);
	        case 220:
	            paramOut.table = buildTrackListJoin(projection, "composers", "composer_id", null, artistType, hideSdInvalidItems, distinct, false, null);
	            break;
	        // Falls through into the cue sheet table with the sheet id filter added.
	        case 231:
	        	paramOut.where = andSelection(paramOut.where, "_id = " + firstId);
	        case 230:
	        	paramOut.table = getCueSheetTable();
	        	if (hideSdInvalidItems) {
	        		paramOut.where = andSelection(paramOut.where, buildStorageWhere(null));
	        	}
	        	break;
	        // The party queue object itself is the objects row of media type 10.
	        case 240:
	        	paramOut.table = "objects";
	        	paramOut.where = andSelection(paramOut.where, "media_type=10");
	        	break;
	        // Falls through into party extras with the media id filter added.
	        case 253:
	        	paramOut.where = andSelection(paramOut.where, "media_id=" + ContentUris.parseId(uri));
	        case 252:
	        	// media_id is aliased as _id as well, so each extras row has an _id column.
	        	paramOut.table = "(SELECT *,media_id AS _id FROM party_media_extras)";
	        	break;
	        // Also reached by registered codes this method does not build, such as the setting and
	        // storages codes.
	        default:
	            SpLog.warn(logTag, "invalid uri:" + uri);
	            paramOut.table = null;
	            break;
    	}

    }


    /**
     * A one-row cursor with is_edited set to 1 when the play queue editor reports an edit and 0
     * otherwise.
     */
    private Cursor queryIsEdited() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "is_edited" });
        int editedFlag = 0;
        if (playQueueEditor.isEdited()) editedFlag = 1;
        cursor.addRow(new Integer[] { editedFlag });
        return cursor;
    }


    /**
     * For sources that join raw tables (cue, playlist and favorite members) this rewrites derived
     * column names in the projection, in place, into expressions, and returns extra LEFT OUTER
     * JOIN clauses for the tables they read. Example: {"_id","artist"} with tableName objects
     * becomes {"objects._id AS _id","artist"} plus a join of (SELECT _id, artist FROM artists) AS
     * artists_name on objects.artist_id.
     */
    private String rewriteProjectionJoins(String[] projection, String tableName) {
        StringBuilder joinBuilder = new StringBuilder();

        // Keeps a repeated "genre" request from adding the genres join twice.
        boolean genreJoinFlg = false;
        for (int ii = 0;
                (projection != null) &&
                (ii < projection.length); ii++) {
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

                projection[ii] = "IFNULL(favorites.flg, '0') AS is_favorites";
            }
            else if ("full_path".equals(projection[ii])) {
                projection[ii] = buildFullPathSelect();
            } else if ("mount_state".equals(projection[ii])) {
                projection[ii] = buildMountStateSelect();
            } else if ("effective_artist_id".equals(projection[ii])) {
                // The effective artist here also maps compilation tracks to the various-artists
                // row, as list grouping does.
                projection[ii] = buildArtistIdColumn(null, PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST, true)
                                    + " AS effective_artist_id";
            } else if ("effective_album_id".equals(projection[ii])) {
                projection[ii] = "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END AS effective_album_id";
            } else if ("media_id".equals(projection[ii])) {
                projection[ii] = tableName + "._id AS media_id";
            } else if ("is_hires".equals(projection[ii])) {
                projection[ii] = QueryUtil.columnAlias("CASE WHEN + " + PlayerMediaDbHelper.hiresCondition + " THEN 1 ELSE 0 END", "is_hires");
            }
        }

        return joinBuilder.toString();
    }


    /**
     * mount_state=1 turns on the mounted-storage filter, and the hide-video setting turns on the
     * video filter unless ignore=true. Example: "?mount_state=1&ignore=true" hides rows on
     * unmounted storage but shows videos. A non-numeric mount_state throws NumberFormatException.
     */
    private void resolveQueryTable(Uri uri, String[] projection, String selection, TableAndWhereOutParameter outParameter) {
        int match = uriMatcher.match(uri);
        String mountStateString = uri.getQueryParameter("mount_state");
        boolean isMounted = mountStateString != null && Integer.parseInt(mountStateString) == 1;
        String ignoreString = uri.getQueryParameter("ignore");
        boolean ignore = ignoreString != null && Boolean.parseBoolean(ignoreString);
        resolveUriParameters(match, uri, projection, selection, isMounted,
                !ignore && Settings.isHideVideoMode(getContext()), outParameter);
    }


    /**
     * The last segment is the storage UUID; the one-row cursor holds the root path StorageInfo
     * gives for it.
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
     * Builds the SELECT of source track ids the play queue editor copies from. The source URI is
     * resolved like a query, and only the first two columns, media_id and _id, are selected,
     * ordered by the source sort. Arrays.copyOf runs after resolution, so those two entries carry
     * any rewrite made in place, such as "playlists_map._id AS _id" for playlist members. Returns
     * null for an unknown source, which makes the insert return null.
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
     * Source for favorite members: membership rows of favorite_view playlists joined to their
     * tracks, plus the projection's extra joins.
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
     * One row per mounted root, in StorageInfo's order.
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
     * Creates a user playlist backup from playlist_name, saves the values into it, then creates
     * the objects row from the backup. date_added and date_modified are overwritten with now. If
     * the objects row cannot be written, the new backup is deleted so no unbound backup remains.
     * Returns the row id or -1.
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

        long id = loadPlaylistMetadataFromBackup(playlist);
        if (id == -1) {
            playlist.deletePlaylist(getContext());
        }

        return id;
    }


    /**
     * Lists the folders that hold a track whose thumbnail has no hash or is linked to a folder
     * jacket, each with its full path.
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
     * Handles resetAllLastPlayed. It first clears the dates in the backup store through
     * hasBackupTrackInfo, then sets date_last_played to NULL on every media_type 2 row that has
     * one. result is true whenever the update returns, including when it touched zero rows.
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

            // The media content URI is queued once for all changed rows.
            this.queueNotification(PlayerMediaStore.Audio.Media.getContentUri(true));

            Bundle result = new Bundle();
            result.putBoolean("result", affected >= 0);
            return result;

    }


    /**
     * Builds the full new member list for a playlist: current rows in play_order, minus those
     * whose playlists_map _id is in removeRequested, each keeping its row id, followed by
     * mediaIdsTobeAdded with row id -1. Example: rows (_id 10, media 3) and (_id 11, media 5),
     * remove [10], add [7] give [(5, 11), (7, -1)]. A null cursor returns an empty list.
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
     * Party queue rows joined to the full track select, with party_media_extras left-joined so
     * tracks without extras still appear. _id and media_id come from party_queue_tracks, making
     * _id the queue entry rather than the track.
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
     * openFile falls back to the given URI when uncanonicalize returns null.
     */
    private Uri uncanonicalizeOrSelf(Uri uri) {
        Uri uribis = this.uncanonicalize(uri);
        if ( uribis != null)
        return uribis;

        return uri;
    }


    /**
     * A group list join with no aggregate filter range and the plain music view.
     */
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
     * Play queue rows joined to their play order and to the full track select; _id is the queue
     * entry id.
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
     * Collects the list URIs that a track insert or metadata update touches, from the group ids
     * normalizeMetadataValues has just put into values. Every listed id key, including parent,
     * must be present as a parseable number, or Long.parseLong throws. Album-artist lists are
     * added only when the track has an album artist (id not -1). Nothing is collected during a
     * batch.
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
            // A track grouped under its album artist also appears in that album-artist album's
            // member list.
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

        // Every playlist holding the track gets its members URI, plus the favorite playlists URI
        // when one of them is starred.
        collectPlaylistUris(db, mediaId, uris);
    }



    /**
     * Joins a group table (base) to a per-group aggregate subquery named track_list on base's id
     * and track_list.key. Requested aggregate names (numsongs, total_duration, numalbums,
     * numartists) become select terms of the subquery. Example: base genres, key genre_id,
     * projection with numsongs gives "genres INNER JOIN (SELECT genre_id, COUNT(*) AS numsongs
     * FROM music_view GROUP BY genre_id) AS track_list ON genres._id = track_list.genre_id".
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

        // In EFFECTIVE_ARTIST mode albums are counted by the album-artist album when one is set.
        String albumIdColumn = (PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST.equals(typeOfArtist)) ?
                                "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END"
                                : "album_id";

        // Album lists add the largest listed artist id per album as artist_id, giving each album
        // one artist for the join below.
        if ("albums".equals(base)) {
            String artistIdColumn = buildArtistIdColumn(null, typeOfArtist, true);
            joinBuilder.append(", MAX(").append(artistIdColumn).append(")").append(" AS ").append("artist_id");
        }

        for (int ii = 0;
                (projection != null) &&
                (ii < projection.length); ii++) {
            // _id is qualified with base because the joined tables also have _id columns.
            if ("_id".equals(projection[ii])) {
                projection[ii] = base + "._id AS _id";
            }
            else if ("parent".equals(projection[ii]) && "parent".equals(key)) {
                // The folder's own parent; track_list's parent is the folder's id.
                projection[ii] = base + ".parent AS parent";
            }
            else if ("numsongs".equals(projection[ii])) {
                joinBuilder.append(", COUNT(*) AS ")
                        .append("numsongs");
            }

            else if ("total_duration".equals(projection[ii])) {
                joinBuilder.append(", SUM(CASE WHEN ")
                        .append("duration")
                        .append(" IS NOT NULL THEN ")
                        .append("duration")
                        .append(" ELSE 0 END) AS ")
                        .append("total_duration");
            }
            else if ("numalbums".equals(projection[ii])) {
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

        // Playlists use an outer join so empty playlists still appear; other groups use an inner
        // join, so a group with no matching track drops out of the list.
        String joinType = "playlist_view".equals(base) ? "LEFT OUTER" : "INNER";
        // The group's own id column, such as _id for genre_id.
        String idColumn = getReferencedColumn(key);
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
     * Source for one playlist's members: membership rows joined to their playlist and their
     * tracks, plus the projection's extra joins.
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
     * Looks up each media id's storage UUID and path (in chunks of 1000) and hands them to the
     * backup's setMembers with true; its result decides success. An id with no objects row gives a
     * null entry. Called with an empty list to empty a backup.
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
     * Runs under albumIdCache's lock in deleteOrphans. Favorite albums whose id no object uses as
     * album or album-artist album are removed through the favorite operator. Then every album row
     * no object refers to is deleted, except the -1 album.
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
     * For the playlist key, the view is joined to playlists_map so the aggregate can group by
     * playlist_id; only duration, storage_uuid, playlist_id and is_video exist there for the
     * filters and sums. isHires picks the hi-res view instead of the full one.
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
     * Queues nothing during a batch; otherwise gathers the track's group item URIs and its
     * playlists.
     */
    private void collectMediaUris(SQLiteDatabase db, long mediaId, HashSet<Uri> uris) {
        if (inBatch) {
            return;
        }

        collectTrackUris(mediaId, uris);
        collectPlaylistUris(db, mediaId, uris);
    }


    /**
     * Empties a playlist without deleting its row. The backup's member list is set empty first,
     * and nothing changes if that fails; then every playlists_map row of the playlist is removed.
     * Favorites queue the favorites members URI; other playlists queue their members URI and, when
     * starred, the favorite playlists URI.
     */
    private boolean deletePlaylistById(long id) {
        PlaylistEntity playlist = getPlaylistBackup(id);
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

        if (id == getFavoritesId()) {
            queueNotification(PlayerMediaStore.Audio.Favorites.Members.getUri(false));
        } else {
            queueNotification(PlayerMediaStore.Audio.Playlists.Members.getMembersUri(id, false));
            if (isFavoritePlaylist(id)) {
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
            }
        }

        return true;
    }


    /**
     * Returns the full track select wrapped around the given table or view.
     */
    private String getArtistTable(String tracksTable, PlayerMediaStore.Audio.ArtistType typeOfArtist) {
        return buildTracksQuery(tracksTable, typeOfArtist);
    }


    /**
     * Reads the track through this provider and adds the item URIs of its folder, genre, album and
     * effective album, artist and effective artist, composer and year. It also adds the favorites
     * members URI when the track is a favorite, and the favorite albums URI when either album is
     * starred. Must run before the track row is deleted. A failure partway keeps the URIs added so
     * far.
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

                long yearId = cursor.getLong(cursor.getColumnIndex("year"));
                uris.add(ContentUris.withAppendedId(PlayerMediaStore.Audio.Years.getUri(false), yearId));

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
     * Backs delete on audio/playlists (120). M3U and user playlist backups are removed first, then
     * one transaction deletes every media_type 4 object and every playlists_map row, favorites
     * members included, while the favorites object itself stays.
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
     * App-wide display settings in a private preferences file named after PlayerMediaStore.
     * Album-artist mode defaults to on and hide-video to off. Setters use commit(), so the
     * returned boolean reports whether the write reached disk.
     */
    private static class Settings {

        private static final String prefsName = PlayerMediaStore.class.getName();

        /**
         * Removes every key, which brings both settings back to their defaults.
         */
        static boolean clearSettings(Context context) {
            SharedPreferences preferences = getPrefs(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            return editor.commit();
        }

        static boolean isAlbumArtistMode(Context context) {
            return getPrefs(context).getBoolean("album_artist_mode", true);
        }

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


    /**
     * Handles getTrackCoverArtInfo. A placeholder hash is recomputed first, then the thumbnail
     * hash and full path are read from the thumbnail table. A thumbnail request returns the
     * hash-named file in the thumbs directory; otherwise the full path of the track or its folder
     * jacket file. result is false when no hashed thumbnail row exists or the path is null.
     */
    private Bundle getCoverArtInfo(Bundle params) {
        final long mediaId = params.getLong("mediaId");
        final boolean isThumbnail = params.getBoolean("isThumbnail");
        Bundle result = new Bundle();
        result.putBoolean("result", false);
        result.putString("coverArtHash", null);
        result.putString("coverArtPath", null);
        refreshCoverArtHash(mediaId);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        String columns[] = {"thumbnail", buildFullPathSelect()};
        cursor = db.query(getThumbnailTable(), columns,
                "_id=" + mediaId, null, null, null, null);
        if (cursor == null) {
            return result;
        }
        try {
            if (cursor.moveToFirst()) {
                String hash = cursor.getString(0);
                String coverArtPath;
                if (isThumbnail) {
                    File pathTemp = FileUtil.getFile(
                            CoverArtUtil.getThumbsDir(getContext()) + File.separator + hash);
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


    /**
     * Insert path: no current id, so missing group fields are not filled from an existing row.
     */
    private void updateMetadataValues(SQLiteDatabase db, ContentValues values) {
        normalizeMetadataValues(db, values, null);
    }


    private boolean checkDeletable(long mediaId) {
        return true;
    }


    /**
     * Builds the per-group aggregate: the where argument is appended to the select list (extra
     * aggregate terms), not to the WHERE clause. The WHERE holds the optional key=groupId, storage
     * and video filters and the namePkey clause; rows are grouped by the key and aliased
     * track_list. Example: key genre_id, groupId 4, where ", COUNT(*) AS numsongs", no filters
     * gives "(SELECT genre_id, COUNT(*) AS numsongs FROM music_view WHERE genre_id=4 GROUP BY
     * genre_id) AS track_list".
     */
    private String buildTrackListSubquery(String where, String joinKey, Long groupId,
                                          String namePkey, boolean hidden,
                                          boolean lossy, boolean parent) {
        String effectiveJoinKey = "effective_album_id".equals(joinKey)
                ? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END"
                : joinKey;
        String key = groupId != null
                ? andSelection("", effectiveJoinKey + "=" + groupId) : "";
        String val = joinKey;
        // Identity comparison works because effectiveJoinKey is the same String object unless it
        // was replaced; when replaced, the CASE is aliased back so the outer join can use
        // track_list.effective_album_id.
        if (effectiveJoinKey != joinKey) {
            val = effectiveJoinKey + " AS " + joinKey;
        }
        key = buildSelection(key, hidden, lossy);
        if (!TextUtils.isEmpty(namePkey)) {
            key = andSelection(key, "(" + namePkey + ")");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(SELECT ").append(val).append(where)
                .append(" FROM ").append(buildMusicViewSource(joinKey, parent));
        if (key.length() > 0) {
            sb.append(" WHERE ").append(key);
        }
        sb.append(" GROUP BY ").append(effectiveJoinKey).append(") AS ").append("track_list");
        return sb.toString();
    }


    /**
     * Replaces the text group columns in values with ids. Artist, album artist, album, genre and
     * composer names and their reading fields are removed, and artist_id, album_artist_id,
     * album_id, album_artist_album_id, genre_id and composer_id are put in their place,
     * registering new group rows as needed. The title is trimmed and gets its key and normalized
     * forms. For an update, missing group fields are first filled from the track's current rows;
     * if that fails, false is returned and nothing is changed.
     */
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
            // A partial update still needs every group name, because each one is turned into an id
            // again below.
            if (!values.keySet().containsAll(Arrays.asList(required))) {
                if (!fillGroupValues(db, currentId, values)) {
                    SpLog.error(logTag, "failed to create metadata for update");
                    return false;
                }
            }
        }
        int readingType = 0;
        // reading_type only steers normalization and is removed so it is not written as a column.
        if (values.containsKey("reading_type")) {
            readingType = values.getAsInteger("reading_type");
            values.remove("reading_type");
        }
        // A null title is stored as an empty string.
        if (values.containsKey("title")) {
            String title = values.getAsString("title");
            if (title == null)
                title = "";
            values.put("title", title.trim());
            values.put("title_key", PlayerMediaStore.Audio
                    .buildCollationKey
                            (title, false));
            values.put("normalized_title", PlayerMediaStore
                    .Audio.normalizeText(title));
        }
        if (values.containsKey("title_reading")) {
            putNormalizedValue(values, "normalized_title_kana",
                    takeString(values, "title_reading"), readingType);
        }
        if (values.containsKey("title_abbreviated_reading")) {
            putNormalizedValue(values, "normalized_title_abbreviated_kana",
                    takeString(values, "title_abbreviated_reading"), readingType);
        }
        // A missing artist becomes "", and registration returns -1 for empty names, so artist_id
        // is stored as "-1".
        Object val;
        val = values.get("artist");
        values.remove("artist");
        String artist = val != null ? val.toString() : "";
        values.put("artist_id", Long.toString(getOrInsertArtistId(db,
                artist, takeString(values, "artist_reading_collation"),
                takeString(values, "artist_index"),
                takeString(values, "artist_reading"),
                takeString(values, "artist_abbreviated_reading"), readingType)));
        val = values.get("album_artist");
        values.remove("album_artist");
        String albumArtist = val != null ? val.toString() : "";
        values.put("album_artist_id", Long.toString
                (getOrInsertArtistId(db, albumArtist, takeString(values,
                        "album_artist_reading_collation"),
                        takeString(values, "album_artist_index"),
                        takeString(values, "album_artist_reading"),
                        takeString(values, "album_artist_abbreviated_reading"), readingType)));
        String album;
        Object o = values.get("album");
        album = o != null ? o.toString() : "";
        values.remove("album");
        String albumReadingCollation = takeString(values, "album_reading_collation");
        String albumIndex = takeString(values, "album_index");
        String albumReading = takeString(values, "album_reading");
        String albumAbbreviatedReading = takeString(values, "album_abbreviated_reading");
        // Non-compilation albums are looked up per album name and track artist, so "Best" by two
        // artists gives two album rows. A compilation is looked up by name alone, so all its
        // artists share one row.
        long compilation = values.containsKey("is_compilation") ?
                values.getAsLong("is_compilation") : 0;
        long albumId;
        if (compilation == 0) {
            albumId = getAlbumId(db, album, albumReadingCollation,
                    albumIndex, albumReading, albumAbbreviatedReading, readingType, artist);
        } else {
            albumId = getOrInsertAlbumId(db, album, albumReadingCollation,
                    albumIndex, albumReading, albumAbbreviatedReading, readingType);
        }
        values.put("album_id", Long.toString(albumId));
        long albumArtistId;
        // The same album name registered under the album artist, used when lists group by album
        // artist.
        albumArtistId = getAlbumId(db, album, albumReadingCollation,
                albumIndex, albumReading, albumAbbreviatedReading, readingType, albumArtist);
        values.put("album_artist_album_id", Long.toString(albumArtistId));
        val = values.get("genre");
        String genre = val != null ? val.toString() : "";
        values.remove("genre");
        long genreId = registerGenre(db, genre, takeString(values,
                "genre_reading_collation"), takeString(values, "genre_index"));
        values.put("genre_id", Long.toString(genreId));
        String composer = values.getAsString("composer");
        values.remove("composer");
        long composerId = getOrInsertComposerId(db, composer, takeString(values,
                "composer_reading_collation"),
                takeString(values, "composer_index"));
        values.put("composer_id", composerId);
        return true;
    }


    /**
     * Runs when an APE file is deleted. It reads the cue sheets pointing at it, deletes the tracks
     * and links of the first sheet the cursor returns (queuing its members URI and play queue
     * changes), then sets ape_id to -1 and ape_date_modified to 0 on every sheet that pointed at
     * the file, so the sheets themselves stay. Returns deleted rows plus detached sheets.
     */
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
            if (cursor.moveToNext()) {
                long sheetId = cursor.getLong(0);
                if (sheetId != -1) {
                    notifyUris.add(PlayerMediaStore.Audio.Cue.Members.getMembersUri(sheetId,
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


    /**
     * SQL for the artist id a track is listed under. With skipIfCompilation, compilation tracks go
     * to the various-artists row; in EFFECTIVE_ARTIST mode a set album_artist_id wins over both.
     * Example (effective, skip): album_artist_id 8 gives 8; album_artist_id -1 with is_compilation
     * 1 gives the various-artists id; otherwise artist_id. The various-artists id is inlined as a
     * number when the SQL is built.
     */
    private String buildArtistIdColumn(String tablePrefix, PlayerMediaStore.Audio.ArtistType
            type, boolean skipIfCompilation) {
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


    /**
     * display_name_key is the non-artist collation key of the name, used for sorting by file name.
     */
    private void putDisplayNameKey(ContentValues values, String name) {
        values.put("display_name_key",
                PlayerMediaStore.Audio.buildCollationKey(name, false));
    }


    /**
     * Deletes the track objects of a cue sheet and its cue_sheet_tracks rows. Each track is first
     * taken out of the play queue, and the play queue members URI is queued when any entry went.
     * Returns the sum of both delete counts.
     */
    private int deleteCueSheetContents(SQLiteDatabase db, long sheetId,
                                       HashSet<Uri> notifyUris) {
        String selection = andSelection("",
                "_id IN ( SELECT media_id FROM cue_sheet_tracks WHERE cue_sheet_tracks.cue_sheet_id = "
                        + sheetId + ")");
        String columns[] = {"_id"};
        Cursor cursor = db.query("objects",
                columns, selection, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    addPlayQueueMembersUri(cursor.getLong(0), notifyUris);
                }
            } finally {
                cursor.close();
            }
        }
        return db.delete("objects", selection, null)
                + db.delete("cue_sheet_tracks", "cue_sheet_id = " + sheetId, null);
    }


    /**
     * SQL for the album id a track is grouped under. Example in EFFECTIVE_ARTIST mode with prefix
     * "t": "CASE t.album_artist_id WHEN -1 THEN t.album_id ELSE t.album_artist_album_id END";
     * other modes give "t.album_id".
     */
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
     * Playlist and favorite member sources join several tables that have _id, so _id is pinned to
     * the playlists_map row, making each row's _id the membership rather than the track.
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


    /**
     * Removes one track from the favorites backup by its storage UUID and path, and reloads the
     * favorites rows from the backup when anything was removed. Returns false only when no
     * favorites backup can be found or created, and true even when the track was not a favorite.
     */
    private boolean removeFromPlaylists(long mediaId) {
        long playlistId = getFavoritesId();
        PlaylistEntity entity = getPlaylistBackup(playlistId);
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
                return getStorageUuidAndPath(mediaId);
            }
        });
        if (count > 0) {
            restorePlaylistFromBackup(entity.getId());
        }
        return true;
    }


    /**
     * One row per year, with the year as _id, the number of distinct listed artists, the number of
     * rows with a non-null format, and the total duration with NULL durations counted as 0.
     * Example: three tracks from one year by two artists give numartists 2 and numsongs 3.
     */
    private String buildYearSubquery(PlayerMediaStore.Audio.ArtistType type, boolean hidden,
                                     boolean lossy) {
        String[] columns = new String[5];
        String artistIdColumn = buildArtistIdColumn(null, type, true);
        columns[0] = QueryUtil.columnAlias("year", "_id");
        columns[1] = "year";
        columns[2] = QueryUtil.columnAlias("COUNT(DISTINCT " + artistIdColumn + ")", "numartists");
        columns[3] = QueryUtil.columnAlias("COUNT(format)", "numsongs");
        columns[4] = QueryUtil.columnAlias(
                "SUM(CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END)", "total_duration");
        return "(" + SQLiteQueryBuilder.buildQueryString(false, "music_view", columns,
                buildSelection("", hidden, lossy), "year", null, null, null) + ")";
    }


    /**
     * First stage of deleteRows: handles playlist codes and returns -1 for any other code so
     * deleteRows continues with its own switch. 122 and 131 empty a playlist, 121 deletes one, 120
     * deletes all playlists and 138 clears favorite playlists; 123 and 132 are accepted but change
     * nothing and return 0.
     */
    private int deletePlaylistByUri(Uri url) {
        int match = uriMatcher.match(url);
        long playlistId = -1;
        switch (match) {
            case 121:
            case 122:
                // Example: audio/playlists/7/members gives 7 from segment 2.
                playlistId = Long.parseLong(url.getPathSegments().get(2));
                break;
            case 131:
                playlistId = getFavoritesId();
                break;
        }
        switch (match) {
            case 122:
            case 131:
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
                        getContext(), dbHelper).clear();
                queueNotification(PlayerMediaStore.Audio.Playlists.getUri(false));
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
                return 1;
            default:
                return -1;
        }
    }


    /**
     * Adds the thumbnail row for a new object with its media id and parent. The hash is stored
     * only for audio media, cue members and guest media inserts, and a hash of "NOT_FOUND" is
     * stored as none. insertOrThrow passes any constraint failure up to insert().
     */
    private long insertThumbnail(long mediaId, SQLiteDatabase db, Uri url, ContentValues values) {
        int match = uriMatcher.match(url);
        ContentValues thumbnailValues = new ContentValues();
        String hash = values.getAsString("contain_cover_art_hash");
        if ("NOT_FOUND".equals(hash)) {
            hash = null;
        }
        thumbnailValues.put("media_id", mediaId);
        thumbnailValues.put("parent", values.getAsLong("parent"));
        if ((hash != null) && (match == 100 || match == 232
                || match == 250)) {
            thumbnailValues.put("hash", hash);
        }
        long ret = db.insertOrThrow("thumbnails", null,
                thumbnailValues);
        return ret;
    }


    /**
     * Stores the party user from the call's extras; result is always true.
     */
    private Bundle setPartyUser(Bundle bundle) {
        String partyUserId = bundle.getString("partyUserId");
        String partyUserName = bundle.getString("partyUserName");
        partyInfo.setUser(partyUserId, partyUserName);
        Bundle retBundle = new Bundle();
        retBundle.putBoolean("result", true);
        return retBundle;
    }


    /**
     * Playlist codes are handled by deletePlaylistByUri first. For item URIs the id is ANDed into
     * where. The rest runs in one transaction; URIs are queued inside it but only sent by delete()
     * after it returns. Unknown codes log, return 0 and end the transaction without success.
     */
    private int deleteRows(Uri url, String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(url);
        HashSet<Uri> uris = new HashSet<>();
        int result = deletePlaylistByUri(url);
        if (result >= 0) {
            return result;
        }
        long id = -1;
        if (match == 101 || match == 251 || match == 111 || match == 231 || match == 118) {
            id = ContentUris.parseId(url);
            where = andSelection(where, "_id = " + id);
        }
        try {
            long fromId;
            int count = 0;
            db.beginTransaction();
            switch (match) {
                // Order matters: URIs are collected while the track row still exists, then the
                // track leaves the play queue, party queue and optionally favorites, the cue
                // sheets it backs are handled, and only then is the object deleted.
                case 101:
                    collectMediaUris(db, id, uris);
                    addPlayQueueMembersUri(id, uris);
                    removePartyQueueEntries(id, uris);
                    // skip_updating_favorite_members=true leaves the favorites backup untouched.
                    final boolean removeFromPlaylists =
                            !url.getBooleanQueryParameter("skip_updating_favorite_members", false);
                    if (removeFromPlaylists)
                        removeFromPlaylists(id);
                    checkDeletable(id);
                    count += deleteCueSheetsForApe(db, id, uris);
                    count += db.delete("objects", where, selectionArgs);
                    break;
                // Ids of 0 or less delete nothing. Thumbnails linked to the jacket lose their hash
                // and link.
                case 118:
                    if (id > 0) {
                        count += db.delete("folder_jackets", "_id = " + id, null);
                        clearThumbnailsForFolderJacket(db, id);
                    }
                    break;
                case 154:
                    FavoriteOperatorFactory.create(FavoriteOperatorFactory.FavoriteType.ALBUM,
                            getContext(), dbHelper).clear();
                    uris.add(PlayerMediaStore.Audio.Albums.getUri(false));
                    count += 1;
                    break;
                // The delete-all URI is sent through the resolver at once, not queued, so it goes
                // out before this transaction commits.
                case 181:
                    if (playQueueEditor.deleteAllTracks()) {
                        getContext().getContentResolver()
                                .notifyChange(PlayerMediaStore.Audio.PlayQueue
                                        .getDeleteAllNotifyUri(), null);
                        count += 1;
                    }
                    break;
                case 183:
                    // Example: audio/play_queue/members/12 gives 12 from segment 3.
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
                // Guest media thumbnails are deleted first, while their objects still exist for
                // the subquery.
                case 250:
                case 251: {
                    String mediaWhere = andSelection(where, "media_type=11");
                    db.delete("thumbnails",
                            "media_id IN (SELECT _id FROM objects WHERE " + mediaWhere + ")",
                            selectionArgs);
                    count += db.delete("objects", mediaWhere, selectionArgs);
                    break;
                }
                case 252:
                    count += db.delete("party_media_extras", where, selectionArgs);
                    break;
                default:
                    SpLog.warn(logTag, "Unknown URI " + url);
                    return 0;
            }
            // The URI that was deleted is queued along with the collected ones.
            queueNotification(url);
            queueNotifications(uris);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Inserts the sheet row as given; insertOrThrow passes failures up to insert().
     */
    private long insertCueSheet(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insertOrThrow("cue_sheets", null, values);
    }


    /**
     * Sets date_modified to now through updatePlaylistMetadata, which also rewrites the backup and
     * the objects row.
     */
    private boolean markModified(long playlistId) {
        ContentValues values = new ContentValues();
        return updatePlaylistMetadata(playlistId, values);
    }


    /**
     * Keeps records of unmounted storages to at most 10. Storages whose UUID is not currently
     * mounted are read oldest last_mounted first, and each one beyond 10 loses its objects of
     * media types 2, 4 and 6, its folder jackets, cue sheets, storage row and stored UUID.
     * Example: 13 unmounted storages lose the 3 with the smallest last_mounted. With nothing
     * mounted, every storage counts.
     */
    @SuppressLint("Range")
    private void trimOldStorages(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            StorageInfo storageInfo = StorageInfo.getInstance(getContext());
            String ignorePattern = null;
            List<String> mountedVolumes = new ArrayList<>();
            for (String path : storageInfo.getMountedRoots()) {
                // Mounted UUIDs are quoted and inlined into the NOT IN list.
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
            while (cursor.moveToNext() && numberToRemove > 0) {
                numberToRemove--;
                String uuid = cursor.getString(cursor.getColumnIndex("storage_uuid"));
                db.delete("objects", "storage_uuid = ? AND media_type = ?", new String[]{uuid, String.valueOf(2)});
                db.delete("objects", "storage_uuid = ? AND media_type = ?", new String[]{uuid, String.valueOf(4)});
                db.delete("objects", "storage_uuid = ? AND media_type = ?", new String[]{uuid, String.valueOf(6)});
                db.delete("folder_jackets", "storage_uuid = ?", new String[]{uuid});
                db.delete("cue_sheets", "storage_uuid = ?", new String[]{uuid});
                db.delete("storages", "storage_uuid = ?", new String[]{uuid});
                StorageUuidStore.getInstance(getContext()).deleteStorageUuid(
                        getContext(), uuid);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Inserts a cue track object and its cue_sheet_tracks link in one transaction. cue_sheet_id
     * and track_order are taken out of values first so they are not written to objects; a missing
     * one throws NullPointerException at intValue() before anything is written. localeId is passed
     * on as insertObject's media type.
     */
    private long insertCueSheetTrack(ContentValues values, int localeId) {
        long id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            Integer sheetId = values.getAsInteger("cue_sheet_id");
            sheetId.intValue();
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


    /**
     * Any row already holding this backup id loses it, so the backup ends up referenced only by
     * the playlist bound next.
     */
    private void clearBackupId(long backupId) {
        ContentValues values = new ContentValues();
        values.put("backup_id", (String) null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("objects", values,
                "backup_id=" + backupId, null);
    }


    /**
     * Takes every party queue entry of the track out and queues the party members URI when any
     * went.
     */
    private void removePartyQueueEntries(long mediaId, HashSet<Uri> uris) {
        if (partyQueueEditor.deleteTracksByMediaId(mediaId) > 0) {
            uris.add(PlayerMediaStore.Audio.PartyQueue.Members.getUri());
        }
    }


    /**
     * Returns false with no change when the id is an objects row of media type 9 (the type
     * isItemFavorite checks) or no favorites backup exists. Otherwise the track's storage UUID and
     * path are added to the backup, and when that succeeds the favorites rows are rebuilt from the
     * backup.
     */
    private boolean addToFavoritePlaylist(long mediaId) {
        if (isItemFavorite(mediaId))
            return false;
        long playlistId = getFavoritesId();
        PlaylistEntity entity = getPlaylistBackup(playlistId);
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
                return getStorageUuidAndPath(mediaId);
            }
        });
        if (added) {
            restorePlaylistFromBackup(entity.getId());
        }
        return added;
    }


    /**
     * Static accessors used by the handler and by anonymous callbacks.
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


    /**
     * Goes through queueNotification, so the URI is dropped inside a batch and is only sent by a
     * later flush.
     */
    static void notifyUri(PlayerMediaProvider provider, Uri uri) {
        provider.queueNotification(uri);
    }


    /**
     * Takes every play queue entry of the track out, and queues the members URI only when at least
     * one was taken out.
     */
    private void addPlayQueueMembersUri(long mediaId, HashSet<Uri> changedUris) {
        if (this.playQueueEditor.removeTracksByMediaId(mediaId) > 0) {
            changedUris.add(PlayerMediaStore.Audio.PlayQueue.Members.getUri());
        }
    }


    /**
     * Of the two overloads, this List<Long> one removes and the ArrayList<Long> one adds;
     * handleAddMembers casts to List<Long> to reach this one. The ids are compared with
     * playlists_map._id. The date bump and member rewrite share one transaction.
     */
    private boolean setPlaylistMembers(long playlistId, List<Long> mediaIds) {
        PlaylistEntity playlist = getPlaylistBackup(playlistId);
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
     * Deletes the backup first, and stops if that fails. Then the objects row and its members go
     * in one transaction, and notifications are queued only on success. The starred state is read
     * before the row is deleted so the favorite playlists URI can still be queued.
     */
    private boolean deletePlaylist(long playlistId) {
        PlaylistEntity playlist = getPlaylistBackup(playlistId);
        if (playlist != null && !playlist.deletePlaylist(getContext())) {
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
     * Copies only the keys present in metadata into the backup, then saves it; the save result is
     * returned.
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
     * Rewrites a playlist's rows from memberParam. The backup's member list is replaced first,
     * then all playlists_map rows are deleted and re-inserted in the backup's order. Each row
     * keeps its old id when memberParam has one, so member ids stay stable. The backup's playOrder
     * is used as the index into memberParam, so both must list members in the same order.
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
            final ContentValues memberValues = new ContentValues();
            memberValues.put("playlist_id", playlistId);
            try {
                playlist.forEachMember(new PlaylistEntity.ActionOnMember() {
                    @Override
                    public boolean onMember(long backupMemberId, int playOrder, String backupMediaId, String backupExternalId) {
                        long memberId = memberParam.getPositionId(playOrder);
                        if (memberId != -1) {
                            memberValues.put("_id", memberId);
                        } else {
                            memberValues.remove("_id");
                        }
                        memberValues.put("media_id", memberParam.getMediaId(playOrder));
                        memberValues.put("play_order", playOrder);
                        memberValues.put("backup_member_id", backupMemberId);
                        if (database.insert("playlists_map", null, memberValues) != -1) {
                            return true;
                        }
                        // Throwing stops forEachMember; the catch below turns it into false, and
                        // the transaction rolls back.
                        throw new IllegalArgumentException();
                    }
                });
            } catch (RuntimeException e) {
                return false;
            }
            database.setTransactionSuccessful();
            notifyPlaylistMembersChanged(playlist.getType(), playlistId);
            return true;
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Clears last-played dates in the backup store and returns whether that worked; the DAO is
     * released either way.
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
     * True when the track has at least one play_queue row.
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
     * Dispatches inserts by code. Object inserts (100, 110, 250) take their media type from the
     * code; audio media and guest media also collect change URIs and add a thumbnail row. Codes
     * 122 and 131 are accepted but insert nothing and return null. Only a non-null row URI causes
     * notifications. Unknown codes throw IllegalArgumentException, which insert() turns into null.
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
                id = insertObject(values, getMediaTypeForMatch(match));
                if (id > 0) {
                    row = ContentUris.withAppendedId(getBaseUriForMatch(match), id);
                    if (match == 100 || match == 250) {
                        // values now hold the group ids insertObject put in, which
                        // addMediaChangeUris reads.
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
                    // A new jacket clears the hashes of thumbnails in its folder that were linked
                    // to a jacket.
                    updateThumbnailHash(db, uri, values);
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
                // Builds a new play queue from the source URI and options in values.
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
                id = insertCueSheetTrack(values, getMediaTypeForMatch(match));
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
                // values must hold media_id; without it the NullPointerException ends the insert
                // as null. Guest media (type 11) is queued as is; other tracks first get a
                // party_media_extras row for the current party user, and are not queued if that
                // write fails.
                long mediaId = values.getAsLong("media_id").longValue();
                if (isMediaType11(mediaId)) {
                    row = this.partyQueueEditor.addTrack(mediaId);
                    break;
                } else if (updatePartyMediaExtras(db, mediaId, this.partyInfo.userId, this.partyInfo.userName)) {
                    row = this.partyQueueEditor.addTrack(mediaId);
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
     * Updates one track by the id in the URI. is_favorites is taken out first and applied to the
     * favorites backup; if it was the only key the update ends with 1, and a failed favorite
     * change returns 0. Other keys have group names turned into ids and change URIs collected,
     * except crossfade-only or date_last_played-only updates, which are written as given.
     * forLocalOnly (collation_key_update) skips URI collection.
     */
    private int updateRows(SQLiteDatabase db, Uri uri, ContentValues values, String whereClause, String[] whereArgs, boolean forLocalOnly) {
        db.beginTransaction();
        try {
            long mediaId = ContentUris.parseId(uri);
            String selection = andSelection(whereClause, "_id = " + mediaId);
            HashSet<Uri> changedUris = new HashSet<>();
            if (values.containsKey("is_favorites")) {
                boolean isFavoriteValue = values.getAsBoolean("is_favorites").booleanValue();
                values.remove("is_favorites");
                if (isFavoriteValue ? addToFavoritePlaylist(mediaId) : removeFromPlaylists(mediaId)) {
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
     * Computes CoverArtUtil's hash of an audio file's embedded art, creates the thumbnail file
     * named by that hash in the thumbs directory if missing, and stores the hash in
     * contain_cover_art_hash. With a hash, the track's thumbnails get it and are unlinked from
     * jackets; otherwise the column becomes NULL and thumbnails are left as they were. Database
     * errors are logged and rolled back.
     */
    private void updateCoverArtHash(long mediaId, String dataPath) {
        String hexHash = null;
        if (dataPath != null && MediaFile.isAudioFile(dataPath)) {
            String metaData = CoverArtUtil.sha1Hex(CoverArtUtil.getEmbeddedArt(dataPath));
            if (metaData != null) {
                File file = FileUtil.getFile(CoverArtUtil.getThumbsDir(getContext()) + File.separator + metaData);
                if (!file.exists()) {
                    CoverArtUtil.generateThumbnail(dataPath, file.getAbsolutePath());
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
     * True only for exactly these two keys and nothing else.
     */
    private boolean isCrossfadeOnlyUpdate(ContentValues values) {
        Set<String> keys = values.keySet();
        return keys.size() == 2 && keys.contains("crossfade_fade_in_start_time") && keys.contains("crossfade_fade_out_end_time");
    }


    /**
     * Inserts one objects row of the given media type in a transaction. Types 2, 9 and 11 have
     * their group names turned into ids; 5 and 6 go in as given; other types log and return 0.
     * values is changed in place, which insertRow relies on to read the new ids. For type 11, the
     * user_id and user_name from the original values go to party_media_extras instead of objects,
     * and failing that the insert is rolled back and 0 returned.
     */
    private long insertObject(ContentValues values, int mediaType) {
        // Copied before user_id and user_name are removed, so the party user is still known after
        // the insert.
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
                    values.remove("user_id");
                    values.remove("user_name");
                    updateMetadataValues(db, values);
                    break;
                default:
                    SpLog.warn(logTag, "unknown media type.");
                    return 0;
            }
            // display_name_key comes from the file name at the end of _data.
            putDisplayNameKey(values, lastPathSegment(values.getAsString("_data")));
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


    /**
     * Returns whether the party extras row for the new object could be written.
     */
    private boolean matchesPartyUser(SQLiteDatabase db, long mediaId, ContentValues values) {
        String userId = values.getAsString("user_id");
        String userName = values.getAsString("user_name");
        if (updatePartyMediaExtras(db, mediaId, userId, userName)) {
            return true;
        }
        return false;
    }


    // Every update is currently allowed.
    private boolean isUpdateAllowed(long id, ContentValues values) {
        return true;
    }


    /**
     * Stores the mode and queues the audio root URI, because the mode changes how every artist and
     * album list is grouped.
     */
    private Bundle setAlbumArtistMode(Bundle extras) {
        Bundle result = new Bundle();
        boolean requested = extras.getBoolean("albumArtistMode");
        result.putBoolean("result", Settings.setAlbumArtistMode(getContext(), requested));
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
        return result;
    }


    /**
     * Returns the stored album-artist mode, true by default.
     */
    private Bundle getAlbumArtistMode() {
        Bundle result = new Bundle();
        result.putBoolean("result", Settings.isAlbumArtistMode(getContext()));
        return result;
    }


    /**
     * Stores the hide-video mode, which resolveQueryTable reads on each query, and queues the
     * audio root URI.
     */
    private Bundle setHideVideoMode(Bundle extras) {
        Bundle result = new Bundle();
        boolean requested = extras.getBoolean("hideVideo");
        result.putBoolean("result", Settings.setHideVideoMode(getContext(), requested));
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
        return result;
    }


    /**
     * Creates a new play queue from the source URI in values. When the source is the party queue
     * members list (code 241), the party queue editor starts reporting its changes, and that
     * choice is persisted in PartyInfo; any other source turns it off. Returns the editor's URI,
     * or null when the parameters or source cannot be resolved.
     */
    private Uri insertPlayQueueCreate(ContentValues values) {
        PlayerMediaStore.Audio.PlayQueue.OperationParam.Create createParam = PlayerMediaStore.Audio.PlayQueue.OperationParam.Create.fromContentValues(values);
        if (createParam == null) {
            return null;
        }
        String srcTrackQuery = buildSourceTracksQuery(createParam);
        if (srcTrackQuery == null) {
            return null;
        }
        boolean needPlayQueueUpdate = uriMatcher.match(createParam.mUri) == 241;
        this.partyInfo.setNeedPlayQueueUpdate(needPlayQueueUpdate);
        this.partyQueueEditor.setNotifyChanges(needPlayQueueUpdate);
        return this.playQueueEditor.createPlayQueue(srcTrackQuery, createParam.mSelectionArgs, createParam.mShuffleMode, createParam.mFirstTrackSrcId, createParam.mLastTrackSrcId);
    }


    /**
     * Appends the source tracks to the tail, or inserts them before mDstMemberId; returns the
     * members URI only when the queue changed.
     */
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
     * Clears the hash and link of every thumbnail linked to this folder jacket; returns the rows
     * changed.
     */
    private int clearThumbnailsForFolderJacket(SQLiteDatabase db, long folderId) {
        ContentValues values = new ContentValues();
        values.putNull("hash");
        values.put("folder_jacket_id", Long.valueOf(-1));
        return db.update("thumbnails", values, "folder_jacket_id = " + folderId, null);
    }


    /**
     * SQL for full_path: rows without storage_uuid use _data as is; with one, _data is prefixed by
     * the matching mounted root and a separator, and rows on unmounted storage get NULL. Roots are
     * read and inlined when the SQL is built. Example with root /r of UUID U: "CASE WHEN
     * storage_uuid IS NOT NULL THEN (CASE storage_uuid WHEN 'U' THEN '/r/' || _data ELSE NULL END)
     * ELSE _data END AS full_path".
     */
    private String buildFullPathSelect() {
        StorageInfo info = StorageInfo.getInstance(getContext());
        List<String> paths = info.getMountedRoots();
        StringBuilder sb = new StringBuilder();
        sb.append("CASE ");
        sb.append("storage_uuid");
        if (paths == null || paths.isEmpty()) {
            // With nothing mounted, this WHEN keeps the CASE well formed, and every stored-storage
            // row gets NULL.
            sb.append(" WHEN '' THEN NULL");
        } else {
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
        StringBuilder fullPathSelect = new StringBuilder();
        fullPathSelect.append("CASE WHEN storage_uuid IS NOT NULL THEN (");
        fullPathSelect.append(sb.toString());
        fullPathSelect.append(") ELSE _data END AS full_path");
        return fullPathSelect.toString();
    }


    /**
     * mount_state is 1 for rows that pass the mounted-storage filter and 0 otherwise.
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


    /**
     * True when any member id is an objects row of media type 9; updatePlaylistMembers then
     * refuses the change.
     */
    private boolean checkFavoriteMembers(PlayerMediaStore.UpdatePlaylistMemberParam members) {
        return isVideoMediaList(members.getMediaIds());
    }


    /**
     * Handles addPlaylistMembers by appending the ids in members. A missing list counts as
     * success. On failure the bundle has no result key, so getBoolean reads false.
     */
    private Bundle addPlaylistMembers(Bundle bundle) {
        long playlistId = bundle.getLong("playlistId");
        ArrayList<Long> mediaIds = (ArrayList) DeprecatedApiSupportUtil.getSerializable(bundle, "members", ArrayList.class);
        Bundle result = new Bundle();
        if (mediaIds == null) {
            result.putBoolean("result", true);
            return result;
        }
        if (setPlaylistMembers(playlistId, mediaIds)) {
            result.putBoolean("result", true);
        }
        return result;
    }


    /**
     * Handles updateFavoriteMembers: points the caller's bundle at the favorites row with empty
     * metadata, so updatePlaylistFromBundle changes only date_modified and the members.
     */
    private Bundle createPlaylist(Bundle bundle) {
        bundle.putLong("playlistId", getFavoritesId());
        bundle.putParcelable("metadata", new ContentValues());
        return updatePlaylistFromBundle(bundle);
    }


    /**
     * True when this id is an objects row of media type 9.
     */
    private boolean isItemFavorite(long id) {
        ArrayList<Long> mediaIds = new ArrayList<>();
        mediaIds.add(Long.valueOf(id));
        return isVideoMediaList(mediaIds);
    }


    /**
     * Mounted-storage filter from QueryUtil for the current StorageInfo, with base passed on for
     * the table whose storage columns it tests.
     */
    private String buildStorageWhere(String base) {
        return QueryUtil.storageUuidFilter(StorageInfo.getInstance(getContext()), base);
    }


    /**
     * True when the playlist has a favorite_playlists row.
     */
    private boolean isFavoritePlaylist(long playlistId) {
        return QueryUtil.rowExists(this.dbHelper.getReadableDatabase(), "favorite_playlists", "playlist_id=" + playlistId, null);
    }


    /**
     * Replaces the whole favorite set of the type with item_ids, and queues the type's favorites
     * URI only on success.
     */
    private Bundle setFavorite(FavoriteOperatorFactory.FavoriteType type, Bundle arguments) {
        boolean success = FavoriteOperatorFactory.create(type, getContext(), this.dbHelper).replaceAll(arguments.getLongArray("item_ids"));
        if (success) {
            notifyFavoriteChanged(type);
        }
        Bundle result = new Bundle();
        result.putBoolean("result", success);
        return result;
    }


    // Looks up an album id, caching it per album name and album artist.
    private long getAlbumId(SQLiteDatabase db, String albumName, String albumKey, String artistName, String artistKey, String sortKey, int type, String albumArtist) {
        // cacheKey is the album name with the hash code of the album artist's collation key
        // appended, and the same int is the registrar's key suffix, so albums of one name are
        // split by album artist. Example: "Best" with album artist key K gives "Best" +
        // K.hashCode(). A -1 result is not cached and is retried next time.
        long id;
        synchronized (albumIdCache) {
            String albumArtistKey = PlayerMediaStore.Audio.buildCollationKey(albumArtist, true);
            int hashCode = (albumArtistKey == null ? "" : albumArtistKey).hashCode();
            String cacheKey = albumName + hashCode;
            Long cached = albumIdCache.get(cacheKey);
            if (cached == null) {
                id = albumRegistrar.registerAlbumTrack(db, albumName, albumKey, artistName, artistKey, sortKey, type, hashCode);
                if (id != -1L) {
                    albumIdCache.put(cacheKey, id);
                }
            } else {
                id = cached;
            }
        }
        return id;
    }


    /**
     * Cached id of the artists row with artist_item_type 1000; -1 until found, and a miss is not
     * cached.
     */
    private long variousArtistsId = -1;


    /**
     * Dispatches updates by code. audio/play_queue (180) only sets the edited flag and returns
     * before any notification. A display_name change also refreshes display_name_key. Unknown
     * codes log and return 0 with no notification. The URI is queued at the end unless
     * collation_key_update=true; shuffle changes queue the play queue URI instead.
     */
    private int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri notifyUri = uri;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        boolean collationKeyUpdate = uri.getBooleanQueryParameter("collation_key_update", false);
        int match = uriMatcher.match(uri);
        // Used as the count for the cases that succeed; the favorite cases overwrite it with the
        // operator's result.
        int result = 1;
        if (match == 180) {
            if (applyEditedState(values)) {
                return 1;
            }
            return 0;
        }
        if ((match == 101 || match == 111) && values.containsKey("display_name")) {
            putDisplayNameKey(values, values.getAsString("display_name"));
        }
        switch (match) {
            case 101:
                count = updateRows(db, uri, values, selection, selectionArgs, collationKeyUpdate);
                if (values.containsKey("contain_cover_art_hash")) {
                    updateThumbnailHash(db, uri, values);
                }
                break;
            case 111:
                count = db.update("objects", values,
                        andSelection(selection, "_id = " + ContentUris.parseId(uri)), selectionArgs);
                break;
            case 118: {
                long folderJacketId = ContentUris.parseId(uri);
                if (folderJacketId > 0L) {
                    count = db.update("folder_jackets", values,
                            andSelection(selection, "_id = " + folderJacketId), selectionArgs);
                    updateThumbnailHash(db, uri, values);
                }
                break;
            }
            // is_favorite only toggles membership in favorite playlists; any other keys update the
            // playlist's name and dates.
            case 121: {
                long playlistId = Long.parseLong(uri.getPathSegments().get(2));
                if (values.containsKey("is_favorite")) {
                    boolean favorite = values.getAsInteger("is_favorite").intValue() != 0;
                    IFavoriteOperator operator = FavoriteOperatorFactory.create(
                            FavoriteOperatorFactory.FavoriteType.PLAYLIST, getContext(), dbHelper);
                    if (favorite) {
                        if (!operator.add(playlistId)) {
                            result = 0;
                        }
                    } else {
                        // remove returns a count; 0 means nothing was removed and no favorites URI
                        // is queued.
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
            case 123:
            case 132:
                break;
            case 151:
                if (values.containsKey("is_favorite")) {
                    long albumId = ContentUris.parseId(uri);
                    boolean favorite = values.getAsInteger("is_favorite").intValue() != 0;
                    IFavoriteOperator operator = FavoriteOperatorFactory.create(
                            FavoriteOperatorFactory.FavoriteType.ALBUM, getContext(), dbHelper);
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
                // A move needs the before-track id in values. After a move, any pending cleanup
                // message 2 is replaced, so a burst of moves triggers one play queue prune on the
                // handler.
                if (PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack.hasBeforeTrackId(values)) {
                    long queueId = Long.parseLong(uri.getPathSegments().get(3));
                    PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack track =
                            PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack.fromContentValues(values);
                    if (playQueueEditor.moveTrack(queueId, track.beforeTrackId, track.shuffleMode)) {
                        handler.removeMessages(2);
                        handler.obtainMessage(2).sendToTarget();
                        count = result;
                    }
                }
                break;
            case 184:
                // true reshuffles between the first and last member ids; false restores the
                // original order.
                if (values.getAsBoolean("shuffle_mode")) {
                    Long firstMemberId = values.getAsLong("first_member_id");
                    Long lastMemberId = values.getAsLong("last_member_id");
                    playQueueEditor.reshufflePlayOrder(firstMemberId, lastMemberId);
                } else {
                    playQueueEditor.resetPlayOrder();
                }
                notifyUri = PlayerMediaStore.Audio.PlayQueue.getUri();
                count = result;
                break;
            // The audio root is queued whether or not mounted is true.
            case 202: {
                String storageUuid = uri.getPathSegments().get(uri.getPathSegments().size() - 1);
                if (values.getAsBoolean("mounted")) {
                    updateStorageLastMountTime(storageUuid);
                    count = 1;
                }
                queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
                break;
            }
            case 231:
                count = db.update("cue_sheets", values,
                        andSelection(selection, "_id = " + ContentUris.parseId(uri)), selectionArgs);
                break;
            case 242:
                // A party queue move needs before_member_id; after a move the party queue storage
                // cleanup is rescheduled once, like the play queue case.
                if (values.containsKey("before_member_id")) {
                    long memberId = Long.parseLong(uri.getPathSegments().get(3));
                    long beforeMemberId = values.getAsLong("before_member_id");
                    if (partyQueueEditor.moveTrack(memberId, beforeMemberId)) {
                        handler.removeMessages(3);
                        handler.obtainMessage(3).sendToTarget();
                        count = result;
                    }
                }
                break;
            case 253:
                count = db.update("party_media_extras", values,
                        andSelection(selection, "media_id = " + ContentUris.parseId(uri)), selectionArgs);
                break;
            default:
                SpLog.warn(logTag, "Unknown URI " + uri);
                return 0;
        }
        if (!collationKeyUpdate) {
            queueNotification(notifyUri);
        }
        return count;
    }


    /**
     * Album list columns, with is_favorite computed per album from favorite_albums.
     */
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


    /**
     * True when any of the ids is an objects row of media type 9; stops at the first chunk with a
     * hit.
     */
    private boolean isVideoMediaList(ArrayList<Long> mediaIds) {
        String selection = "media_type = ?";
        String[] selectionArgs = { String.valueOf(9) };
        return existsInObjects(selection, selectionArgs, mediaIds);
    }


    /**
     * Refreshes the mounted storage list only once StorageInfo exists; result is always true.
     */
    private Bundle refreshStorage() {
        if (StorageInfo.isInitialized()) {
            StorageInfo.getInstance(getContext()).updateMountedStorages(getContext());
        }
        Bundle result = new Bundle();
        result.putBoolean("result", true);
        return result;
    }


    /**
     * One row per album, joined to its listed artist, with song count and duration. selection
     * filters the tracks before grouping, so counts cover only matching tracks.
     */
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


    /**
     * True when the M3U playlist would get members from a storage other than its own.
     */
    private boolean hasMembersOnOtherStorage(long playlistId, PlayerMediaStore.UpdatePlaylistMemberParam updateParam) {
        return isOnOtherStorage(playlistId, updateParam.getMediaIds());
    }


    /**
     * Always returns true; a missing is_edited key leaves the flag unchanged.
     */
    private boolean applyEditedState(ContentValues values) {
        if (values.containsKey("is_edited")) {
            boolean isEdited = values.getAsInteger("is_edited").intValue() != 0;
            playQueueEditor.setEdited(isEdited);
        }
        return true;
    }


    /**
     * The first string is the artist name, used as the cache key; the remaining strings go to the
     * registrar in the same positions.
     */
    private long getOrInsertArtistId(SQLiteDatabase db, String key, String value, String sortKey,
                                     String normalized, String normalizedKana, int itemType) {
        return registerGroup(db, key, value, sortKey, normalized, normalizedKana, itemType,
                artistIdCache, artistRegistrar);
    }


    /**
     * Only applies to playlist objects of media type 4, and is true when any of the ids lives on a
     * storage UUID different from the playlist's.
     */
    private boolean isOnOtherStorage(long targetId, ArrayList<Long> mediaIds) {
        if (getMediaType(targetId) != 4) {
            return false;
        }
        String selection = "storage_uuid != ?";
        String[] selectionArgs = { getStorageUuidOf(targetId) };

        return existsInObjects(selection, selectionArgs, mediaIds);
    }


    /**
     * Applies metadata and then members from the bundle, and stops at the first failure with no
     * result key, which reads as false.
     */
    private Bundle updatePlaylistFromBundle(Bundle args) {
        long playlistId = args.getLong("playlistId");
        ContentValues values = DeprecatedApiSupportUtil.getParcelable(args,
                "metadata", ContentValues.class);
        PlayerMediaStore.UpdatePlaylistMemberParam param = DeprecatedApiSupportUtil.getSerializable(args,
                "members", PlayerMediaStore.UpdatePlaylistMemberParam.class);

        Bundle result = new Bundle();
        if (!updatePlaylistMetadata(playlistId, values)) {
            return result;
        }

        if (!updatePlaylistMembers(playlistId, param)) {
            return result;
        }

        result.putBoolean("result", true);
        return result;
    }


    /**
     * An explicit artist_type wins; a missing or unrecognized value falls back to the setting,
     * where album-artist mode selects EFFECTIVE_ARTIST.
     */
    private PlayerMediaStore.Audio.ArtistType getArtistType(Uri uri) {
        PlayerMediaStore.Audio.ArtistType type;
        String typeValue = uri.getQueryParameter("artist_type");
        if (typeValue != null) {
            type = PlayerMediaStore.Audio.ArtistType.fromValue(typeValue);
        } else {
            type = null;
        }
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int queryNum = 1000;
        // Example: 2500 ids give loopCount 2 and chunks of 1000, 1000 and 500; the first chunk
        // with a matching row returns true without querying the rest.
        int loopCount = mediaIds.size() / queryNum;
        for (int i = 0; i <= loopCount; i++) {
            int queryIndex = i * queryNum;
            int forNum = Math.min(mediaIds.size() - queryIndex, queryNum);
            String inQuery = TextUtils.join(",", mediaIds.subList(queryIndex, queryIndex + forNum).toArray());
            String loopSelection = andSelection(selection, "_id IN ("
                    + inQuery + ") ");

            Cursor c = db.query("objects", new String[] { "_id" }, loopSelection, selectionArgs,
                    null, null, null);
            if (c != null) {
                try {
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


    /**
     * Refuses type 9 members, a missing backup, and, for M3U playlists, members on another
     * storage; otherwise rewrites the members.
     */
    private boolean updatePlaylistMembers(long playlistId, PlayerMediaStore.UpdatePlaylistMemberParam updateParam) {
        if (checkFavoriteMembers(updateParam)) {
            return false;
        }

        PlaylistEntity entity = getPlaylistBackup(playlistId);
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


    /**
     * One row per artist, with distinct album count (by album-artist album in EFFECTIVE_ARTIST
     * mode), song count and duration. selection filters tracks before grouping, e.g. "genre_id =
     * 3" for a genre's artists.
     */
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
        return QueryUtil.queryLongValueOrDefault(dbHelper.getReadableDatabase(), "objects", "media_type",
                "_id=" + id, null, 0L) == 11L;
    }


    /**
     * Puts date_modified = now into metadata, saves it into the backup, then writes the objects
     * row from the backup. Fails when there is no backup or either write fails.
     */
    private boolean updatePlaylistMetadata(long playlistId, ContentValues metadata) {
        metadata.put("date_modified", Long.valueOf(System.currentTimeMillis()));
        PlaylistEntity entity = getPlaylistBackup(playlistId);
        if (entity == null) {
            return false;
        }
        return applyPlaylistValues(entity, metadata) && loadPlaylistMetadataFromBackup(entity) != -1L;
    }


    /**
     * The inner query keeps every view column of tracks listed under artistId, and
     * buildTracksQuery then adds the names, ids and flags.
     */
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


    /**
     * Left join, so rows with no genre keep NULL genre columns.
     */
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


    /**
     * Rebuilds recently_added_albums from scratch: each distinct (album_id, scan_date) and
     * (album_artist_album_id, scan_date) in music_view. UNION drops pairs that appear in both
     * halves.
     */
    private void updateRecentlyAddedAlbums(SQLiteDatabase database) {
        SpLog.debug(logTag, "updateRecentlyAddedAlbums()");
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


    /**
     * Storage UUID and relative path of an object, the pair backups use to identify members; null
     * when the row is missing.
     */
    private Pair<String, String> getStorageUuidAndPath(long id) {
        ContentValues values = getObjectValues(id, false, new String[] { "storage_uuid", "_data" });
        if (values == null) {
            return null;
        }
        String storageUuid = values.getAsString("storage_uuid");
        String path = values.getAsString("_data");
        return new Pair<>(storageUuid, path);
    }


    /**
     * Queues the play queue members URI for any change of the edited flag; the flag value itself
     * is not used.
     */
    private void notifyPlayQueueChanged(boolean changed) {
        queueNotification(PlayerMediaStore.Audio.PlayQueue.Members.getUri());
    }


    /**
     * Keeps thumbnails in step after a cover art or jacket change. For a track (101), its
     * thumbnails get the new hash and are unlinked from jackets; a null or NOT_FOUND hash clears
     * hash and link. For jackets (117, 118), every thumbnail under folder_id that was linked to a
     * jacket has hash and link cleared. Other codes return 0.
     */
    private int updateThumbnailHash(SQLiteDatabase db, Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        ContentValues thumbnailValues = new ContentValues();
        Long noFolderJacket = -1L;
        String selection;
        String hash;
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
            if (match != 117 && match != 118) {
                return 0;
            }
            selection = andSelection("parent = " + values.getAsLong("folder_id").longValue(),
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
        // While inBatch is set, the uri is dropped rather than added to the pending set. Binder
        // threads can reach this concurrently, so the set is guarded by its own lock.
        if (inBatch) {
            return;
        }
        synchronized (pendingNotifyUris) {
            pendingNotifyUris.add(uri);
        }
    }


    /**
     * Compilation albums: the cache key is the bare album name, and the key suffix passed to the
     * registrar is 0.
     */
    private long getOrInsertAlbumId(SQLiteDatabase db, String key, String value, String sortKey,
                                    String normalized, String normalizedKana, int itemType) {
        synchronized (albumIdCache) {
            Long cachedId = albumIdCache.get(key);
            if (cachedId == null) {
                long id = albumRegistrar.registerAlbumTrack(db, key, value, sortKey, normalized, normalizedKana, itemType, 0);
                if (id != -1L) {
                    albumIdCache.put(key, Long.valueOf(id));
                }
                return id;
            }
            return cachedId;
        }
    }


    /**
     * Restores the favorite set of the type from its backup and queues the matching favorites URI.
     */
    private void loadFavoritesFromBackup(FavoriteOperatorFactory.FavoriteType type) {
        FavoriteOperatorFactory.create(type, getContext(), dbHelper).restore();
        notifyFavoriteChanged(type);
    }

    private void clearFavorites(FavoriteOperatorFactory.FavoriteType type) {
        FavoriteOperatorFactory.create(type, getContext(), dbHelper).clear();
        notifyFavoriteChanged(type);
    }


    private void updateStorageLastMountTime(final String storageUuid) {
        // Stored in seconds: 1,700,000,000,000 ms becomes 1,700,000,000.
        final long currentTime = System.currentTimeMillis() / 1000L;
        // The write runs later on handler, so the caller's count does not depend on it. Failures
        // are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(logTag,
                        "updateStorageLastMountTime: storageUuid = " + storageUuid + ", currentTime = " + currentTime);
                try {
                    // The subselect keeps an existing storage's _id, and a new UUID gets NULL
                    // there; the three values go in column order as (_id, UUID, seconds).
                    String sql = "INSERT OR REPLACE INTO storages VALUES("
                            + "(SELECT _id FROM storages WHERE storage_uuid = ?), ?, ?)";
                    dbHelper.getWritableDatabase().execSQL(sql,
                            new Object[] { storageUuid, storageUuid, currentTime });
                } catch (Exception e) {
                    SpLog.error(logTag, "updateStorageLastMountTime failed");
                }
            }
        });
    }


    private void queueNotifications(Collection<Uri> uris) {
        if (inBatch) {
            return;
        }
        synchronized (pendingNotifyUris) {
            pendingNotifyUris.addAll(uris);
        }
    }


    /**
     * Looks up the artists row with artist_item_type 1000 on first use; inlined into artist id SQL
     * by buildArtistIdColumn.
     */
    private long getVariousArtistsId() {
        long cachedId = variousArtistsId;
        if (cachedId != -1L) {
            return cachedId;
        }
        return variousArtistsId = QueryUtil.queryLongValueOrDefault(dbHelper.getWritableDatabase(),
                "artists", "_id", "artist_item_type=1000", null, -1L);
    }


    /**
     * Loads a backup by id and writes its objects row and then its members in one transaction. Any
     * failure returns -1 and rolls back.
     */
    private long restorePlaylistFromBackup(long backupId) {
        PlaylistEntity entity = PlaylistEntity.loadById(getContext(), backupId);
        if (entity == null) {
            return -1L;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        long playlistId;
        try {
            playlistId = loadPlaylistMetadataFromBackup(entity);
            if (playlistId == -1L) {
                return -1L;
            }
            if (!loadPlaylistMembersFromBackup(playlistId, entity)) {
                return -1L;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.logException(logTag, "loadPlaylistFromBackup failed", e);
            return -1L;
        } finally {
            db.endTransaction();
        }
        return playlistId;
    }


    /**
     * Handles deletePlaylistMembers. The raw list is cast to List<Long> so the removing overload
     * of setPlaylistMembers runs; a missing list counts as success.
     */
    private Bundle handleAddMembers(Bundle args) {
        long playlistId = args.getLong("playlistId");
        ArrayList mediaIds = DeprecatedApiSupportUtil.getSerializable(args, "members", ArrayList.class);

        Bundle result = new Bundle();
        if (mediaIds == null) {
            result.putBoolean("result", true);
            return result;
        }

        if (setPlaylistMembers(playlistId, (List<Long>) mediaIds)) {
            result.putBoolean("result", true);
        }
        return result;
    }


    /**
     * A null or empty composer name gives -1, which is not cached.
     */
    private long getOrInsertComposerId(SQLiteDatabase db, String key, String composer, String composerKey) {
        return registerGroup(db, key, composer, composerKey, null, null, 0, composerIdCache, composerRegistrar);
    }


    /**
     * Handles loadBackupPlaylist, returning the playlist row id (or -1) and whether it worked.
     */
    private Bundle restorePlaylistBackup(Bundle args) {
        long playlistId = restorePlaylistFromBackup(args.getLong("backupId"));
        Bundle result = new Bundle();
        result.putLong("playlistId", playlistId);
        result.putBoolean("result", playlistId != -1L);
        return result;
    }


    /**
     * The adding overload. It refuses type 9 ids, a missing backup, and, for M3U playlists, tracks
     * on another storage; otherwise it bumps the date and appends the ids as new rows in one
     * transaction.
     */
    private boolean setPlaylistMembers(long playlistId, ArrayList<Long> mediaIds) {
        // Return because video is unable to be added.
        if (isVideoMediaList(mediaIds)) {
            return false;
        }
        PlaylistEntity entity = getPlaylistBackup(playlistId);
        if (entity == null) {
            return false;
        }
        if (entity.getType() == PlaylistEntity.PlaylistType.M3U && isOnOtherStorage(playlistId, mediaIds)) {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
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
     * Base URI that a new row's id is appended to; codes without one give null.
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

    /**
     * Cached _id of the single media_type 5 row; -1 until found.
     */
    private long favoritesId = -1;


    /**
     * Makes playlists_map match the backup. Nothing changes when they are already in sync.
     * Otherwise each backup member is resolved to a track and upserted by its backup member id,
     * and resolved rows leave the stale set. Members that cannot be resolved although their
     * storage is mounted are removed from the backup, and rows left in the stale set are deleted.
     * Members on unmounted storage stay in the backup for later.
     */
    private boolean loadPlaylistMembersFromBackup(long playlistId, PlaylistEntity entity) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (isPlaylistInSync(playlistId, entity)) {
                db.setTransactionSuccessful();
                return true;
            }
            final List<String> mountedUuids = StorageInfo.getInstance(getContext()).getMountedUuids();
            final ArrayList<Pair<String, String>> missingMembers = new ArrayList<>();
            final Set<Long> staleMemberIds = PlaylistQueryUtil.queryMemberIds(db, playlistId);
            entity.forEachMember(new PlaylistEntity.ActionOnMember() {
                @Override
                public boolean onMember(long backupMemberId, int playOrder, String storageUuid, String path) {
                    long memberId = PlaylistQueryUtil.upsertPlaylistMember(db, playlistId, playOrder, storageUuid,
                            path, backupMemberId);
                    if (memberId != -1L) {
                        staleMemberIds.remove(memberId);
                    } else if (mountedUuids.contains(storageUuid)) {
                        // Member could not be registered although its storage is mounted.
                        missingMembers.add(new Pair<>(storageUuid, path));
                    }
                    return true;
                }
            });
            entity.removeMembers(new PlaylistEntity.Members() {
                @Override
                Pair<String, String> getEntry(int index) {
                    return missingMembers.get(index);
                }

                @Override
                int size() {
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
            db.endTransaction();
        }
    }


    /**
     * Adds the members URI of each distinct playlist that holds the track, and the favorite
     * playlists URI once if any of them is starred.
     */
    private void collectPlaylistUris(SQLiteDatabase database, long mediaId, HashSet<Uri> uris) {
        String[] columns = {"playlist_id"};
        String selection = "media_id = " + mediaId;
        Cursor cursor = null;
        try {
            cursor = database.query(true,
                    "playlists_map INNER JOIN playlist_view ON playlists_map.playlist_id = playlist_view._id",
                    columns, selection, null, null, null, null, null);
            boolean favoriteFound = false;
            while (cursor != null && cursor.moveToNext()) {
                long playlistId = cursor.getLong(0);
                uris.add(PlayerMediaStore.Audio.Playlists.Members.getMembersUri(playlistId, false));
                if (!favoriteFound && isFavoritePlaylist(playlistId)) {
                    favoriteFound = true;
                }
            }
            if (favoriteFound) {
                uris.add(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Column whose first letter groups a list for the section index; codes without one give null.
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
     * Writes a playlist's objects row from its backup. Favorites always use the single media_type
     * 5 row; other playlists are found by backup_id and created as media_type 4 when missing.
     * Returns the row id, or -1 when the insert or update fails. Non-favorite playlists also queue
     * their item URI and, when starred, favorite playlists.
     */
    private long loadPlaylistMetadataFromBackup(PlaylistEntity entity) {
        ContentValues values = new ContentValues();
        String playlistName = entity.getName();
        values.put("playlist_name", playlistName);
        values.put("playlist_name_key", PlayerMediaStore.Audio.buildCollationKey(playlistName, false));
        values.put("date_added", Long.valueOf(entity.getDateAdded()));
        values.put("date_modified", Long.valueOf(entity.getDateModified()));
        values.put("storage_uuid", entity.getStorageUuid());
        values.put("_data", entity.getRelativePath());
        values.put("backup_id", Long.valueOf(entity.getId()));
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        PlaylistEntity.PlaylistType type = entity.getType();
        long objectId;
        switch (type) {
            case FAVORITE:
                objectId = getFavoritesId();
                values.put("media_type", Integer.valueOf(5));
                break;
            default:
                objectId = PlaylistQueryUtil.findObjectIdByBackup(writableDatabase, entity.getId());
                values.put("media_type", Integer.valueOf(4));
                break;
        }
        try {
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
        if (type != PlaylistEntity.PlaylistType.FAVORITE) {
            queueNotification(ContentUris.withAppendedId(PlayerMediaStore.Audio.Playlists.getUri(false), objectId));
            if (isFavoritePlaylist(objectId)) {
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
            }
        }
        return objectId;
    }


    /**
     * Example: ("x=1", "y=2") gives "(x=1) AND y=2"; a null or empty selection gives just the
     * condition.
     */
    private String andSelection(String selection, String condition) {
        if (!TextUtils.isEmpty(selection)) {
            return "(" + selection + ") AND " + condition;
        }
        return condition;
    }


    /**
     * One row per object with a non-null thumbnail hash. _data is the folder jacket's file when
     * the thumbnail is linked to a jacket, and the object's own file otherwise.
     */
    private String getThumbnailTable() {
        return "(SELECT objects._id AS _id, objects.storage_uuid,  CASE WHEN folder_jacket_id = -1 THEN objects._data  ELSE folder_jackets._data END AS _data, thumbnails.hash AS thumbnail  FROM (thumbnails INNER JOIN objects ON objects._id = media_id AND thumbnails.hash IS NOT NULL)  LEFT OUTER JOIN folder_jackets ON folder_jacket_id = folder_jackets._id)";
    }


    /**
     * Sends every pending URI and empties the set. The lock is held during the sends, so other
     * threads queuing URIs wait until the whole set has gone.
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
     * Example: ("genre_id=3", true, true) gives "((genre_id=3) AND <storage filter>) AND
     * <not-video filter>".
     */
    private String buildSelection(String selection, boolean withStorage, boolean withoutVideo) {
        if (withStorage) {
            selection = andSelection(selection, buildStorageWhere(null));
        }
        return withoutVideo ? andSelection(selection, QueryUtil.getNotVideoSelection()) : selection;
    }


    /**
     * Cue sheets with their track count and full path; a sheet with no tracks gets NULL numsongs.
     */
    private String getCueSheetTable() {
        return "(SELECT *," + buildFullPathSelect()
                + " FROM cue_sheets LEFT OUTER JOIN (SELECT cue_sheet_id, COUNT(_id) as numsongs from cue_sheet_tracks GROUP BY cue_sheet_id) as track_list on track_list.cue_sheet_id = cue_sheets._id)";
    }


    /**
     * Queues the list URI of the changed favorite type; other types queue nothing.
     */
    private void notifyFavoriteChanged(FavoriteOperatorFactory.FavoriteType type) {
        switch (type) {
            case ALBUM:
                queueNotification(PlayerMediaStore.Audio.FavoriteAlbums.getUri(false));
                return;
            case PLAYLIST:
                queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
                return;
            default:
                return;
        }
    }


    private boolean validateValues(ContentValues values) {
        return true;
    }


    /**
     * Accepts only exactly one media_type 5 row and caches its id. Zero or several rows log a
     * warning and give -1, and the lookup is repeated on the next call.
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
            SpLog.warn(logTag, "Duplicate Favorites or does not exist.");
        } finally {
            cursor.close();
        }
        return -1L;
    }


    /**
     * Favorites queue their members URI. Other playlists queue their members URI and, when
     * starred, favorite playlists.
     */
    private void notifyPlaylistMembersChanged(PlaylistEntity.PlaylistType type, long playlistId) {
        if (type == PlaylistEntity.PlaylistType.FAVORITE) {
            queueNotification(PlayerMediaStore.Audio.Favorites.Members.getUri(false));
            return;
        }
        queueNotification(PlayerMediaStore.Audio.Playlists.Members.getMembersUri(playlistId, false));
        if (isFavoritePlaylist(playlistId)) {
            queueNotification(PlayerMediaStore.Audio.FavoritePlaylists.getUri(false));
        }
    }


    /**
     * Attaches a new backup to an existing playlist row. The backup id is moved onto this row, the
     * row's name and dates are copied into the backup, and the backup's members are rebuilt from
     * the current rows with nothing added or removed. False when the row cannot be updated or the
     * members cannot be written.
     */
    private boolean bindPlaylistToBackup(long playlistId, PlaylistEntity entity) {
        clearBackupId(entity.getId());
        ContentValues values = new ContentValues();
        values.put("backup_id", Long.valueOf(entity.getId()));
        String selection = "_id = " + playlistId;
        if (dbHelper.getWritableDatabase().update("objects", values, selection, null) == 0) {
            return false;
        }
        ContentValues playlistValues = getObjectValues(playlistId, false, null);
        if (playlistValues == null) {
            return false;
        }
        applyPlaylistValues(entity, playlistValues);
        return applyPlaylistMembers(entity, playlistId, buildMemberUpdateParam(playlistId, null, null));
    }


    /**
     * Registers the genre by name through the shared cache; empty names give -1.
     */
    private long registerGenre(SQLiteDatabase database, String genre, String key, String collationKey) {
        return registerGroup(database, genre, key, collationKey, null, null, 0, genreCache, genreRegistrar);
    }


    /**
     * Returns the backup of a playlist row, creating one when the row has no backup id or the id
     * no longer loads. Favorites (media type 5) get a favorites backup, rows with both storage
     * UUID and _data get an M3U backup for that file, and others get a user backup. A backup that
     * cannot be bound is deleted again. Null when the row is missing or creation fails.
     */
    private PlaylistEntity getPlaylistBackup(long playlistId) {
        ContentValues values = getObjectValues(playlistId, false,
                new String[]{"backup_id", "playlist_name", "storage_uuid", "_data", "media_type"});
        if (values == null) {
            return null;
        }
        Long backupId = values.getAsLong("backup_id");
        if (backupId != null) {
            PlaylistEntity entity = PlaylistEntity.loadById(getContext(), backupId);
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
                entity = PlaylistEntity.newM3u(getContext(), playlistName, storageUuid, path);
            } else {
                entity = PlaylistEntity.newUser(getContext(), playlistName);
            }
        } else {
            entity = PlaylistEntity.newFavorite(getContext());
        }
        if (entity != null) {
            if (bindPlaylistToBackup(playlistId, entity)) {
                return entity;
            }
            entity.deletePlaylist(getContext());
        }
        return null;
    }


    /**
     * Returns the stored hide-video mode, false by default.
     */
    private Bundle getHideVideoModeBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", Settings.isHideVideoMode(getContext()));
        return bundle;
    }


    /**
     * The mode string is checked before the file is resolved, so a bad mode fails without a query.
     */
    private ParcelFileDescriptor openFileInternal(Uri uri, String mode) throws FileNotFoundException {
        int modeBits = parseFileMode(mode);
        return ParcelFileDescriptor.open(getFileForUri(uri), modeBits);
    }


    /**
     * Recomputes the hash only when the stored value is one of the placeholders "TMP" or
     * "NOT_FOUND"; the full path is the file read for embedded art.
     */
    private void refreshCoverArtHash(long objectId) {
        Cursor cursor = dbHelper.getWritableDatabase()
                .query("objects", new String[]{"contain_cover_art_hash", buildFullPathSelect()}, "_id=" + objectId,
                        null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String hash = cursor.getString(0);
                if ("TMP".equals(hash) || "NOT_FOUND".equals(hash)) {
                    updateCoverArtHash(objectId, cursor.getString(1));
                }
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Maps a grouping key to the group table's own id column. Example: "genre_id" gives "_id"; any
     * key not listed is returned unchanged.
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
     * Handles optimize, and cleanup_db after a rebuild. Folder objects (media type 6) that no
     * music_view row has as parent are deleted and recently added albums are rebuilt. Then, in one
     * transaction, old storages are trimmed and unreferenced favorite albums, albums, artists of
     * item type 10, genres and composers are deleted, each id cache being cleared under its lock.
     * Finally thumbnails of missing objects are dropped and the audio root is queued.
     */
    private void deleteOrphans() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.delete("objects", "media_type=6 AND _id NOT IN (SELECT parent FROM music_view)", null);
        updateRecentlyAddedAlbums(writableDatabase);
        // One transaction takes the database before each cache's lock, in the order inserts and
        // updates take them, so the two cannot deadlock.
        writableDatabase.beginTransaction();
        try {
            trimOldStorages(writableDatabase);
            synchronized (albumIdCache) {
                removeOrphanedFavoriteAlbums(writableDatabase);
                albumIdCache.clear();
            }
            synchronized (albumArtistIds) {
                albumArtistIds.clear();
            }
            synchronized (artistIdCache) {
                writableDatabase.execSQL("DELETE FROM artists WHERE NOT EXISTS (SELECT _ID FROM objects WHERE objects.artist_id = artists._id  UNION ALL  SELECT _ID FROM objects WHERE objects.album_artist_id =artists._id) AND artist_item_type=10");
                artistIdCache.clear();
            }
            synchronized (genreCache) {
                writableDatabase.execSQL("DELETE FROM genres WHERE NOT EXISTS (SELECT _ID FROM music_view WHERE music_view.genre_id = genres._id) AND _id != -1");
                genreCache.clear();
            }
            synchronized (composerIdCache) {
                writableDatabase.execSQL("DELETE FROM composers WHERE NOT EXISTS (SELECT _ID FROM music_view WHERE music_view.composer_id = composers._id) AND _id != -1");
                composerIdCache.clear();
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures while removing orphaned groups are ignored.
        } finally {
            writableDatabase.endTransaction();
        }
        writableDatabase.execSQL("DELETE FROM thumbnails WHERE NOT EXISTS (SELECT media_id FROM objects WHERE thumbnails.media_id = objects._ID)");
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
    }


    /**
     * Resets both display settings to their defaults and queues the audio root URI.
     */
    private Bundle resetSettings() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", Settings.clearSettings(getContext()));
        queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
        return bundle;
    }


    /**
     * Returns the id for a group name, registering it on a cache miss. The cache lock is held
     * across the database write, so two threads registering the same name do not both insert. A -1
     * result is not cached.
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
     * Accepts "r", "w", "wt", "wa", "rw" and "rwt", and maps each to the int passed to
     * ParcelFileDescriptor.open; "w" and "wt" give the same value. Any other string throws
     * IllegalArgumentException.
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
     * In sync means the same member count and, at each position in play_order, the same backup
     * member id, play order, storage UUID and path. Members whose track row is missing drop out of
     * the join, so the counts differ and the playlist counts as out of sync.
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
     * Media type stored for objects inserted under a code; 0 for any other code, which
     * insertObject refuses.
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
     * Removes the key so it is not written as a column; null when the key is absent or holds null.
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
     * Reads the track's current group names and readings, aliased to the keys
     * normalizeMetadataValues expects, and puts each one the caller did not set. Example: an
     * update with only {artist: "X"} gets album, genre, composer and the rest from the current
     * rows, so they are registered again unchanged. False when the track is missing or the query
     * fails.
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


    private int getMediaType(long objectId) {
        ContentValues values = getObjectValues(objectId, false, new String[]{"media_type"});
        if (values == null) {
            return 0;
        }
        return values.getAsInteger("media_type");
    }


    /**
     * Stores the normalized text, or an empty string when normalization gives null.
     */
    private static void putNormalizedValue(ContentValues values, String columnName, String value, int numericSegments) {
        final String key = PlayerMediaStore.Audio.normalizeText(value);
        values.put(columnName, key == null ? "" : key);
    }


    /**
     * Writes the party user for a track, updating an existing extras row or inserting one, and
     * queues that track's extras URI when the write succeeds.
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
            queueNotification(ContentUris.withAppendedId(PlayerMediaStore.Audio.PartyMediaExtras.getUri(), mediaId));
        }
        return updated;
    }


    /**
     * The whole batch runs in one transaction, and the audio root URI is queued once for all of
     * it, with the URI of each operation (the pending set merges repeats). inBatch is true only
     * while super.applyBatch runs and is also reset in finally, so an exception cannot leave it
     * set.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> list)
            throws OperationApplicationException {
        // The outer transaction makes each operation's own transaction a nested one, so an
        // operation that ends its transaction without success makes the whole batch roll back.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        try {
            writableDatabase.beginTransaction();
            inBatch = true;
            // Each operation's insert, update or delete still flushes, but queuing is off, so no
            // URI from the batch is held until it ends.
            results = super.applyBatch(list);
            inBatch = false;
            queueNotification(Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/audio"));
            for (ContentProviderOperation operation : list) {
                queueNotification(operation.getUri());
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            inBatch = false;
            writableDatabase.endTransaction();
            // Flushing after endTransaction means observers are told only after the batch has
            // committed or rolled back.
            flushNotifications();
        }
        return results;
    }


    /**
     * Runs the named method, then sends whatever it queued.
     */
    @Override
    public Bundle call(String name, String arg, Bundle extras) {
        Bundle result = handleCall(name, arg, extras);
        flushNotifications();
        return result;
    }


    /**
     * Corruption and disk-full or I/O errors are rethrown as the provider's own exceptions; any
     * other exception is logged and gives 0. URIs queued before a failure stay pending until the
     * next flush.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int result = deleteRows(uri, selection, selectionArgs);
            flushNotifications();
            return result;
        } catch (SQLiteDatabaseCorruptException e) {
            throw new MediaDbCorruptException();
        } catch (SQLiteFullException | SQLiteDiskIOException e) {
            throw new MediaDbDiskIOException();
        } catch (Exception e) {
            SpLog.debug(logTag, "delete failed", e);
            return 0;
        }
    }


    /**
     * The helper is created first because both queue editors take its writable database. partyInfo
     * is loaded before the party editor is configured from its flag. The handler thread is started
     * last and is used by updates and cleanup calls.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new PlayerMediaDbHelper(getContext());
        playQueueEditor = new PlayQueueEditor(dbHelper.getWritableDatabase(), getContext());
        // Any change of the edited flag queues the play queue members URI.
        playQueueEditor.setEditedChangeListener(edited-> notifyPlayQueueChanged(edited));
        partyInfo = new PartyInfo(getContext());
        partyQueueEditor = new PartyQueueEditor(dbHelper.getWritableDatabase(), playQueueEditor, new PartyQueueEditor.PlayQueueChangeListener() {
            @Override
            public void notifyChanged() {
                PlayerMediaProvider.notifyUri(PlayerMediaProvider.this, PlayerMediaStore.Audio.PlayQueue.Members.getUri());
            }
        });
        // Restores whether party queue changes are reported to the play queue, as last set by
        // insertPlayQueueCreate.
        partyQueueEditor.setNotifyChanges(partyInfo.needPlayQueueUpdate);
        artistRegistrar = new ArtistRegistrar();
        albumRegistrar = new AlbumRegistrar();
        genreRegistrar = new GenreRegistrar();
        composerRegistrar = new ComposerRegistrar();
        HandlerThread ht = new HandlerThread("thumbs thread",
                THREAD_PRIORITY_BACKGROUND);
        ht.start();
        handler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 2 drops play queue tracks that StorageInfo no longer matches, 3 drops
                // party queue tracks not on a mounted storage, and 4 queues the audio root.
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
                flushNotifications();
            }
        };
        return true;
    }


    /**
     * A canonical URI is first turned back into a track URI; if that fails, the given URI is used
     * as is.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileInternal(uncanonicalizeOrSelf(uri), mode);
    }


    /**
     * The section index, storage and play-queue-edited codes build their cursors directly. For the
     * rest, the projection is cloned because resolution rewrites entries in place, so the caller's
     * array is left as passed. An unknown code gives null. Any value of the distinct parameter
     * turns on SELECT DISTINCT.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableAndWhereOutParameter tableAndWhereOutParameter = new TableAndWhereOutParameter();
        int match = uriMatcher.match(uri);

        if (match == 210) {
            return querySections(uri, selection, selectionArgs, sortOrder);
        }

        if (match == 202) {
            return queryMountPoint(uri);
        }

        if (match == 201) {
            return queryAllMountPoints();
        }

        if (match == 180) {
            Cursor cursor = queryIsEdited();
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        String[] projectionCopy = projection != null ? projection.clone() : null;

        replaceIdProjection(match, projectionCopy);
        resolveQueryTable(uri, projectionCopy, selection, tableAndWhereOutParameter);

        if (tableAndWhereOutParameter.table == null) {
            return null;
        }

        String distinctParam = uri.getQueryParameter("distinct");
        boolean distinct = distinctParam != null;

        Cursor cursor = queryTables(match, distinct, tableAndWhereOutParameter.table,
                projectionCopy, tableAndWhereOutParameter.where, selectionArgs, null, sortOrder);

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }


    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }


    /**
     * Failures other than corruption and disk-full or I/O errors are logged and give null, like an
     * insert that wrote nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            Uri result = insertRow(uri, values);
            flushNotifications();
            return result;
        } catch (SQLiteDatabaseCorruptException e) {
            throw new MediaDbCorruptException();
        } catch (SQLiteFullException | SQLiteDiskIOException e) {
            throw new MediaDbDiskIOException();
        } catch (Exception e) {
            SpLog.debug(logTag, "insert failed", e);
            return null;
        }
    }


    // A canonical track URI is kept when its title still matches; otherwise the track is looked up by title.
    @Override
    @SuppressLint("Range")
    public Uri uncanonicalize(Uri url) {
        // URIs without canonical=1 pass through unchanged; only a track item URI (101) with a
        // title parameter can be resolved, and anything else gives null.
        if (!"1".equals(url.getQueryParameter("canonical"))) {
            return url;
        }

        int match = uriMatcher.match(url);
        if (match != 101) {
            return null;
        }

        String title = url.getQueryParameter("title");
        if (title == null) {
            return null;
        }

        // The query parameters, canonical and title included, are cleared before the lookup.
        Uri.Builder builder = url.buildUpon();
        url = builder.clearQuery().build();
        Cursor cursor = query(url, null, null, null, null);

        if (cursor == null) {
            return null;
        }

        try {
            int titleIndex = cursor.getColumnIndex("title");
            // The id is kept only when it finds exactly one row whose title equals the given one.
            if (cursor.getCount() == 1 && cursor.moveToNext()
                    && title.equals(cursor.getString(titleIndex))) {
                return url;
            }

            cursor.close();

            Uri uri = PlayerMediaStore.Audio.Media.getContentUri(false);
            // Otherwise the first track in the media list with exactly that title is used; null
            // when there is none.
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


    /**
     * Failures other than corruption and disk-full or I/O errors are logged and give 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int result = updateInternal(uri, values, selection, selectionArgs);
            flushNotifications();
            return result;
        } catch (SQLiteDatabaseCorruptException e) {
            throw new MediaDbCorruptException();
        } catch (SQLiteFullException | SQLiteDiskIOException e) {
            throw new MediaDbDiskIOException();
        } catch (Exception e) {
            SpLog.debug(logTag, "update failed", e);
            return 0;
        }
    }


    // Dispatches the provider's call() methods by name.
    public Bundle handleCall(String method, String name, Bundle extras) {
        // The name argument is not used. Methods that only do work (the two
        // loadFavorite...FromBackup methods, optimize and cleanup_db) return null, as do unknown
        // names.
        if ("updatePlaylist".equals(method)) {
            return updatePlaylistFromBundle(extras);
        } if ("addPlaylistMembers".equals(method)) {
            return addPlaylistMembers(extras);
        } if ("deletePlaylistMembers".equals(method)) {
            // deletePlaylistMembers reaches the removing overload through handleAddMembers.
            return handleAddMembers(extras);
        } if ("updateFavoriteMembers".equals(method)) {
            return createPlaylist(extras);
        }
        if ("loadBackupPlaylist".equals(method)) {
            return restorePlaylistBackup(extras);
        } if ("createBackupPlaylist".equals(method)) {
            // Both createBackup methods create and bind a missing backup and report whether one
            // exists.
            return handleHasPlaylistId(extras);
        } if ("createBackupFavorites".equals(method)) {
            return handleHasPlaylist(extras);
        } if ("updateFavoriteAlbums".equals(method)) {
            return setFavorite(FavoriteOperatorFactory.FavoriteType.ALBUM, extras);
        }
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
            return resetSettings();
        } else if ("setPartyUserInfo".equals(method)) {
            return setPartyUser(extras);
        } else if ("optimize".equals(method)) {
            deleteOrphans();
        } else if ("cleanup_db".equals(method)) {
            // Pending handler work, including queued cleanups and mount-time writes, is dropped
            // before the database is rebuilt.
            handler.removeCallbacksAndMessages(null);
            dbHelper.rebuild();
            deleteOrphans();
        } else if ("updateMountedStorages".equals(method)) {
            return refreshStorage();
        }
        return null;
    }


    /**
     * Registers albums in one of two modes: registerAlbumTrack uses item type 10 and appends the
     * given suffix to the key, while registerAlbumFolder uses item type 1000 and suffix -1. Both
     * settings are instance state read during register, so calls must not interleave; getAlbumId
     * and getOrInsertAlbumId make them under albumIdCache's lock.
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
         * Example: key K with suffix 0 becomes K + "0", so compilations and per-artist albums of
         * one name get different keys.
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
         * Lookup is limited to the current item type, so track albums and folder albums with the
         * same key are separate rows.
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


    /**
     * Finds or creates a row in a group table by normalized key. register normalizes the name,
     * looks it up, then inserts or updates the row with fresh display and reading values, queuing
     * the group's item URI on a change. Subclasses change the key, the lookup and the stored
     * values.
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
         * normalizedColumn always gets the normalized name; reading columns are filled only when
         * the table has them.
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
                putNormalizedValue(values, normalizedKanaColumn, kana, mode);
            }

            if (normalizedAbbreviatedKanaColumn != null) {
                putNormalizedValue(values, normalizedAbbreviatedKanaColumn, abbreviatedKana, mode);
            }

            return values;
        }

        /**
         * Artists build the collation key with true, every other group with false.
         */
        String normalize(String name) {
            return PlayerMediaStore.Audio.buildCollationKey(name, tableName.equals("artists"));
        }

        /**
         * Queues audio/<table>/<id>, the item URI of the group.
         */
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
         * An empty or null name, a null key, or a failed lookup gives -1, which callers store as
         * the group id. A new key inserts a row; an existing key has its display and reading
         * columns rewritten with the latest values and keeps its _id. Column 0 of the lookup is
         * taken as the id, so the table's first column must be _id. Exceptions are logged and give
         * -1.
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
                    existing.moveToFirst();
                    id = existing.getLong(0);
                    int updated = db.update(tableName, values, keyColumn + "=?", new String[]{key});
                    if (updated > 0) {
                        notifyGroupChanged(db, id);
                    }
                }

                return id;
            } catch (Exception e) {
                SpLog.debug(logTag, "media group registration failed", e);
                return -1;
            } finally {
                existing.close();
            }
        }
    }


    /**
     * Builds group queries over one music view. Defaults are ARTIST, storage filtering on, video
     * filtering off and no quality filter; the setters return this for chaining.
     */
    private class GroupsTracksRelationQueryBuilder {

        PlayerMediaStore.Audio.ArtistType artistType = PlayerMediaStore.Audio.ArtistType.ARTIST;

        boolean ignoreHidden = true;

        boolean distinct = false;

        PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.OFF;

        /**
         * Joins the view to artists through the listed artist id and to albums through the listed
         * album id for the current artist type.
         */
        String queryArtistsAndAlbums(String[] projection, String selection, String sortOrder) {
            String artistsTable = "artists";
            String where = buildArtistIdColumn(getMusicViewName(), artistType, true) + "=artists._id";
            String albumsTable = "albums";
            String albumsArtistWhere = buildAlbumIdColumn(getMusicViewName(), artistType) + "=albums._id";
            return queryTable(projection, selection, sortOrder, artistsTable, where, albumsTable, albumsArtistWhere);
        }

        String queryArtists(String[] projection, String selection, String sortOrder) {
            String artistsTable = "artists";
            String where = buildArtistIdColumn(getMusicViewName(), artistType, true) + "=artists._id";
            return queryTable(projection, selection, sortOrder, artistsTable, where);
        }

        /**
         * tables holds pairs of joined table and join condition; the storage and video filters are
         * added to selection.
         */
        String queryTable(String[] projection, String selection, String sortOrder, String... tables) {
            String where = buildSelection(selection, ignoreHidden, distinct);
            return QueryUtil.buildSelectQuery(getMusicViewName(), null, projection, where, sortOrder, tables);
        }

        /**
         * A track joins a recently added entry only when both its album (by artist type) and its
         * scan_date match the entry.
         */
        String queryRecentlyAdded(String[] projection, String selection, String sortOrder) {
            String recentlyAddedAlbumsTable = "recently_added_albums";
            String artistSelection = buildArtistIdColumn(getMusicViewName(), artistType, true);
            String albumFilter = buildAlbumIdColumn(getMusicViewName(), artistType);
            String recentlyAddedJoinWhere = albumFilter
                    + "=recently_added_albums.album_id AND " + getMusicViewName() + ".scan_date=recently_added_albums.scan_date";

            String artistsTable = "artists";
            String where = artistSelection + "=artists._id";
            String albumsTable = "albums";
            String albumsArtistJoinWhere = albumFilter + "=albums._id";

            return queryTable(projection, selection, sortOrder, recentlyAddedAlbumsTable,
                    recentlyAddedJoinWhere, artistsTable, where, albumsTable, albumsArtistJoinWhere);
        }

        /**
         * View for the quality filter; OFF and any other value read music_view.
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


    /**
     * Batched lookups of tracks by id and by location, used to hand members to playlist backups.
     */
    private static class TrackQueryUtil extends QueryUtil {
        static final String projection[] = {"_id", "storage_uuid", "_data"};

        static LongSparseArray<Pair<String,String>> queryTracksByIds(SQLiteDatabase db, List<Long> ids) {
            LongSparseArray<Pair<String,String>> array = new LongSparseArray<Pair<String, String>>();
            // Example: 2500 ids give 3 batches of 1000, 1000 and 500. When an id repeats, the
            // first row read for it is kept.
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
                            if (array.get(id) != null) {
                                continue;
                            }
                            String storageUuid = cursor.getString(1);
                            String data = cursor.getString(2);
                            array.put(id, new Pair<>(storageUuid, data));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            return array;
        }

        /**
         * Track id at this storage UUID and relative path, or -1 when none.
         */
        static long findTid(SQLiteDatabase db, String sUid, String data) {
            return queryLongValueOrDefault(db, "objects", "_id", "storage_uuid = ? AND _data = ?", new String[] {sUid, data}, -1);
        }
    }


    private static class PlaylistQueryUtil extends QueryUtil {

        /**
         * One delete statement per member id.
         */
        static void deleteMembers(SQLiteDatabase db, Collection<Long> memberIds) {
            for (Long id:memberIds) {
                db.delete("playlists_map", "_id=" + id, null);
            }
        }

        static long findMemberId(SQLiteDatabase db, long backupMemberId) {
            return queryLongValueOrDefault(db, "playlists_map", "_id", "backup_member_id=" + backupMemberId, null, -1);
        }

        /**
         * Current member row ids; loadPlaylistMembersFromBackup removes the ones it keeps and
         * deletes the rest.
         */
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

        static long findObjectIdByBackup(SQLiteDatabase db, long backupId) {
            return queryLongValueOrDefault(db, "objects", "_id", "backup_id=" + backupId, null, -1);
        }

        /**
         * Resolves the storage UUID and path to a track; an unknown track gives -1 and nothing is
         * written. memberId is the backup member id: a row that already has it is repointed to
         * this position and track and its id returned; otherwise a new row carrying it is
         * inserted.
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

                values.put("backup_member_id", memberId);

                return db.insertOrThrow("playlists_map", null, values);
            }
            return -1;
        }
    }

}
