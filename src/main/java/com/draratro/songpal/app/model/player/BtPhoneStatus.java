/*
 * Bluetooth phone states, returned by PlayerModel.getBtPhoneStatus from the current model.
 */
package com.draratro.songpal.app.model.player;

public enum BtPhoneStatus {
    HFP_NOT_CONNECTED,
    NORMAL,
    CALL_CONFIRMATION,
    CALLING,
    OUT_OF_RANGE
}
