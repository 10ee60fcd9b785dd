package com.draratro.songpal.app.controller.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;

/**
 * Wake lock handling for one device. Controllers builds it lazily for the device it holds.
 */
public class WakeLockController {

    private static final String TAG = WakeLockController.class.getSimpleName();

    private final DeviceModel deviceModel;

    public WakeLockController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Turns the screen on for an app launch that the device requests, for at most timeoutMs; the
     * lock is released by its timeout.
     */
    @SuppressWarnings("deprecation")
    public void prepareLaunch(long timeoutMs) {
        PowerManager powerManager = (PowerManager) SongPal.getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "songpal:" + TAG);
        wakeLock.acquire(timeoutMs);
    }
}
