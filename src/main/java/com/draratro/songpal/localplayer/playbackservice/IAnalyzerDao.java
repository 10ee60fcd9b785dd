/*
 * Data access contract for analysis: query all rows, look up item info by media id, and store
 * peak, gain and beat results.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.database.Cursor;

interface IAnalyzerDao {
    Cursor queryAll();

    PlayItemInfo getPlayItemInfo(long mediaId);

    boolean updateAnalysis(PlayItemInfo info, int peak, int gain, int beat);
}
