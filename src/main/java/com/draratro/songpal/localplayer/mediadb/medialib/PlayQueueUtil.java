/*
 * Wraps the player's media provider to edit the play queue: most methods turn their arguments into
 * ContentValues or a URI and make one insert, update, delete or query through the ContentResolver.
 * Track lists are not expanded into rows here. insertTracks and createQueueWithTrackIds instead
 * hand the provider the list's query (URI, selection, arguments and limited sort order), taken
 * from its DbCursorBuilder. Success is read from the call's result: a non-null URI for inserts and
 * a non-zero row count for updates and deletes. Queue-wide flags such as is_edited and
 * shuffle_mode are written to the queue URI or its shuffle-mode URI, not to member URIs.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.CueSheetTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * Playqueue control utilities.
 */
public final class PlayQueueUtil {
    /**
     * Add a track to a play queue.
     */
    public static boolean addTrackToQueue(@NonNull Context context, long trackId) {
        // -1 is the append value that insertTracks recognises, so the track goes to the end of the
        // queue.
        return addMediaToQueue(context, -1, trackId);
    }

    /**
     * Checks that mediaId exists in the full track list before narrowing that list to the one
     * media_id, so an unknown ID returns false without touching the queue. The insert is never
     * shuffled, and before is a queue position where -1 means append.
     */
    public static boolean addMediaToQueue(Context context, long before, long mediaId) {
        AllTrackList list = new AllTrackList();
        if (!list.containsMedia(context, mediaId)) return false;
        list.setSelection("media_id=?", new String[]{ String.valueOf(mediaId) });
        return insertTracks(context, before, list, false);
    }

    /**
     * Insert tracks to a play queue.
     *
     * NOTE: CUE sheet is not supported.
     */
    public static boolean insertTracks(@NonNull Context context, long beforePos,
                                       @NonNull TrackList trackList, boolean shuffled) {
        // The check happens before any provider call, so a CUE sheet list always yields false.
        if (trackList instanceof CueSheetTrackList) {
            // CUE Sheet is not supported
            return false;
        }
        PlayerMediaStore.Audio.PlayQueue.OperationParam.InsertTracks param;
        // Only exactly -1 selects append mode with no position; any other value, including other
        // negatives, is sent as the insert position with append off. For example, beforePos 3
        // gives append=false and position 3.
        if (beforePos == -1) {
            param = buildInsertParam(context, trackList, true, shuffled);
        } else {
            param = buildInsertParam(context, trackList, false, shuffled);
            param.setInsertPosition(beforePos);
        }
        Uri uri = PlayerMediaStore.Audio.PlayQueue.Members.getUri();
        // A null URI from the provider is the only failure signal; no row count is checked.
        Uri result = context.getContentResolver().insert(uri, param.getAsContentValues());
        return result != null;
    }

    /**
     * Append tracks to the play queue.
     */
    public static boolean appendTracks(@NonNull Context context, @NonNull TrackList trackList,
                                       boolean shuffled) {
        return insertTracks(context, -1L, trackList, shuffled);
    }

    /**
     * Test there are any members in the play queue or not.
     */
    public static boolean hasQueueMembers(@NonNull Context context) {
        return PlayerMediaStore.Audio.PlayQueue.Members.hasMembers(context);
    }

    /**
     * Packs the list's query rather than its rows, and the limit travels inside the sort order
     * string from getSortOrderWithLimit.
     */
    @NonNull
    private static PlayerMediaStore.Audio.PlayQueue.OperationParam.InsertTracks
    buildInsertParam(@NonNull Context context, @NonNull TrackList trackList,
                     boolean append, boolean shuffled) {
        DbCursorBuilder builder = trackList.getCursorBuilder(context);
        Uri uri = builder.getUri();
        String selection = builder.getSelection();
        String[] selectionArgs = builder.getSelectionArgs();
        String sortOrder = builder.getSortOrderWithLimit();
        return new PlayerMediaStore.Audio.PlayQueue.OperationParam.InsertTracks(
                uri, selection, selectionArgs, sortOrder, append)
                .setShuffleMode(shuffled);
    }

    /**
     * Create new play queue.
     *
     * @return position of the first song in the created play queue, or -1 on failure.
     */
    public static int createQueue(@NonNull Context context, @NonNull TrackList trackList,
                                  boolean shuffled, @Nullable Long selectionSourceId) {
        // selectionSourceId is used as the first track's source ID, and no last track is fixed.
        return createQueueWithTrackIds(context, trackList, shuffled, selectionSourceId, null);
    }

