package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;

public class PlayerMediaProvider extends ContentProvider {

    private static final String logTag = "PlayerMediaProvider";

    private Handler handler;
    private PlayerMediaDbHelper dbHelper;
    private PlayQueueEditor playQueueEditor;
    private PartyQueueEditor partyQueueEditor;
    private PartyInfo partyInfo;

    /**
     * Party user and the play-queue-update flag, kept both in fields and in a private
     * SharedPreferences file named after this class. The constructor reloads them, defaulting to
     * null and false when unset.
     */
    private static class PartyInfo {
        /**
         * This string names the preferences file. Changing it starts from empty values and leaves
         * the old file unread.
         */
        private static final String className = "com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaProvider$PartyInfo";
        final SharedPreferences prefs;
        String userId;
        String userName;
        boolean needPlayQueueUpdate;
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
         * The field is set first, and apply() writes asynchronously, so this object sees the new
         * value at once while the disk write may still be pending.
         */
        void setNeedPlayQueueUpdate(boolean flag) {
            needPlayQueueUpdate = flag;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("need_play_queue_update", flag);
            editor.apply();
        }
        /**
         * Id and name are written in one edit so the stored pair stays consistent. Null values are
         * stored as-is.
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
     * Artists carry all three kana-related columns. Genres and composers below pass null for the
     * two normalized kana columns.
     */
    private class ArtistRegistrar extends MediaGroupRegistrar {
        ArtistRegistrar() {
            super("artists", "artist", "artist_key", "artist_index", "artist_kana_order", "normalized_artist",
                    "normalized_artist_kana", "normalized_artist_abbreviated_kana");
        }
    }

    private class GenreRegistrar extends MediaGroupRegistrar {
        GenreRegistrar() {
            super("genres", "name", "name_key", "name_index", "name_kana_order", "normalized_name", null, null);
        }
    }

    private class ComposerRegistrar extends MediaGroupRegistrar {
        ComposerRegistrar() {
            super("composers", "name", "name_key", "name_index", "name_kana_order", "normalized_name", null, null);
        }
    }

