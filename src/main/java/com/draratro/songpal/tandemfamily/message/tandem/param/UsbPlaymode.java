/*
 * Maps USB play modes to one-byte codes whose high nibble groups them: 0x0_ for plain order, 0x1_
 * for repeat variants and 0x2_ for shuffle variants. fromCode scans every constant for an exact
 * match.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum UsbPlaymode {
    DISABLE         ((byte) 0x00),
    NORMAL          ((byte) 0x01),
    FOLDER          ((byte) 0x02),
    ALBUM           ((byte) 0x03),
    PLAYLIST        ((byte) 0x04),
    REPEAT_ALL      ((byte) 0x10),
    REPEAT_FOLDER   ((byte) 0x11),
    REPEAT_TRACK    ((byte) 0x12),
    REPEAT_ALBUM    ((byte) 0x13),
    REPEAT_PLAYLIST ((byte) 0x14),
    REPEAT_ON       ((byte) 0x15),
    SHUFFLE_ALL     ((byte) 0x20),
    SHUFFLE_ALBUM   ((byte) 0x21),
    SHUFFLE_PLAYLIST((byte) 0x22),
    SHUFFLE_ON      ((byte) 0x23);

    private final byte code;

    private UsbPlaymode(byte code) {
        this.code = code;
    }

    public static UsbPlaymode fromCode(byte code){
        for(UsbPlaymode v : values()) {
            if(v.code == code) {
                return v;
            }
        }
        // Unmatched codes, such as 0x05 or 0x16, fall back to DISABLE, which gives the same result
        // as 0x00.
        return DISABLE;
    }

    public byte getCode() {
        return code;
    }
}
