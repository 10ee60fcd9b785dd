/*
 * Lists the failures the dissolve sequence reports to its listener, each paired with a fixed
 * English message for logs or display. REJECTED values are used when a device request is refused
 * on the spot; FAILED values are used when the GATT callback later reports failure.
 */
package com.draratro.songpal.ble.logic;

/**
 * WPCシーケンス時に発生するエラーを定義する
 */
public enum WpcDissolveSequenceError {
    SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED("Subscribe GroupStatusBroadcast(Enable) rejected !!"),
    SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED("Subscribe GroupStatusBroadcast(Enable) failed !!"),
    WRITE_GROUP_CONTROL_BROADCAST_END_REJECTED("Write GroupControlBroadcast(End) rejected !!"),
    WRITE_GROUP_CONTROL_BROADCAST_END_FAILED("Write GroupControlBroadcast(End) failed !!"),
    GROUP_STATUS_BROADCAST_ENDING_FAIL("Notified GroupStatusBroadcast(Ending, Failure) !!"),
    GROUP_STATUS_BROADCAST_IDLE_FAIL("Notified GroupStatusBroadcast(Idle, Failure) !!"),
    /**
     * Used for any group-status notification whose result and state pair is not handled, including
     * a SUCCESS or FAIL with an unlisted state.
     */
    GROUP_STATUS_UNEXPECTED_RESULT_VALUE("Notified GroupStatus(??, ??) !!"),
    READ_ROLE_OF_DEVICE_REJECTED("Read RoleOfDevice rejected !!"),
    READ_ROLE_OF_DEVICE_FAILED("Read RoleOfDevice failed !!"),
    READ_ROLE_OF_DEVICE_WRONG_ROLE("Read RoleOfDevice wrong role !!"),
    OTHER_ERROR("Other Error !!");

    /**
     * A fixed text per constant; getMessage() returns it unchanged.
     */
    private final String message;

    WpcDissolveSequenceError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
