/*
 * Maps USB repeat settings to codes 0x00 to 0x05. fromCode does a linear scan and returns DISABLE
 * for anything outside that range, so 0x06 decodes the same as 0x00.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum UsbRepeatMode {
    DISABLE     ((byte)0x00),
    REPEAT_OFF  ((byte)0x01),
    REPEAT_ON   ((byte)0x02),
    REPEAT_TRACK((byte)0x03),
    REPEAT_FOLDER((byte)0x04),
    REPEAT_ALL  ((byte)0x05);

    private final byte code;

    private UsbRepeatMode(byte code) {
        this.code = code;
    }

    public static UsbRepeatMode fromCode(byte code){
        for(UsbRepeatMode v : values()) {
            if(v.code == code) {
                return v;
            }
        }
        return DISABLE;
    }

    public byte getCode() {
        return code;
    }
}
