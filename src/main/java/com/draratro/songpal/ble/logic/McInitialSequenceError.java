/*
 * Failure kinds the initial sequence reports. REJECTED values mean the read request was refused,
 * and FAILURE values mean a read completed unsuccessfully. The rest cover an unexpected
 * characteristic and any other error; each carries a fixed message.
 */
package com.draratro.songpal.ble.logic;

public enum McInitialSequenceError {

    READ_MODEL_FEATURES_REJECTED("Read ModelFeatures is rejected."),
    READ_MODEL_FEATURES_FAILURE("Result of reading ModelFeatures is NOT SUCCESS."),

    READ_NW_SETTING_STATUS_REJECTED("Read NwSettingStatus is rejected."),
    READ_NW_SETTING_STATUS_FAILURE("Result of reading NwSettingStatus is NOT SUCCESS."),

    READ_UNEXPECTED_CHARACTERISTIC("received onRead with unexpected characteristic"),

    OTHER_ERROR("Other Error !!");

    private final String message;

    McInitialSequenceError(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }
}
