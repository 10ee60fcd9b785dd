/*
 * Maps the volume control method byte, where 0x00 is UP_DOWN and 0x01 is DIRECT_SELECTION.
 * fromCode treats every other byte as UP_DOWN too.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum VolumeControl {
    UP_DOWN ((byte)0x00),
    DIRECT_SELECTION((byte)0x01);

    private final byte code;

    private VolumeControl(byte code) {
        this.code = code;
    }

    public static VolumeControl fromCode(byte code){
        for(VolumeControl v : values()) {
            if(v.code == code) {
                return v;
            }
        }
        return UP_DOWN;
    }

    public byte getCode() {
        return code;
    }
}
