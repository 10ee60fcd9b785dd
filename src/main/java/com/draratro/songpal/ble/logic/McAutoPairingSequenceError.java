/*
 * Failure kinds the auto-pairing sequence reports through onError, each carrying a fixed message
 * for logs.
 */
package com.draratro.songpal.ble.logic;

public enum McAutoPairingSequenceError {

    WRITE_BLUETOOTH_CONNECTION_REJECTED("Write BluetoothConnection rejected !!"),
    OTHER_ERROR("Other Error !!");

    private final String message;

    McAutoPairingSequenceError(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }
}
