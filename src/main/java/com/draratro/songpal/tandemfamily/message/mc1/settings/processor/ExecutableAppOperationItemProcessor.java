/*
 * Reads, validates and writes the executable app-operation setting item, which is the
 * function-type byte followed by the shared identifier-to-post-action block. Each getter delegates
 * to ProcessorFromIdentifierToPostaction with the block starting at index 2, so the received array
 * carries the type at index 1. isValidPacket checks that type and then the block, and should pass
 * before any getter runs. writeItem emits the same layout, starting at the type byte.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;

public final class ExecutableAppOperationItemProcessor {
    private static final String TAG = "ExecutableAppOperationItemProcessor";
    private static final FunctionType FUNCTION_TYPE = FunctionType.DEVICE_SETTING_EXECUTABLE_APP_OP;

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

    public static String getLabel(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getString(2, msgData);
    }

    public static StringType getStringType(byte[] msgData) {
        return ProcessorFromIdentifierToPostaction.getStringType(2, msgData);
    }

    // existence check
    public static boolean isValidPacket(byte[] data) {
        // Shorter arrays cannot hold the type byte at index 1.
        if (data.length < 2) {
            return false;
        }

        FunctionType functionType = FunctionType.fromCode(data[1]);
        if (functionType != FUNCTION_TYPE) {
            return false;
        }

        // The block check covers the rest; this item has no fields after the block.
        if (!ProcessorFromIdentifierToPostaction.isValid(2, data)) {
            return false;
        }

        return true;
    }

    // writer
    public static void writeItem(ByteArrayOutputStream writeData, int id, StringType strType, String label, Availability availability,
                          SettingPreAction preAction, SettingPostAction postAction) {
        // Type byte first, then the block, mirroring the index 1 and index 2 positions the readers
        // use.
        writeData.write(FUNCTION_TYPE.getCode());
        ProcessorFromIdentifierToPostaction.write(writeData, id, strType, label, availability, preAction, postAction);
    }

}
