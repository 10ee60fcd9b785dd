package com.draratro.songpal.ble.client.param;

public enum WifiSharing {
    WAC((byte) 0x00),
    WIFI_SETTING((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    WifiSharing(final byte value) {
        this.value = value;
    }

    /**
     * Returns WAC for 0x00 and WIFI_SETTING for 0x01; all other bytes give OUT_OF_RANGE, never
     * null.
     */
    public static WifiSharing fromValue(final byte value) {
        for (final WifiSharing wifiSharing : WifiSharing.values()) {
            if (wifiSharing.value == value) {
                return wifiSharing;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
