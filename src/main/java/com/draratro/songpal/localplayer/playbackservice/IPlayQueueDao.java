/*
 * Keeps the service's play queue. It builds the queue from a TrackList, reads and edits it as
 * Cursors, tracks up to two current media ids, and reports changes to one IListener.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.database.Cursor;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;

interface IPlayQueueDao {
    /**
     * In LocalPlayQueueDao, the first two events follow the queue and queue-members URIs. The last
     * two follow the items set through setFirstMediaId and setSecondMediaId.
     */
    public interface IListener {
        void onMediaChanged();

        void onQueueChanged();

        void onMediaUpdated();

        void onSecondMediaUpdated();
    }

    int getCount();

    Cursor get();

    Cursor getQueueCursor();

    Cursor moveQueue(long element1, long element2);

    Cursor queryPlayQueue(TrackList tracks, boolean isShuffle, long currentMediaId, long secondCurrentMediaId);

    void setFirstMediaId(long firstMediaId);

    void setListener(IListener listener);

    void setSecondMediaId(long secondMediaId);

    boolean isQueueValid();

    void release();
}
