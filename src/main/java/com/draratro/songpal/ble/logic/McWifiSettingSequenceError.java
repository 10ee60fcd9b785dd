/*
 * Lists the failures McWifiSettingSequence reports through onSequenceError or
 * onUnexpectedNotificationState, each with a fixed human-readable message returned by getMessage.
 */
package com.draratro.songpal.ble.logic;

public enum McWifiSettingSequenceError {
    GATT_NOT_CONNECTED("Gatt is not connected."),
    READ_DMR_UUID_REJECTED("Read DmrUuid is rejected."),
    /**
     * McWifiSettingSequence also reports this when a successful read returns a null
     * characteristic, and for a failed IPv4 or IPv6 read with null, not only for DMR UUID reads.
     */
    READ_DMR_UUID_NOT_SUCCESS_WITH_NULL_CHARACTERISTIC("Result of reading DmrUuid is NOT SUCCESS (with null)."),
    READ_DMR_UUID_SUCCESS_WITH_INVALID_SERVICE_UUID("Result of reading DmrUuid is SUCCESS, but include invalid service UUID."),
    CHANGE_NOTIFICATION_STATE_REJECTED("Changing notification state is rejected."),
    CHANGE_NOTIFICATION_STATE_FAILED("Failed Change Notification Status of ConnectionStatus !!"),
    RECEIVED_NOTIFICATION_STATE_CHANGE_WITH_INVALID_SERVICE_UUID("Result of changing notification state has invalid service UUID."),
    RECEIVED_NOTIFICATION_STATE_CHANGE_WITH_UNEXPECTED_CHARACTERISTIC("Result of changing notification state has unexpected characteristic (NOT ConnectionStatus)."),
    RECEIVED_NOTIFICATION_WITH_INVALID_CHARACTERISTIC("Received Invalid Characteristic Notification !!"),
    WRITE_WITHOUT_RESPONSE_NOT_SUCCESS_WITH_NULL_CHARACTERISTIC("Result of writing without response is NOT SUCCESS (with null)."),
    WRITE_WITHOUT_RESPONSE_SUCCESS_WITH_INVALID_SERVICE_UUID("Result of writing without response is SUCCESS, but include invalid service UUID."),
    WRITE_WITHOUT_RESPONSE_SUCCESS_WITH_UNEXPECTED_CHARACTERISTIC_UUID("Result of writing without response is SUCCESS, but include unexpected characteristic UUID."),
    /**
     * Reported only for the START control write. The END write's return value is not checked.
     */
    WRITE_WITHOUT_RESPONSE_CONNECTION_CONTROL_REJECTED("Write w/o Response ConnectionControl is rejected."),
    WRITE_WITHOUT_RESPONSE_CONNECTION_CONTROL_NOT_SUCCESS("Result of writing w/o Response ConnectionControl is NOT SUCCESS"),
    WRITE_WITHOUT_RESPONSE_SSID_INFORMATION_NOT_SUCCESS("Result of writing w/o Response SsidInformation is NOT SUCCESS"),
    WRITE_WITHOUT_RESPONSE_PASSWORD_INFORMATION_NOT_SUCCESS("Result of writing w/o Response PasswordInformation is NOT SUCCESS"),
    READ_IPV4ADDRESS_REJECTED("Read Ipv4Address is rejected."),
    READ_IPV6ADDRESS_REJECTED("Read Ipv6Address is rejected."),
    OTHER_ERROR("Other Error !!");

    /**
     * Set once in the constructor; each constant keeps its own message.
     */
    private final String msg;

    McWifiSettingSequenceError(String message) {
        msg = message;
    }

    public String getMessage() {
        return msg;
    }
}
