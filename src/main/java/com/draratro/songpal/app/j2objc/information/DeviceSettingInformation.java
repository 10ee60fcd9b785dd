/*
 * Immutable holder of a single int value; the no-argument constructor stores -1 instead of 0.
 */
package com.draratro.songpal.app.j2objc.information;

public class DeviceSettingInformation {

    private final int value;

    public DeviceSettingInformation() {
        value = -1;
    }

    public DeviceSettingInformation(int value) {
        this.value  = value;
    }

    public final int getValue() {
        return value;
    }
}
