/*
 * Maps calibration method strings to constants, and getValue gives back the string each constant
 * carries.
 */
package com.draratro.songpal.upnp.client.multichannel;

public enum CalibrationMethod {
    EASY("EASY"),
    CUSTOM("CUSTOM"),
    UNKNOWN("");

    private final String value;

    CalibrationMethod(String value) {
        this.value = value;
    }

    public static CalibrationMethod fromValue(String value) {
        for (CalibrationMethod calibrationMethod : CalibrationMethod.values()) {
            // equals is called on the constant's value, so a null argument matches no constant and
            // yields UNKNOWN.
            if (calibrationMethod.value.equals(value)) {
                return calibrationMethod;
            }
        }

        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
