/*
 * Calls a listener once per second on a java.util.Timer background thread, with the first call
 * right away, until stopTimer or release. startTimer does nothing while a timer is running, and
 * stopTimer clears the reference so a later start creates a new Timer. Callbacks never run on the
 * UI thread.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import java.util.Timer;
import java.util.TimerTask;

public class LPLapTimeController {
    private Timer timer;
    private LapTimeChangeListener listener;

    public void setListener(LapTimeChangeListener listener) {
        this.listener = listener;
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reads the field once, so a release on another thread between the null check
                    // and the call cannot cause a NullPointerException.
                    LapTimeChangeListener current = listener;
                    if (current != null) {
                        current.onLapTimeChanged();
                    }
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void release() {
        stopTimer();
        listener = null;
    }

    public interface LapTimeChangeListener {
        void onLapTimeChanged();
    }
}
