/*
 * Keeps a snapshot of what a PlaybackService is playing (query, media id, item id and queue
 * position) and refreshes it whenever the service reports a duration, then runs an optional
 * callback. Other playback events are ignored, and release detaches it from the service.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.localplayer.mediadb.medialib.PlayQueueUtil;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlayItemQuery;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

class PlayingItem {
    private PlaybackService playbackService;
    private long trackId = -1;
    /**
     * Starts at -1, but the constructor's refresh overwrites it and the other ids at once.
     */
    private long queuePosition = -1;
    private long queueId = -1;
    private PlayItemQuery playItemQuery;
    @Nullable
    private Runnable updateCallback;

    /**
     * Only onDuration triggers a refresh; every other callback is empty.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onDuration(int seconds) {
            refresh();
        }

        @Override
        public void onPosition(int milliseconds) {
        }

        @Override
        public void onEqPreset(Const.EqPreset preset) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onError(Const.Error error) {
        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {
        }

        @Override
        public void onPlayStateChanged(Const.PlayState playState) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onOutputChanged(Const.Output output) {

        }

        @Override
        public void onRangeChanged(Const.PlaybackRange playbackRange) {

        }

        @Override
        public void onChannelMap(int[] map) {

        }

    };


    PlayingItem(@NonNull PlaybackService playbackService, @Nullable Runnable callback) {
        this.playbackService = playbackService;
        updateCallback = callback;
        // The listener is added before the first refresh, so later duration reports also update
        // the snapshot.
        playbackService.addListener(playbackListener);
        refresh();
    }

    /**
     * A second call skips the service part; after release, refresh does nothing and the getters
     * keep the last values.
     */
    public void release() {
        if (playbackService != null) {
            playbackService.removeListener(playbackListener);
            playbackService = null;
        }
        updateCallback = null;
    }

    long getQueueId() {
        return queueId;
    }

    long getTrackId() {
        return trackId;
    }

    PlayItemQuery getPlayItemQuery() {
        return playItemQuery;
    }

    long getQueuePosition() {
        return queuePosition;
    }

    void refresh() {
        if (playbackService != null) {
            // queueId takes the item's mediaId and trackId its id, and queuePosition is looked up
            // from that id through PlayQueueUtil; the callback runs only after all four fields are
            // set.
            playItemQuery = LPUtils.getPlayItemQuery(playbackService);
            queueId = playbackService.getCurrentPlayItemInfo().mediaId;
            trackId = playbackService.getCurrentPlayItemInfo().id;
            queuePosition = PlayQueueUtil.getSelectionSourceId(playbackService.getApplicationContext(), playbackService.getCurrentPlayItemInfo().id);
            if (updateCallback != null) {
                updateCallback.run();
            }
        }
    }

}
