/*
 * Handles the executable accessory-operation setting type in three message shapes. A full item is
 * the function-type byte plus the shared identifier-to-post-action block. A value message holds
 * just a two-byte identifier, and a result message adds one SetResult byte. Each check expects the
 * type at index 1: isValidPacket hands everything from index 2 to
 * ProcessorFromIdentifierToPostaction, isFunctionPacket accepts exactly 4 bytes and
 * isSetResultPacket exactly 5. The writers emit the same fields from the type byte onward, one
 * byte short of the lengths the checks require.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ExecutableAccOperationItemProcessor {
    private static final String TAG = "ExecutableAccOperationItemProcessor";
    /**
     * Every check compares against this single type, and every writer emits it as its first byte.
     */
    private static final FunctionType FUNCTION_TYPE = FunctionType.DEVICE_SETTING_EXECUTABLE_ACC_OP;

    // field access
    public static Availability getAvailability(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getAvailability(2, msgData);
    }

    public static SettingPostAction getPostAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPostAction(2, msgData);
    }

    public static SettingPreAction getPreAction(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getPreAction(2, msgData);
    }

    public static SetResult getSetResult(byte[] msgData) {
        // Index 4 holds the result code in the 5-byte result message, so isSetResultPacket should
        // accept the array first.
        return SetResult.fromCode(msgData[4]);
    }

    public static String getLabel(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getString(2, msgData);
    }

    public static StringType getStringType(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getStringType(2, msgData);
    }


    // existence check
    public static boolean isSetResultPacket(byte[] data) {
        // Exactly 5 bytes: function type at 1, two identifier bytes at 2 and 3, result at 4.
        if (data.length != 5) return false;
        FunctionType functionType;
        functionType = FunctionType.fromCode(data[1]);
        if (functionType != FUNCTION_TYPE) return false;

        // check enumerated value
        SetResult setResult;
        setResult = SetResult.fromCode(data[4]);
        // A code that maps to OUT_OF_RANGE refuses the message even when length and type match.
        if (setResult == SetResult.OUT_OF_RANGE) return false;

        return true;
    }

    public static boolean isFunctionPacket(byte[] data) {
        // Exactly 4 bytes, the type followed by the two-byte identifier; nothing else is checked.
        if (data.length != 4) return false;
        FunctionType functionType;
        functionType = FunctionType.fromCode(data[1]);
        return functionType == FUNCTION_TYPE;
    }

    public static boolean isValidPacket(byte[] data) {
        if (data.length < 2) {
            return false;
        }

        FunctionType functionType = FunctionType.fromCode(data[1]);
        if (functionType != FUNCTION_TYPE) {
            return false;
        }

        // Everything after the type byte is judged by the shared block's own check.
        if (!ProcessorFromIdentifierToPostaction.isValid(2, data)) {
            return false;
        }

        return true;
    }

    // writer
    public static void writeItem(ByteArrayOutputStream writeData, int valId, StringType strType, String label,
                                 Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
        writeData.write(FUNCTION_TYPE.getCode());
        ProcessorFromIdentifierToPostaction.write(writeData, valId, strType, label, availability, preAction, postAction);
    }

    public static void writeResult(ByteArrayOutputStream writeData, int identifier, SetResult result) {
        writeData.write(FUNCTION_TYPE.getCode());
        // ByteArrayOutputStream inherits write(byte[]) from OutputStream, which declares
        // IOException, so the catch is needed to compile; it is rethrown unchecked.
        try {
            writeData.write(ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
        // The result code goes after the identifier; with the leading byte counted, it lands at
        // the index 4 that getSetResult reads.
        writeData.write(result.getCode());
    }

    /**
     * Emits only the type and identifier, which is the body of the 4-byte message that
     * isFunctionPacket accepts.
     */
    public static void writeValue(ByteArrayOutputStream writeData, int identifier) {
        writeData.write(FUNCTION_TYPE.getCode());
        try {
            writeData.write(ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
    }
}
