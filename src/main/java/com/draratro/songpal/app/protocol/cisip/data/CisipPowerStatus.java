/*
 * Two-state device power status, built from a boolean where true means on.
 */
package com.draratro.songpal.app.protocol.cisip.data;

public enum CisipPowerStatus {
    POWER_OFF, POWER_ON, ;

    public static CisipPowerStatus fromBoolean(boolean value) {
        return value ? POWER_ON : POWER_OFF;
    }
}
