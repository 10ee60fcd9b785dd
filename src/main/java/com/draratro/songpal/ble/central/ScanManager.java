/*
 * A thin wrapper over a ScanManagerBase. Every listener registration and removal, and every scan
 * start and stop, is forwarded unchanged to the base, and each method does nothing when the base
 * given to the constructor is null. This class keeps no state beyond that reference; start and
 * stop add only a debug log line before delegating.
 */
package com.draratro.songpal.ble.central;

import com.draratro.songpal.util.SpLog;

/**
 * Call {@link #startScan()} and {@link #stopScan()} to start and stop scanning respectively.
 */
public final class ScanManager implements ScanManagerInterface {
    private static final String TAG = ScanManager.class.getSimpleName();
    /**
     * May be null, and then every call here is a no-op, so callers can use a ScanManager without a
     * working scanner and without null checks of their own.
     */
    private final ScanManagerBase base;

    public ScanManager(final ScanManagerBase base) {
        this.base = base;
    }

    @Override
    public void addIBeaconListener(final IBeaconListener listener) {
        if (base == null) return;
        base.addIBeaconListener(listener);
    }

    @Override
    public void removeIBeaconListener(final IBeaconListener listener) {
        if (base == null) return;
        base.removeIBeaconListener(listener);
    }

    @Override
    public void addBleLocalNameListener(final BleLocalNameListener listener) {
        if (base == null) return;
        base.addBleLocalNameListener(listener);
    }

    @Override
    public void removeBleLocalNameListener(final BleLocalNameListener listener) {
        if (base == null) return;
        base.removeBleLocalNameListener(listener);
    }

    @Override
    public void addSonyAudioListener(final SonyAudioListener listener) {
        if (base == null) return;
        base.addSonyAudioListener(listener);
    }

    @Override
    public void removeSonyAudioListener(final SonyAudioListener listener) {
        if (base == null) return;
        base.removeSonyAudioListener(listener);
    }

    public void addRawSonyAudioListener(final RawSonyAudioListener listener) {
        if (base == null) return;
        base.addRawSonyAudioListener(listener);
    }

    public void addRawSonyLightingListener(final RawSonyLightingListener listener) {
        if (base == null) return;
        base.addRawSonyLightingListener(listener);
    }

    @Override
    public void addSonyLightingListener(final SonyLightingListener listener) {
        if (base == null) return;
        base.addSonyLightingListener(listener);
    }

    @Override
    public void removeSonyLightingListener(final SonyLightingListener listener) {
        if (base == null) return;
        base.removeSonyLightingListener(listener);
    }

    @Override
    public void startScan() {
        // With no base, neither the log line nor the scan request happens.
        if (base == null) {
            return;
        }
        SpLog.debug(TAG, "start BLE scan");
        base.startScan();
    }

    @Override
    public void stopScan() {
        // As with startScan, a null base skips both the log line and the stop request.
        if (base == null) {
            return;
        }
        SpLog.debug(TAG, "stop BLE scan");
        base.stopScan();
    }
}
