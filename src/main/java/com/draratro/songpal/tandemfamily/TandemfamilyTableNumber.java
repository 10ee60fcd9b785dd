/*
 * Names fixed byte codes for tables, from 0 to 15; no constant uses the codes 3 to 6.
 */
package com.draratro.songpal.tandemfamily;

public enum TandemfamilyTableNumber {

    TANDEM_NO1((byte) 0),

    ACK((byte) 1),

    MC_NO1((byte) 2),

    SSH((byte) 7),

    DJ((byte) 8),

    ICD((byte) 9),

    EV((byte) 10),

    LED_BULB((byte) 11),

    MDR_NO1((byte) 12),

    COMMON((byte) 13),

    MDR_NO2((byte) 14),

    PRODUCT_INTERNAL((byte) 15);

    private final byte value;

    TandemfamilyTableNumber(byte value) {
        this.value = value;
    }

    /**
     * Widens the byte to int; every code is between 0 and 15, so the result equals the code.
     */
    public int getValue() {
        return value;
    }
}
