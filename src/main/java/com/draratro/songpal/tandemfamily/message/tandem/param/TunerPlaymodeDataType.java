/*
 * Maps the tuner play mode data type byte to a constant. fromCode returns OUT_OF_RANGE for any
 * unmatched input, and OUT_OF_RANGE's own code is (byte)-1, so 0xFF also decodes to it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum TunerPlaymodeDataType {
    MONAURAL_STEREO     ((byte)0),
    OUT_OF_RANGE      ((byte)-1);

    private final byte code;

    private TunerPlaymodeDataType(byte code) {
        this.code = code;
    }

    public static TunerPlaymodeDataType fromCode(byte code){
        for(TunerPlaymodeDataType v : values()) {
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
