package com.draratro.songpal.ble.client.param;

public enum SupportedApp {
    GOOGLE_HOME_APP((byte) 0x00),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff)
    ;

    private final byte value;

    SupportedApp(final byte value) {
        this.value = value;
    }

    /**
     * 0x00 is the only listed app; any other byte, 0xff included, becomes OUT_OF_RANGE rather than
     * null.
     */
    public static SupportedApp fromValue(final byte value) {
        for (final SupportedApp supportedApp : SupportedApp.values()) {
            if (supportedApp.value == value) {
                return supportedApp;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
