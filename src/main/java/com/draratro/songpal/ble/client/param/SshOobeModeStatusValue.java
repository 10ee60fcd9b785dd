package com.draratro.songpal.ble.client.param;

public enum SshOobeModeStatusValue {
    OUT((byte) 0x00),
    IN((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff);

    private final byte value;

    SshOobeModeStatusValue(final byte value) {
        this.value = value;
    }

    /**
     * Any byte other than 0x00 or 0x01 returns OUT_OF_RANGE, so that result is neither IN nor OUT.
     */
    public static SshOobeModeStatusValue fromValue(final byte value) {
        for (final SshOobeModeStatusValue v : SshOobeModeStatusValue.values()) {
            if (v.value == value) {
                return v;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
