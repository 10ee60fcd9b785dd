package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.PlaylistInfo;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.CueSheetTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.util.ArrayList;

/**
 * Playlist utilities.
 */
public final class PlaylistUtil {
    /**
     * Add a track to a playlist
     *
     * @param playlistId playlist ID
     * @param trackId track ID to append
     */
    public static boolean addTrackToPlaylist(@NonNull Context context, long playlistId, long trackId) {
        AllTrackList list = new AllTrackList();
        // Unknown track IDs are refused before any write to the playlist.
        if (!list.containsMedia(context, trackId)) return false;

        ArrayList<Long> idList = new ArrayList<>();
        idList.add(trackId);
        return addMembersToPlaylist(context, playlistId, idList);
    }

    /**
     * Add tracks to the end of playlist.
     */
    public static boolean addTrackListToPlaylist(@NonNull Context context, long playlistId, TrackList trackList) {
        if (trackList instanceof CueSheetTrackList) {
            // CUE Sheet is not supported
            return false;
        }
        // The projection is replaced on the caller's list with media_id alone, so column 0 below
        // is the media ID.
        trackList.setProjection(new String[]{ "media_id" });
        ArrayList<Long> trackIds = new ArrayList<>();
        Cursor cursor = trackList.query(context);
        if (cursor != null) {
            try {
                // Media IDs are collected in cursor order. An empty result still calls
                // addMembersToPlaylist, with an empty list.
                while (cursor.moveToNext()) {
                    trackIds.add(cursor.getLong(0));
                }
                // Returning inside try still runs the finally block, so the cursor is closed after
                // the add.
                return addMembersToPlaylist(context, playlistId, trackIds);
            } finally {
                cursor.close();
            }
        }
        // A null cursor gives false, and nothing is written.
        return false;
    }

    /**
     * Add tracks to the end of playlist.
     */
    public static boolean addMembersToPlaylist(@NonNull Context context, long playlistId, @NonNull ArrayList<Long> trackIds) {
        return PlayerMediaStore.addPlaylistMembers(context, playlistId, trackIds);
    }

    /**
     * Rename playlist.
     */
    public static boolean renamePlaylist(@NonNull Context context, long playlistId, @NonNull String name) {
        // Length is counted in code points, not chars. 255 emoji (510 chars) pass, while 256 code
        // points fail. Null and empty names are rejected too.
        if (TextUtils.isEmpty(name) || (name.codePointCount(0, name.length()) > 255)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("playlist_name", name);
        // Renaming also sets date_modified to the current time in milliseconds.
        values.put("date_modified", System.currentTimeMillis());

        Uri uri = PlayerMediaStore.Audio.Playlists.getUri(false);
        uri = ContentUris.withAppendedId(uri, playlistId);
        int updateCount = context.getContentResolver().update(uri, values, null, null);
        return updateCount > 0;
    }

    /**
     * Create empty playlist.
     * @return playlist ID.
     */
    public static long createPlaylist(@NonNull Context context, @NonNull String name) {
        if (TextUtils.isEmpty(name) || (name.codePointCount(0, name.length()) > 255)) {
            // empty name or too long name is ignored
            return -1L;
        }
        // One timestamp is used for both fields, so a new playlist has equal date_added and
        // date_modified.
        long dateAdded = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("playlist_name", name);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateAdded);
        Uri result = context.getContentResolver().insert(
                PlayerMediaStore.Audio.Playlists.getUri(false), values);
        if (result != null) {
            // The new ID is the last path segment of the returned URI.
            return ContentUris.parseId(result);
        }
        return -1L;
    }

    /**
     * Delete all favorite playlists.
     */
    public static void deleteFavoritePlaylists(@NonNull Context context) {
        Uri uri = PlayerMediaStore.Audio.FavoritePlaylists.getUri(false);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Clear playlist.
     * @return true if the operation was success.
     */
    public static boolean clearPlaylist(@NonNull Context context, long playlistId) {
        Uri uri = PlayerMediaStore.Audio.Playlists.Members.getMembersUri(playlistId, false);
        int deleteCount = context.getContentResolver().delete(uri, null, null);
        // Zero rows deleted counts as failure, so clearing an already empty playlist returns
        // false.
        return deleteCount > 0;
    }

    /**
     * Delete all playlist.
     */
    public static void deleteAllPlaylists(@NonNull Context context) {
        Uri uri = PlayerMediaStore.Audio.Playlists.getUri(false);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Delete playlist.
     * @return true if the operation was success.
     */
    public static boolean deletePlaylist(@NonNull Context context, long playlistId) {
        Uri uri = PlayerMediaStore.Audio.Playlists.getUri(false);
        uri = ContentUris.withAppendedId(uri, playlistId);
        int deleteCount = context.getContentResolver().delete(uri, null, null);
        return deleteCount > 0;
    }

    /**
     * Remove a member from a playlist
     * @param playlistId Playlist ID (not Playlist member ID)
     * @param memberId Playlist member ID to remove (not Playlist ID)
     */
    public static boolean removeMemberFromPlaylist(@NonNull Context context, long playlistId, Long memberId) {
        ArrayList<Long> members = new ArrayList<>(1);
        members.add(memberId);
        return removeMembersFromPlaylist(context, playlistId, members);
    }

    /**
     * Remove members from a playlist
     * @param playlistId Playlist ID (not Playlist member IDs)
     * @param memberIds Playlist member IDs to remove (not Playlist ID)
     */
    public static boolean removeMembersFromPlaylist(
            @NonNull Context context, long playlistId, ArrayList<Long> memberIds) {
        return PlayerMediaStore.deletePlaylistMembers(context, playlistId, memberIds);
    }

    /**
     * set favorite playlist ON/OFF
     * @param playlistId Playlist ID
     * @param favorite true:favorite
     */
    public static boolean setFavorite(@NonNull Context context, long playlistId, boolean favorite) {
        Uri uri = PlayerMediaStore.Audio.Playlists.getUri(false);
        uri = ContentUris.withAppendedId(uri, playlistId);
        ContentValues values = new ContentValues();
        // The ID is put in the values as well as appended to the URI.
        values.put("_id", playlistId);
        // Stored as 1 or 0.
        values.put("is_favorite", favorite ? 1 : 0);
        int updateCount = context.getContentResolver().update(uri, values, null, null);
        return updateCount > 0;
    }

    public static boolean isFavorite(@NonNull Context context, long playlistId) {
        PlaylistInfo info = new PlaylistInfo.Creator(playlistId).load(context);
        // A playlist that cannot be loaded is reported as not favorite.
        if (info != null) {
            return info.isFavorite();
        }
        return false;
    }
}
