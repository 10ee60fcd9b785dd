/*
 * Translates capability strings to constants by exact comparison against each constant's value in
 * declaration order. Any string that matches none, including null, yields UNKNOWN. Unlike
 * CalibrationMethod, no getter exposes the stored value.
 */
package com.draratro.songpal.upnp.client.multichannel;

public enum GroupCapability {
    SURROUND_DOUBLE_FRONT("SURROUND_DOUBLE_FRONT"),
    SURROUND_SINGLE_FRONT("SURROUND_SINGLE_FRONT"),
    SURROUND_DOUBLE_REAR("SURROUND_DOUBLE_REAR"),
    SURROUND_SINGLE_REAR("SURROUND_SINGLE_REAR"),
    STEREO("STEREO"),
    CALIBRATION("CALIBRATION"),
    UNKNOWN("");

    private final String value;

    GroupCapability(String value) {
        this.value = value;
    }

    public static GroupCapability fromValue(String value) {
        for (GroupCapability groupCapability : GroupCapability.values()) {
            if (groupCapability.value.equals(value)) {
                return groupCapability;
            }
        }

        return UNKNOWN;
    }
}
