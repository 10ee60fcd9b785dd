package com.draratro.songpal.ble.client;

/**
 * Why a GATT connection or operation failed.
 */
public enum GattError {
    /** The platform refused or failed the request. */
    OS,
    /** No answer came in time. */
    TIMEOUT,
    /** The connection state changed with status 133 (the platform's generic GATT error). */
    ANDROID_CONNECTION_STATE_CHANGED_STATUS_133,
    /** Any other cause. */
    UNKNOWN
}
