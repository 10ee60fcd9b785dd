/*
 * Decodes which play mode kinds a USB play mode value carries. Unmatched codes return
 * OUT_OF_RANGE, whose own code is 0xFF; for example, 0x03 decodes to OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum UsbPlaymodeDataType {
    REPEAT_AND_SHUFFLE ((byte) 0x00),
    REPEAT             ((byte) 0x01),
    SHUFFLE            ((byte) 0x02),
    OUT_OF_RANGE       ((byte) 0xFF);

    private final byte code;

    private UsbPlaymodeDataType(byte code) {
        this.code = code;
    }

    public static UsbPlaymodeDataType fromCode(byte code){
        for(UsbPlaymodeDataType v : values()) {
            if(v.code == code) {
                return v;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
