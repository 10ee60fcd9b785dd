/*
 * Runs at most one DetectProximityWithBeacon at a time for a list of target BleHashes and forwards
 * each detected hash to a caller's callback. A new request stops the current detection first; when
 * a detection completes, it stops itself only if it is still the current one.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.app.missions.spble.DetectProximityWithBeacon;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.util.SpLog;

import java.util.List;

public class BLEProximityDetection {

    private static final String TAG = "BLEProximityDetection";

    public interface NearbyDetectionCallback {
        void onDeviceDetected(BleHash bleHash);
    }

    /**
     * The running detection, or null when there is none; each request replaces it and
     * stopNearbyDetection clears it.
     */
    private DetectProximityWithBeacon detection;

    public void requestNearbyDetection(List<BleHash> targetBleHashList, final NearbyDetectionCallback callback) {
        SpLog.debug(TAG, "requestNearbyDetection");

        stopNearbyDetection();
        final DetectProximityWithBeacon current = new DetectProximityWithBeacon();
        detection = current;
        detection.startDetection(targetBleHashList, new DetectProximityWithBeacon.Callback() {
            @Override
            public void onDetected(List<BleHash> detectedDevices) {
					// A null callback still lets the detection run but discards its results;
					// hashes are delivered one call each, in list order.
					if(callback != null){
						for (BleHash bleHash :
								detectedDevices) {
							callback.onDeviceDetected(bleHash);
						}
					}
            }

            @Override
            public void onComplete(DetectProximityWithBeacon.Result result) {
                SpLog.debug(TAG, "requestNearbyDetection: DetectProximityWithBeacon.Callback.onFinish() [ result : " + result + " ]");
                // Completion clears the field if it still holds this detection, so a later stopNearbyDetection does nothing.
                synchronized (BLEProximityDetection.this) {
                    // The identity check keeps an older detection that finishes after a newer
                    // request from stopping the newer one.
                    if (detection == current) {
                        stopNearbyDetection();
                    }
                }
            }
        });
    }

    public synchronized void stopNearbyDetection() {
        SpLog.debug(TAG, "stopNearbyDetection");
        if (detection == null) {
            return;
        }

        detection.stopDetection();
        detection = null;
    }

}
