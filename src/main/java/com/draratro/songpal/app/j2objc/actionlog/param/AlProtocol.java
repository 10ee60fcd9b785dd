/*
 * Names the connection protocol in action-log entries and converts the foundation Protocol type
 * into these constants through fromProtocol.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

import com.draratro.songpal.foundation.j2objc.Protocol;

public enum AlProtocol {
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


    private final String wireValue;

    AlProtocol(final String wireValue) {
        this.wireValue = wireValue;
    }

    /**
     * Returns UNKNOWN for null before the switch, since switching on a null enum throws
     * NullPointerException; TANDEM_BT, TANDEM_BLE, MC_BT and MC_BLE all collapse to TANDEM_BT, and
     * any unlisted Protocol constant becomes OTHER.
     */
    public static AlProtocol fromProtocol(Protocol protocol) {
        if (protocol == null) {
            return UNKNOWN;
        }
        switch (protocol) {
            case UPNP:
                return UPNP;
            case TANDEM_BT:
            case TANDEM_BLE:
            case MC_BT:
            case MC_BLE:
                return TANDEM_BT;
            case TANDEM_IP:
                return TANDEM_IP;
            case SCALAR:
                return SCALAR_WEB_API;
            case SP_BLE:
                return SONGPAL_BLE;
            // This case label is Protocol.UNKNOWN; the returned UNKNOWN is this enum's own
            // constant.
            case UNKNOWN:
                return UNKNOWN;
            default:
                return OTHER;
        }
    }

    public String getWireValue() {
        return wireValue;
    }
}
