/*
 * Manages the party queue through the app's content provider. It registers guest files as media
 * and appends them as queue members, reorders and removes members, stores per-track analysis
 * values, and clears or resets the queue. Each helper makes one or a few resolver calls; methods
 * that return ids use -1 for failure.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.mediadb.provider.PartyGuestMediaRegistrar;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.util.SpLog;

import java.io.File;

public final class PartyQueueUtil {

    private static final String logTag = PartyQueueUtil.class.getSimpleName();

    /**
     * Meta overrides title, artist or album only for keys that are present. The result is the new
     * queue-member id, or -1 if either the media insert or the member insert fails.
     */
    public static long addGuestTrack(
            Context context, File file, String userId, String userName, Bundle meta) {
        PartyGuestMediaRegistrar registrar = new PartyGuestMediaRegistrar(file, userId, userName);

        if (meta != null) {
            if (meta.containsKey(MediaStore.Audio.AudioColumns.TITLE)) {
                registrar.setTitle(meta.getString(MediaStore.Audio.AudioColumns.TITLE));
            }

            if (meta.containsKey(MediaStore.Audio.AudioColumns.ARTIST)) {
                registrar.setArtist(meta.getString(MediaStore.Audio.AudioColumns.ARTIST));
            }

            if (meta.containsKey(MediaStore.Audio.AudioColumns.ALBUM)) {
                registrar.setAlbum(meta.getString(MediaStore.Audio.AudioColumns.ALBUM));
            }
        }

        long mediaId = registrar.insertMedia(context);

        // insertMedia reports failure as -1, in which case no queue member is created.
        if (mediaId != -1) {
            return insertQueueMember(context, mediaId);
        }

        return -1;
    }

    public static long insertQueueMember(Context context, long mediaId) {
        ContentValues values = new ContentValues();

        values.put("media_id", mediaId);

        Uri uri = context.getContentResolver().insert(
                PlayerMediaStore.Audio.PartyQueue.Members.getUri(), values);

        if (uri != null) {
            // The new member id is the last path segment of the URI the provider returns.
            return ContentUris.parseId(uri);
        }

        return -1;
    }

    /**
     * Deletes the queue, then the guest media, then the cover-art cache only if media rows were
     * removed, and finally the media extras in every case. Only the queue deletion decides the
     * result, so an already empty queue returns false even if guest media was removed.
     */
    public static boolean clearPartyQueue(Context context) {
        // first, delete the queue.
        int queueDeleteResult = context.getContentResolver().delete(
                PlayerMediaStore.Audio.PartyQueue.getUri(), null, null);

        // second, delete guest media
        int mediaDeleteResult = context.getContentResolver().delete(
                PlayerMediaStore.Audio.PartyGuestMedia.getUri(), null, null);

        // if media is deleted, cover art cache is deleted too.
        if (mediaDeleteResult > 0) {
            PlayerMediaStore.clearCoverArtCache(context);
        }

        // at last, delete media extras regardless of the row count.
        context.getContentResolver().delete(
                PlayerMediaStore.Audio.PartyMediaExtras.getUri(), null, null);

        // success if the queue is deleted.
        return (queueDeleteResult > 0);
    }

    /**
     * Unlike clearPartyQueue, this does not delete the queue or clear the cover-art cache. It
     * removes guest media and extras, and success depends only on inserting empty values into the
     * queue URI.
     */
    public static boolean resetPartyQueue(Context context) {
        // first, delete guest media
        context.getContentResolver().delete(
                PlayerMediaStore.Audio.PartyGuestMedia.getUri(), null, null);

        // second, delete media extras
        context.getContentResolver().delete(
                PlayerMediaStore.Audio.PartyMediaExtras.getUri(), null, null);

        // insert party queue metadata.
        Uri result = context.getContentResolver().insert(
                PlayerMediaStore.Audio.PartyQueue.getUri(), new ContentValues());

        // success if creation is done.
        return (result != null);
    }

    /**
     * Selects queue tracks missing any of BPM, fade-in start or fade-out end, returning only
     * media_id; these are the values updateTrackExtras writes.
     */
    public static Cursor queryUnanalyzedTracks(Context context) {
        return TrackListFactory
                .partyQueueTracks(new String[] { "media_id" })
                .setSelection(
                        "party_media_bpm IS NULL OR " +
                        "party_media_fade_in_start_time IS NULL OR " +
                        "party_media_fade_out_end_time IS NULL", null)
                .setUseAlternateUri(true)
                .query(context);
    }

    /**
     * Returns the first row's date_modified, or -1 when the cursor is null or empty. The finally
     * block closes the cursor even on the early return.
     */
    public static long getQueueDateModified(Context context) {
        final String[] projection = { "date_modified" };

        Cursor cursor = context.getContentResolver().query(
                PlayerMediaStore.Audio.PartyQueue.getUri(), projection, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Takes the queue-member row id as returned by insertQueueMember, not the media id. A delete
     * that affects no rows is logged and returns false.
     */
    public static boolean removeTrack(Context context, long memberId) {
        Uri uri = ContentUris.withAppendedId(
                PlayerMediaStore.Audio.PartyQueue.Members.getUri(), memberId);

        int result = context.getContentResolver().delete(uri, null, null);

        if (result > 0) {
            return true;
        }

        SpLog.error(logTag, "deleteTrack failed");
        return false;
    }

    public static boolean moveTrack(Context context, long memberId, long nextMemberId) {
        ContentValues values = new ContentValues();

        // The target member is sent to the provider under before_member_id. Success means at least
        // one row was updated.
        values.put("before_member_id", nextMemberId);

        Uri uri = ContentUris.withAppendedId(
                PlayerMediaStore.Audio.PartyQueue.Members.getUri(), memberId);

        int result = context.getContentResolver().update(uri, values, null, null);

        if (result > 0) {
            return true;
        }

        SpLog.error(logTag, "moveTrack failed");

        return false;
    }

    /**
     * The media id selects the extras row, and all three values are written in one update. The
     * result is true if at least one row changed.
     */
    public static boolean updateTrackExtras(
            Context context, long mediaId, int bpm, int fadeInStart, int fadeOutEnd) {
        ContentValues values = new ContentValues();

        values.put("party_media_bpm", bpm);
        values.put("party_media_fade_in_start_time", fadeInStart);
        values.put("party_media_fade_out_end_time", fadeOutEnd);

        Uri uri = ContentUris.withAppendedId(
                PlayerMediaStore.Audio.PartyMediaExtras.getUri(), mediaId);

        return (context.getContentResolver().update(uri, values, null, null) > 0);
    }

    public static void setGuestInfo(Context context, String userId, String userName) {
        PlayerMediaStore.setPartyUserInfo(context, userId, userName);
    }
}
