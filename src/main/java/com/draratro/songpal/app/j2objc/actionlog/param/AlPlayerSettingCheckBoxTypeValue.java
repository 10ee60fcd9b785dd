/*
 * Gives the state of a checkbox-type player setting as the log strings "on" and "off".
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlPlayerSettingCheckBoxTypeValue {
    ON("on"),
    OFF("off");

    private final String wireValue;

    AlPlayerSettingCheckBoxTypeValue(final String wireValue) {
        this.wireValue = wireValue;
    }

    public String getWireValue() {
        return wireValue;
    }
}
