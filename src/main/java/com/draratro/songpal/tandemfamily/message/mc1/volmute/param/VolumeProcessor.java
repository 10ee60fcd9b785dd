/*
 * Describes each volume function type by its allowed volume range and the payload indices of its
 * values, and uses them to read, check and write volume messages. Every payload carries its
 * function code at index 1. The value checks expect one value at valueIndex, and the range checks
 * expect a min and max at firstIndex and secondIndex. The direction methods, open only to the
 * UPDOWN constants, expect a direction byte at index 2. Write methods append the function code and
 * then the parameter bytes to the caller's stream.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute.param;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public enum VolumeProcessor {

    /**
     * Ranges are inclusive at both ends, and every constant shares the index triple 2, 3, 2, so
     * firstIndex and valueIndex both point at index 2.
     */
    DIRECT_VOL_CTRL(FunctionType.DIRECT_VOLUME_CTRL, 0, 100, 2, 3, 2),
    DIRECT_SW_VOL_CTRL(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL, -10, 10, 2, 3, 2),
    DIRECT_REAR_VOL_CTRL(FunctionType.DIRECT_REAR_VOLUME_CTRL, 1, 50, 2, 3, 2),
    UPDOWN_VOL_CTRL(FunctionType.UPDOWN_VOLUME_CTRL, 0, 100, 2, 3, 2),
    UPDOWN_SW_VOL_CTRL(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL, -10, 10, 2, 3, 2),
    UPDOWN_REAR_VOL_CTRL(FunctionType.UPDOWN_REAR_VOLUME_CTRL, 1, 50, 2, 3, 2);

    private final FunctionType functionType;
    private final int min;
    private final int max;
    private final int firstIndex;
    private final int secondIndex;
    private final int valueIndex;


    VolumeProcessor(final FunctionType functionType, int min, int max, int firstIndex, int secondIndex, int valueIndex) {
        this.functionType = functionType;
        this.min = min;
        this.max = max;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.valueIndex = valueIndex;
    }


    public static boolean isVolumeFunction(FunctionType functionType) {
        for(final VolumeProcessor vp : values()) {
            if (vp.functionType == functionType) {
                return true;
            }
        }
        return false;
    }

    public boolean isInRange(int volume) {
        return (volume >= this.min) && (volume <= this.max);
    }

    /**
     * Both ends must lie in the constant's range and min must be strictly below max. For
     * DIRECT_REAR_VOL_CTRL, (1, 50) passes, while (5, 5) and (0, 10) fail.
     */
    public boolean isValidRange(int min, int max) {
        return (min >= this.min) && (min <= this.max) &&
                (max >= this.min) && (max <= this.max) &&
                (min < max);
    }

    public int getSecondValue(byte[] payload) {
        return payload[secondIndex];
    }

    public int getFirstValue(byte[] payload) {
        return payload[firstIndex];
    }

    /**
     * Bytes are signed, so a stored 0xF6 reads back as -10, the subwoofer minimum, and values up
     * to 100 fit without wrapping.
     */
    public int getValue(byte[] payload) {
        return payload[valueIndex];
    }

    /**
     * A bad payload byte yields UNKNOWN, but calling this on a DIRECT constant throws
     * IllegalArgumentException.
     */
    public VolDirection getDirection(byte[] payload) {
        // DIRECT系の呼び出しは禁止にする
        switch(this) {
            case UPDOWN_VOL_CTRL:
            case UPDOWN_SW_VOL_CTRL:
            case UPDOWN_REAR_VOL_CTRL:
                return VolDirection.fromCode(payload[2]); // パラメータの位置は共通
            default:
                throw new IllegalArgumentException("Unexpected method call !!");
        }
    }

    public boolean isValidRangePayload(byte[] payload) {
        final FunctionType targetFunction = FunctionType.fromCode(payload[1]);
        if (targetFunction != functionType) {
            return false;
        }
        // With secondIndex 3, a range payload must be exactly 4 bytes: one byte before the
        // function code, then the function code, min and max.
        if (payload.length != (secondIndex + 1)) {
            return false; // length error.
        }
        // check range.
        final int min = payload[firstIndex];
        final int max = payload[secondIndex];
        return isValidRange(min, max);
    }

    public boolean isValidDirectionPayload(byte[] payload) {
        // DIRECT系の呼び出しは禁止にする
        switch(this) {
            case UPDOWN_VOL_CTRL:
            case UPDOWN_SW_VOL_CTRL:
            case UPDOWN_REAR_VOL_CTRL:
                final FunctionType targetFunction = FunctionType.fromCode(payload[1]);
                if (targetFunction != functionType) {
                    return false;
                }
                if (payload.length != 3) {
                    return false; // length error.
                }
                // 受信パケットは、パラメータが不正な場合も有りうる。
                // UPDOWNの正常な値として、パラメータが不正（UNKNOWN）でないかを検査。
                VolDirection voldir = VolDirection.fromCode(payload[2]);
                if (voldir == VolDirection.UNKNOWN) {
                    return false;
                }
                return true;
            default:
                throw new IllegalArgumentException("Unexpected method call !!");
        }
    }

    public boolean isValidValuePayload(byte[] payload) {
        final FunctionType targetFunction = FunctionType.fromCode(payload[1]);
        if (targetFunction != functionType) {
            return false;
        }
        // valueIndex 2 gives a required length of 3, so a 4-byte range payload fails here even
        // when it has the same function code.
        if (payload.length != (valueIndex + 1)) {
            return false; // length error.
        }
        // check volume.
        final int volume = payload[valueIndex];
        return isInRange(volume);
    }

    /**
     * The order function, min, max matches the indices read by isValidRangePayload when the
     * caller's stream already holds one byte. No range test happens here.
     */
    public void writeRange(ByteArrayOutputStream stream, int min, int max) {
        stream.write(functionType.getCode());
        stream.write(ByteDump.toByte(min));
        stream.write(ByteDump.toByte(max));
    }

    public void writeDirection(ByteArrayOutputStream stream, VolDirection voldir) {
        // DIRECT系の呼び出しは禁止にする
        switch(this) {
            case UPDOWN_VOL_CTRL:
            case UPDOWN_SW_VOL_CTRL:
            case UPDOWN_REAR_VOL_CTRL:
                if (voldir == VolDirection.UNKNOWN) {
                    throw new IllegalArgumentException("programing error ! : VolDirection.UNKNOWN");
                }
                stream.write(functionType.getCode());
                stream.write(voldir.getCode());
                break;
            default:
                throw new IllegalArgumentException("Unexpected method call !!");
        }
    }

    /**
     * Writes the function code and then the volume, which isValidValuePayload reads at indices 1
     * and 2. The range is checked only when a payload is validated.
     */
    public void writeValue(ByteArrayOutputStream stream, int volume) {
        stream.write(functionType.getCode());
        stream.write(ByteDump.toByte(volume));
    }

}
