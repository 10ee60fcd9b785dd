/*
 * Lists the failures the dissolve sequence reports, grouped by the step that raises them, each
 * with a fixed English message. A REJECTED constant means the request call itself returned false;
 * a FAILED constant means the asynchronous callback reported failure.
 */
package com.draratro.songpal.ble.logic;

public enum PartyConnectDissolveSequenceError {

    //　1.GroupStatusBroadcastのSubscribe
    //     1.1 Subscribe拒否
    SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED("Subscribe GroupStatusBroadcast(Enable) rejected !!"),
    //     1.2 Subscribe失敗
    SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED("Subscribe GroupStatusBroadcast(Enable) failed !!"),

    //　2.EndコマンドのWrite
    //     2.1 WriteのReject (GROUP_CONTROL_BROADCAST)
    WRITE_GROUP_CONTROL_BROADCAST_END_REJECTED("Write GroupControlBroadcast(End) rejected !!"),
    //　　 2.2 Write失敗　　(GROUP_CONTROL_BROADCAST)
    WRITE_GROUP_CONTROL_BROADCAST_END_FAILED("Write GroupControlBroadcast(End) failed !!"),

    //　3.GroupStatusBroadcastの通知
    //     3.1 GroupStatusBroadcast(Ending, Failure)を受けた場合
    GROUP_STATUS_BROADCAST_ENDING_FAIL("Notified GroupStatusBroadcast(Ending, Failure) !!"),
    //     3.2 GroupStatusBroadcast(Idle, Failure)を受けた場合
    GROUP_STATUS_BROADCAST_IDLE_FAIL("Notified GroupStatusBroadcast(Idle, Failure) !!"),
    //     3.3 想定外のGroupStatusを受けた場合
    GROUP_STATUS_UNEXPECTED_RESULT_VALUE("Notified GroupStatus(??, ??) !!"),

    //　4.RoleOfDeviceを読み取る（Singleチェック）
    READ_ROLE_OF_DEVICE_REJECTED("Read RoleOfDevice rejected !!"),
    READ_ROLE_OF_DEVICE_FAILED("Read RoleOfDevice failed !!"),
    READ_ROLE_OF_DEVICE_WRONG_ROLE("Read RoleOfDevice wrong role !!"),

    /**
     * Used for failed writes, failed reads or unexpected read results on other characteristics of
     * the service.
     */
    OTHER_ERROR("Other Error !!");

    private final String message;

    PartyConnectDissolveSequenceError(final String message) {
        this.message = message;
    }

    /**
     * Returns the text given to the constructor, unchanged.
     */
    public String getMessage() {
        return this.message;
    }

}
