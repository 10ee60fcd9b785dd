/*
 * Feeds RSSI samples into a ProximityCheckLogic and calls Callback.onNearby whenever that logic
 * reports proximity, cancelling its timer if one has been set. It also builds a ReadRssiTimerTask
 * around a GattRssiReader and keeps an interval value.
 */
package com.draratro.songpal.ble.logic;

import java.util.Timer;
import java.util.TimerTask;

class GattRssiNearbyChecker {

    private static final String TAG = "GattRssiNearbyChecker";

    private final Callback callback;
    private final ProximityCheckLogic proximityCheckLogic;
    private final int interval;

    private final ReadRssiTimerTask rssiTimerTask;
    private Timer timer;

    GattRssiNearbyChecker(int threshold, final GattRssiReader rssiReader,
                          final Callback callback, int interval) {
        // ProximityCheckLogic gets the caller's threshold and a fixed second argument of 5; the
        // proximity decision itself is made there.
        proximityCheckLogic = new ProximityCheckLogic(threshold, 5);
        this.callback = callback;
        this.interval = interval;

        rssiTimerTask = new ReadRssiTimerTask(rssiReader, new ReadRssiTimerTaskListener() {

        });
    }

    /**
     * Adds one sample. Each sample for which isInProximity() is true fires onNearby and cancels the
     * timer if one exists.
     */
    void updateRssi(int rssi) {
        proximityCheckLogic.addRssi(rssi);
        if (proximityCheckLogic.isInProximity()) {
            callback.onNearby();
            if (timer != null) {
                // A cancelled java.util.Timer cannot schedule tasks again, and a repeat cancel()
                // is harmless.
                timer.cancel();
            }
        }
    }

    /**
     * Called synchronously on the thread that calls updateRssi().
     */
    interface Callback {
        void onNearby();
    }

    private interface ReadRssiTimerTaskListener {

    }


    private static class ReadRssiTimerTask extends TimerTask {
        private final ReadRssiTimerTaskListener listener;
        private GattRssiReader reader;

        ReadRssiTimerTask(GattRssiReader reader, ReadRssiTimerTaskListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            throw null;
        }
    }
}
