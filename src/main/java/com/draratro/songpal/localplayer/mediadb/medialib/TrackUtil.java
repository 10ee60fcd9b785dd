/*
 * Provides static helpers that act on single tracks and on favorites through PlayerMediaStore
 * content URIs. Deleting a track or cue removes its file first, asks the media scanner to rescan
 * that path, and only then deletes the database row. Column updates go through updateTrack, which
 * reports success when at least one row changed. Flag checks load the track through
 * TrackInfo.Creator and return false when no row exists.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.util.FileUtil;

import java.io.File;

/**
 * Utility class for manipulating Track
 */
public final class TrackUtil {
    /**
     * Deletes every row under the favorites members URI, since no selection is passed.
     */
    public static void clearFavorites(Context context) {
        final Uri uri = PlayerMediaStore.Audio.Favorites.Members.getUri(false);
        context.getContentResolver().delete(uri, null, null);
    }

    public static boolean deleteCue(@NonNull Context context, long mediaId) {
        return deleteFileAndRow(context,
                ContentUris.withAppendedId(PlayerMediaStore.Audio.Cue.getUri(false), mediaId));
    }

    /**
     * Reads full_path from the single row at `table`. It returns false when the cursor is null,
     * the row is missing, or the file exists but cannot be deleted; in that last case the row is
     * kept. A file that is already gone does not block deleting the row. The finally block closes
     * the cursor on every early return.
     */
    private static boolean deleteFileAndRow(@NonNull Context context, @NonNull Uri table) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(table, new String[] {
                        "full_path"
        }, null, null, null);
        if (c != null) {
            try {
                if (!c.moveToFirst()) {
                    return false;
                }
                String full_path = c.getString(0);
                File file = FileUtil.getFile(context, full_path);
                if (file.exists()) {
                    if (!file.delete()) {
                        return false;
                    }
                    // The rescan runs only after a successful delete, so the scanner sees the file
                    // as removed.
                    scanFile(context, full_path);
                }
                result = cr.delete(table, null, null) > 0;
            } finally {
                c.close();
            }
        }
        return result;
    }

    public static boolean deleteTrack(@NonNull Context context, long mediaId) {
        return deleteFileAndRow(context,
                ContentUris.withAppendedId(PlayerMediaStore.Audio.Media.getContentUri(false),
                        mediaId));
    }

    public static boolean isFavorite(@NonNull Context context, long mediaId) {
        final TrackInfo track = new TrackInfo.Creator(mediaId).load(context);
        // Returns false both when the track is not a favorite and when no row is found.
        return track != null ? track.isFavorite() : false;
    }

    public static boolean isHires(@NonNull Context context, long mediaId) {
        TrackInfo track = new TrackInfo.Creator(mediaId).load(context);
        return track != null && track.isHires();
    }

    private static void scanFile(@NonNull Context context, @NonNull String path) {
        MediaScannerConnection.scanFile(context, new String[] {
                path
        }, null, null);
    }

    public static boolean resetAllLastPlayed(@NonNull Context context) {
        return PlayerMediaStore.resetAllLastPlayed(context);
    }

    public static boolean clearLastPlayed(@NonNull Context context, long mediaId) {
        ContentValues values = new ContentValues();
        // The cast selects the put(String, Long) overload, which stores SQL NULL in the column.
        values.put("date_last_played", (Long) null);
        return updateTrack(context, mediaId, values);
    }

    /**
     * Passing -1 for either time leaves that column out of the update, so only the other one
     * changes.
     */
    public static boolean setCrossfadeTimes(@NonNull Context context, long mediaId,
                                            int fadeInStartTime, int fadeOutEndTime) {
        ContentValues values = new ContentValues();
        if (fadeInStartTime != -1) {
            values.put("crossfade_fade_in_start_time",
                    fadeInStartTime);
        }
        if (fadeOutEndTime != -1) {
            values.put("crossfade_fade_out_end_time",
                    fadeOutEndTime);
        }
        return updateTrack(context, mediaId, values);
    }

    public static boolean setFavorite(@NonNull Context context, long mediaId, boolean value) {
        ContentValues values = new ContentValues();
        values.put("is_favorites", value);
        return updateTrack(context, mediaId, values);
    }

    public static boolean setLastPlayed(@NonNull Context context, long mediaId, long when) {
        ContentValues values = new ContentValues();
        values.put("date_last_played", when);
        return updateTrack(context, mediaId, values);
    }

    /**
     * Targets the single media row by appending mediaId to the media content URI; it returns true
     * only if the provider reports at least one updated row.
     */
    private static boolean updateTrack(@NonNull Context context, long mediaId,
                                       @NonNull ContentValues values) {
        Uri uri = ContentUris.withAppendedId(PlayerMediaStore.Audio.Media.getContentUri(false),
                mediaId);
        return context.getContentResolver().update(uri, values, null, null) > 0;
    }

}
