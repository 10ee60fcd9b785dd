package com.draratro.songpal.ble.central.param.device;

/**
 * State of a firmware update the device reports, the low nibble of its update byte. What the
 * nibble means depends on the FwUpdateType: with no update under way it is always NOT_STARTED.
 */
public enum FwUpdateStatusCode {
    NOT_STARTED(0x00),
    IN_PROGRESS(0x01),
    SUCCEEDED(0x02),
    FAILED(0x03),
    OUT_OF_RANGE(0x0F);

    private final byte code;

    FwUpdateStatusCode(int code) {
        this.code = (byte) code;
    }

    /** The code this value is sent as. */
    public byte getValue() {
        return code;
    }

    /**
     * The state sent as the given code for an update of the given type: NOT_STARTED when the type is
     * NONE or OUT_OF_RANGE, OUT_OF_RANGE for a code with no state.
     */
    public static FwUpdateStatusCode fromByteCode(FwUpdateType type, byte code) {
        if (type == FwUpdateType.NONE || type == FwUpdateType.OUT_OF_RANGE) {
            return NOT_STARTED;
        }
        for (FwUpdateStatusCode e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return OUT_OF_RANGE;
    }
}
