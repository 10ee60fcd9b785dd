/*
 * Errors passed to McManualPairingSequence listeners through onError, each with a fixed readable
 * message returned by getMessage.
 */
package com.draratro.songpal.ble.logic;

public enum  McManualPairingSequenceError {
    WRITE_BLUETOOTH_MODE_INQUIRY_SCAN_REJECTED("Failed to write w/o response BluetoothMode(INQUIRY_SCAN) !!"),
    OTHER_ERROR("Other Error !!");

    private final String message;

    McManualPairingSequenceError(String s) {
        message = s;
    }

    public String getMessage() {
        return this.message;
    }
}
