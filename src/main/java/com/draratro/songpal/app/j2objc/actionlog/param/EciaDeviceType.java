/*
 * Sorts a ModelInfo into one of three device types, treating the with-network and without-network
 * variants alike: both MINI models map to HAS, both PSK models to PAS, and every other model to
 * OTHER.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;

public enum EciaDeviceType {
    OTHER,
    PAS,
    HAS;

    public static EciaDeviceType fromModelInfo(ModelInfo modelInfo) {
        // Switching on a null enum reference throws NullPointerException, so callers must pass a
        // non-null ModelInfo.
        switch (modelInfo) {
            case MINI_WITHOUT_NETWORK:
            case MINI_WITH_NETWORK:
                return HAS;
            case PSK_WITHOUT_NETWORK:
            case PSK_WITH_NETWORK:
                return PAS;
            default:
                return OTHER;
        }
    }
}
