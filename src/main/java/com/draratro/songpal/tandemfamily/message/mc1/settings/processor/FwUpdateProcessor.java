/*
 * Covers the firmware-update setting type in the same three shapes as the accessory-operation
 * processor. These are a full item (type byte plus the shared identifier-to-post-action block), a
 * 4-byte identifier-only message, and a 5-byte result message ending in a SetResult code. The
 * checks expect the type at index 1: isValidPacket delegates everything from index 2 to
 * ProcessorFromIdentifierToPostaction, while isFunctionPacket and isSetResultPacket test exact
 * lengths. writeItem, writeValue and writeResult emit the matching fields starting at the type
 * byte, one byte short of the lengths the checks require.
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

public final class FwUpdateProcessor {
    /**
     * The type every check here requires and every writer emits first.
     */
    private static final FunctionType FUNCTION_TYPE = FunctionType.DEVICE_SETTING_FW_UPDATE_ACC;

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
        // Index 4 holds the result code only in a 5-byte message that isSetResultPacket accepted.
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
        // Layout checked here: type at 1, identifier at 2 and 3, result at 4.
        if (data.length != 5) return false;
        FunctionType functionType;
        functionType = FunctionType.fromCode(data[1]);
        if (functionType != FUNCTION_TYPE) return false;

        // check enumerated value
        SetResult setResult;
        setResult = SetResult.fromCode(data[4]);
        // A code that maps to OUT_OF_RANGE refuses the message.
        if (setResult == SetResult.OUT_OF_RANGE) return false;

        return true;
    }

    public static boolean isFunctionPacket(byte[] data) {
        // Exactly 4 bytes, the type plus a two-byte identifier; no content check follows.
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

        // The rest of a full item is judged by the shared block's validation.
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
        // write(byte[]) comes from OutputStream and declares IOException, hence the catch; the
        // exception is wrapped as unchecked.
        try {
            writeData.write(ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
        // The result code follows the two identifier bytes.
        writeData.write(result.getCode());
    }

    /**
     * Emits the type and identifier only, the shape that isFunctionPacket accepts.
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
