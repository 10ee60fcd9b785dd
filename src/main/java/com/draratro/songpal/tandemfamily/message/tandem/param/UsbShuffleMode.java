/*
 * Maps USB shuffle settings to codes 0x00 to 0x04. fromCode does a linear scan and returns DISABLE
 * for any other byte, so 0x05 decodes the same as 0x00.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum UsbShuffleMode {
    DISABLE     ((byte)0x00),
    SHUFFLE_OFF ((byte)0x01),
    SHUFFLE_ON  ((byte)0x02),
    SHUFFLE_FOLDER((byte)0x03),
    SHUFFLE_ALL ((byte)0x04);

    private final byte code;

    private UsbShuffleMode(byte code) {
        this.code = code;
    }

    public static UsbShuffleMode fromCode(byte code){
        for(UsbShuffleMode v : values()) {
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
