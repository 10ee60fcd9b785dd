/*
 * Decodes the Wi-Fi status byte into one of eleven constants, each carrying its code and an error
 * flag; fromValue resolves incoming bytes and getValue encodes them. Unlisted codes resolve to
 * UNKNOWN.
 */
package com.draratro.songpal.ble.client.param;

public enum WifiStatusValue {
    /**
     * The boolean marks error states: true for every ERROR_* constant and UNKNOWN, false for the
     * four progress states 0x01 to 0x04.
     */
    ERROR_WIFI_NOT_SUPPORTED((byte) 0x00, true),
    DISCONNECTED((byte) 0x01, false),
    CONNECTING_TO_AP((byte) 0x02, false),
    CONNECTED_AP_WITH_WIFI_LAYER_OBTAINING_IP_ADDRESS((byte) 0x03, false),
    IP_ADDRESS_ASSIGNED((byte) 0x04, false),
    ERROR_CANNOT_FIND_AP((byte) 0x05, true),
    ERROR_PASSWORD_IS_INCORRECT((byte) 0x06, true),
    ERROR_CANNOT_GET_IP_ADDRESS((byte) 0x07, true),
    ERROR_WEP_IS_NOT_ALLOWED((byte) 0x08, true),
    ERROR_OTHER_ERROR((byte) 0x09, true),
    /**
     * This value will be set when the received value is Out of Range.
     */
    UNKNOWN((byte) 0xff, true);

    private final byte value;
    /**
     * Set once per constant in the constructor and never changed afterwards.
     */
    private final boolean isError;

    WifiStatusValue(final byte value, final boolean isError) {
        this.value = value;
        this.isError = isError;
    }

    public static WifiStatusValue fromValue(final byte value) {
        for (final WifiStatusValue wifiStatusValue : WifiStatusValue.values()) {
            if (wifiStatusValue.value == value) {
                return wifiStatusValue;
            }
        }

        // Reached for 0x0a to 0xfe, e.g. 0x0a returns UNKNOWN, whose error flag is true.
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
