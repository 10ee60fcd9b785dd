/*
 * Holds a playback listener so that, once posted to the playback handler, its track-advance sync
 * runs on that handler's thread.
 */
package com.draratro.songpal.localplayer.playbackservice;

class MoveToNextRunnable implements Runnable {
    final PlaybackListener listener;

    MoveToNextRunnable(PlaybackListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        PlaybackListener.runSyncPlayback(this.listener);
    }
}
