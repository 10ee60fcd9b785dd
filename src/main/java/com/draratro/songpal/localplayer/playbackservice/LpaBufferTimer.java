/*
 * Tracks how long buffered audio should last after start and signals two stages: when the
 * remaining time falls to the completion threshold it calls onCompletion, and when it reaches zero
 * it calls onDrained and returns to STOPPED. start records the start time and, if no timer exists,
 * creates a Timer that ticks every 200 ms; stop cancels it. The buffer time and threshold are read
 * on each tick, so set them before start. The set of pending actions and the result code are kept
 * for callers and do not affect the timer.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.os.SystemClock;

import com.draratro.songpal.util.SpLog;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Buffer timer of LPA
 */
class LpaBufferTimer {

    private final static String TAG = LpaBufferTimer.class.getSimpleName();

    enum Action {
        SCREEN_ON,
        EOS,
        ERROR,
    }

    enum State {
        STOPPED,
        RUNNING,
        COMPLETION
    }

    interface IListener {
        void onCompletion();

        void onDrained();
    }

    //buffered data time (msec.)
    private int bufferTime;

    //start time (msec.)
    private long startTime;

    //current timer state
    private State state;

    //completion threshold (msec.)
    private int completionThreshold;

    private Timer timer;

    //pending actions
    private HashSet<Action> actions = new HashSet<>();

    private int result;

    private IListener listener;

    LpaBufferTimer() {
        result = NativeConst.SpAudioResult.OK.getValue();
        state = State.STOPPED;
    }

    private void notifyDrained() {
        // The listener is read once, so the null check and the call use the same reference.
        IListener l = listener;
        if (l == null) {
            return;
        }
        l.onDrained();
    }

    private void notifyCompletion() {
        IListener l = listener;
        if (l == null) {
            return;
        }
        l.onCompletion();
    }

    void addAction(Action action) {
        SpLog.debug(TAG, "addAction " + action);
        actions.add(action);
    }

    int getRemainingTime() {
        // Clamped at zero: with bufferTime 5000 and 7000 ms elapsed it returns 0, not -2000.
        return Math.max(0, bufferTime - (int) (SystemClock.elapsedRealtime() - startTime));
    }

    int getResult() {
        return result;
    }

    boolean hasAction(Action action) {
        return actions.contains(action);
    }

    boolean hasActions() {
        return actions.size() > 0;
    }

    void removeAction(Action action) {
        SpLog.debug(TAG, "removeAction " + action);
        actions.remove(action);
    }

    void setBufferTime(int time) {
        bufferTime = time;
    }

    void setResult(int result) {
        this.result = result;
    }

    void setListener(IListener listener) {
        this.listener = listener;
    }

    void setCompletionThreshold(int threshold) {
        completionThreshold = threshold;
    }

    synchronized void start() {
        SpLog.debug(TAG, "start");
        // Calling start again resets the start time and state, but it reuses the existing timer.
        startTime = SystemClock.elapsedRealtime();

        state = State.RUNNING;

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (LpaBufferTimer.this) {
                        switch (state) {
                            case RUNNING:
                                // Example: bufferTime 5000 and threshold 1000 give COMPLETION on
                                // the first tick at or after 4000 ms elapsed, then drained on the
                                // first tick at or after 5000 ms.
                                if (getRemainingTime() <= completionThreshold) {
                                    state = State.COMPLETION;
                                    notifyCompletion();
                                }
                                break;

                            case COMPLETION:
                                if (getRemainingTime() <= 0) {
                                    state = State.STOPPED;
                                    notifyDrained();
                                }
                                break;

                            // STOPPED ticks do nothing, and the timer keeps running until stop is
                            // called.
                            default:
                                break;
                        }
                    }
                }
            }, 200, 200);
        }
    }

    synchronized void stop() {
        SpLog.debug(TAG, "stop");

        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and start builds a new
            // one.
            timer.cancel();
            timer = null;
        }

        state = State.STOPPED;
    }
}
