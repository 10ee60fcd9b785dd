/*
 * Protocol identifiers with string codes "0" to "15". LogBuilder writes UNKNOWN's "0" wherever a
 * protocol argument is null.
 */
package com.draratro.scalar.log.activitylog;

public enum ProtocolID {
    UNKNOWN("0"),
    OTHER("1"),
    DLNA("2"),
    INFO_SERVER("3"),
    A2DP("4"),
    TANDEM_BT("5"),
    TANDEM_IP("6"),
    SCALAR_WEB_API("7"),
    D_SAPPLI("8"),
    CIS_IP("9"),
    WOL("10"),
    MUSIC_MULTI_ROOM("11"),
    NETWORK("12"),
    UPNP("13"),
    IP("14"),
    SPP("15");
    private String code;

    private ProtocolID(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
