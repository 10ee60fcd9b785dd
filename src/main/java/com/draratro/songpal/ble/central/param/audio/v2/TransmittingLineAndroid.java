/*
 * Maps a one-byte wire value to a transmitting line for the Android side.
 */
package com.draratro.songpal.ble.central.param.audio.v2;

public enum TransmittingLineAndroid {
    SPP_MC_V2_HPC_V2((byte) 0x00),
    GATT_MC_V2_HPC_V2((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    TransmittingLineAndroid(byte value) {
        this.value = value;
    }

    /**
     * Compares signed bytes, so (byte) 0xFF is -1 and matches OUT_OF_RANGE itself. For example,
     * 0x01 yields GATT_MC_V2_HPC_V2, and 0x02 falls back to OUT_OF_RANGE.
     */
    public static TransmittingLineAndroid fromValue(final byte value) {
        for (TransmittingLineAndroid type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
