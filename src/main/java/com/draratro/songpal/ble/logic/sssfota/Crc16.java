package com.draratro.songpal.ble.logic.sssfota;

/**
 * The 16-bit CRC of SSS FOTA frames. The code names no variant; this is CRC-16/CCITT
 * (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR).
 */
final class Crc16 {

    private Crc16() {
    }

    /**
     * @return the CRC of length bytes from offset, 0 to 0xFFFF
     */
    static int calculate(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
