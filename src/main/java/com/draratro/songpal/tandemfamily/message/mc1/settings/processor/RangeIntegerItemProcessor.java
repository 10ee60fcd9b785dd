/*
 * Reads, validates and writes the range-integer setting item: type byte, shared
 * identifier-to-post-action block, a four-byte minimum and maximum, then two one-byte fields. With
 * pos from getPostActionOffset, the minimum sits at 2 + pos, the maximum at 6 + pos, and the bytes
 * at 10 + pos and 11 + pos. isValidPacket requires exactly 12 + pos bytes, a minimum below the
 * maximum, a nonzero first byte that evenly divides max - min, and a second byte below the first.
 * LightingItemProcessor calls getMinValue and getMaxValue on its own items, so these offsets are
 * shared.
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

public final class RangeIntegerItemProcessor {
    private static final String TAG = "RangeIntegerItemProcessor";
    private static final FunctionType FUNCTION_TYPE = FunctionType.DEVICE_SETTING_RANGE_INT;

    // field access
    public static Availability getAvailability(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getAvailability(2, msgData);
    }

    public static int getSecondByte(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);

        int secondByte;
        // Read unsigned, so the value is 0 to 255.
        secondByte = ByteDump.toUnsignedInt(msgData[11+pos]);
        return secondByte;
    }

    public static int getFirstByte(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);

        int firstByte;
        // Unsigned as well, immediately after the four-byte maximum.
        firstByte = ByteDump.toUnsignedInt(msgData[10+pos]);
        return firstByte;
    }

    public static SettingPostAction getPostAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPostAction(2, msgData);
    }

    public static SettingPreAction getPreAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPreAction(2, msgData);
    }

    public static int getMaxValue(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        int mx;
        // The maximum starts four bytes after the minimum; pos 8 gives bytes 14 to 17.
        mx = ByteDump.readInt(msgData, (6+pos));

        return mx;
    }

    public static int getMinValue(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        int min;
        // The minimum directly follows the shared block; pos 8 gives bytes 10 to 13.
        min = ByteDump.readInt(msgData, (2+pos));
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
        // Eight bytes hold the type at index 1, a two-byte identifier and one four-byte integer,
        // the body that writeValue emits.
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

        if (!ProcessorFromIdentifierToPostaction.isValid(2, data)) return false;

        // The exact-length test below needs 12 + pos bytes; pos 8 requires 20.
        final int pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, data);


        // two 4-byte values and two 1-byte fields follow the common part
        if (data.length != (10+2+pos))
            return false;


        final int min, max;
        min = getMinValue(data);
        max = getMaxValue(data);

        // Equal bounds fail, so the range must span at least one step.
        if (min >= max) {
           return false;
        }

        final int firstByte = getFirstByte(data);
        final int secondByte = getSecondByte(data);

        // Checked before the modulo below, which would throw ArithmeticException on a zero
        // divisor.
        if (firstByte == 0) return false;

        // The span must be a whole multiple of the first byte: min 0, max 30 and first 5 give 30 %
        // 5 == 0 and pass, while first 7 leaves 2 and fails.
        if (((max-min)%firstByte) != 0) return false;

        // With first 5, only second values 0 to 4 pass.
        if (secondByte >= firstByte) return false;

        return true;
    }

    // writer
    public static void writeValue(ByteArrayOutputStream writeData, int valId, int min) {
        writeData.write(FUNCTION_TYPE.getCode());

        try {
            writeData.write(ByteDump.intToTwoBytes(valId));
            // Big-endian, most significant byte first.
            writeData.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putInt(min).array());
        } catch (IOException e) {
            // write(byte[]) inherits IOException from OutputStream; it is rethrown unchecked.
            throw new IllegalArgumentException("programing error !", e);
        }
    }

    public static void writeItem(ByteArrayOutputStream writeData,
                                 int valId, StringType strType, String label,
                                 Availability availability, SettingPreAction preAction,
                                 SettingPostAction postAction,
                                 int minValue, int maxValue, int firstByte, int secondByte) {
        writeData.write(FUNCTION_TYPE.getCode());

        ProcessorFromIdentifierToPostaction.write(writeData, valId, strType, label, availability, preAction, postAction);

        try {
            // Minimum before maximum, matching the read offsets 2 + pos and 6 + pos.
            writeData.write(ByteDump.intToFourBytes(minValue));
            writeData.write(ByteDump.intToFourBytes(maxValue));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }

        // Then the two single bytes at 10 + pos and 11 + pos, which getFirstByte and getSecondByte
        // read unsigned.
        writeData.write(ByteDump.toByte(firstByte));
        writeData.write(ByteDump.toByte(secondByte));
    }
}
