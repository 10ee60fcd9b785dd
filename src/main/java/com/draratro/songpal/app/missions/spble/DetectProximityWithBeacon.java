/*
 * Watches BLE advertisements for a given set of device hashes and reports each hash once it has
 * been seen nearby on five signals in a row. startDetection seeds a count map and starts a scan;
 * the listener maps each advertisement to a registered hash, and handleSignal either advances or
 * zeroes that hash's count. A hash that reaches the threshold is removed from the map and
 * reported, and completion is reported when the map empties. The map therefore holds the hashes
 * still being looked for.
 */
package com.draratro.songpal.app.missions.spble;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.central.SonyAudioListener;
import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioTandemOverBle;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detects which of the registered devices come nearby, by counting their consecutive
 * nearby advertisements.
 */
public class DetectProximityWithBeacon {

    private static final String logTag = DetectProximityWithBeacon.class.getSimpleName();

    public enum Result {
        ALL_DEVICE_DETECTED,
        ERROR,
    }

    public interface Callback {
        void onDetected(List<BleHash> detectedDevices);

        void onComplete(Result result);
    }

    /**
     * Maps each hash to its consecutive nearby count. Registered hashes start at 0 and leave the
     * map once detected, so the match methods only find hashes still pending.
     */
    private Map<BleHash, Integer> detectCounts = new HashMap<>();
    private Callback callback;

    /**
     * Each advertisement type is matched on a different field: device id for audio and tandem
     * data, feature code for version 2 data. Advertisements that match no pending hash are
     * ignored.
     */
    private final SonyAudioListener audioListener = new SonyAudioListener() {
        @Override
        public void onTandemOverBleData(String type, int millivolts, SonyAudioTandemOverBle audio) {
            BleHash detectedHash = matchTandem(audio);
            if (detectedHash != null) {
                handleSignal(detectedHash, audio.getVolumeLevel(), millivolts);
            }
        }

        @Override
        public void onAudioData(String type, int millivolts, SonyAudio audio) {
            BleHash detectedHash = matchAudio(audio);
            if (detectedHash != null) {
                handleSignal(detectedHash, audio.getVolumeLevel(), millivolts);
            }
        }

        @Override
        public void onAudioVersion2Data(String type, int millivolts, SonyAudioVersion2 audio) {
            BleHash detectedHash = matchVersion2(audio);
            if (detectedHash != null) {
                handleSignal(detectedHash, audio.getMajorVersion(), millivolts);
            }
        }
    };

    /**
     * A signal counts as nearby when the passed level is below millivolts; otherwise the hash's
     * streak restarts from zero.
     */
    private void handleSignal(BleHash detectedHash, int volume, int millivolts) {
        if (volume < millivolts) {
            countDetection(detectedHash);
        } else {
            resetDetectCount(detectedHash);
        }
    }

    // A device counts as detected after five consecutive nearby signals.
    private void countDetection(final BleHash hash) {

        // Starting from the registered 0, the fifth nearby signal in a row brings the count to 5
        // (0→1→2→3→4→5). The hash is removed before the callbacks fire, so its later
        // advertisements no longer match and cannot report it twice.
        SpLog.debug(logTag, "detectNearby");

        if (!detectCounts.containsKey(hash)) {
            detectCounts.put(hash, 1);
        } else {
            Integer count = detectCounts.get(hash) + 1;
            if (count >= 5) {
                detectCounts.remove(hash);
                callback.onDetected(new ArrayList<BleHash>(){{ add(hash); }});

                // Completion fires right after the last pending hash is reported, so it needs
                // every registered hash to have been detected.
                if (detectCounts.isEmpty()) {
                    callback.onComplete(Result.ALL_DEVICE_DETECTED);
                }
            } else {
                detectCounts.put(hash, count);
            }
        }
    }

    private BleHash matchAudio(SonyAudio sonyAudio) {
        for (BleHash bleHash : detectCounts.keySet()) {
            if (sonyAudio.getDeviceId() == bleHash.getValue()) {
                return bleHash;
            }
        }
        return null;
    }

    private BleHash matchTandem(SonyAudioTandemOverBle sonyAudioTandemOverBle) {
        for (BleHash bleHash : detectCounts.keySet()) {
            if (sonyAudioTandemOverBle.getDeviceId() == bleHash.getValue()) {
                return bleHash;
            }
        }
        return null;
    }

    private BleHash matchVersion2(SonyAudioVersion2 sonyAudioVersion2) {
        for (BleHash bleHash : detectCounts.keySet()) {
            if (sonyAudioVersion2.getFeatureCode() == bleHash.getValue()) {
                return bleHash;
            }
        }
        return null;
    }


    /**
     * Duplicate hashes in the list collapse into one map entry, and a hash that is already present
     * is reset to 0.
     */
    private void registerDevices(List<BleHash> bleHashes) {
        for (BleHash bleHash : bleHashes) {
            detectCounts.put(bleHash, 0);
        }
    }

    /**
     * Resets the detection count of the provided device only.
     * @param hash hash of the device.
     */
    private void resetDetectCount(BleHash hash) {
        SpLog.debug(logTag, "resetDetectCount");
        if (!detectCounts.containsKey(hash)) {
            return;
        }

        // The hash stays registered; only its streak is cleared.
        detectCounts.put(hash, 0);

    }

    /**
     * Starts detection.
     * @param bleHashes hashes that will be detected.
     * @param callback receives the detection results.
     */
    public void startDetection(List<BleHash> bleHashes, Callback callback) {

        SpLog.debug(logTag, "startDetection");

        // The map is filled and the callback stored before scanning starts, because listener
        // events read both.
        registerDevices(bleHashes);
        this.callback = callback;

        ScanManager scanManager = new ScanManager(ScanManagerBaseCreator.getInstance().create(SongPal.getContext()));

        scanManager.addSonyAudioListener(audioListener);
        scanManager.startScan();
    }

    public void stopDetection() {
        SpLog.debug(logTag, "stopDetection");
        // Stopping does not clear the count map, so hashes not yet detected keep their current
        // counts.
        ScanManager scanManager = new ScanManager(ScanManagerBaseCreator.getInstance().create(SongPal.getContext()));
        scanManager.stopScan();
        scanManager.removeSonyAudioListener(audioListener);
    }

}
