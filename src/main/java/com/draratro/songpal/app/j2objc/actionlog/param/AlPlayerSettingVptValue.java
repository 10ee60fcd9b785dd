/*
 * Names the value of the VPT setting in player-setting log entries; getWireValue gives strings
 * such as "concertHall" for CONCERT_HALL.
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerSettingVptValue {
    OFF("off"),
    STUDIO("studio"),
    CLUB("club"),
    CONCERT_HALL("concertHall");

    private final String wireValue;

    AlPlayerSettingVptValue(final String wireValue) {

        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
