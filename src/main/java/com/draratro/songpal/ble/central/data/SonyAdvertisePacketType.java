/*
 * Two advertise packet kinds, each holding its own payload array, while one static byte pair is
 * shared by both and returned by getCompanyId.
 */
package com.draratro.songpal.ble.central.data;

public  enum SonyAdvertisePacketType {
    SonyAudio(new byte[]{}),
    SonyLighting(new byte[]{});
    private static final byte[] companyId = {0x2D, 0x01};
    public byte[] getCompanyId() { return companyId; }
    private final byte[] payload;

    SonyAdvertisePacketType(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