    /**
     * Output holder filled by resolveQueryTable. A null table means the URI could not be resolved
     * to a table.
     */
    private static final class TableAndWhereOutParameter {
        public String table;
        public String where;
    }

    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/media", 100);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/media/#", 101);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folders", 110);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/folders/#", 111);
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
        // UriMatcher's "#" matches only digits, so an id of -1 needs its own literal pattern. Each
        // -1 entry maps to the same code as its numeric twin, so both reach the same handling.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1", 141);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/tracks", 143);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums", 144);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/artists/-1/albums/#", 145);

        // Each -1 placement (artist, album or both) is listed separately because one pattern
        // cannot cover several literal positions. A new nested route needs every -1 combination
        // added, or that combination falls through to NO_MATCH.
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

        // All eight combinations of numeric or -1 for genre, artist and album map to code 166.
        // Drop one and that URI no longer matches.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/#/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/#/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/-1/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/#/albums/-1/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/-1/artists/-1/albums/-1/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/-1/albums/#/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/-1/albums/-1/members", 166);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/genres/#/artists/#/albums/-1/members", 166);

        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/coverart", 175);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/thumbnails", 177);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/thumbnails/#", 178);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/thumbnails/-1", 178);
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
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "storages", 201);
        // "*" matches any single path segment, so the storage key here may be non-numeric text.
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "storages/*", 202);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "setting/hide_video", 203);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "setting/album_artist_mode", 204);
        uriMatcher.addURI("com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia", "audio/content_sections/", 210);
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

    private final HashMap<String, Long> artistIdCache = new HashMap<String, Long>();
    private final HashMap<String, Long> albumIdCache = new HashMap<String, Long>();
    private final HashMap<String, Long> albumArtistIds = new HashMap<String, Long>();
    private final HashMap<String, Long> composerIdCache = new HashMap<String, Long>();
    private final HashMap<String, Long> composerCache = new HashMap<String, Long>();
    private long lastPlaylistId = -1;
    private long cachedFolderId = -1;
    private boolean inBatch = false;
    private final HashSet<Uri> pendingNotifyUris = new HashSet<Uri>();

    private GenreRegistrar genreRegistrar;
    private AlbumRegistrar albumRegistrar;
    private ArtistRegistrar artistRegistrar;
    private ComposerRegistrar composerRegistrar;

    public PlayerMediaProvider() {
    }

    /**
     * Returns the text after the last '/', or the whole string if there is none. For example,
     * "audio/media/12" gives "12" and "a/b/" gives "". A null path gives "".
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
     * Reads one row as ContentValues, or null when no row matches or reading fails. A player media
     * id goes through this provider's own query on the ignore URI; any other id reads the
     * "objects" table directly. Only the first row is used.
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
                // Closed here on every path, including the exception path, so callers never own
                // this cursor.
                c.close();
            }
        }

        return object;
    }

    private Cursor querySections(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;

        // Without a content_uri parameter there is nothing to section, so no cursor is returned.
        String content_uri = uri.getQueryParameter("content_uri");
        if (content_uri == null) {
            return null;
        }

        Uri contentUri = Uri.parse(content_uri);
        int match = uriMatcher.match(contentUri);

        String[] projection = new String[]{"_id", "section_index", "COUNT(*) AS num_items"};
        // _id を実際の対象に応じたidに差し替える
        replaceIdProjection(match, projection);

        TableAndWhereOutParameter table_where = new TableAndWhereOutParameter();
        // resolveQueryTable leaves table null for a URI it cannot map. That case returns null
        // instead of querying.
        resolveQueryTable(contentUri, null, selection, table_where);
        if (table_where.table == null) {
            return null;
        }
        // Only the presence of the "distinct" parameter counts; its value is ignored.
        boolean distinct = (uri.getQueryParameter("distinct") != null);

        /* URIからどの項目でセクションアイテムをグループ化するのかを取得し、抽出した項目に対応するselectionを作る */
        String match_str = getIndexColumn(match);

        String section_index_column = "section_index";
        final StringBuilder sb = new StringBuilder("(");

        // SQLite's SUBSTR is 1-based, so this takes the first character of the index column. For
        // example, titles "Apple", "Avocado" and "Banana" become sections "A" (2 items) and "B" (1
        // item).
        String section_index_id = "SUBSTR(" + match_str + ",1,1) AS " + section_index_column;
        // The resolved table is wrapped in a subquery so section_index exists as a column. The
        // outer query can then group on it and count rows per section.
        sb.append("SELECT ").append(section_index_id).append(",").append("* FROM ").append(table_where.table).append(")");
        table_where.table = sb.toString();

        // Grouping on section_index makes num_items the count of rows sharing that first
        // character.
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
            // The cursor is watched on the sections URI, not on content_uri. Changes must be
            // notified on the sections URI for this cursor to refresh.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    /**
     * Result is true only when a playlist entity can be restored from backup for the favorites
     * playlist id.
     */
    private Bundle handleHasPlaylist(Bundle in) {
        Bundle out = new Bundle();
        long playlistId = findFavoritesId();
        PlaylistEntity playlistEntity = restorePlaylistFromBackup2(playlistId);
        out.putBoolean("result", playlistEntity == null ? false : true);
        return out;
    }

    /**
     * Null when the object row is missing or its storage_uuid is null.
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
     * Resolves a content URI to a local file. It fails with FileNotFoundException unless the query
     * yields exactly one row whose _data path is non-null and passes StorageUtil.isSafePath.
     */
    private File getFileForUri(Uri uri) throws FileNotFoundException {

        final Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            try {
                final int count = cursor.getCount();
                // Zero and several rows are both rejected, so an ambiguous URI never resolves to a
                // file.
                if (count == 0) {
                    throw new FileNotFoundException("No entry for " + uri);
                } else if (count != 1) {
                    throw new FileNotFoundException("Multiple items at " + uri);
                }
                if (cursor.moveToFirst()) {
                    final String path = cursor.getString(0);
                    if (path == null) {
                        throw new FileNotFoundException("Null path for " + uri);
                    }
                    if (!StorageUtil.isSafePath(path)) {
                        throw new FileNotFoundException("Invalid path for " + uri);
                    }
                    // Uri.Builder encodes characters such as spaces, which URI.create would
                    // reject. File(URI) decodes them back into the plain path.
                    final Uri.Builder ub = (new Uri.Builder()).scheme("file").path(path);
                    return new File(URI.create(ub.build().toString()));
                }
                throw new FileNotFoundException("Unable to read entry for " + uri);
            } finally {
                cursor.close();
            }
        } else {
            throw new FileNotFoundException("Missing cursor for " + uri);
        }
    }

    /**
     * A missing "playlistId" key reads as 0 through Bundle.getLong, and that 0 is then looked up
     * like any other id.
     */
    private Bundle handleHasPlaylistId(Bundle args) {
        final Bundle out = new Bundle();
        long playlistId = args.getLong("playlistId");
        PlaylistEntity playlistEntity = restorePlaylistFromBackup2(playlistId);
        out.putBoolean("result", playlistEntity == null ? false : true);
        return out;
    }

}
