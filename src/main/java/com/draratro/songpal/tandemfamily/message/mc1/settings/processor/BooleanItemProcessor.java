/*
 * Reads, validates and writes the byte payloads of a boolean device setting, in two forms. The
 * short form is five bytes: function type, a two-byte identifier and one boolean code. The item
 * form has the function type followed by fields from offset 2 on, which
 * ProcessorFromIdentifierToPostaction parses and writes. Every validator reads the function type
 * at index 1 and every delegating getter passes offset 2 to that helper; index 0 is neither read
 * nor written here. getSettingBoolean and getIdentifier index the array directly, so run the
 * matching validator first.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * settings info where type == BOOLEAN_SETTING.
 */
public final class BooleanItemProcessor {
    private static final String TAG = BooleanItemProcessor.class.getSimpleName();

    /**
     * function type.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_BOOLEAN;

    /**
     * getter
     */
    public static Availability getAvailability(byte[] payload) {
        return ProcessorFromIdentifierToPostaction.getAvailability(2, payload);
    }

    /**
     * getter
     */
    public static int getIdentifier(byte[] payload) {
        // Reads bytes 2 and 3 directly as the identifier of the short form, the bytes writeSetting
        // fills; getIdentifierIndex instead delegates to the shared helper for the item form.
        return com.draratro.songpal.util.ByteDump.readInt16(payload, 2);
    }

    /**
     * getter
     */
    public static int getIdentifierIndex(byte[] payload) {
        return ProcessorFromIdentifierToPostaction.getIdentifier(2, payload);
    }

    /**
     * getter
     */
    public static SettingPostAction getPostAction(byte[] payload) {
        return ProcessorFromIdentifierToPostaction.getPostAction(2, payload);
    }

    /**
     * getter
     */
    public static SettingPreAction getPreAction(byte[] payload) {
        return ProcessorFromIdentifierToPostaction.getPreAction(2, payload);
    }

    /**
     * getter
     */
    public static String getName(byte[] payload) {
        return ProcessorFromIdentifierToPostaction.getString(2, payload);
    }

    /**
     * getter
     */
    public static StringType getStringType(byte[] payload) {
        return ProcessorFromIdentifierToPostaction.getStringType(2, payload);
    }

    /**
     * getter.
     * if the content is out of range of the enum,
     * returns {@code SettingBoolean.OUT_OF_RANGE}
     */
    public static SettingBoolean getSettingBoolean(byte[] payload) {
        // Index 4 holds the boolean code in the short form; call this only after isValid has
        // confirmed the length is exactly 5, or it throws ArrayIndexOutOfBoundsException.
        return SettingBoolean.fromCode(payload[4]);
    }

    /**
     * validator.
     */
    public static boolean isValid(byte[] payload) {
        // length check
        if (payload.length != 5) {
            return false;
        }

        // function type check
        if (FunctionType.fromCode(payload[1]) != functionType) {
            return false;
        }

        // enum check
        if (SettingBoolean.fromCode(payload[4]) == SettingBoolean.OUT_OF_RANGE) {
            return false;
        }

        return true;
    }

    /**
     * validator.
     */
    public static boolean isValidWithPostAction(byte[] payload) {
        // length check
        if (payload.length < 2) {
            return false;
        }

        // function type check
        if (FunctionType.fromCode(payload[1]) != functionType) {
            return false;
        }

        // byte availability to postAction check
        if (ProcessorFromIdentifierToPostaction.isValid(2, payload) == false) {
            return false;
        }

        return true;
    }

    /**
     * Writer
     */
    public static void writeSetting(
            final ByteArrayOutputStream out,
            final int identifier,
            final SettingBoolean value) {
        // function type
        out.write(functionType.getCode());

        // identifier
        try {
            out.write(com.draratro.songpal.util.ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }

        // Setting Boolean
        out.write(value.getCode());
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
            final SettingPreAction preAction,
            final SettingPostAction postAction
    ) {
        // function type
        out.write(functionType.getCode());

        // others
        ProcessorFromIdentifierToPostaction.write(out, identifier, stringType, name, availability, preAction, postAction);
    }
}
