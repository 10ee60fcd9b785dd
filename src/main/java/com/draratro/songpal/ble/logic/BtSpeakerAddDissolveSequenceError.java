/*
 * Enum of failure kinds for BtSpeakerAddDissolveSequence, each carrying a fixed message returned
 * by getMessage().
 */
package com.draratro.songpal.ble.logic;

public enum BtSpeakerAddDissolveSequenceError {
    /**
     * In that sequence, REJECTED marks a request call that returned false and FAILED a callback
     * that reported failure. WRONG_ROLE means the role read back was not SINGLE.
     */
    WRITE_GROUP_CONTROL_END_REJECTED("Write GroupControl(End) rejected !!"),
    WRITE_GROUP_CONTROL_END_FAILED("Write GroupControl(End) failed !!"),
    SUBSCRIBE_GROUP_STATUS_REJECTED("Subscribe GroupStatus(Enable) rejected !!"),
    SUBSCRIBE_GROUP_STATUS_FAILED("Subscribe GroupStatus(Enable) failed !!"),
    GROUP_STATUS_ENDING_FAIL("Notified GroupStatus(Ending, Failure) !!"),
    GROUP_STATUS_IDLE_FAIL("Notified GroupStatus(Idle, Failure) !!"),
    GROUP_STATUS_UNEXPECTED_RESULT_VALUE("Notified GroupStatus(??, ??) !!"),
    READ_ROLE_OF_DEVICE_REJECTED("Read RoleOfDevice rejected !!"),
    READ_ROLE_OF_DEVICE_FAILED("Read RoleOfDevice failed !!"),
    READ_ROLE_OF_DEVICE_WRONG_ROLE("Read RoleOfDevice wrong role !!"),
    OTHER_ERROR("Other Error !!");

    private final String message;

    BtSpeakerAddDissolveSequenceError(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
