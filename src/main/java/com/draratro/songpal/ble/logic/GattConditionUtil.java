/*
 * Holds per-model GATT timing rules: a predicate that picks which models pause before
 * disconnecting, and mutable wait lengths in milliseconds.
 */
package com.draratro.songpal.ble.logic;

import com.draratro.songpal.ble.central.param.audio.ModelId;

final class GattConditionUtil {

    // Whether the given model needs a pause before the GATT disconnection
    static boolean shouldWaitBeforeDisconnect(final ModelId id, final byte type) {
        // Example: PAS_SRS with type 4 returns true and PAS_SRS with type 0 returns false; any
        // unlisted model returns false.
        if (id == ModelId.HAS_GTK) {
            return type == 0 || type == 1;
        } else if (id == ModelId.PAS_SRS) {
            return type == 3 || type == 4 || type == 5;
        } else if (id == ModelId.HAS_SRS) {
            return type == 0;
        } else {
            return false;
        }
    }

    static int firstWaitMsec = 2000;
    /**
     * Read by BtSpeakerAddDissolveSequence.disconnect() at call time, so changing it affects later
     * disconnects.
     */
    static int disconnectWaitMsec = 1500;
    static int secondWaitMsec = 3000;
}
