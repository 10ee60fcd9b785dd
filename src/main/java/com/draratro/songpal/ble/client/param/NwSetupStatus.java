/*
 * Two-state mapping between a setup status byte and enum constants, with getValue for encoding.
 */
package com.draratro.songpal.ble.client.param;

public enum NwSetupStatus {

    NOT_ACTIVATED((byte) 0x00),
    ACTIVATED((byte) 0x01),
    ;

    private final byte value;

    NwSetupStatus(final byte value) {
        this.value = value;
    }

    public static NwSetupStatus fromValue(final byte value) {
        for (final NwSetupStatus status : NwSetupStatus.values()) {
            if (status.value == value) {
                return status;
            }
        }
        // Any byte other than 0x00 or 0x01 falls through to ACTIVATED, so 0x07 decodes as
        // ACTIVATED; only 0x00 yields NOT_ACTIVATED.
        return ACTIVATED;
    }

    public byte getValue() {
        return value;
    }

}
