/*
 * Encodes and decodes the mode change trigger byte: OUT is 0x00, IN is 0x01, and any other code
 * decodes to OUT_OF_RANGE.
 */
package com.draratro.songpal.ble.client.param;

public enum SshOobeModeChangeTriggerValue {
    OUT((byte) 0x00),
    IN((byte) 0x01),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff);

    private final byte value;

    SshOobeModeChangeTriggerValue(final byte value) {
        this.value = value;
    }

    public static SshOobeModeChangeTriggerValue fromValue(final byte value) {
        for (final SshOobeModeChangeTriggerValue v : SshOobeModeChangeTriggerValue.values()) {
            if (v.value == value) {
                return v;
            }
        }
        // E.g. 0x02 returns OUT_OF_RANGE; a received 0xff and an unlisted byte both yield this
        // constant, so callers cannot tell them apart.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
