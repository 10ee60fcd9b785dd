/*
 * Maps the enable/disable byte to a constant; here 0x00 means enable and 0x01 means disable.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum EnableDisableId {
    ENABLE_ID((byte) 0x00),

    DISABLE_ID((byte) 0x01);

    private final byte code;

    EnableDisableId(byte code) {
        this.code = code;
    }

    /**
     * Any code other than 0x00, such as 0x02, is read as DISABLE_ID.
     */
    public static EnableDisableId fromCode(byte code) {
        for (EnableDisableId value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return DISABLE_ID;
    }

    public byte getCode() {
        return code;
    }
}
