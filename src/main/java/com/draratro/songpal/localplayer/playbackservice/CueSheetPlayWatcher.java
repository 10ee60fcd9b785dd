/*
 * Polls the playback service on a java.util.Timer thread by calling checkCueSheetPlayPosition
 * every 500 ms, the first call 500 ms after start. start does nothing while a timer exists and
 * stop cancels it. release also detaches the service, so any later tick does nothing.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

import java.util.Timer;
import java.util.TimerTask;

class CueSheetPlayWatcher {
    private static final String logTag = CueSheetPlayWatcher.class.getSimpleName();

    private PlaybackService playbackService;
    private Timer timer;

    CueSheetPlayWatcher(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    void release() {
        SpLog.debug(logTag, "release");
        this.stop();
        playbackService = null;
    }

    void start() {
        SpLog.debug(logTag, "start");
        if (null == timer) {
            // A cancelled Timer cannot be scheduled again, so stop drops it and start makes a new
            // one.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Copied to a local so that a release on another thread between the null check
                    // and the call cannot cause a NullPointerException.
                    PlaybackService service = playbackService;
                    if (null != service) {
                        service.checkCueSheetPlayPosition();
                    }
                }
            }, 500, 500);
        }
    }

    void stop() {
        SpLog.debug(logTag, "stop");
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }
}
