/*
 * Reads, validates and writes the range-float setting item: type byte, shared
 * identifier-to-post-action block, a big-endian float minimum and maximum, and two one-byte
 * fields. With pos from getPostActionOffset, the floats sit at 2 + pos and 6 + pos and the byte
 * fields at 10 + pos and 11 + pos. isValidPacket requires exactly 12 + pos bytes, a minimum below
 * the maximum, and a second byte below the first. The getters assume that check has passed.
 * isLengthEight and writeFloatValue cover a short message carrying an identifier and one float.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RangeFloatItemProcessor {
    private static final String TAG = "RangeFloatItemProcessor";
    private static final FunctionType FUNCTION_TYPE = FunctionType.DEVICE_SETTING_RANGE_FLOAT;

    // field access
    public static Availability getAvailability(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getAvailability(2, msgData);
    }

    public static int getSecondByte(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);

        int secondByte;
        // Read unsigned, giving 0 to 255, so a raw byte of -1 comes back as 255.
        secondByte = ByteDump.toUnsignedInt(msgData[11+pos]);
        return secondByte;
    }

    public static int getFirstByte(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);

        int firstByte;
        // Also unsigned; sits immediately after the maximum float.
        firstByte = ByteDump.toUnsignedInt(msgData[10+pos]);
        return firstByte;
    }

    public static SettingPostAction getPostAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPostAction(2, msgData);
    }

    public static SettingPreAction getPreAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPreAction(2, msgData);
    }

    public static float getMaxFloat(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        float max;
        // ByteBuffer.wrap with offset and length 4 decodes one float most significant byte first;
        // pos 8 gives bytes 14 to 17.
        max = ByteBuffer.wrap(msgData, (6+pos),4).order(ByteOrder.BIG_ENDIAN).getFloat();

        return max;
    }

    public static float getMinFloat(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        float min;
        // pos 8 gives bytes 10 to 13 for the minimum.
        min = ByteBuffer.wrap(msgData, (2+pos), 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        return min;
    }

    public static String getLabel(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getString(2, msgData);
    }

    public static StringType getStringType(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getStringType(2, msgData);
    }


    // existence check
    public static boolean isLengthEight(byte[] data) {
        // Eight bytes hold the type at index 1, a two-byte identifier and one four-byte float, the
        // body that writeFloatValue emits.
        if (data.length != 8) {
            return false;
        }

        FunctionType functionType;
        functionType = FunctionType.fromCode(data[1]);
        return functionType == FUNCTION_TYPE;
    }

    public static boolean isValidPacket(byte[] data) {
       if (data.length < 2) {
            return false;
        }

        FunctionType functionType = FunctionType.fromCode(data[1]);
        if (functionType != FUNCTION_TYPE) return false;

        // The block must pass before its offset is trusted for the fields that follow.
        if (!ProcessorFromIdentifierToPostaction.isValid(2, data)) return false;

        // The exact-length test below needs 12 + pos bytes: pos 8 means 20 bytes, ending with the
        // second one-byte field at index 19.
        int pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, data);


        // two 4-byte floats and two 1-byte fields follow the common part
        if (data.length != (10+2+pos))
            return false;


        final float min, max;
        min = getMinFloat(data);
        max = getMaxFloat(data);

        // Equal bounds fail, so the range must have positive width.
        if (min >= max) {
           return false;
        }

        final int firstByte = getFirstByte(data);
        final int secondByte = getSecondByte(data);

        // Both bytes are unsigned and the second must be smaller, so any valid item has a first
        // byte of at least 1; first 4 with second 3 passes, second 4 fails.
        if (secondByte >= firstByte) return false;

        return true;
    }

    // writer
    public static void writeFloatValue(ByteArrayOutputStream writeData, int valId, float min) {
        writeData.write(FUNCTION_TYPE.getCode());
        try {
            writeData.write(ByteDump.intToTwoBytes(valId));
            // Same big-endian float encoding that getMinFloat and getMaxFloat decode.
            writeData.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putFloat(min).array());
        } catch (IOException e) {
            // write(byte[]) inherits IOException from OutputStream; it is rethrown unchecked.
            throw new IllegalArgumentException("programing error !", e);
        }
    }

    public static void writeItem(ByteArrayOutputStream writeData,
                                 int valId, StringType strType, String label,
                                 Availability availability, SettingPreAction preAction,
                                 SettingPostAction postAction,
                                 float minFloat, float maxFloat, int firstByte,
                                 int secondByte) {
        writeData.write(FUNCTION_TYPE.getCode());

        ProcessorFromIdentifierToPostaction.write(writeData, valId, strType, label, availability, preAction, postAction);

        try {
            // Minimum then maximum, matching the read offsets 2 + pos and 6 + pos.
            writeData.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putFloat(minFloat).array());
            writeData.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putFloat(maxFloat).array());
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }

        // The first byte goes before the second; getFirstByte and getSecondByte read them back
        // unsigned.
        writeData.write(ByteDump.toByte(firstByte));
        writeData.write(ByteDump.toByte(secondByte));
    }
}
