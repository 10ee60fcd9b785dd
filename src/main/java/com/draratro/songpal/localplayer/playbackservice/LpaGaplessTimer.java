/*
 * Schedules moves to the next play item at delays measured from now and reports each one through
 * onMoveToNext once its time passes. scheduleMoveToNext queues a Transition and starts a 500 ms
 * polling Timer if none exists. checkTransitions, called by that timer or directly, fires each due
 * entry and cancels the timer once the queue is empty. Each fired transition sets the start time
 * to its own trigger time, so getElapsed measures from the scheduled change, and updateStartTime
 * resets it from a known position.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.os.SystemClock;

import com.draratro.songpal.util.SpLog;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * タイマー処理 for LPA gapless
 */
class LpaGaplessTimer {

    private final static String TAG = LpaGaplessTimer.class.getSimpleName();

    interface IListener {

        void onMoveToNext(PlayItemInfo itemToNext);
    }

    class Transition {

        PlayItemInfo info;
        long triggerTime;

        Transition(int ts, PlayItemInfo info) {
            // triggerTime is absolute on the elapsed-realtime clock: ts 3000 scheduled at clock
            // 10000 gives 13000.
            triggerTime = SystemClock.elapsedRealtime() + ts;
            this.info = info;
        }
    }

    //pending transitions
    private LinkedBlockingQueue<Transition> transitions = new LinkedBlockingQueue<>();

    //start time of the current item
    private long startTime;

    private Timer timer;

    // EventListener
    private IListener listener;

    private void notifyMoveToNext(Transition transition) {
        SpLog.debug(TAG, "notifyOnMoveToNext " + transition.info.id);

        // The scheduled trigger time is used rather than the current time, so the polling delay of
        // up to 500 ms is not counted in getElapsed.
        startTime = transition.triggerTime;

        IListener l = listener;
        if (l == null) {
            return;
        }
        l.onMoveToNext(transition.info);
    }

    synchronized void scheduleMoveToNext(int ts, PlayItemInfo info) {
        SpLog.debug(TAG, "addOnMoveToNext " + ts);

        Transition transition = new Transition(ts, info);
        transitions.add(transition);

        // Check the queue every 500 msec.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkTransitions();
                }
            }, 500, 500);
        }
    }

    void clear() {
        SpLog.debug(TAG, "clear");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        transitions.clear();
    }

    int getPendingCount() {
        return transitions.size();
    }

    int getElapsed() {
        return (int) (SystemClock.elapsedRealtime() - startTime);
    }

    void setListener(IListener listener) {
        this.listener = listener;
    }

    // If return value is true, calling user activities in onMoveToNext may be executed.
    boolean checkTransitions() {
        boolean ret = false;

        // Each due entry fires in queue order; entries not yet due stay queued, even when an entry
        // after them is due.
        Iterator<Transition> iterator = transitions.iterator();
        while (iterator.hasNext()) {
            final Transition transition = iterator.next();
            if (SystemClock.elapsedRealtime() >= transition.triggerTime) {
                iterator.remove();
                notifyMoveToNext(transition);
                ret = true;
            }
        }

        synchronized (this) {
            // Polling stops once nothing is pending, and the next scheduleMoveToNext creates a new
            // Timer.
            if (transitions.size() == 0) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }

        return ret;
    }

    void updateStartTime(int position) {
        SpLog.debug(TAG, "updateStartTime");
        // Example: position 2000 at clock 50000 sets startTime to 48000, so getElapsed reports
        // 2000 at once.
        startTime = SystemClock.elapsedRealtime() - position;
    }
}
