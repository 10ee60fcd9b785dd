/*
 * Converts an on/off setting between its protocol byte and the int stored in setup details.
 * Unknown input maps to OFF in both fromCode and fromIntCode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem;

public enum SystemDetailOnOff {
    OFF ((byte) 0x00),
    ON  ((byte) 0x01);


    private byte code;

    SystemDetailOnOff(byte code) {
        this.code = code;
    }

    public static SystemDetailOnOff fromCode(byte code) {
        for (SystemDetailOnOff val : SystemDetailOnOff.values()) {
            if (val.code == code) {
                return val;
            }
        }
        return OFF;
    }

    public static SystemDetailOnOff fromIntCode(int code) {
        // Only the low byte is kept, so 257 (0x101) becomes ON and 256 becomes OFF.
        byte byteCode = (byte) (code & 0xFF);
        for (SystemDetailOnOff val : SystemDetailOnOff.values()) {
            if (val.code == byteCode) {
                return val;
            }
        }
        return OFF;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Masked to the range 0 to 255, so details parsed from this value hold 0 or 1.
     */
    public int getUnsignedCode() {
        return code & 0xFF;
    }
}
