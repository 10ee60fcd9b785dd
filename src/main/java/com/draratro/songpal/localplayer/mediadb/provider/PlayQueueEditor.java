/*
 * Keeps a play queue in three SQLite tables: play_queue holds one row per entry with its media_id
 * and selection_source_id, while play_queue_original_order and play_queue_play_order each map an
 * entry _id to a position. The first order table is the listed order; the second is the playback
 * order, either shuffled or copied from the first. Package-level operations create, extend,
 * reorder and prune the queue inside transactions, and write or delete the order rows under the
 * same _id as each play_queue row. Moves and inserts first shift a range of existing positions
 * with UPDATE statements and then write the moved or new rows. A shared-preferences flag records
 * whether the queue was edited since it was last created, and the constructor first moves any
 * order left in an order.dat file into the tables.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.draratro.songpal.util.SpLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PlayQueueEditor {

    private static final String TAG = PlayQueueEditor.class.getSimpleName();

    private static final String PREFS_NAME = TAG;
    /**
     * Maps an order column name to the table that holds it. getPosition, getMaxPosition,
     * shiftAndSetPosition and insertRows look tables up here, so they only work with
     * "original_order" or "play_order".
     */
    private static final Map<String, String> TABLE_NAMES;

    private final SQLiteDatabase database;
    private final SharedPreferences preferences;
    /**
     * The single listener called from setEdited; setting a new one replaces the old one.
     */
    private EditedChangeListener editedChangeListener;

    PlayQueueEditor(SQLiteDatabase db, Context context) {
        database = db;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Runs before any other method can be called, so a leftover order file is folded into the
        // play order table before the queue is read or changed.
        migratePlayOrderFileIfNeeded(context);
    }

    /**
     * Returns the _id of the first play_queue row whose selection_source_id matches. Returns null
     * when the query gives no cursor or no row matches.
     */
    private Long findIdBySelectionSourceId(long selectionSourceId) {
        Cursor cursor = database.query("play_queue", new String[]{"_id"},
                "selection_source_id = " + selectionSourceId, null, null, null, null);
        if (cursor == null)
            return null;
        try {
            if (!cursor.moveToFirst())
                return null;
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Moves row id to newPosition within one order column and keeps the other positions contiguous
     * by sliding every row between the old and new positions one step. Nothing happens when the
     * row has no position or is already there. The shift and the final write share one
     * transaction, so no duplicate position is left behind if either fails.
     */
    private void shiftAndSetPosition(String column, long id, int newPosition) {
        Integer oldPosition = getPosition(column, id);
        if (oldPosition == null || oldPosition == newPosition)
            return;

        database.beginTransaction();
        try {
            String sql;
            // Moving up: old 4 to new 1 adds one to positions 1, 2 and 3, making them 2, 3 and 4.
            // That frees slot 1.
            if (oldPosition > newPosition) {
                sql = "UPDATE " + TABLE_NAMES.get(column) + " SET " + column + " = " + column + " + 1" +
                        " WHERE " + column + " >= " + newPosition + " AND " + column + " < " + oldPosition;
            } else { // oldPosition < newPosition
                // Moving down: old 1 to new 3 subtracts one from positions 2 and 3, making them 1
                // and 2. That frees slot 3.
                sql = "UPDATE " + TABLE_NAMES.get(column) + " SET " + column + " = " + column + " - 1" +
                        " WHERE " + column + " > " + oldPosition + " AND " + column + " <= " + newPosition;
            }
            database.execSQL(sql);
            // Runs after the shift, because the shift ranges exclude the old position, so the
            // moved row itself is never shifted.
            sql = "UPDATE " + TABLE_NAMES.get(column) + " SET " + column + " = " + newPosition + " WHERE _id = " + id;
            database.execSQL(sql);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Builds a multi-row INSERT of 50 (_id, order) pairs, which is 100 bind parameters. Values are
     * positional, so the target table must have exactly these two columns in this order.
     * bulkInsertOrder relies on the batch size of 50 matching its own.
     */
    private SQLiteStatement compileInsertStatement(String table) {
        StringBuilder sql = new StringBuilder("INSERT INTO " +  table + " VALUES (?,?)");
        int rowCount = 50;
        for (int i = 1; i < rowCount; i++) {
            sql.append(",(?,?)");
        }
        return database.compileStatement(sql.toString());
    }

    /**
     * Builds the play positions for newly added rows without the first/last pinning that a full
     * rebuild uses.
     */
    private List<Integer> createOrderList(int count, int offset, boolean shuffle, Integer firstPos) {
        return generatePlayOrder(count, offset, shuffle, firstPos, null);
    }

    /**
     * Removes one entry from all three tables in a single transaction, so no orphan order row
     * stays behind. The remaining rows keep their positions, which leaves a gap where the deleted
     * row was. Any exception is logged and reported as false.
     */
    private boolean deleteTrack(Long id, boolean setEdited) {
        database.beginTransaction();
        try {
            String[] whereArgs = new String[] { id.toString() };
            database.delete("play_queue", "_id=?", whereArgs);
            database.delete("play_queue_original_order", "_id=?", whereArgs);
            database.delete("play_queue_play_order", "_id=?", whereArgs);
            if (setEdited)
                setEdited(true);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.warn(TAG, "deleteTrack failed");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Reads the position of row id from the table that owns the given column. Returns null when
     * the row has no entry there.
     */
    private Integer getPosition(String column, long id) {
        Cursor c = database.query(TABLE_NAMES.get(column), new String[] { column },
                "_id=?", new String[] { Long.toString(id) },
                null, null, null);
        if (c == null)
            return null;
        try {
            if (!c.moveToFirst())
                return null;
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Returns the highest play_queue _id. Returns 0 when the query yields no cursor or no row.
     * insertRows compares this value before and after its INSERT.
     */
    private long getMaxId() {
        Cursor c = database.query("play_queue", new String[] { "MAX(_id)" }, null, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst())
                    return c.getLong(0);
            } finally {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Returns the largest position in the given order column. Returns 0 when no cursor or no row
     * comes back.
     */
    private int getMaxPosition(String column) {
        Cursor c = database.query(TABLE_NAMES.get(column), new String[] { "MAX(" + column + ")" }, null, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst())
                    return c.getInt(0);
            } finally {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Counts original-order rows whose _id is smaller than id. That count is the zero-based index
     * of id among the _id-sorted rows that rebuildPlayOrder passes on. For example, with _ids 3, 5
     * and 9, id 9 gives 2.
     */
    private Integer getCountBefore(long id) {
        String selection = "_id < " + id;
        Cursor c = database.query(TABLE_NAMES.get("original_order"), new String[] { "COUNT(_id)" }, selection, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst())
                    return c.getInt(0);
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * Inserts the rows selected by srcQuery, which must yield media_id and selection_source_id,
     * and places them directly after the given original and play positions. It opens a gap by
     * shifting later positions and then fills the gap with the new _ids. Callers pass the current
     * maxima to append, or another row's positions to insert after that row.
     */
    private void insertRows(String srcQuery, String[] selectionArgs, int maxOriginalPosition, int maxPlayPosition, boolean shuffle) {
        database.beginTransaction();
        try {
            long maxId = getMaxId();
            String sql = "INSERT INTO play_queue (media_id,selection_source_id) " + srcQuery;
            if (selectionArgs != null) {
                database.execSQL(sql, selectionArgs);
            } else {
                database.execSQL(sql);
            }

            long newMaxId = getMaxId();
            // The new rows are taken to be the _ids from maxId+1 through newMaxId. Both the count
            // and the cursor below depend on that.
            int rowCount = (int) (newMaxId - maxId);

            // Opens the gap. With positions 1 to 5, three new rows and maxOriginalPosition 2,
            // positions 3, 4 and 5 become 6, 7 and 8, and the new rows then take 3, 4 and 5.
            sql = "UPDATE " + TABLE_NAMES.get("original_order") + " SET original_order = original_order + " + rowCount + " WHERE original_order > " + maxOriginalPosition;
            database.execSQL(sql);
            sql = "UPDATE " + TABLE_NAMES.get("play_order") + " SET play_order = play_order + " + rowCount + " WHERE play_order > " + maxPlayPosition;
            database.execSQL(sql);

            MatrixCursor cursor = new MatrixCursor(new String[] { "_id" }, rowCount);
            try {
                // The cursor carries the new _ids in ascending order. bulkInsertOrder pairs each
                // one with the entry at the same index in the order list.
                for (long i = maxId + 1; i <= newMaxId; i++) {
                    cursor.newRow().add(i);
                }

                List<Integer> orderList = new ArrayList<>(rowCount);
                for (int i = maxOriginalPosition + 1, endPosition = i + rowCount; i < endPosition; i++) {
                    orderList.add(i);
                }
                bulkInsertOrder(cursor, "play_queue_original_order", orderList);

                // The play positions start right after maxPlayPosition, so they fill the gap
                // opened above; when shuffle is set, their order within the gap is random.
                orderList = createOrderList(rowCount, maxPlayPosition + 1, shuffle, null);
                bulkInsertOrder(cursor, "play_queue_play_order", orderList);
            } finally {
                cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes one (_id, position) row per cursor row, pairing the row at cursor index k with
     * orderList.get(k). The list must therefore hold at least as many entries as the cursor has
     * rows. An empty cursor writes nothing. The cursor is read from its first row no matter where
     * it was positioned.
     */
    private void bulkInsertOrder(Cursor cursor, String table, List<Integer> orderList) {
        if (!cursor.moveToFirst())
            return;

        SQLiteStatement insert = compileInsertStatement(table);
        SQLiteStatement insertSingle = null;
        try {
            int i = 0;
            int batchRowCount = 50;
            // Full batches of 50 go first. With 120 rows, end/50 is 2, so 100 rows are written in
            // two multi-row inserts and the cursor stops at index 100.
            for (int end = orderList.size(); i < end / batchRowCount; i++) {
                for (int j = 0; j < batchRowCount; j++) {
                    insert.bindLong(j * 2 + 1, cursor.getLong(0));
                    insert.bindLong(j * 2 + 2, orderList.get(i * batchRowCount + j));
                    cursor.moveToNext();
                }
                insert.executeInsert();
            }

            // Writes the leftover rows one at a time, starting at the list index where the batches
            // stopped. With exactly 100 rows the cursor is already past the end, so this part is
            // skipped.
            if (!cursor.isAfterLast()) {
                insertSingle = database.compileStatement("INSERT INTO " + table + " VALUES (?,?)");
                int index = i * batchRowCount;
                do {
                    insertSingle.bindLong(1, cursor.getLong(0));
                    insertSingle.bindLong(2, orderList.get(index++));
                    insertSingle.executeInsert();
                } while (cursor.moveToNext());
            }
        } finally {
            insert.close();
            if (insertSingle != null)
                insertSingle.close();
        }
    }

    /**
     * Reads rowCount big-endian ints from the named app file and turns them into a list indexed by
     * play position. It returns null on a short read, an IOException or a value of rowCount or
     * more. Bytes beyond rowCount*4 are ignored.
     */
    private List<Integer> loadPlayOrderFromFile(Context context, File file, int rowCount) {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(context.openFileInput(file.getName()));

            // The buffer holds exactly rowCount ints. The loop keeps reading until the buffer is
            // full or the stream ends, so a file shorter than the buffer is caught below.
            byte[] buf = new byte[rowCount * 4];
            int pos = 0;
            while (true) {
                int read = inputStream.read(buf, pos, buf.length - pos);
                if (read > 0) {
                    pos += read;
                } else {
                    break;
                }
            }
            if (pos < buf.length)
                return null;

            Integer[] playOrder = new Integer[rowCount];
            ByteBuffer wrap = ByteBuffer.wrap(buf);
            for (int i = 0; i < rowCount; i++) {
                // Play order file has wrong content. Generate new order.
                int playIdx = wrap.getInt();
                if (playIdx >= rowCount)
                    return null;
                // Inverts the mapping. File value v at entry i means the (i+1)th row plays at
                // position v. With rowCount 3 and values 2, 0, 1, the list becomes [2, 3, 1].
                playOrder[playIdx] = i + 1;
            }
            return Arrays.asList(playOrder);
        } catch (IOException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    SpLog.error(TAG, "loadPlayOrderFromFile failed", ex);
                }
            }
        }
    }

    /**
     * Migrates the play order stored in the order file into the play order tables,
     * then deletes the file.
     */
    private void migratePlayOrderFileIfNeeded(Context context) {
        File file = new File(context.getFilesDir().getPath() + File.separator + "order.dat");
        if (!file.exists())
            return;

        database.beginTransaction();
        try {
            Cursor cursor = database.query("play_queue", new String[] { "_id" }, null, null, null, null, "_id");
            if (cursor != null) {
                try {
                    // The cursor's row count sets how many ints are read, so the file is matched
                    // against the rows of the _id-sorted play_queue.
                    List<Integer> playOrder = loadPlayOrderFromFile(context, file, cursor.getCount());
                    // Returning here leaves the transaction unmarked, so nothing is committed, but
                    // the file is still deleted in the outer finally block.
                    if (playOrder == null)
                        return;

                    database.delete("play_queue_original_order", null, null);
                    database.delete("play_queue_play_order", null, null);
                    // Rebuilds the listed order as each row's own _id, which preserves the
                    // ascending _id order of the queue.
                    database.execSQL("INSERT INTO play_queue_original_order (_id,original_order) SELECT _id,_id FROM play_queue");
                    bulkInsertOrder(cursor, "play_queue_play_order", playOrder);
                } finally {
                    cursor.close();
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            SpLog.error(TAG, "migratePlayOrderFileIfNeed failed", e);
        } finally {
            database.endTransaction();
            // Runs whether or not the migration succeeded, so a broken file is not retried on the
            // next construction.
            file.delete();
        }
    }

    /**
     * Moves row id so it sits directly after afterId in one column, or to position 0 when afterId
     * is -1. Example with A=1, B=2, C=3: moving C after A gives target 2, because C starts below
     * A. Moving A after C gives target 3, because the rows in between shift up first.
     */
    private void moveTrackInColumn(String column, long id, long afterId) {
        int pos = 0;
        if (afterId != -1) {
            Integer afterPos = getPosition(column, afterId);
            Integer curPos = getPosition(column, id);
            if (afterPos == null || curPos == null)
                return;

            // If the row sits below afterId, the rows in between do not shift, so the target is
            // one past afterId. Otherwise afterId itself moves up one step and its old slot
            // becomes the target. When id equals afterId, the target is the current position and
            // nothing moves.
            pos = afterPos;
            if (curPos > afterPos)
                ++pos;
        }
        shiftAndSetPosition(column, id, pos);
    }

    /**
     * Replaces the whole play order. With shuffle, positions 0 to n-1 are spread randomly over the
     * _id-sorted rows, with optional pinned first and last rows. Without shuffle, the listed order
     * is copied.
     */
    private void rebuildPlayOrder(boolean shuffle, Integer firstSongPos, Integer swappedSongPos) {
        database.beginTransaction();
        try {
            database.delete("play_queue_play_order", null, null);
            if (shuffle) {
                Cursor cursor = database.query("play_queue",
                        new String[]{ "_id" },
                        null, null, null, null, "_id");
                // Returning here skips setTransactionSuccessful, so the delete above is rolled
                // back. When this call is nested, the enclosing transaction is rolled back as
                // well.
                if (cursor == null)
                    return;
                try {
                    bulkInsertOrder(cursor, "play_queue_play_order", generatePlayOrder(cursor.getCount(), 0, true, firstSongPos, swappedSongPos));
                } finally {
                    cursor.close();
                }
            } else {
                database.execSQL("INSERT INTO play_queue_play_order (_id,play_order) SELECT _id,original_order FROM play_queue_original_order");
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Turns the base media and track ids into row indexes through getCountBefore and reshuffles.
     * The track is only pinned last when it differs from the media id.
     */
    void reshufflePlayOrder(Long baseMediaId, Long baseTrackId) {
        Integer firstSongPos = baseMediaId != null ? getCountBefore(baseMediaId) : null;
        Integer swappedSongPos = baseTrackId != null && !baseTrackId.equals(baseMediaId) ? getCountBefore(baseTrackId) : null;
        rebuildPlayOrder(true, firstSongPos, swappedSongPos);
    }

    void resetPlayOrder() {
        rebuildPlayOrder(false, null, null);
    }

    boolean addTracks(String sql, String[] selectionArgs, boolean shuffle) {
        database.beginTransaction();
        try {
            int maxOriginalPosition = getMaxPosition("original_order");
            int maxPlayPosition = getMaxPosition("play_order");
            insertRows(sql, selectionArgs, maxOriginalPosition, maxPlayPosition, shuffle);
            setEdited(true);
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            SpLog.warn(TAG, "addTracks failed");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Returns rowCount consecutive positions from startFrom, with list index k meaning the k-th
     * row. When shuffling, index swappedSongPos is then given the highest position (played last)
     * and index firstSongPos the lowest (played first). The last-played pin is applied first, so
     * the first-played pin wins if both name the same index.
     */
    List<Integer> generatePlayOrder(int rowCount, int startFrom, boolean shuffle, Integer firstSongPos, Integer swappedSongPos) {
        List<Integer> orderList = new ArrayList<>(rowCount);
        for (int i = startFrom, end = i + rowCount; i < end; i++) {
            orderList.add(i);
        }
        if (shuffle) {
            Collections.shuffle(orderList, new SecureRandom());

            // Swaps the highest value into index swappedSongPos. With shuffled [2,0,3,1] and
            // swappedSongPos 0, value 3 sits at index 2, which gives [3,0,2,1].
            if (swappedSongPos != null && swappedSongPos < orderList.size()) {
                int highPos = startFrom + orderList.size() - 1;
                int curPosHigh = orderList.indexOf(highPos);
                orderList.set(curPosHigh, orderList.get(swappedSongPos));
                orderList.set(swappedSongPos, highPos);
            }

            // Continuing the example with firstSongPos 3: value 0 sits at index 1 and swaps with
            // index 3's value 1, which gives [3,1,2,0]. Row 3 now plays first and row 0 plays
            // last.
            if (firstSongPos != null && firstSongPos < orderList.size()) {
                int curPosLow = orderList.indexOf(startFrom);
                orderList.set(curPosLow, orderList.get(firstSongPos));
                orderList.set(firstSongPos, startFrom);
            }
        }
        return orderList;
    }

    /**
     * Replaces the queue with the rows selected by sql, lists them in _id order and builds the
     * play order, optionally pinning the base media first and the base track last. It returns the
     * queue members URI. Failures are only logged, and the URI is returned anyway.
     */
    Uri createPlayQueue(String sql, String[] selectionArgs, boolean shuffle, Long baseMediaId, Long baseTrackId) {
        SpLog.debug(TAG, "createPlayQueue(" + sql + "," + shuffle + "," + baseMediaId + ")");

        Integer firstSongPos = null;
        Integer swappedSongPos = null;
        database.beginTransaction();
        try {
            database.delete("play_queue", null, null);
            String query = "INSERT INTO play_queue (media_id,selection_source_id) " + sql;
            if (selectionArgs != null) {
                database.execSQL(query, selectionArgs);
            } else {
                database.execSQL(query);
            }

            database.delete("play_queue_original_order", null, null);
            database.execSQL("INSERT INTO play_queue_original_order (_id,original_order) SELECT _id,_id FROM play_queue");

            Long firstSongSourceId;
            if (baseMediaId == null) {
                firstSongSourceId = null;
            } else {
                firstSongSourceId = findIdBySelectionSourceId(baseMediaId);
            }
            if (firstSongSourceId != null) {
                // The matching row's _id minus one is used as its index among the _id-sorted rows
                // handed to generatePlayOrder.
                firstSongPos = firstSongSourceId.intValue() - 1;
            }
            Long swappedSongSourceId = null;
            if (baseTrackId != null && !baseTrackId.equals(baseMediaId)) {
                swappedSongSourceId = findIdBySelectionSourceId(baseTrackId);
            }
            if (swappedSongSourceId != null) {
                swappedSongPos = swappedSongSourceId.intValue() - 1;
            }

            // Also clears the old play order, which is not deleted earlier in this method.
            rebuildPlayOrder(shuffle, firstSongPos, swappedSongPos);

            // A freshly created queue counts as unedited; every other mutator sets the flag to
            // true.
            setEdited(false);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.error(TAG, "createPlayQueue failed", e);
        } finally {
            database.endTransaction();
        }
        Uri uri = PlayerMediaStore.Audio.PlayQueue.Members.getUri();
        // Only an unshuffled queue carries the start index in the URI. In a shuffled queue the
        // pinned row is already first in the play order.
        if (!shuffle && firstSongPos != null) {
            uri = uri.buildUpon().appendQueryParameter("first_song_position",
                    firstSongPos.toString()).build();
        }
        return uri;
    }

    /**
     * Empties all three tables and marks the queue as edited. Any exception rolls everything back
     * and is reported as false.
     */
    boolean deleteAllTracks() {
        database.beginTransaction();
        try {
            database.delete("play_queue", null, null);
            database.delete("play_queue_original_order", null, null);
            database.delete("play_queue_play_order", null, null);
            setEdited(true);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.warn(TAG, "deleteAllTracks failed");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * User-driven removal, so the queue is marked as edited, unlike removeTracksByMediaId.
     */
    boolean removeTrack(Long id) {
        return deleteTrack(id, true);
    }

    /**
     * Drops queue rows whose joined objects row fails the storage filter for info, then deletes
     * order rows left without a queue row. Rows with no matching objects row are kept by the inner
     * join. The edited flag is not touched.
     */
    boolean removeTracksNotMatching(StorageInfo info) {
        database.beginTransaction();
        try {
            String sql = "DELETE FROM play_queue WHERE _id IN" +
                    " (SELECT play_queue._id FROM play_queue INNER JOIN objects ON play_queue.media_id=objects._id" +
                    " WHERE NOT " + QueryUtil.storageUuidFilter(info, null) + ")";
            database.execSQL(sql);
            // Order rows are cleaned up after play_queue, so they are found by the missing _id
            // rather than by repeating the join.
            database.execSQL("DELETE FROM play_queue_original_order WHERE _id NOT IN" +
                    " (SELECT _id FROM play_queue)");
            database.execSQL("DELETE FROM play_queue_play_order WHERE _id NOT IN" +
                    " (SELECT _id FROM play_queue)");

            database.setTransactionSuccessful();
        } catch (Exception e) {
            SpLog.error(TAG, "", e);
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Inserts the selected rows directly after row beforeId in both the listed and the play order.
     * The result is false if beforeId has no position in either table or an insert fails.
     */
    boolean insertTracks(long beforeId, String sql, String[] selectionArgs, boolean shuffle) {
        database.beginTransaction();
        try {
            Integer beforeOriginalPosition = getPosition("original_order", beforeId);
            Integer beforePlayPosition = getPosition("play_order", beforeId);
            // Returning inside the try skips setTransactionSuccessful, so the transaction is
            // rolled back without any change.
            if (beforeOriginalPosition == null || beforePlayPosition == null)
                return false;
            insertRows(sql, selectionArgs, beforeOriginalPosition, beforePlayPosition, shuffle);
            setEdited(true);
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            SpLog.warn(TAG, "insertTracks failed");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    boolean isEdited() {
        return preferences.getBoolean("is_edited", false);
    }

    /**
     * Moves row id after afterId in the play order and, unless resetEdited is set, in the listed
     * order too. Both moves happen in one transaction and the queue is marked edited either way.
     */
    boolean moveTrack(long id, long afterId, boolean resetEdited) {
        database.beginTransaction();
        try {
            moveTrackInColumn("play_order", id, afterId);
            if (!resetEdited) {
                moveTrackInColumn("original_order", id, afterId);
            }
            setEdited(true);

            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            SpLog.warn(TAG, "moveTrack failed");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Deletes every queue entry with the given media_id and returns how many deleteTrack calls
     * reported success. The edited flag is left unchanged.
     */
    int removeTracksByMediaId(long mediaId) {
        int successCount = 0;
        Cursor cursor = database.query("play_queue",
                new String[] { "_id" },
                "media_id=" + mediaId,
                null, null, null, null);
        if (cursor != null) {
            database.beginTransaction();
            try {
                while (cursor.moveToNext()) {
                    if (deleteTrack(cursor.getLong(0), false)) {
                        ++successCount;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                cursor.close();
            }
        }
        return successCount;
    }

    /**
     * Writes the flag only when it actually changes, and only then calls the listener, so repeated
     * calls with the same value notify nothing.
     */
    void setEdited(boolean newValue) {
        boolean oldValue = isEdited();
        if (newValue == oldValue)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_edited", newValue);
        // commit writes synchronously, so isEdited and the listener both see the new value at
        // once.
        editor.commit();

        if (editedChangeListener != null)
            editedChangeListener.onEditedChanged(newValue);
    }

    void setEditedChangeListener(EditedChangeListener listener) {
        editedChangeListener = listener;
    }


    interface EditedChangeListener {
        void onEditedChanged(boolean newValue);
    }
    static {
        // Only these two keys are mapped, which limits every column-based helper to the two order
        // tables.
        TABLE_NAMES = new HashMap<>();
        TABLE_NAMES.put("original_order", "play_queue_original_order");
        TABLE_NAMES.put("play_order", "play_queue_play_order");
    }
}
