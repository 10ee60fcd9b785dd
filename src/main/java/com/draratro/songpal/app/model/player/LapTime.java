/*
 * Keeps a playback position that advances by one each second while playing and is corrected from
 * the device from time to time. start installs a position loader and a source filter and schedules
 * tick every 1000 ms. setPlayStatus starts, pauses or resets the count. tick and sync ask the
 * loader for a fresh position on a low-priority thread, and handlePosition applies it. Position
 * and duration are guarded by this object's monitor and the last sync time by lock; every real
 * change is reported to the listener.
 */
package com.draratro.songpal.app.model.player;

import com.draratro.songpal.app.model.player.protocol.ChangeListener;
import java.util.Objects;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LapTime {
    private static final String TAG = LapTime.class.getSimpleName();

    public interface SourceFilter {
        boolean isAvailable();
    }

    public interface PositionLoader {
        PositionInfo getPosition();
    }

    public static class PositionInfo {
        Integer duration;

        Integer position;

        public PositionInfo(Integer duration, Integer position) {
            this.duration = duration;
            this.position = position;
        }
    }

    private SourceFilter sourceFilter;

    private PositionLoader positionLoader;

    private final Object lock = new Object();

    private ScheduledFuture<?> scheduledFuture;

    private PlayStatus playStatus;

    private Integer duration;

    private int lapTime = 0;

    private final ChangeListener changeListener;

    private class TimerTask implements Runnable {
        @Override
        public void run () {
            // A null playStatus, as before the first setPlayStatus, makes the switch in tick throw
            // NullPointerException. Catching it keeps the fixed-rate schedule alive, since a
            // scheduled task that throws is not run again.
            try {
                LapTime.this.tick();
            }
            catch (NullPointerException e) {
                SpLog.logException(TAG, e);
            }
        }
    };

    private final TimerTask timerTask = new TimerTask();

    /** 前回の同期時間（msec） */
    private long lastSyncTime = 0L;

    public LapTime(ChangeListener listener) {
        this.changeListener = listener;
    }

    private void cancelScheduled() {
        if (scheduledFuture != null) {
            // cancel(true) may interrupt a tick that is already running; nulling the field lets
            // startCounting schedule a new one.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    private void handlePosition(PositionInfo dat) {
        // A negative position means the device gave no usable value, so the local count is left
        // unchanged.
        if(dat.position < 0) {
            SpLog.warn(TAG, "Failed to get position");
            return;
        }
        // Checked again because the load runs on another thread, and stop or a source change may
        // have happened in the meantime.
        if (sourceFilter != null && sourceFilter.isAvailable()) {
            setDuration(dat.duration);
            setLapTime(dat.position);
        }
    }

    private void tick() {
        if (sourceFilter != null && sourceFilter.isAvailable()) {
            // Example: with lastSyncTime still 0, the first tick syncs at once; after that, ticks
            // sync only once more than 5 s have passed while playing, or 30 s otherwise.
            if (shouldSync()) {
                requestPosition();
            }

            switch (playStatus) {
            case PLAYING:
                synchronized (this) {
                    // Example: with duration 240 and lapTime 239, t = 240 is not stored, so the
                    // count halts one below the duration. A null or zero duration lets it grow
                    // without bound.
                    int t = lapTime + 1; // count up
                    int duration = this.duration == null ? 0 : this.duration;
                    if (0 != duration && t >= duration) {
                        break;
                    }
                    setLapTime(t);
                }
                break;
            default:
                // nothing
            }
        }
    }

    private void requestPosition() {
        synchronized (lock) {
            // Stamped before the load is queued, so a slow or failed load does not trigger a new
            // request on every following tick.
            lastSyncTime = System.currentTimeMillis();
        }
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                // The fields are read when the job runs, so a stop() in between means nothing is
                // loaded.
                if (positionLoader != null) {
                    PositionInfo dat = positionLoader.getPosition();
                    if (dat != null) {
                        handlePosition(dat);
                    }
                }
            }
        });
    }

    private boolean shouldSync() {
        boolean should = false;
        synchronized (lock) {
            switch (playStatus) {
            case PLAYING:
                if (System.currentTimeMillis() - lastSyncTime > 5 * 1000) {
                    should = true;
                }
                break;
            default:
                if (System.currentTimeMillis() - lastSyncTime > 30 * 1000) {
                    should = true;
                }
            }
        }
        return should;
    }

    private void startCounting() {
        SpLog.info(TAG, "startCounting: ");
        cancelScheduled();
        // Cancelling first keeps a single schedule; the initial delay of 0 runs the first tick at
        // once.
        scheduledFuture = ThreadProvider.getScheduledExecutor().scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopCounting() {
        SpLog.info(TAG, "stopCounting: ");
        cancelScheduled();
    }

    public synchronized Integer getDuration() {
        return this.duration;
    }

    public synchronized int getLapTime() {
        return this.lapTime;
    }

    /**
     * Counting starts here whatever the status, but ticks only advance the position while the
     * status is PLAYING.
     */
    public void start(PositionLoader positionLoader, SourceFilter sourceFilter) {
        this.positionLoader = positionLoader;
        this.sourceFilter = sourceFilter;

        startCounting();
    }

    /**
     * With the filter cleared, a pending handlePosition does nothing, and later setPlayStatus
     * calls only store the status.
     */
    public void stop() {
        cancelScheduled();
        this.positionLoader = null;
        this.sourceFilter = null;
    }

    public synchronized void setDuration(Integer duration) {
        // The listener runs only on a real change, and it runs while this object's monitor is
        // held.
        if (!Objects.equals(duration, this.duration)) {
            this.duration = duration;
            changeListener.onLapTimeChanged(this);
        }
    }

    public synchronized void setLapTime(int lapTime) {
        if (this.lapTime != lapTime) {
            this.lapTime = lapTime;
            changeListener.onLapTimeChanged(this);
        }
    }

    /**
     * Forces an immediate load and restarts the sync interval.
     */
    public void sync() {
        SpLog.debug(TAG, "syncLapTime");
        requestPosition();
    }

    public synchronized void setPlayStatus(PlayStatus playStatus) {
        // The same status again is ignored, so a repeated PLAYING neither restarts the timer nor
        // requests a position.
        if (this.playStatus == playStatus) {
            return;
        }

        this.playStatus = playStatus;

        // The status is stored even without an available source, so later ticks see it. The timer
        // is only started or stopped here when the source is available, and statuses other than
        // the three below leave the timer as it is.
        if (sourceFilter != null && sourceFilter.isAvailable()) {
            switch (playStatus) {
            case PLAYING:
                requestPosition();
                startCounting();
                break;
            // STOPPED rewinds to 0, while PAUSED keeps the position so playback can resume from
            // it.
            case STOPPED:
                stopCounting();
                this.setLapTime(0);
                break;
            case PAUSED:
                stopCounting();
                break;
            default:
                // nothing
            }
        }
    }
}
