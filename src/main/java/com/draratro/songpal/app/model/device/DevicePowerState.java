package com.draratro.songpal.app.model.device;

/**
 * Three power states; ordinal() and values() follow the order listed.
 */
public enum DevicePowerState {
    // Power On state.
    ON,
    // Stand by state.
    STANDBY,
    // Power Off state.
    OFF,
}
