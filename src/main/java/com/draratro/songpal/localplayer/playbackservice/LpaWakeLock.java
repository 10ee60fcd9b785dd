/*
 * Keeps the device awake with a partial wake lock while an audio client's buffer fills, and with a
 * separate timed lock around end of stream. startMonitoring acquires the buffer lock and starts a
 * timer that polls the buffered time, releasing the lock when the buffer is full enough and
 * acquiring it again when the buffer drops below the threshold. The threshold and polling interval
 * come from system properties read once in the constructor. stopMonitoring cancels polling and
 * releases the lock, and releaseReferences drops the context, client and listener.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * API wrapper of PowerManager
 */
class LpaWakeLock {

    private final static String TAG = LpaWakeLock.class.getSimpleName();

    interface IListener {
        int getBufferedMillis();
    }

    /**
     * Wraps one PowerManager partial wake lock that is created when first needed; its synchronized
     * methods lock the wrapper itself, the same monitor that stopMonitoring and the polling task
     * use.
     */
    private static class PartialWakeLock {
        private PowerManager.WakeLock wakeLock;

        PartialWakeLock() {
        }

        @SuppressLint("WakelockTimeout")
        private synchronized void acquire(Context context) {
            // Timeout 0 selects the acquire without a timeout.
            acquireWithTimeout(context, 0);
        }

        @SuppressLint("WakelockTimeout")
        private synchronized void acquireWithTimeout(Context context, int millisecond) {
            final PowerManager powerManager;
            // The lock is created on first use and again after release clears it; if the power
            // service is unavailable, nothing is acquired.
            if (wakeLock == null) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    return;
                }
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        this.getClass().getName());
            }

            // Acquires only when the lock is not held, so repeated calls do not stack references
            // and do not extend a running timeout.
            if (!wakeLock.isHeld()) {
                if (millisecond > 0) {
                    wakeLock.acquire(millisecond);
                } else {
                    wakeLock.acquire();
                }
            }
        }

        private synchronized boolean isHeld() {
            return wakeLock != null && wakeLock.isHeld();
        }

        private synchronized void release() {
            if (wakeLock == null) {
                return;
            }

            // Releases until the lock is no longer held, so it is fully dropped even if it was
            // acquired more than once.
            while (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    private final PartialWakeLock bufferWakeLock = new PartialWakeLock();
    private final PartialWakeLock eosWakeLock = new PartialWakeLock();
    private int bufferThresholdMs;
    private int pollingInterval;
    private Context context;
    private Timer timer;
    private IzmAudioClient audioClient;
    private LpaWakeLock.IListener listener;

    LpaWakeLock(Context context, IzmAudioClient audioClient, LpaWakeLock.IListener listener) {
        this.context = context;
        this.audioClient = audioClient;
        this.listener = listener;
        readProperties();
    }

    @SuppressLint("PrivateApi")
    private void readProperties() {
        try {
            // SystemProperties is read through reflection; the first property holds the name of a
            // second property, and that second property holds the buffer time.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            String bufferTimeKey = (String) get.invoke(null, "ro.vendor.sony.prop_key.lpa.buffer.time_ms");
            if (TextUtils.isEmpty(bufferTimeKey)) {
                bufferThresholdMs = 19000;
            } else {
                String bufferTime = (String) get.invoke(null, bufferTimeKey);
                if (TextUtils.isEmpty(bufferTime)) {
                    bufferThresholdMs = 19000;
                } else {
                    // The threshold is one second under the configured buffer time, with a floor
                    // of zero: 20000 gives 19000, the same as the default, and 500 gives 0.
                    bufferThresholdMs = Math.max(0, Integer.parseInt(bufferTime) - 1000);
                }
            }

            String pollingIntervalKey = "persist.sony.mclib.wakelock_polling_interval_msec";
            String pollingIntervalValue = (String) get.invoke(null, pollingIntervalKey);
            if (TextUtils.isEmpty(pollingIntervalValue)) {
                // Without the property, polling runs every 100 ms.
                pollingInterval = 100;
            } else {
                pollingInterval = Integer.parseInt(pollingIntervalValue);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    void acquireOnEos() {
        SpLog.error(TAG, "acquireOnEos");
        // The end-of-stream lock ends by itself after 2000 ms if releaseOnEos is not called; a
        // call while the lock is held does not restart that time.
        eosWakeLock.acquireWithTimeout(context, 2000);
    }

    void releaseReferences() {
        listener = null;
        audioClient = null;
        context = null;
    }

    void releaseOnEos() {
        SpLog.error(TAG, "releaseOnEos");
        eosWakeLock.release();
    }

    /**
     * Holds the wake lock and starts polling the buffered time of the audio client.
     */
    boolean startMonitoring() {
        final int audioStatus = audioClient.getTrackState();
        // Only track states 0 and 1 start monitoring; any other state returns false without
        // acquiring a lock.
        if (audioStatus != 0 && audioStatus != 1) {
            return false;
        }

        bufferWakeLock.acquire(context);
        // A second call while monitoring only re-acquires the lock and keeps the existing timer.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // After releaseReferences has cleared the client, ticks return without doing
                    // anything.
                    if (audioClient == null) {
                        return;
                    }

                    final int bufferTime = audioClient.getBufferedTime();
                    if (bufferWakeLock.isHeld()) {
                        // Example: with threshold 19000 and bufferTime 19500, the lock is released
                        // once the listener reports more than 1000 buffered millis.
                        if (bufferTime >= bufferThresholdMs) {
                            if (listener.getBufferedMillis() >
                                    (20500 - bufferTime)) {
                                bufferWakeLock.release();
                            }
                        }
                    } else {
                        if (bufferTime < bufferThresholdMs) {
                            // The timer check runs under the wrapper's lock, so a tick that
                            // overlaps stopMonitoring cannot acquire the lock again after
                            // stopMonitoring has released it.
                            synchronized (bufferWakeLock) {
                                if (timer != null) {
                                    bufferWakeLock.acquire(context);
                                }
                            }
                        }
                    }
                }
            }, 100, pollingInterval);
        }

        return true;
    }

    void stopMonitoring() {
        synchronized (bufferWakeLock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Release happens inside the same lock as cancellation, matching the timer check in
            // the polling task.
            bufferWakeLock.release();
        }
    }
}
