/*
 * Keeps one party queue, stored as a row in objects with media_type=10 plus ordered rows in
 * party_queue_tracks. While notifyChanges is on, each edit is copied into the play queue through
 * PlayQueueEditor and then reported to the listener. partyQueueId is read once at construction,
 * set by createPartyQueue and reset to -1 by deletePartyQueue; while it is -1, addTrack,
 * deleteTrack and moveTrack do nothing. Edits run inside transactions, so returning before
 * setTransactionSuccessful rolls back the party-queue change together with a failed play-queue
 * step. Play-queue rows point back to party rows through play_queue.selection_source_id.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.draratro.songpal.util.SpLog;

class PartyQueueEditor {

    private static final String logTag = "PartyQueueEditor";

    interface PlayQueueChangeListener {
        void notifyChanged();
    }

    private final SQLiteDatabase database;
    private final PlayQueueEditor playQueueEditor;
    private final PlayQueueChangeListener changeListener;
    /**
     * Row id of the queue's objects row, or -1 while no queue exists.
     */
    private long partyQueueId;

    /**
     * Off by default, so edits touch only the party tables until setNotifyChanges(true) is called.
     */
    private boolean notifyChanges = false;

    PartyQueueEditor(SQLiteDatabase database, PlayQueueEditor playQueueEditor,
                     PlayQueueChangeListener changeListener) {
        this.database = database;
        this.playQueueEditor = playQueueEditor;
        this.changeListener = changeListener;

        partyQueueId = QueryUtil.queryLongValueOrDefault(database, "objects", "_id",
                "media_type=10", null, -1L);
    }

    /**
     * Shifts the rows between the old and new position by one, then writes the new position, so
     * play_order stays a gapless sequence. Example: moving order 5 to 2 turns rows 2..4 into 3..5;
     * moving order 2 to 5 turns rows 3..5 into 2..4. Any RuntimeException from SQL gives false,
     * and the caller then returns without committing.
     */
    private boolean updatePlayOrder(long id, int order) {
        try {
            int sourceOrder = getPlayOrder(id);
            String sql = (sourceOrder > order) ?
                    "UPDATE party_queue_tracks SET play_order = play_order + 1 WHERE play_order >= " + order
                            + " AND play_order < " + sourceOrder
                    :
                    "UPDATE party_queue_tracks SET play_order = play_order - 1 WHERE play_order > " + sourceOrder
                            + " AND play_order <= " + order;

            database.execSQL(sql);

            sql = "UPDATE party_queue_tracks SET play_order = " + order
                    + " WHERE _id = " + id;

            database.execSQL(sql);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * With notifyChanges on, the play queue is rebuilt from party_queue_tracks, which has just
     * been emptied.
     */
    private void deleteAllTracks() {
        SpLog.debug(logTag, "deleteAllTracks()");

        database.delete("party_queue_tracks", null, null);
        if (notifyChanges) {
            playQueueEditor.createPlayQueue("SELECT media_id,_id FROM party_queue_tracks",
                    null, false, null, null);
            changeListener.notifyChanged();
        }
    }

    /**
     * Finds the play-queue row that mirrors a party track, or -1 if none does.
     */
    private long getPlayQueueId(long trackId) {
        String selection = "selection_source_id=" + trackId;
        return QueryUtil.queryLongValueOrDefault(database, "play_queue",
                "_id", selection, null, -1L);
    }

    private int getPlayOrder(long id) {
        String selection = "_id=" + id;
        return QueryUtil.queryIntValue(database, "party_queue_tracks",
                "play_order",
                selection, null, 0);
    }

    private boolean hasQueue() {
        return partyQueueId != -1;
    }

    /**
     * Translates both party track ids into play-queue ids and gives up if either has no mirror. A
     * following id of -1 is passed through as -1 rather than looked up.
     */
    private boolean moveInPlayQueue(long partyQueueTrackId, long followingPartyQueueTrackId) {

        long infrontPlayQueueTrackId = getPlayQueueId(partyQueueTrackId);
        if (infrontPlayQueueTrackId == -1) {
            return false;
        }

        long followingPlayQueueMediaId =
                (followingPartyQueueTrackId != -1) ?
                        getPlayQueueId(followingPartyQueueTrackId)
                        : -1;
        if (followingPartyQueueTrackId != -1 && followingPlayQueueMediaId == -1) {
            return false;
        }

        if (!playQueueEditor.moveTrack(infrontPlayQueueTrackId,
                followingPlayQueueMediaId, false)) {
            return false;
        }

        changeListener.notifyChanged();
        return true;
    }

    private void updateModifiedDate() {
        ContentValues values = new ContentValues();
        values.put("date_modified", System.currentTimeMillis());
        String where = "_id=" + partyQueueId;
        database.update("objects", values, where, null);
    }

    /**
     * Appends after the current last track and returns a member URI built from the new row id, or
     * null with the transaction rolled back.
     */
    Uri addTrack(long id) {
        SpLog.debug(logTag, "addTrack(" + id + ")");

        database.beginTransaction();
        try {
            if (!hasQueue()) {
                return null;
            }

            ContentValues values;
            // On an empty table the -1 default makes the first track get order 0; with orders 0..3
            // the new track gets 4.
            int current_max =
                    QueryUtil.queryIntValue(database, "party_queue_tracks",
                            "MAX(play_order)",
                            null, null, -1);
            values = new ContentValues();
            values.put("media_id", id);
            values.put("play_order", current_max + 1);

            long partyQueueTrackId =
                    database.insert("party_queue_tracks", null, values);

            // insert returns -1 on failure, and returning here leaves the transaction uncommitted.
            if (partyQueueTrackId == -1) {
                return null;
            }

            updateModifiedDate();

            if (notifyChanges) {
                // A one-row literal SELECT with the same column shape (media_id, _id) that
                // createPlayQueue reads from party_queue_tracks.
                String query = "SELECT " + id + "," + partyQueueTrackId;
                if (!playQueueEditor.addTracks(query, null, false)) {
                    return null;
                }

                changeListener.notifyChanged();
            }

            database.setTransactionSuccessful();

            return ContentUris.withAppendedId(PlayerMediaStore.Audio.PartyQueue.Members.getUri(),
                    partyQueueTrackId);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Also resets an existing queue: that row only gets fresh dates, and its tracks are deleted
     * either way.
     */
    Uri createPartyQueue() {
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            values.put("date_added", now);
            values.put("date_modified", now);
            if (partyQueueId == -1) {
                values.put("media_type", 10);
                partyQueueId = database.insert("objects", null, values);
            } else {
                String where = "media_type=10";
                if (database.update("objects", values, where, null) == 0) {
                    return null;
                }
            }
            deleteAllTracks();
            database.setTransactionSuccessful();
            // A failed insert leaves partyQueueId at -1, which is reported as null.
            return partyQueueId == -1 ? null : PlayerMediaStore.Audio.PartyQueue.getUri();
        } finally {
            database.endTransaction();
        }
    }

    void deletePartyQueue() {
        database.beginTransaction();
        try {
            deleteAllTracks();
            String where = "media_type=10";
            database.delete("objects", where, null);
            partyQueueId = -1;
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * When mirroring, the play-queue copy is removed before the party row. Returns true only if a
     * party row was deleted, and only then is the modified date updated.
     */
    boolean deleteTrack(long trackId) {
        SpLog.debug(logTag, "deleteTrack(" + trackId + ")");

        boolean updated = false;

        database.beginTransaction();
        try {
            if (!hasQueue()) {
                return false;
            }

            if (notifyChanges) {
                long playQueueTrackId = getPlayQueueId(trackId);

                if (playQueueTrackId != -1) {
                    playQueueEditor.removeTrack(playQueueTrackId);

                    changeListener.notifyChanged();
                }
            }

            String selection = "_id=" + trackId;

            int delete_count =
                    database.delete("party_queue_tracks", selection, null);

            if (delete_count > 0) {
                updateModifiedDate();
            }

            database.setTransactionSuccessful();
            if (delete_count > 0) {
                updated = true;
            }
        } finally {
            database.endTransaction();
        }

        return updated;
    }

    /**
     * Each deleteTrack opens its own transaction nested inside this one. The count includes only
     * rows that were actually removed, and a null cursor gives 0.
     */
    int deleteTracksByMediaId(long mediaId) {
        final String[] columns =
                {"_id"};
        String where = "media_id=" + mediaId;
        Cursor cursor =
                database.query("party_queue_tracks", columns, where,
                        null, null, null, null);

        if (cursor != null) {
            database.beginTransaction();
            try {
                int count = 0;
                while (cursor.moveToNext()) {
                    if (deleteTrack(cursor.getLong(0))) {
                        count++;
                    }
                }
                database.setTransactionSuccessful();
                return count;
            } finally {
                database.endTransaction();
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Deletes party tracks whose media object fails the storage filter for currentStorage. This is
     * committed only if the play queue is pruned the same way; exceptions are logged and rolled
     * back.
     */
    void deleteTracksNotInStorage(StorageInfo currentStorage) {
        database.beginTransaction();
        try {
            String oids =
                    "SELECT objects._id FROM objects"
                            + " WHERE NOT " + QueryUtil.storageUuidFilter(currentStorage, null);
            String sql =
                    "DELETE FROM party_queue_tracks"
                            + " WHERE media_id"
                            + " IN (" + oids + ")";
            database.execSQL(sql);
            if (playQueueEditor.removeTracksNotMatching(currentStorage)) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SpLog.error(logTag, "", e);
        } finally {
            database.endTransaction();
        }
    }

    boolean moveTrack(long srcTrackId, long destTrackId) {
        SpLog.debug(logTag, "moveTrack(" + srcTrackId + ", " + destTrackId + ")");

        database.beginTransaction();
        try {
            if (!hasQueue()) {
                return false;
            }

            // A destination of -1 moves the source to the front.
            int order_in_queue = 0;

            if (destTrackId != -1) {
                int src_order = getPlayOrder(srcTrackId);
                int dest_order = getPlayOrder(destTrackId);

                // The target puts the source right after the destination. With src 5 and dest 2
                // the target is 3, and dest stays at 2. With src 1 and dest 4 the target is 4, and
                // the shift moves dest to 3.
                order_in_queue = src_order > dest_order ? dest_order
                        + 1 : dest_order;
            }

            if (!updatePlayOrder(srcTrackId, order_in_queue)) {
                return false;
            }

            updateModifiedDate();

            if (notifyChanges) {
                if (!moveInPlayQueue(srcTrackId, destTrackId)) {
                    return false;
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Enables or disables copying edits into the play queue and the listener calls.
     */
    void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }
}
