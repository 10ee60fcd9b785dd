/*
 * Maps the one-byte network connection status to enum constants and back: fromValue decodes a
 * received byte, getValue yields the byte to encode, and unmatched bytes become UNKNOWN.
 */
package com.draratro.songpal.ble.client.param;

public enum NetworkConnectionStatusValue {
    NOT_CONNECTED((byte) 0x00),
    CONNECTED_WITH_IP_ADDRESS((byte) 0x01),

    /**
     * This value will be set when the received value is Out of Range.
     */
    UNKNOWN((byte) 0xff)
    ;

    private final byte value;

    NetworkConnectionStatusValue(final byte value) {
        this.value = value;
    }

    public static NetworkConnectionStatusValue fromValue(final byte value) {
        // Linear scan in declaration order; the first constant whose byte equals the input wins,
        // e.g. 0x01 gives CONNECTED_WITH_IP_ADDRESS.
        for (final NetworkConnectionStatusValue networkConnectionStatusValue : NetworkConnectionStatusValue.values()) {
            if (networkConnectionStatusValue.value == value) {
                return networkConnectionStatusValue;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
