/*
 * Converts the direct execution flag between its protocol byte and the int that
 * SystemSetupDataType stores in setup details. Both fromCode and fromIntCode fall back to ANY
 * (0x00) for unknown input.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem;

public enum DirectExecution {
    ANY     ((byte) 0x00),
    FORCE   ((byte) 0x01);

    private byte code;

    DirectExecution(byte code) {
        this.code = code;
    }

    public static DirectExecution fromCode(byte code) {
        for (DirectExecution val : DirectExecution.values()) {
            if (val.code == code) {
                return val;
            }
        }
        return ANY;
    }

    public static DirectExecution fromIntCode(int code) {
        // Only the low 8 bits count, so 0x101 becomes 0x01 and maps to FORCE; unmatched values
        // give ANY.
        byte byteCode = (byte) (code & 0xFF);
        for (DirectExecution val : DirectExecution.values()) {
            if (val.code == byteCode) {
                return val;
            }
        }
        return ANY;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns 0 to 255 instead of a signed byte, the inverse of the masking in fromIntCode.
     */
    public int getUnsignedCode (){
        return code & 0xFF;
    }
}
