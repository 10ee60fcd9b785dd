package com.draratro.songpal.ble.central.data;

/**
 * Kind of advertising data a PacketFilter matches: the AD type it is carried in, the bytes it
 * starts with when no filter data is set, and the mask those bytes are compared under.
 */
public enum PacketFilterType {
    /** Manufacturer-specific data (AD type 0xFF), by default the company ID of SonyAdvertisePacketType. */
    MANUFACTURER_DATA(0xFF, new byte[]{0x2D, 0x01}),
    /** Service data (AD type 0x16). */
    SERVICE_DATA(0x16, new byte[]{}),
    /** Data the caller sets in full; no default. */
    CUSTOM_DATA(0x00, new byte[]{});

    private final int code;
    private final byte[] defaultData;

    PacketFilterType(int code, byte[] defaultData) {
        this.code = code;
        this.defaultData = defaultData;
    }

    public int getCode() {
        return code;
    }

    public byte[] getDefaultData() {
        return defaultData.clone();
    }

    /** All bits of every default byte count. */
    public byte[] getMask() {
        byte[] mask = new byte[defaultData.length];
        java.util.Arrays.fill(mask, (byte) 0xFF);
        return mask;
    }
}
