/*
 * Error codes that WpcCreateSequence passes to the EventListener error callbacks, each with a
 * fixed message. REJECTED codes are used when a request was not accepted, and FAILED codes when
 * its callback reported failure.
 */
package com.draratro.songpal.ble.logic;

import androidx.annotation.NonNull;

/**
 * WPC Create Sequence Error enum.
 */
public enum WpcCreateSequenceError {

    READ_MASTER_BROADCAST_CAPABILITY_REJECTED("Read MasterBroadcastCapability rejected !!"),

    READ_MASTER_BROADCAST_CAPABILITY_FAILED("Read MasterBroadcastCapability failed !!"),

    SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED("Subscribe GroupStatusBroadcast(Enable) rejected !!"),

    SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED("Subscribe GroupStatusBroadcast(Enable) failed !!"),

    WRITE_GROUP_CONTROL_BROADCAST_GROUP_REJECTED("Write GroupControlBroadcast(Group) rejected !!"),

    WRITE_GROUP_CONTROL_BROADCAST_GROUP_FAILED("Write GroupControlBroadcast(Group) failed !!"),

    NOTIFY_GROUP_STATUS_BROADCAST_FAILED("Notified GroupStatusBroadcast failed !!"),

    /**
     * Used when a successful read on the service returns neither MasterBroadcastCapability nor
     * NumberOfPlayer.
     */
    UEXPECTED_CHARACTERISTIC_ON_READ("onRead of unexpected characteristic !!"),

    /**
     * Used for failures without a dedicated code, such as a read result with no characteristic.
     */
    OTHER_ERROR("Other Error !!");

    /**
     * Set once per constant and returned unchanged by getMessage.
     */
    private final String message;

    WpcCreateSequenceError(@NonNull String message) {
        this.message = message;
    }

    /**
     * Returns error message.
     *
     * @return error message.
     */
    @NonNull
    public String getMessage() {
        return message;
    }
}
