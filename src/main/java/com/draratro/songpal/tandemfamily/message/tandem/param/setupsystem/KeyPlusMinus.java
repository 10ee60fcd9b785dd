/*
 * Converts a plus/minus key between its protocol byte and the int carried in setup details.
 * fromCode takes a raw byte and fromIntCode takes an int, and both fall back to PLUS (0x00) for
 * unknown input.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem;

public enum KeyPlusMinus {
    PLUS    ((byte) 0x00),
    MINUS   ((byte) 0x01);

    private byte code;

    KeyPlusMinus(byte code) {
        this.code = code;
    }

    public static KeyPlusMinus fromCode(byte code) {
        for (KeyPlusMinus val : KeyPlusMinus.values()) {
            if (val.code == code) {
                return val;
            }
        }
        return PLUS;
    }

    public static KeyPlusMinus fromIntCode(int code) {
        // Masking keeps only the low byte, so -255 (0xFFFFFF01) maps to MINUS and 0x100 maps to
        // PLUS.
        byte byteCode = (byte) (code & 0xFF);
        for (KeyPlusMinus val : KeyPlusMinus.values()) {
            if (val.code == byteCode) {
                return val;
            }
        }
        return PLUS;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Masked to the range 0 to 255, so parsed details hold 0 or 1 here.
     */
    public int getUnsignedCode() {
        return code & 0xFF;
    }
}
