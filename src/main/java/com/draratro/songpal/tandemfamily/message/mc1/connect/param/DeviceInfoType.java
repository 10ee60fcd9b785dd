/*
 * Maps the one-byte codes for kinds of device information to enum constants and back, with
 * OUT_OF_RANGE as the catch-all for any byte that no other constant claims.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect.param;

public enum DeviceInfoType {
    MODEL_NAME((byte)0x00),
    FW_VERSION((byte)0x01),
    DEVICE_NAME((byte)0x02),
    COLOR((byte)0x03),
    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    DeviceInfoType(byte code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and compares signed bytes, so 0x02 gives DEVICE_NAME,
     * while 0x7f (and 0xff itself) gives OUT_OF_RANGE.
     */
    public static DeviceInfoType fromCode(byte code) {
        DeviceInfoType[] types = DeviceInfoType.values();
        for (DeviceInfoType type : types) {
            if (type.code == code) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
