package com.draratro.songpal.tandemfamily.ble;

/**
 * Outcome of closing a Tandem GATT session by turning the Tandem notification off.
 */
public enum BleTandemSessionCloseResult {
    SUCCESS,
    FAIL_UNKNOWN,
    FAIL_DISABLE_TANDEM_FROM_ACC_NOTIFICATION,
    TIMEOUT_DISABLE_TANDEM_FROM_ACC_NOTIFICATION,
    INTERRUPT_DISABLE_TANDEM_FROM_ACC_NOTIFICATION
}
