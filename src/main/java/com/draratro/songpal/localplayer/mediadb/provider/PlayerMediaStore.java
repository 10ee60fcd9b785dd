/*
 * Client-side helpers for the local player's media content provider: they build content URIs under
 * one base address and wrap ContentResolver.call with named methods and Bundle extras. Most call
 * wrappers read a boolean under "result" from the reply and turn a null reply into false. Nested
 * classes under Audio map each library view, such as media, albums, artists, genres, years,
 * composers, playlists, favorites, play queue, party queue and cue, to a path, and many of them
 * can add mount_state=1 to the URI. The play-queue OperationParam classes write queue requests
 * into ContentValues and read them back under matching keys, so the writer and the reader must
 * change together. Two text helpers build escaped LIKE clauses and collation keys for the
 * provider's queries.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Content URIs and provider calls of the local player media database.
 */
public final class PlayerMediaStore {

    /**
     * Every URI and provider call in this file starts from this string. The trailing slash lets
     * callers append paths such as "audio/albums" directly, and Uri.parse(BASE_PATH) is the target
     * of each call().
     */
    static final String BASE_PATH = "content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia/";

    /**
     * Adds distinct=true as a query parameter and leaves the rest of the URI as it is. Calling it
     * twice adds a second distinct parameter instead of replacing the first.
     */
    public static Uri withDistinct(Uri uri) {
        return uri.buildUpon().appendQueryParameter("distinct", "true").build();
    }

    /**
     * The member id list travels as a Serializable under "members" beside "playlistId". Returns
     * true only when the provider replies with result=true, and false for a null reply or a reply
     * without that key, since getBoolean defaults to false.
     */
    public static boolean addPlaylistMembers(Context context, long playlistId, ArrayList<Long> members) {
        final Bundle extras = new Bundle();
        extras.putLong("playlistId", playlistId);
        extras.putSerializable("members", members);
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "addPlaylistMembers", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Shared form of the call() used by some wrappers. Other wrappers inline the same call, and
     * the two forms behave the same.
     */
    private static Bundle callProvider(Context context, String method, final String arg, final Bundle extras) {
        return context.getContentResolver().call(Uri.parse(BASE_PATH), method, arg, extras);
    }

    /**
     * Sends "cleanup_db" with no argument and no extras, and ignores the reply.
     */
    static void cleanupDb(Context context) {
        callProvider(context, "cleanup_db", null, null);
    }

    public static boolean clearSettings(Context context) {
        final Bundle result = callProvider(context, "clearSettings", null, null);
        return result != null && result.getBoolean("result");
    }

    /**
     * Sends an empty Bundle instead of null as extras. A null reply still maps to false.
     */
    static boolean createBackupFavorites(Context context) {
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "createBackupFavorites", null, new Bundle());
        return result != null && result.getBoolean("result");
    }

    /**
     * The playlist id goes under "playlistId", the same key used by addPlaylistMembers and
     * updatePlaylist.
     */
    static boolean createBackupPlaylist(Context context, long id) {
        final Bundle extras = new Bundle();
        extras.putLong("playlistId", id);
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "createBackupPlaylist", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Mirrors addPlaylistMembers with the same keys but a different method name, so the provider
     * tells add from delete only by that name.
     */
    public static boolean deletePlaylistMembers(Context context, long playlistId, ArrayList<Long> members) {
        final Bundle extras = new Bundle();
        extras.putLong("playlistId", playlistId);
        extras.putSerializable("members", members);
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "deletePlaylistMembers", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Delegates to CoverArtUtil.deleteUnreferencedThumbnails. Unlike the methods around it, it
     * makes no provider call itself.
     */
    public static void clearCoverArtCache(Context context) {
        CoverArtUtil.deleteUnreferencedThumbnails(context);
    }

    /**
     * Returns a fragment that starts with a space, so the caller prepends a column name. For
     * example, "title" + likeClause("ab", false, false) gives "title LIKE '%ab%' escape '\'". Each
     * flag, when true, drops the matching wildcard, so both true asks for an exact match that
     * still escapes special characters.
     */
    public static String likeClause(String s, boolean noLeadingWildcard, boolean noTrailingWildcard) {
        StringBuilder sb = new StringBuilder();
        sb.append(" LIKE '");
        sb.append(noLeadingWildcard ? "" : "%");
        // Backslashes are doubled first. If this ran later, it would double the backslashes just
        // added before _ and %. Trace for a_b%c'd\e: after the first step a_b%c'd\\e, after the
        // second a\_b%c'd\\e, after the third a\_b\%c'd\\e, and after the quote step
        // a\_b\%c''d\\e. Doubling the quote keeps the string literal closed only by the quote
        // appended after it.
        sb.append(s.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%").replace("'", "''"));
        sb.append(noTrailingWildcard ? "" : "%");
        // Declares backslash as the escape character, which matches the escapes inserted above.
        sb.append("' escape '\\'");
        return sb.toString();
    }

    /**
     * Reads the album-artist mode setting, returning false when the reply is null or lacks
     * "result".
     */
    public static boolean getAlbumArtistMode(Context context) {
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "getAlbumArtistModeSetting", null, null);
        return result != null && result.getBoolean("result");
    }

    /**
     * Reads the hide-video setting, with the same null-to-false rule as getAlbumArtistMode.
     */
    public static boolean getHideVideo(Context context) {
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "getHideVideoSetting", null, null);
        return result != null && result.getBoolean("result");
    }

    /**
     * Returns null unless the reply has result=true and carries both "coverArtHash" and
     * "coverArtPath". A reply with only one of the two also yields null, so callers must handle
     * null.
     */
    public static Audio.CoverArt.CoverArtFileInfo getTrackCoverArtInfo(Context context, long mediaId,
            boolean isThumbnail) {
        final Bundle extras = new Bundle();
        extras.putLong("mediaId", mediaId);
        extras.putBoolean("isThumbnail", isThumbnail);
        Audio.CoverArt.CoverArtFileInfo info = null;
        final Bundle result = callProvider(context, "getTrackCoverArtInfo", null, extras);
        if (result != null && result.getBoolean("result")) {
            String hash = result.getString("coverArtHash");
            String path = result.getString("coverArtPath");
            if (hash != null && path != null) {
                info = new Audio.CoverArt.CoverArtFileInfo(path, hash);
            }
        }
        return info;
    }

    /**
     * The backup id goes under "backupId". A null reply yields -1. A reply without "playlistId"
     * yields 0, because Bundle.getLong defaults to 0, so callers that check only for -1 will treat
     * 0 as an id.
     */
    static long loadBackupPlaylist(Context context, long id) {
        final Bundle extra = new Bundle();
        extra.putLong("backupId", id);
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "loadBackupPlaylist", null, extra);
        return result != null ? result.getLong("playlistId") : -1;
    }

