package com.draratro.songpal.ble.central.param.audio;

/**
 * Model family of an audio device, one byte of its advertising data. The codes follow the families of ble.central.param.ModelId (the high byte of its codes) and are this app's own numbering.
 */
public enum ModelId {
    PAS_SRS(0x01),
    HAS_GTK(0x11),
    HAS_SRS(0x12),
    UNKNOWN(0xFF);

    private final byte code;

    ModelId(int code) {
        this.code = (byte) code;
    }

    /** The code this value is sent as. */
    public byte getValue() {
        return code;
    }

    /** The value sent as the given code, UNKNOWN for any other code. */
    public static ModelId fromByteCode(byte code) {
        for (ModelId e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
