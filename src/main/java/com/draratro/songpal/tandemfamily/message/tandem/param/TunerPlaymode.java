/*
 * Maps a tuner play mode to and from its one-byte protocol code. fromCode scans all constants and
 * returns DISABLE for any unmatched byte, so 0x00 and unknown codes look the same.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum TunerPlaymode {
    DISABLE     ((byte)0),
    MONAURAL    ((byte)1),
    STEREO      ((byte)2);

    private final byte code;

    private TunerPlaymode(byte code) {
        this.code = code;
    }

    public static TunerPlaymode fromCode(byte code){
        for(TunerPlaymode v : values()) {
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
