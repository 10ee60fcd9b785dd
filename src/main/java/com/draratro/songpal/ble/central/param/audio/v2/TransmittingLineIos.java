/*
 * Maps a one-byte wire value to a transmitting line for the iOS side.
 */
package com.draratro.songpal.ble.central.param.audio.v2;

public enum TransmittingLineIos {
    IAP_MC_V2_HPC_V2((byte) 0x00),
    GATT_MC_V2_HPC_V2((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    TransmittingLineIos(byte value) {
        this.value = value;
    }

    /**
     * Returns the first constant whose byte is equal. For example, 0x00 yields IAP_MC_V2_HPC_V2,
     * and any byte no constant carries, such as 0x07, gives OUT_OF_RANGE.
     */
    public static TransmittingLineIos fromValue(final byte value) {
        for (TransmittingLineIos type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
