/*
 * Maps the hash status byte to one of four listed states, from WAIT_FOR_HASH (0x00) to TIMEOUT
 * (0x03), or OUT_OF_RANGE, and encodes them back with getValue.
 */
package com.draratro.songpal.ble.client.param;

public enum SshHdmiConnectedDeviceHashValueStatusValue {
    WAIT_FOR_HASH((byte) 0x00),
    SUCCESSFULLY((byte) 0x01),
    NOT_SUPPORTED((byte) 0x02),
    TIMEOUT((byte) 0x03),
    /**
     * This value will be set when the received value is Out of Range.
     */
    OUT_OF_RANGE((byte) 0xff);

    private final byte value;

    SshHdmiConnectedDeviceHashValueStatusValue(final byte value) {
        this.value = value;
    }

    public static SshHdmiConnectedDeviceHashValueStatusValue fromValue(final byte value) {
        // Scans values() in declaration order; the codes are distinct, so at most one constant
        // matches, e.g. 0x03 returns TIMEOUT.
        for (final SshHdmiConnectedDeviceHashValueStatusValue sshHdmiConnectedDeviceHashValueStatusValue : SshHdmiConnectedDeviceHashValueStatusValue.values()) {
            if (sshHdmiConnectedDeviceHashValueStatusValue.value == value) {
                return sshHdmiConnectedDeviceHashValueStatusValue;
            }
        }
        // Reached for 0x04 to 0xfe.
        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