    /**
     * Sends a fire-and-forget call with no extras. Any reply is ignored.
     */
    static void loadFavoriteAlbumsFromBackup(Context context) {
        callProvider(context, "loadFavoriteAlbumsFromBackup", null, null);
    }

    static void loadFavoritePlaylistsFromBackup(Context context) {
        callProvider(context, "loadFavoritePlaylistsFromBackup", null, null);
    }

    /**
     * Sends the "optimize" method and drops the reply. Callers get no result to check.
     */
    static void optimizeDatabase(Context context) {
        context.getContentResolver().call(Uri.parse(BASE_PATH),
                "optimize", null, null);
    }

    public static boolean resetAllLastPlayed(Context context) {
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "resetAllLastPlayed", null, null);
        return result != null && result.getBoolean("result");
    }

    /**
     * Both strings go into the Bundle as given, including null values.
     */
    public static boolean setPartyUserInfo(Context context, final String partyUserId, final String partyUserName) {
        final Bundle extras = new Bundle();
        extras.putString("partyUserId", partyUserId);
        extras.putString("partyUserName", partyUserName);
        final Bundle result = callProvider(context, "setPartyUserInfo", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * The new mode goes under "albumArtistMode". The result is read the same way as in
     * getAlbumArtistMode.
     */
    public static boolean updateAlbumArtistMode(Context context, final boolean albumArtistMode) {
        final Bundle extras = new Bundle();
        extras.putBoolean("albumArtistMode", albumArtistMode);

        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "updateAlbumArtistMode", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Item ids travel as a long array under "item_ids", the same key that updateFavoritePlaylists
     * uses with a different method name.
     */
    public static boolean updateFavoriteAlbums(Context context, long[] itemIds) {
        final Bundle extras = new Bundle();
        extras.putLongArray("item_ids", itemIds);
        final Bundle result = callProvider(context, "updateFavoriteAlbums", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Position and media ids travel together as one UpdatePlaylistMemberParam under "members",
     * unlike addPlaylistMembers, which sends a plain id list.
     */
    public static boolean updateFavoriteMembers(Context context, UpdatePlaylistMemberParam members) {
        final Bundle extras = new Bundle();
        extras.putSerializable("members", members);
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "updateFavoriteMembers", null, extras);
        return result != null && result.getBoolean("result");
    }

    public static boolean updateFavoritePlaylists(Context context, long[] itemIds) {
        final Bundle extras = new Bundle();
        extras.putLongArray("item_ids", itemIds);
        final Bundle result = callProvider(context, "updateFavoritePlaylists", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * The flag goes under "hideVideo", which getHideVideo reads back through its own provider
     * method.
     */
    public static boolean updateHideVideoSetting(Context context, final boolean hideVideo) {
        final Bundle extras = new Bundle();
        extras.putBoolean("hideVideo", hideVideo);

        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "updateHideVideoSetting", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Sends "updateMountedStorages" with no extras and ignores the reply.
     */
    public static void updateMountedStorages(Context context) {
        context.getContentResolver().call(Uri.parse(BASE_PATH),
                "updateMountedStorages", null, null);
    }

    /**
     * Sends the playlist id, a ContentValues as a Parcelable under "metadata" and the member list
     * as a Serializable under "members" in one call. Either metadata or members can therefore be
     * updated in the same round trip.
     */
    public static boolean updatePlaylist(Context context, long playlistId, ContentValues metadata,
            UpdatePlaylistMemberParam members) {
        final Bundle extras = new Bundle();
        extras.putLong("playlistId", playlistId);
        extras.putParcelable("metadata", metadata);
        extras.putSerializable("members", members);
        final Bundle result = context.getContentResolver().call(Uri.parse(BASE_PATH),
                "updatePlaylist", null, extras);
        return result != null && result.getBoolean("result");
    }

    /**
     * Keeps two parallel lists, where index i pairs mediaIds[i] with positionIds[i]. add is the
     * only mutator of this class and appends to both lists, so the lists stay the same length
     * through it. size() reports the length of the media id list. Serializable lets the object
     * travel inside a Bundle through putSerializable.
     */
    public static class UpdatePlaylistMemberParam implements Serializable {
        private final ArrayList<Long> mediaIds = new ArrayList<Long>();
        private final ArrayList<Long> positionIds = new ArrayList<Long>();

        public void add(long mediaId, long positionId) {
            mediaIds.add(mediaId);
            positionIds.add(positionId);
        }

        public int size() {
            return mediaIds.size();
        }

        public long getMediaId(int idx) {
            return mediaIds.get(idx);
        }

        /**
         * Returns the live list, not a copy, so changes made through it affect this object and can
         * break the pairing with positionIds.
         */
        public ArrayList<Long> getMediaIds() {
            return mediaIds;
        }

        public long getPositionId(int idx) {
            return positionIds.get(idx);
        }
    }

    /**
     * appendPath encodes volumeName as a single path segment after "storages". For example, a
     * volume name with a slash stays one encoded segment instead of adding a level.
     */
    public static final class Storages implements BaseColumns {
        public static Uri getStorageUri(final String volumeName) {
            return Uri.parse(BASE_PATH + "storages")
                    .buildUpon().appendPath(volumeName).build();
        }
    }

    public static final class Audio {

        /**
         * The filter travels as the QUALITY_FILTER query parameter, holding the constant's name.
         * fromUri reads it back, so appendToUri followed by fromUri gives the same constant.
         */
        public enum QualityFilter {
            OFF, HIRES, CD, OTHERS;

            /**
             * A missing parameter, or any value that is not an exact constant name, yields OFF.
             * valueOf is case-sensitive, so "hires" gives OFF while "HIRES" gives HIRES.
             */
            static QualityFilter fromUri(final Uri uri) {
                final String filter = uri.getQueryParameter("QUALITY_FILTER");
                if (filter == null) {
                    return OFF;
                }
                try {
                    return valueOf(filter);
                } catch (IllegalArgumentException e) {
                    return OFF;
                }
            }
            /**
             * Appends rather than replaces. If the URI already has a QUALITY_FILTER,
             * getQueryParameter in fromUri returns the first value, not this one.
             */
            public Uri appendToUri(final Uri uri) {
                return uri.buildUpon().appendQueryParameter("QUALITY_FILTER", name()).build();
            }
        }

        /**
         * Each constant carries a string code that goes into the artist_type parameter. ARTIST
         * writes "1" and EFFECTIVE_ARTIST writes "0", so the code, not the constant name, crosses
         * the URI.
         */
        public enum ArtistType {
            ARTIST("1"), EFFECTIVE_ARTIST("0");

            /**
             * true maps to EFFECTIVE_ARTIST ("0") and false maps to ARTIST ("1").
             */
            public static ArtistType fromEffectiveFlag(boolean effectiveFlag) {
                return effectiveFlag ? EFFECTIVE_ARTIST : ARTIST;
            }
            /**
             * Linear search over the codes. An unknown value or null returns null rather than a
             * default, so callers must check.
             */
            static ArtistType fromValue(String value){
                for(ArtistType type:values()) {
                    if(type.getValue().equals(value)){
                        return type;
                    }
                }
                return null;
            }

            private String value;

            ArtistType(String value){
                this.value = value;
            }

            /**
             * Writes getValue(), the "1"/"0" code, rather than name(), so fromValue is the
             * matching reader.
             */
            public Uri appendToUri(final Uri uri) {
                return uri.buildUpon().appendQueryParameter("artist_type", getValue()).build();
            }

            String getValue(){
                return value;
            }
        }

        /**
         * Query key shared by appendMountState and the inline mount-state builds in Artists,
         * Genres, Years and Composers.
         */
        private static final String QUERY_PARAM_MOUNT_STATE = "mount_state";

        /**
         * Adds mount_state=1 only when the flag is true. With false the URI is returned unchanged,
         * so no mount_state=0 is ever written.
         */
        private static Uri appendMountState(final Uri uri, final boolean mountState) {
            return mountState ? uri.buildUpon()
                    .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                    .build() : uri;
        }

        static Uri withMountState(final Uri uri, final boolean mountState) {
            return appendMountState(uri, mountState);
        }

        /**
         * Collation key without stripping a leading article.
         */
        static String collationKey(String text) {
            return Audio.buildCollationKey(text, false);
        }

        /**
         * Builds an ISO-8859-1 string from the English collation key of the trimmed, lower-cased text,
         * or returns null for null or empty text.
         */
        static String buildCollationKey(String text, boolean stripLeadingArticle) {
            // Null returns at once, before trimming.
            if (text == null) return null;
            // toLowerCase() without an argument uses the device's default locale, so the same text
            // can lower-case differently on different devices.
            String normalizedText = text.trim().toLowerCase();
            if (stripLeadingArticle) {
                // Runs after lower-casing, so TextNormalizer.stripLeadingThe sees lower-case text.
                normalizedText = TextNormalizer.stripLeadingThe(normalizedText);
            }
            String key = null;
            int len = normalizedText.length();
            // Text of only spaces, or text the stripping step empties, reaches length 0 here and
            // returns null.
            if (len > 0) {
                StringBuilder strBuf = new StringBuilder();
                // Puts a dot before, between and after the characters. For example, "ab" becomes
                // ".a.b." before the collator sees it.
                strBuf.append('.');
                for (int i = 0; i < len; i++) {
                    strBuf.append(normalizedText.charAt(i));
                    strBuf.append('.');
                }
                String str = strBuf.toString();
                // The cast relies on the English collator being a RuleBasedCollator. A new
                // collator is fetched on each call.
                RuleBasedCollator rbc = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);

                try {
                    byte[] bytes = rbc.getCollationKey(str).toByteArray();
                    // Map each byte to one character so the key keeps the byte order
                    key = new String(bytes, "ISO8859_1");
                } catch (UnsupportedEncodingException e) {
                    // On failure the key stays null, the same result as for empty text.
                    key = null;
                }
            }

            return key;
        }

        /**
         * Delegates to TextNormalizer.normalizeText with false as its second argument.
         */
        public static String normalizeText(String text) {
            return TextNormalizer.normalizeText(text, false);
        }

        public static final class Media implements BaseColumns {

            /**
             * Base URI for audio tracks, with mount_state=1 added when requested.
             */
            public static Uri getContentUri(final boolean mountState) {
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH + "audio/media"), mountState);
            }
            /**
             * Always carries mount_state=1, then adds ignore=true.
             */
            static Uri getIgnoreUri() {
                return getContentUri(true).buildUpon().appendQueryParameter("ignore", String.valueOf(true)).build();
            }
            /**
             * Built without mount state, then adds collation_key_update=true.
             */
            static Uri getCollationKeyUpdateUri() {
                return getContentUri(false).buildUpon().appendQueryParameter("collation_key_update", String.valueOf(true)).build();
            }
        }

        public static final class FolderJackets implements BaseColumns {
            /**
             * Takes no mount-state flag, unlike getUri below.
             */
            public static Uri getAvailableFoldersUri() {
                return Uri.parse(BASE_PATH + "audio/folder_jacket_available_folders");
            }

            public static Uri getUri(final boolean mountState) {
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH + "audio/folder_jackets"), mountState);
            }
        }

        public static final class CoverArt {
            /**
             * Pairs a cover-art file path with its hash. The constructor is package-private, so
             * only code in this package, such as getTrackCoverArtInfo, creates instances.
             */
            public static final class CoverArtFileInfo {
                CoverArtFileInfo(final String filePath, final String coverArtHash) {
                    path = filePath;
                    hash = coverArtHash;
                }

                private final String path;
                private final String hash;

                /**
                 * Each call goes to CoverArtUtil.loadBitmap with the stored path. Nothing is
                 * cached in this object.
                 */
                public Bitmap getBitmap() {
                    return CoverArtUtil.loadBitmap(path);
                }
                public String getHash() {
                    return hash;
                }
                public String getPath() {
                    return path;
                }
            }
            public static Uri getUri() {
                return Uri.parse(BASE_PATH + "audio/coverart");
            }
        }

        public static final class ContentSections {
            /**
             * The player URI's full string becomes the value of the content_uri parameter.
             * Uri.Builder encodes it, so its own "?" and "&" do not mix with this URI's query.
             */
            public static Uri getContentSectionsUri(final Uri playerUri) {
                return Uri.parse(BASE_PATH + "audio/content_sections")
                        .buildUpon().appendQueryParameter("content_uri", playerUri.toString()).build();
            }
        }

        public static final class Thumbnails {
            public static Uri getUri() {
                return Uri.parse(BASE_PATH + "audio/thumbnails");
            }
        }

        /**
         * Paths for the play queue. None of them takes a mount-state flag.
         */
        public static final class PlayQueue {

            public static Uri getUri() {
                return Uri.parse(BASE_PATH +
                        "audio/play_queue");
            }
            /**
             * Sub-path under the play queue for its edited state.
             */
            public static Uri getIsEditedUri() {
                return Uri.parse(BASE_PATH +
                        "audio/play_queue/info/is_edited");
            }
            /**
             * Sub-path under the play queue for the delete-all notification.
             */
            public static Uri getDeleteAllNotifyUri() {
                return Uri.parse(BASE_PATH +
                        "audio/play_queue/notify/delete_all");
            }

            public static final class Members implements BaseColumns {
                public static Uri getUri() {
                    return Uri.parse(BASE_PATH +
                            "audio/play_queue/members");
                }
                /**
                 * Returns whether the play queue holds at least one member.
                 */
                public static boolean hasMembers(Context context) {
                    boolean hasMembers = false;
                    // Projects a constant instead of a column, since only the presence of a row
                    // matters.
                    String[] projection = {"'1'"};
                    Uri uri = Audio.PlayQueue.Members.getUri();
                    Cursor cursor = null;
                    try {
                        // Passes "limit 1" in the sort-order argument to ask for at most one row.
                        // A null cursor counts as no members.
                        cursor = context.getContentResolver().query(uri, projection, null, null, "limit 1");
                        if (cursor != null && cursor.moveToFirst()) {
                            hasMembers = true;
                        }
                    } finally {
                        // Closing in finally releases the cursor even if moveToFirst throws.
                        if (cursor != null) cursor.close();
                    }
                    return hasMembers;
                }
            }
            public static final class ShuffleMode {
                public static Uri getUri() {
                    return Uri.parse(BASE_PATH +
                            "audio/play_queue/shuffle_mode");
                }
            }
            public static final class OperationParam {
                /**
                 * Base for queue requests that name their tracks by a query: URI, selection,
                 * selection arguments and sort order. It flattens them into ContentValues and
                 * rebuilds them under the key names below, so every subclass reuses the same keys.
                 */
                static class SourceTracks {

                    SourceTracks() {
                    }

                    /**
                     * Clones selectionArgs so that later changes to the caller's array do not
                     * reach this request. A null array stays null.
                     */
                    SourceTracks(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
                        this.mUri = uri;
                        this.mSelection = selection;
                        if (selectionArgs != null) {
                            this.mSelectionArgs = selectionArgs.clone();
                        }
                        this.mSortOrder = sortOrder;
                    }

                    Uri mUri;
                    String mSelection;
                    String[] mSelectionArgs;
                    String mSortOrder;

                    /**
                     * Key names shared by getAsContentValues and fromContentValues. Renaming one
                     * side alone breaks reading back.
                     */
                    private static final String KEY_SRC_URI = "uri";
                    private static final String KEY_SRC_SELECTION = "selection";
                    private static final String KEY_SRC_SELECTION_ARGS_COUNT = "selection_args_count";
                    private static final String KEY_SRC_SELECTION_ARGS_PREFIX = "selection_args_";
                    private static final String KEY_SRC_SORT_ORDER = "sort_order";

                    /**
                     * Creates the subclass through its declared no-arg constructor, so each
                     * subclass needs one. A reflection failure returns null, which the subclass
                     * readers check before filling in their own fields.
                     */
                    static <T extends SourceTracks>
                        T fromContentValues(Class<T> clazz, ContentValues values)
                    {
                        T res;
                        try {
                            res = clazz.getDeclaredConstructor().newInstance();
                        } catch (IllegalAccessException
                                | NoSuchMethodException | InvocationTargetException | InstantiationException e)
                        {
                            return null;
                        }
                        // Needs the "uri" key to be present, as getAsContentValues always writes
                        // it.
                        res.mUri = Uri.parse(values.getAsString(KEY_SRC_URI));
                        res.mSelection = values.getAsString(KEY_SRC_SELECTION);
                        // Unboxes the count, so the key must be present. getAsContentValues writes
                        // it in both branches.
                        int selectionArgsCount = values.getAsInteger(KEY_SRC_SELECTION_ARGS_COUNT);
                        // A count of 0 leaves mSelectionArgs null. An empty array written by
                        // getAsContentValues therefore comes back as null.
                        if (selectionArgsCount != 0) {
                            res.mSelectionArgs = new String[selectionArgsCount];
                            for (int i = 0; i < selectionArgsCount; i++) {
                                res.mSelectionArgs[i] =
                                        values.getAsString(KEY_SRC_SELECTION_ARGS_PREFIX + i);
                            }
                        }
                        res.mSortOrder = values.getAsString(KEY_SRC_SORT_ORDER);
                        return res;
                    }

                    /**
                     * Needs mUri to be non-null, since it calls toString on it.
                     */
                    ContentValues getAsContentValues() {
                        ContentValues values = new ContentValues();
                        values.put(KEY_SRC_URI, mUri.toString());
                        values.put(KEY_SRC_SELECTION, mSelection);
                        // Arguments go under numbered keys after a count. For example, {"a","b"}
                        // becomes selection_args_count=2, selection_args_0="a" and
                        // selection_args_1="b".
                        if (mSelectionArgs != null) {
                            values.put(KEY_SRC_SELECTION_ARGS_COUNT, mSelectionArgs.length);
                            for (int i = 0; i < mSelectionArgs.length; i++) {
                                values.put(KEY_SRC_SELECTION_ARGS_PREFIX + i, mSelectionArgs[i]);
                            }
                        } else {
                            values.put(KEY_SRC_SELECTION_ARGS_COUNT, 0);
                        }
                        values.put(KEY_SRC_SORT_ORDER, mSortOrder);

                        return values;
                    }

                }

                @Keep
                public static class Create extends SourceTracks {

                    Create() {
                    }

                    public Create(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
                        super(uri, selection, selectionArgs, sortOrder);
                    }

                    /**
                     * Defaults to false when setShuffleMode is not called.
                     */
                    boolean mShuffleMode = false;
                    /**
                     * Boxed Longs, so null means not set. Null values survive the round trip
                     * because put stores null and getAsLong returns null.
                     */
                    Long mFirstTrackSrcId;
                    Long mLastTrackSrcId;

                    private static final String KEY_FIRST_TRACK_SRC_ID = "first_track_src_id";
                    private static final String KEY_LAST_TRACK_SRC_ID = "last_track_src_id";

                    public void setShuffleMode(boolean shuffleMode) {
                        this.mShuffleMode = shuffleMode;
                    }

                    public void setFirstTrackSrcId(Long firstTrackSrcId) {
                        this.mFirstTrackSrcId = firstTrackSrcId;
                    }

                    public void setLastTrackSrcId(Long lastTrackSrcId) {
                        this.mLastTrackSrcId = lastTrackSrcId;
                    }

                    /**
                     * Returns null when the reflective creation fails, and the subclass fields are
                     * then skipped.
                     */
                    static Create
                        fromContentValues(ContentValues values)
                    {
                        Create res =
                                SourceTracks
                                        .fromContentValues(Create.class, values);
                        if (res != null) {
                            // Unboxes the value, so "shuffle_mode" must be present, as
                            // getAsContentValues always writes it. The same key is shared with
                            // InsertTracks and MoveTrack.
                            res.mShuffleMode = values.getAsBoolean("shuffle_mode");
                            res.mFirstTrackSrcId = values.getAsLong(KEY_FIRST_TRACK_SRC_ID);
                            res.mLastTrackSrcId = values.getAsLong(KEY_LAST_TRACK_SRC_ID);
                        }
                        return res;
                    }

                    /**
                     * Starts from the base keys and adds this class's three keys to the same
                     * ContentValues.
                     */
                    @Override
                    public ContentValues getAsContentValues() {
                        ContentValues values = super.getAsContentValues();
                        values.put("shuffle_mode", mShuffleMode);
                        values.put(KEY_FIRST_TRACK_SRC_ID, mFirstTrackSrcId);
                        values.put(KEY_LAST_TRACK_SRC_ID, mLastTrackSrcId);
                        return values;
                    }

                }

                @Keep
                public static class InsertTracks
                extends SourceTracks
                {
                    InsertTracks() {
                    }

                    public InsertTracks(Uri uri, String selection,
                                                   String[] selectionArgs, String sortOrder, boolean isAddToTail)
                    {
                        super(uri, selection, selectionArgs, sortOrder);
                        this.mIsAddToTail = isAddToTail;
                    }

                    boolean mIsAddToTail = false;
                    /**
                     * -1 stays in place when setInsertPosition is not called.
                     */
                    long mDstMemberId = -1L;
                    boolean mShuffleMode = false;

                    private static final String KEY_ADD_TO_TAIL = "add_to_tail";
                    private static final String KEY_DST_MEMBER_ID = "dst_member_id";

                    /**
                     * Returns this so it chains with setShuffleMode.
                     */
                    public InsertTracks setInsertPosition(long dstMemberId) {
                        mDstMemberId = dstMemberId;
                        return this;
                    }

                    public InsertTracks setShuffleMode(boolean shuffleMode) {
                        mShuffleMode = shuffleMode;
                        return this;
                    }

                    /**
                     * Mirrors Create.fromContentValues and reads this class's keys only after a
                     * non-null result.
                     */
                    static InsertTracks
                        fromContentValues(android.content.ContentValues values)
                    {
                        InsertTracks res =
                                SourceTracks
                                        .fromContentValues(InsertTracks.class, values);
                        if (res != null) {
                            // All three reads unbox, so each key must be present.
                            // getAsContentValues writes all of them.
                            res.mIsAddToTail = values.getAsBoolean(KEY_ADD_TO_TAIL);
                            res.mDstMemberId = values.getAsLong(KEY_DST_MEMBER_ID);
                            res.mShuffleMode = values.getAsBoolean("shuffle_mode");
                        }
                        return res;
                    }

                    /**
                     * Writes the tail flag, the destination id and the shuffle flag after the base
                     * keys.
                     */
                    @Override
                    public ContentValues getAsContentValues() {
                        ContentValues values = super.getAsContentValues();
                        values.put(KEY_ADD_TO_TAIL, mIsAddToTail);
                        values.put(KEY_DST_MEMBER_ID, mDstMemberId);
                        values.put("shuffle_mode", mShuffleMode);
                        return values;
                    }

                }

                /**
                 * Standalone queue request, not a SourceTracks, holding a target track id and a
                 * shuffle flag. Both fields are final and set only in the constructor.
                 */
                public static class MoveTrack {

                    public MoveTrack(long beforeTrackId, boolean shuffleMode) {
                        this.beforeTrackId = beforeTrackId;
                        this.shuffleMode = shuffleMode;
                    }

                    final long beforeTrackId;
                    final boolean shuffleMode;

                    /**
                     * The before-track key carries a "MoveTrack." prefix, while the shuffle key is
                     * the plain "shuffle_mode" used by the other requests.
                     */
                    public ContentValues toContentValues() {
                        ContentValues values = new ContentValues();
                        values.put("MoveTrack.before_track_id", beforeTrackId);
                        values.put("shuffle_mode", shuffleMode);
                        return values;
                    }

                    /**
                     * Unboxes both values, so both keys must be present. hasBeforeTrackId lets a
                     * reader check the first key before calling this.
                     */
                    static MoveTrack fromContentValues(ContentValues values) {
                        long beforeTrackId = values.getAsLong("MoveTrack.before_track_id");
                        boolean shuffleMode = values.getAsBoolean("shuffle_mode");
                        return new MoveTrack(beforeTrackId, shuffleMode);
                    }

                    /**
                     * Checks only for the key's presence. The value may still be null.
                     */
                    static boolean hasBeforeTrackId(ContentValues values) {
                        return values.containsKey("MoveTrack.before_track_id");
                    }

                }
            }
        }
        /**
         * Path for party guest media, with no mount-state flag.
         */
        public static final class PartyGuestMedia implements BaseColumns {
            public static Uri getUri() {
                return Uri.parse(BASE_PATH +
                        "audio/party_guest_media");
            }
        }

        public static final class PartyMediaExtras {
            /**
             * Lives under the party_queue path rather than as a separate top-level path.
             */
            public static Uri getUri() {
                return Uri.parse(BASE_PATH +
                        "audio/party_queue/media_extras");
            }
        }

        public static final class PartyQueue implements BaseColumns {
            /**
             * Path for the party queue, with no mount-state flag.
             */
            public static Uri getUri() {
                return Uri.parse(BASE_PATH +
                        "audio/party_queue");
            }
            public static final class Members implements BaseColumns {
                /**
                 * Members path nested under the party queue path.
                 */
                public static Uri getUri() {
                    return Uri.parse(BASE_PATH +
                            "audio/party_queue/members");
                }
            }
        }

        public static final class Favorites {
            public static final class Members implements BaseColumns {
                /**
                 * Favorite members path, with mount_state=1 when requested.
                 */
                public static Uri getUri(boolean mountState) {
                    return PlayerMediaStore.Audio.withMountState(Uri.parse(PlayerMediaStore.BASE_PATH
                                   + "audio/favorites/members"), mountState);
                }
            }
        }

        public static final class FavoritePlaylists implements BaseColumns {
            public static Uri getUri(boolean mountState) {
                // Favorite playlists path, with mount_state=1 when requested.
                return withMountState(Uri.parse(BASE_PATH + "audio/favorite_playlists"), mountState);
            }
        }

        public static final class Playlists implements BaseColumns {

            /**
             * Most recently modified playlists come first.
             */
            public static final String sortOrder = "date_modified DESC";

            public static Uri getUri(final boolean mountState) {
                // Playlists path, with mount_state=1 when requested.
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH + "audio/playlists"), mountState);
            }

            public static final class Members implements BaseColumns {
                /**
                 * The playlist id is placed in the path. For example, id 7 gives
                 * audio/playlists/7/members.
                 */
                public static Uri getMembersUri(final long playlist, final boolean mountState) {
                    return withMountState(Uri.parse(BASE_PATH +
                                          "audio/playlists/" + playlist + "/members"), mountState);
                }
            }
        }

        public static final class Folders implements BaseColumns {

            public static Uri getUri(final boolean mountState) {
                // Folders path, with mount_state=1 when requested.
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH +
                        "audio/folders"), mountState);
            }

            /**
             * Built without mount state, as in Media.getCollationKeyUpdateUri, then adds
             * collation_key_update=true.
             */
            static Uri getCollationKeyUpdateUri() {
                return getUri(false).buildUpon().appendQueryParameter("collation_key_update", String.valueOf(true)).build();
            }

            /**
             * Sorts by display name key first, and folders with equal keys come newest first.
             */
            public static final String sortOrder = "display_name_key, date_modified DESC";
        }

        public static final class Artists {

            /**
             * _id breaks ties between equal title_kana_order values, so the order stays stable.
             */
            public static final String sortOrder = "title_kana_order, _id";

            /**
             * Builds the same result as withMountState, but inline.
             */
            public static Uri getUri(boolean mountState) {
                Uri uri = Uri.parse(BASE_PATH +
                        "audio/artists");
                if (mountState) {
                    return uri.buildUpon()
                            .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                            .build();
                }

                return uri;
            }

            /**
             * The artist id goes in the path, and mount_state=1 is added only when requested.
             */
            public static Uri getTracksUri(final long artist, final boolean mountState) {
                Uri uri = Uri.parse(BASE_PATH +
                        "audio/artists/" + artist + "/tracks");
                return mountState ? uri.buildUpon()
                        .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                        .build() : uri;
            }

            public static final class Albums {

                /**
                 * For example, artist 3 gives audio/artists/3/albums.
                 */
                public static Uri getAlbumsUri(final long artist, final boolean mountState) {
                    return withMountState(Uri.parse(BASE_PATH +
                            "audio/artists/" + artist + "/albums"), mountState);
                }

                /**
                 * A null selection adds no parameter. Otherwise the selection text becomes the
                 * tracks_selection value, placed after any mount_state parameter.
                 */
                public static Uri getAlbumsUriWithSelection(final long artist, final boolean mountState, final String selection) {
                    Uri.Builder builder = getAlbumsUri(artist, mountState).buildUpon();
                    if (selection != null) {
                        builder.appendQueryParameter("tracks_selection", selection);
                    }
                    return builder.build();
                }

                /**
                 * Both ids go in the path. For example, artist 3 and album 9 give
                 * audio/artists/3/albums/9/members.
                 */
                public static Uri getAlbumMembersUri(final long artist, final long album, final boolean mountState) {
                    return withMountState(Uri.parse(BASE_PATH +
                            "audio/artists/" + artist + "/albums/" + album + "/members"), mountState);
                }
            }
        }

        public static final class Albums {
            /**
             * Albums path, with mount_state=1 when requested.
             */
            public static Uri getUri(final boolean mountState) {
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH + "audio/albums"), mountState);
            }

            /**
             * Same rule as Artists.Albums.getAlbumsUriWithSelection: with null selection the
             * result equals getUri(mountState).
             */
            public static Uri getUriWithSelection(final boolean mountState, final String selection) {
                Uri.Builder builder = getUri(mountState).buildUpon();
                if (selection != null) {
                    builder.appendQueryParameter("tracks_selection", selection);
                }
                return builder.build();
            }

            /**
             * For example, album 9 gives audio/albums/9/members.
             */
            public static Uri getMembersUri(long album, boolean mountState) {
                return withMountState(Uri.parse(BASE_PATH +
                        "audio/albums/" + album + "/members"), mountState);
            }
        }

        public static final class FavoriteAlbums implements BaseColumns {
            /**
             * Favorite albums path, with mount_state=1 when requested.
             */
            public static Uri getUri(boolean mountState) {
                return withMountState(Uri.parse(BASE_PATH + "audio/favorite_albums"), mountState);
            }
        }

        public static final class RecentlyAddedAlbums implements BaseColumns {
            /**
             * Recently added albums path, with mount_state=1 when requested.
             */
            public static Uri getUri(boolean mountState) {
                return withMountState(Uri.parse(BASE_PATH + "audio/recently_added_albums"), mountState);
            }
        }

        public static final class Genres implements BaseColumns {

            /**
             * Same tie-breaking order as Artists.sortOrder.
             */
            public static final String sortOrder = "title_kana_order, _id";

            public static Uri getUri(final boolean mountState) {
                // Genres path, with mount_state=1 when requested.
                return withMountState(Uri.parse(BASE_PATH + "audio/genres"), mountState);
            }

            /**
             * Parsing and rebuilding leaves the URI unchanged. mount_state=1 is then added only
             * when requested.
             */
            public static Uri getMembersUri(final long genre, final boolean mountState) {
                Uri uri = Uri.parse(BASE_PATH +
                        "audio/genres/" + genre + "/members").buildUpon().build();
                return mountState ? uri.buildUpon()
                        .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                        .build() : uri;
            }

            public static final class Artists {
                /**
                 * The genre id goes in the path, and mount_state is handled as in getMembersUri.
                 */
                public static Uri getArtistsUri(final long genre, final boolean mountState) {
                    Uri uri = Uri.parse(BASE_PATH +
                            "audio/genres/" + genre + "/artists").buildUpon().build();
                    return mountState ? uri.buildUpon()
                            .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                            .build() : uri;
                }

                /**
                 * For example, genre 2 and artist 5 give audio/genres/2/artists/5/members.
                 */
                public static Uri getArtistMembersUri(final long genre, final long artist, final boolean mountState) {
                    Uri uri = Uri.parse(BASE_PATH +
                            "audio/genres/" + genre + "/artists/" + artist + "/members").buildUpon().build();
                    return mountState ? uri.buildUpon()
                            .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                            .build() : uri;
                }

                public static final class Albums {
                    /**
                     * Three ids go in the path, in genre, artist, album order.
                     */
                    public static Uri getAlbumMembersUri(final long genre, final long artist,
                                                         final long album, final boolean mountState) {
                        return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH +
                                "audio/genres/" + genre + "/artists/" + artist + "/albums/" + album +
                                "/members"), mountState);
                    }
                }
            }
        }

        public static final class Years implements BaseColumns {

            /**
             * Same tie-breaking order as Artists.sortOrder.
             */
            public static final String sortOrder = "title_kana_order, _id";

            public static Uri getUri(final boolean mountState) {
                // Years path, with mount_state=1 when requested.
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH + "audio/years"), mountState);
            }

            /**
             * The year value is placed in the path as given. For example, 1999 gives
             * audio/years/1999/members.
             */
            public static Uri getMembersUri(final long year, final boolean mountState) {
                Uri uri = Uri.parse(BASE_PATH +
                        "audio/years/" + year + "/members").buildUpon().build();
                return mountState ? uri.buildUpon()
                        .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                        .build() : uri;
            }

            public static final class Artists {
                /**
                 * The year id goes in the path, and mount_state is handled as in getMembersUri.
                 */
                public static Uri getArtistsUri(final long year, final boolean mountState) {
                    Uri uri = Uri.parse(BASE_PATH +
                            "audio/years/" + year + "/artists").buildUpon().build();
                    return mountState ? uri.buildUpon()
                            .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                            .build() : uri;
                }

                /**
                 * The path order is year, then artist, then members.
                 */
                public static Uri getArtistMembersUri(final long year, final long artist, final boolean mountState) {
                    Uri uri = Uri.parse(BASE_PATH +
                            "audio/years/" + year + "/artists/" + artist + "/members").buildUpon().build();
                    return mountState ? uri.buildUpon()
                            .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                            .build() : uri;
                }
            }
        }

        public static final class Cue implements BaseColumns {
            /**
             * Cue path, with mount_state=1 when requested.
             */
            public static Uri getUri(final boolean mountState) {
                return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH + "audio/cue"), mountState);
            }

            public static final class Members implements BaseColumns {
                /**
                 * The cue id goes in the path. For example, 4 gives audio/cue/4/members.
                 */
                public static Uri getMembersUri(final long cue, final boolean mountState) {
                    return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH +
                            "audio/cue/" + cue + "/members"), mountState);
                }
            }
        }

        public static final class Composers implements BaseColumns {

            /**
             * Same tie-breaking order as Artists.sortOrder.
             */
            public static final String sortOrder = "title_kana_order, _id";

            /**
             * Builds the same result as withMountState, but inline.
             */
            public static Uri getUri(boolean mountState) {
                Uri uri = Uri.parse(BASE_PATH +
                        "audio/composers").buildUpon().build();
                if (mountState) {
                    return uri.buildUpon()
                            .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                            .build();
                }
                return uri;
            }

            /**
             * For example, composer 6 gives audio/composers/6/members.
             */
            public static Uri getMembersUri(final long composer, final boolean mountState) {
                Uri uri = Uri.parse(BASE_PATH +
                        "audio/composers/" + composer + "/members").buildUpon().build();
                return mountState ? uri.buildUpon()
                        .appendQueryParameter(QUERY_PARAM_MOUNT_STATE, String.valueOf(1))
                        .build() : uri;
            }

            public static final class Albums {
                /**
                 * Both ids go in the path, in composer then album order.
                 */
                public static Uri getMembersUri(final long composer, final long album, final boolean mountState) {
                    return PlayerMediaStore.Audio.withMountState(Uri.parse(BASE_PATH +
                            "audio/composers/" + composer + "/albums/" + album + "/members"),
                            mountState);
                }
            }
        }
    }
}
