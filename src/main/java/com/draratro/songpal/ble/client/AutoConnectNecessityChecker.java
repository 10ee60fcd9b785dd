/*
 * Decides auto-connect from model and category alone: true only when the model id is the single
 * ModelId constant tested and the category byte is 0x08, 0x09 or 0x0a; every other combination
 * returns false.
 */
package com.draratro.songpal.ble.client;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.param.audio.ModelId;

public final class AutoConnectNecessityChecker {

    public static boolean isAutoConnectNecessary(SonyAudio sonyAudio) {
        ModelId modelId = sonyAudio.getModelId();
        byte categoryCode = sonyAudio.getCategoryCode();
        if (modelId == ModelId.PAS_SRS) {
            switch (categoryCode) {
                case 0x08:
                case 0x09:
                case 0x0a:
                    return true;
            }
        }

        return false;
    }

}
