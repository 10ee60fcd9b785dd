/*
 * Maps a device's connection protocol to a log string for the action log.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.foundation.Protocol;

/**
 * The model representing Protocol.
 */
public enum  AlProtocol {
    UNKNOWN("unknown"),
    OTHER("other"),
    UPNP("upnp"),
    DLNA("dlna"),
    INFO_SERVER("infoServer"),
    MUSIC_MULTI_ROOM("musicMultiRoom"),
    WIFI_MULTI_CHANNEL("wiFiMultiChannel"),
    TANDEM_BT("tandemBt"),
    TANDEM_IP("tandemIp"),
    SCALAR_WEB_API("scalarWebApi"),
    A2DP("a2dp"),
    SONGPAL_BLE("songpalBle");

    private final String logName;

    AlProtocol(String logName) {
        this.logName = logName;
    }

    String getLogName() {
        return logName;
    }

    /**
     * Null and Protocol.UNKNOWN both give UNKNOWN. UPNP, TANDEM_BT and TANDEM_IP map by name,
     * SCALAR maps to SCALAR_WEB_API ("scalarWebApi") and SP_BLE maps to SONGPAL_BLE
     * ("songpalBle"). Every other protocol falls to OTHER. The null check runs first because
     * switching on null throws NullPointerException.
     */
    static AlProtocol fromProtocol(Protocol protocol) {
        if (protocol == null) {
            return UNKNOWN;
        }
        switch (protocol) {
            case UPNP:
                return UPNP;
            case TANDEM_BT:
                return TANDEM_BT;
            case TANDEM_IP:
                return TANDEM_IP;
            case SCALAR:
                return SCALAR_WEB_API;
            case SP_BLE:
                return SONGPAL_BLE;
            case UNKNOWN:
                return UNKNOWN;
            default:
                return OTHER;
        }
    }
}
