/*
 * Gives the analyzer access to party-queue tracks. queryAll returns the tracks not yet analyzed,
 * getPlayItemInfo loads one track as a PlayItemInfo, and updateAnalysis writes the results back
 * under the track's sourceId.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.database.Cursor;

import com.draratro.songpal.localplayer.mediadb.medialib.PartyQueueUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;

class PartyQueueAnalyzerDao implements IAnalyzerDao {
    private Context context;

    PartyQueueAnalyzerDao(Context context) {
        this.context = context;
    }

    @Override
    public PlayItemInfo getPlayItemInfo(long id) {
        // Returns null when the track cannot be loaded; only source id, title, path, duration and
        // format are filled.
        TrackInfo info = new TrackInfo.Creator(id).load(context);
        if (info == null) {
            return null;
        }
        PlayItemInfo playItemInfo = new PlayItemInfo();
        playItemInfo.sourceId = info.getMediaId();
        playItemInfo.title = info.getDisplayName();
        playItemInfo.filePath = info.getFullPath();
        playItemInfo.duration = info.getDuration();
        playItemInfo.format = info.getFormat();
        return playItemInfo;
    }

    @Override
    public Cursor queryAll() {
        return PartyQueueUtil.queryUnanalyzedTracks(context);
    }

    @Override
    public boolean updateAnalysis(PlayItemInfo info, int nFormat, int nRatio, int nDuration) {
        // A negative ratio is stored as 0. A negative duration falls back to the item's duration,
        // so nDuration -1 with info.duration 240000 writes 240000.
        if (nRatio < 0) {
            nRatio = 0;
        }
        if (nDuration < 0) {
            nDuration = info.duration;
        }
        return PartyQueueUtil.updateTrackExtras(context, info.sourceId, nFormat, nRatio, nDuration);
    }
}
