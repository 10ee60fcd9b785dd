/*
 * Reads, validates and writes the lighting setting item: the type byte, the shared
 * identifier-to-post-action block, two four-byte integers and one LightingPattern code. The
 * getters locate these trailing fields through getPostActionOffset: with offset pos, the integers
 * sit at 2 + pos and 6 + pos and the pattern byte at 10 + pos. isValidPacket checks the type, the
 * block, the exact length, that the first value is below the second, and that the pattern is
 * known. It should pass before the getters run, since they do no bounds checks. isLengthEight and
 * writeValues handle a shorter message carrying an identifier and one integer.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.LightingPattern;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LightingItemProcessor {
    private static final String TAG = "LightingItemProcessor";
    private static final FunctionType FUNCTION_TYPE = FunctionType.DEVICE_SETTING_LIGHTING;

    // field access
    public static Availability getAvailability(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getAvailability(2, msgData);
    }

    public static LightingPattern getLightingPattern(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        LightingPattern lp;
        // With pos 8, the pattern byte is index 18, the last byte of a valid 19-byte item.
        lp = LightingPattern.fromCode(msgData[10 + pos]);
        return lp;
    }

    public static int getSecondValue(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        int mx;
        // The second integer starts four bytes after the first; pos 8 gives bytes 14 to 17.
        mx = ByteDump.readInt(msgData, (6+pos));

        return mx;
    }

    public static int getFirstValue(byte[] msgData) {
        int pos;
        pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, msgData);
        int min;
        // The first integer directly follows the shared block; pos 8 gives bytes 10 to 13.
        min = ByteDump.readInt(msgData, (2+pos));
        return min;
    }

    public static SettingPostAction getPostAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPostAction(2, msgData);
    }

    public static SettingPreAction getPreAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPreAction(2, msgData);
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
        // the body that writeValues emits.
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

        // Later offsets depend on the block, so it must be valid before getPostActionOffset is
        // used.
        if (!ProcessorFromIdentifierToPostaction.isValid(2, data)) return false;

        // The following length test needs exactly 11 + pos bytes, so the pattern at 10 + pos is
        // the final byte; pos 8 requires 19 bytes.
        int pos = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, data);


        // two 4-byte values and the LightingPattern byte follow the common part
        if (data.length != (9+2+pos))
            return false;


        final int min, max;
        // RangeIntegerItemProcessor reads at 2 + pos and 6 + pos, the same offsets as
        // getFirstValue and getSecondValue, so these are the two lighting values.
        min = RangeIntegerItemProcessor.getMinValue(data);
        max = RangeIntegerItemProcessor.getMaxValue(data);

        // Equal values are refused too; the first must be strictly smaller.
        if (min >= max) {
            return false;
        }

        final LightingPattern lp;
        lp = getLightingPattern(data);

        // A pattern code that maps to OUT_OF_RANGE fails the item.
        if (lp == LightingPattern.OUT_OF_RANGE) {
            return false;
        }

        return true;
    }

    // writer
    public static void writeValues(ByteArrayOutputStream writeData, int valId, int min) {
        writeData.write(FUNCTION_TYPE.getCode());

        try {
            writeData.write(ByteDump.intToTwoBytes(valId));
            // ByteBuffer in big-endian order writes the integer most significant byte first.
            writeData.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putInt(min).array());
        } catch (IOException e) {
            // write(byte[]) inherits IOException from OutputStream; it is rethrown unchecked so
            // callers need no catch.
            throw new IllegalArgumentException("programing error !", e);
        }
    }

    public static void writeItem(ByteArrayOutputStream writeData,
                                 int valId, StringType strType, String label,
                                 Availability availability, SettingPreAction preAction,
                                 SettingPostAction postAction,
                                 int firstValue, int secondValue, LightingPattern lightingPattern) {
        writeData.write(FUNCTION_TYPE.getCode());

        ProcessorFromIdentifierToPostaction.write(writeData, valId, strType, label, availability, preAction, postAction);

        try {
            // Values follow the block in read order, first then second, with the pattern byte last
            // at 10 + pos.
            writeData.write(ByteDump.intToFourBytes(firstValue));
            writeData.write(ByteDump.intToFourBytes(secondValue));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
        writeData.write(lightingPattern.getCode());

    }
}
