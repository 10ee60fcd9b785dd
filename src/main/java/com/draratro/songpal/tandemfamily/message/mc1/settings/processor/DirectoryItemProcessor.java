/*
 * Reads, validates and writes the item form of a directory device setting: the function type,
 * followed by the fields from offset 2 on that ProcessorFromIdentifierToPreaction parses and
 * writes. There is no short setting form, so isValidWithPreAction is the only validator and
 * writeItem the only writer. Each getter delegates to the helper at offset 2 and should run only
 * after that validator passes.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;

/**
 * settings info where type == DIRECTORY.
 */
public final class DirectoryItemProcessor {
    private static final String TAG = DirectoryItemProcessor.class.getSimpleName();

    /**
     * function type.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_DIRECTORY;

    /**
     * getter
     */
    public static Availability getAvailability(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getAvailability(2, payload);
    }

    /**
     * getter
     */
    public static int getIdentifier(byte[] payload) {
        // Taken from the item form via the helper, not from fixed bytes as in the boolean short
        // form.
        return ProcessorFromIdentifierToPreaction.getIdentifier(2, payload);
    }

    /**
     * getter
     */
    public static SettingPreAction getPreAction(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getPreAction(2, payload);
    }

    /**
     * getter
     */
    public static String getName(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getString(2, payload);
    }

    /**
     * getter
     */
    public static StringType getStringType(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getStringType(2, payload);
    }

    /**
     * validator.
     */
    public static boolean isValidWithPreAction(byte[] payload) {
        // length check
        if (payload.length < 2) {
            // Arrays shorter than 2 return false here, before payload[1] is read.
            return false;
        }

        // function type check
        if (FunctionType.fromCode(payload[1]) != functionType) {
            return false;
        }

        // byte availability to preAction check
        if (ProcessorFromIdentifierToPreaction.isValid(2, payload) == false) {
            return false;
        }

        return true;
    }

    /**
     * Writer
     */
    public static void writeItem(
            final ByteArrayOutputStream out,
            final int identifier,
            final StringType stringType,
            final String name,
            final Availability availability,
            final SettingPreAction preAction
    ) {
        // function type
        out.write(functionType.getCode());

        // others
        ProcessorFromIdentifierToPreaction.write(out, identifier,
                stringType,
                name,
                availability,
                preAction);
    }
}
