/*
 * Maps the message-type byte at the head of each frame to a named type and records whether that
 * type expects an acknowledgement. Each SHOT code is the matching DATA code plus 0x10 (DATA_MDR
 * 0x0c pairs with SHOT_MDR 0x1c), and SHOT types and ACK need no ACK. fromCode falls back to
 * UNKNOWN for any byte not listed.
 */
package com.draratro.songpal.tandemfamily.message;

/**
 * Message type code
 *
 */
public enum DataType {

    DATA((byte) 0x00, true),
    DATA_MC_NO1((byte) 0x02, true),

    DATA_SSH((byte) 0x07, true),

    DATA_ICD((byte) 0x09, true),
    DATA_EV((byte) 0x0a, true),

    DATA_MDR((byte) 0x0c, true),

    DATA_COMMON((byte) 0x0d, true),

    DATA_MDR_NO2((byte) 0x0e, true),

    ACK((byte) 0x01, false),

    SHOT((byte) 0x10, false),

    SHOT_MC_NO1((byte) 0x12, false),

    SHOT_ICD((byte) 0x19, false),
    SHOT_EV((byte) 0x1a, false),

    SHOT_MDR((byte) 0x1c, false),

    SHOT_COMMON((byte) 0x1d, false),

    SHOT_MDR_NO2((byte) 0x1e, false),

    LARGE_DATA_SSH((byte) 0x27, true),

    LARGE_DATA_COMMON((byte) 0x2d, true),

    /**
     * UNKNOWN has requiresAck true, so an unrecognised type byte reports the same acknowledgement
     * need as a data frame.
     */
    UNKNOWN((byte) 0xff, true);

    private final byte code;
    private final boolean requiresAck;

    DataType(final byte code, final boolean requiresAck) {
        this.code = code;
        this.requiresAck = requiresAck;
    }

    /**
     * Linear scan over all constants; a literal 0xff matches UNKNOWN itself, and every other
     * unlisted byte also ends at UNKNOWN.
     */
    public static DataType fromCode(final byte code) {
        for (DataType type : values()) {
            if (type.code == code) { return type; }
        }
        return DataType.UNKNOWN;
    }

    /**
     * ACK が必要なデータ種別かどうか
     *
     * @return ACK が必要ならtrue, でなければfalse
     */
    public boolean getRequiresAck() { return requiresAck; }

    public byte getCode() {
        return code;
    }
}
