package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Area info of a specific device.
 */
public enum AreaInfo {
    /**
     * Reserved.
     */
    NO_USE((byte) 0x00),
    /**
     * U model.
     */
    U((byte) 0x01),
    /**
     * European model with RDS.
     */
    EUR_W_RDS((byte) 0x02),
    /**
     * E model.
     */
    E((byte) 0x03),
    /**
     * European model without RDS.
     */
    EUR_WO_RDS((byte) 0x04),
    /**
     * East European model with RDS.
     */
    EE_W_RDS((byte) 0x05),
    /**
     * East European model without RDS.
     */
    EE_WO_RDS((byte) 0x06),
    /**
     * J model.
     */
    J((byte) 0x07),
    /**
     * BRAZIL model.
     */
    BRAZIL((byte) 0x08);

    private final byte code;

    AreaInfo(byte code) {
        this.code = code;
    }

    public static AreaInfo fromCode(final byte byteCode) {
        for (AreaInfo type : AreaInfo.values()) {
            if (type.code == byteCode) {
                return type;
            }
        }
        // Unmatched bytes fall back to U, not NO_USE, so an unknown area is treated as a U model.
        // NO_USE results only from 0x00 itself.
        return U;
    }

    public byte getCode() {
        return code;
    }
}
