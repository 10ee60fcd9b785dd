/*
 * Measures playback intervals with the elapsed-realtime clock and adds each one to a stored total
 * chosen by headset type. Callers set the type, call startTiming when playback begins, and call
 * stopTiming with a Context when it ends. Only types 0 and 1 have totals in ResumeInfo. Every
 * method is synchronized on the instance, so the type and the start time change together.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.os.SystemClock;

import com.draratro.songpal.util.SpLog;

class AgingCounter {
    private static final String logTag = "AgingCounter";
    private int headsetType;
    private long startTime;
    /**
     * Time source reading SystemClock.elapsedRealtime, which keeps counting through deep sleep and
     * ignores wall-clock changes.
     */
    private Clock clock;

    AgingCounter() {
        headsetType = -1;
        // -1 means no interval is open.
        startTime = -1;
        clock = new Clock();
    }

    synchronized int getHeadsetType() {
        return headsetType;
    }

    /**
     * Sets the type of the current target headset.
     *
     * @param type the type of current target headset
     */
    synchronized void setHeadsetType(int type) {
        SpLog.debug(logTag, "setCurrentHeadset " + type);

        headsetType = type;
    }

    synchronized void startTiming() {
        // A repeated start keeps the first start time.
        if (startTime != -1) {
            return;
        }
        SpLog.debug(logTag, "start " + headsetType);

        startTime = clock.now();
    }

    synchronized void stopTiming(Context context) {
        if (startTime == -1) {
            return;
        }

        long dt = clock.now() - startTime;
        SpLog.debug(logTag, "stop " + headsetType);

        // Intervals under one second are dropped: a start at 5000 ms and a stop at 5800 ms give
        // 800, and nothing is stored.
        if (dt >= 1000) {
            // The type is read at stop time, so a change made mid-interval credits the whole
            // interval to the new type.
            switch (headsetType) {
                case 0:
                    ResumeInfo.setTotalPlaybackTimeSe(context,
                            ResumeInfo.getTotalPlaybackTimeSe(context) + dt);
                    break;
                case 1:
                    ResumeInfo.setTotalPlaybackTimeBtl(context,
                            ResumeInfo.getTotalPlaybackTimeBtl(context) + dt);
                    break;
            }
        }

        // Cleared even when nothing was stored, so the next start opens a new interval.
        startTime = -1;
    }

    static class Clock {
        public long now() {
            return SystemClock.elapsedRealtime();
        }
    }
}
