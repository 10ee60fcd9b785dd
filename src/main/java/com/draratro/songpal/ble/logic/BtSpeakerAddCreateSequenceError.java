/*
 * Enum of error constants, each bound to a fixed human-readable message that getMessage() returns.
 * The constants are grouped by GATT step: GroupControl writes (Group, Join), the GroupStatus
 * subscription and its notifications, RoleOfDevice reads for master and player, and NumberOfPlayer
 * reads.
 */
package com.draratro.songpal.ble.logic;

public enum BtSpeakerAddCreateSequenceError {
    /**
     * Most steps have a REJECTED and FAILED pair, reads also have a WRONG_ variant, and
     * OTHER_ERROR is the catch-all.
     */
    WRITE_GROUP_CONTROL_GROUP_REJECTED("Write GroupControl(Group) rejected !!"),
    WRITE_GROUP_CONTROL_GROUP_FAILED("Write GroupControl(Group) failed !!"),
    WRITE_GROUP_CONTROL_JOIN_REJECTED("Write GroupControl(Join) rejected !!"),
    WRITE_GROUP_CONTROL_JOIN_FAILED("Write GroupControl(Join) failed !!"),
    SUBSCRIBE_GROUP_STATUS_REJECTED("Subscribe GroupStatus(Enable) rejected !!"),
    SUBSCRIBE_GROUP_STATUS_FAILED("Subscribe GroupStatus(Enable) failed !!"),
    GROUP_STATUS_GROUPING_FAIL("Notified GroupStatus(Grouping, Failure) !!"),
    GROUP_STATUS_GROUPED_FAIL("Notified GroupStatus(Grouped, Failure) !!"),
    GROUP_STATUS_UNEXPECTED_RESULT_VALUE("Notified GroupStatus(??, ??) !!"),
    READ_MASTER_ROLE_OF_DEVICE_REJECTED("Read MASTER RoleOfDevice rejected !!"),
    READ_MASTER_ROLE_OF_DEVICE_FAILED("Read MASTER RoleOfDevice failed !!"),
    READ_MASTER_ROLE_OF_DEVICE_WRONG_ROLE("Read MASTER RoleOfDevice wrong role !!"),
    READ_PLAYER_ROLE_OF_DEVICE_REJECTED("Read PLAYER RoleOfDevice rejected !!"),
    READ_PLAYER_ROLE_OF_DEVICE_FAILED("Read PLAYER RoleOfDevice failed !!"),
    READ_PLAYER_ROLE_OF_DEVICE_WRONG_ROLE("Read PLAYER RoleOfDevice wrong role !!"),
    READ_NUMBER_OF_PLAYER_REJECTED("Read NumberOfPlayer rejected !!"),
    READ_NUMBER_OF_PLAYER_FAILED("Read NumberOfPlayer failed !!"),
    READ_NUMBER_OF_PLAYER_WRONG_NUM_PLAYERS("Read NumberOfPlayer"),
    UEXPECTED_CHARACTERISTIC_ON_READ("onRead of unexpected characteristic !!"),
    OTHER_ERROR("Other Error !!");

    /**
     * Set once by the constructor; getMessage() returns it unchanged.
     */
    private final String message;

    BtSpeakerAddCreateSequenceError(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
