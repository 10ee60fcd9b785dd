/*
 * Checks, reads and writes the source-change part of a payload: the SOURCE_CHANGE function code
 * followed by the target source code. isAcceptableSource is the one rule shared by the check and
 * the writer, and it accepts seven Bluetooth audio or HDMI types.
 */
package com.draratro.songpal.tandemfamily.message.mc1.sourcechange.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;

import java.io.ByteArrayOutputStream;

public class SrcChangeProcessor {

    /**
     * Reads byte 2 with no length check, so a payload shorter than three bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static FunctionType getFunctionType(final byte[] payload) {
        return FunctionType.fromCode(payload[2]);
    }

    public static boolean isAcceptableSource(final FunctionType functionType) {

        switch (functionType) {
            case BT_AUDIO_CLASSIC:
            case BT_AUDIO_BLE_SINGLE_STREAM:
            case BT_AUDIO_BLE_MULTI_STREAM:
            case HDMI1:
            case HDMI2:
            case HDMI3:
            case HDMI4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Byte 0 is never inspected here; only the exact length of three and bytes 1 and 2 decide.
     */
    public static boolean isSourceChangePayload(final byte[] payload) {
        if (payload.length != 3) {
            return false;
        }
        if (FunctionType.fromCode(payload[1]) != FunctionType.SOURCE_CHANGE) {
            return false;
        }
        return isAcceptableSource(FunctionType.fromCode(payload[2]));
    }

    /**
     * An unacceptable source throws before anything is written, so the stream is left unchanged.
     */
    public static void writeSourceChange(final ByteArrayOutputStream stream, final FunctionType functionType) {
        if (!isAcceptableSource(functionType)) {
            throw new IllegalArgumentException("programing error ! : sources is not acceptable.");
        }
        stream.write(FunctionType.SOURCE_CHANGE.getCode());
        stream.write(functionType.getCode());
    }

}