    /**
     * Create new play queue.
     * <p>
     * Source track IDs of the first and last tracks can be specified.
     *
     * @param firstTrackId source track ID of the first track.
     * @param lastTrackId source track ID of the last track.
     *
     * @return position of the first song in the created play queue, or -1 on failure.
     */
    public static int createQueueWithTrackIds(
            @NonNull Context context, @NonNull TrackList trackList,
            boolean shuffled, @Nullable Long firstTrackId, @Nullable Long lastTrackId
    ) {
        // Uses the same query extraction as buildInsertParam, but packed into a Create parameter
        // that also carries the shuffle flag and the optional first and last source IDs; null IDs
        // are passed through as they are.
        DbCursorBuilder builder = trackList.getCursorBuilder(context);
        Uri uri = builder.getUri();
        String selection = builder.getSelection();
        String[] selectionArgs = builder.getSelectionArgs();
        String sortOrder = builder.getSortOrderWithLimit();
        PlayerMediaStore.Audio.PlayQueue.OperationParam.Create param =
                new PlayerMediaStore.Audio.PlayQueue.OperationParam.Create(uri, selection, selectionArgs, sortOrder);
        param.setShuffleMode(shuffled);
        param.setFirstTrackSrcId(firstTrackId);
        param.setLastTrackSrcId(lastTrackId);
        // Creation is an insert on the queue URI itself, not on its Members URI.
        Uri result = context.getContentResolver().insert(
                PlayerMediaStore.Audio.PlayQueue.getUri(), param.getAsContentValues());
        if (result != null) {
            try {
                // The first song's position comes back as a query parameter on the returned URI. A
                // result ending in ?first_song_position=5 returns 5, a missing parameter returns
                // 0, and a non-numeric value returns -1.
                String strPosition = result.getQueryParameter("first_song_position");
                return (strPosition != null) ? Integer.parseInt(strPosition) : 0;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        // A null result URI means the queue was not created.
        return -1;
    }

    /**
     * Clear the play queue.
     * @return true if the operation was success.
     */
    public static boolean clearQueue(@NonNull Context context) {
        Uri uri = PlayerMediaStore.Audio.PlayQueue.Members.getUri();
        // Deletes every member with no selection, and returns true only when the provider reports
        // at least one deleted row.
        int count = context.getContentResolver().delete(uri, null, null);
        return (count != 0);
    }

    /**
     * Remove a member from a play queue.
     *
     * @param id item ID to remove.
     * @return true if the operation was success.
     */
    public static boolean removeMember(@NonNull Context context, long id) {
        Uri uri = PlayerMediaStore.Audio.PlayQueue.Members.getUri();
        // Targets one member by appending its ID to the Members URI, so ID 7 becomes .../7.
        uri = ContentUris.withAppendedId(uri, id);
        int count = context.getContentResolver().delete(uri, null, null);
        return (count != 0);
    }

    /**
     * Get selection source ID of a play queue member
     * @param id item ID
     * @return selection source ID or -1 if ID is not found.
     */
    public static long getSelectionSourceId(@NonNull Context context, long id) {
        DbItemList itemList;
        // Projection order matters here: selection_source_id is column 1, which the read below
        // depends on.
        itemList = TrackListFactory.playQueueTracks(
                new String[]{ "_id", "selection_source_id" });
        itemList.setSelection("_id=?",
                new String[]{ Long.toString(id) });
        Cursor cursor = itemList.query(context);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read. No row, or a null cursor, falls through
                    // to -1, and the finally block closes the cursor on both paths.
                    return cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        return -1L;
    }

    public static boolean isQueueEdited(@NonNull Context context) {
        // Reads the queue-level is_edited flag from the first row of the queue URI. Any non-zero
        // value counts as edited, and a missing cursor or row counts as not edited.
        Cursor cursor = context.getContentResolver().query(
                PlayerMediaStore.Audio.PlayQueue.getUri(),
                new String[]{ "is_edited" },
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The member to move goes in the URI path, while the target beforeId and the shuffle flag go
     * in the values; the method returns true when at least one row was updated.
     */
    public static boolean moveMember(@NonNull Context context, long memberId, long beforeId, boolean shuffled) {
        PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack param =
                new PlayerMediaStore.Audio.PlayQueue.OperationParam.MoveTrack(beforeId, shuffled);
        Uri uri = ContentUris.withAppendedId(
                PlayerMediaStore.Audio.PlayQueue.Members.getUri(), memberId);
        int count = context.getContentResolver().update(uri, param.toContentValues(), null, null);
        return (count != 0);
    }

    public static boolean setEdited(@NonNull Context context, boolean isEdited) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, the same encoding isQueueEdited reads back as non-zero.
        values.put("is_edited", isEdited ? 1 : 0);
        int updateCount = context.getContentResolver().update(PlayerMediaStore.Audio.PlayQueue.getUri(), values, null, null);
        return updateCount > 0;
    }

    public static void enableShuffle(@NonNull Context context, @Nullable Long firstTrackId) {
        // Passes null as the last member ID.
        enableShuffleRange(context, firstTrackId, null);
    }

    public static void enableShuffleRange(
            @NonNull Context context, @Nullable Long firstTrackId, @Nullable Long lastTrackId) {
        ContentValues values = new ContentValues();
        // Null IDs are still put, as null values, so both range keys are always present in the
        // update.
        values.put("shuffle_mode", true);
        values.put("first_member_id", firstTrackId);
        values.put("last_member_id", lastTrackId);
        context.getContentResolver().update(PlayerMediaStore.Audio.PlayQueue.ShuffleMode.getUri(), values, null, null);
    }

    public static void disableShuffle(@NonNull Context context) {
        ContentValues values = new ContentValues();
        // Only shuffle_mode is sent; no range keys go with turning shuffle off.
        values.put("shuffle_mode", false);
        context.getContentResolver().update(PlayerMediaStore.Audio.PlayQueue.ShuffleMode.getUri(), values, null, null);
    }
}
