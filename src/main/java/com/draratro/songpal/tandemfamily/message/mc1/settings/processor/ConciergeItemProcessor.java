/*
 * Reads, validates and writes the byte payloads of a concierge device setting. The short form is
 * eight bytes: function type, a two-byte identifier and a four-byte big-endian servers value. The
 * item form has the function type followed by fields from offset 2 to the pre-action, which belong
 * to ProcessorFromIdentifierToPreaction. Every getter reads through that helper at offset 2, so
 * none decodes the short form; its identifier and servers value are only written, by writeSetting.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * settings info where type == CONCIERGE.
 */
public final class ConciergeItemProcessor {
    private static final String TAG = ConciergeItemProcessor.class.getSimpleName();

    /**
     * function type.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_CONCIERGE;

    /**
     * getter
     */
    public static Availability getAvailability(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getAvailability(2, payload);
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
    public static boolean isValid(byte[] payload) {
        // length check
        if (payload.length != 8) {
            return false;
        }

        // function type check
        if (FunctionType.fromCode(payload[1]) != functionType) {
            return false;
        }

        return true;
    }

    /**
     * validator.
     */
    public static boolean isValidWithPreAction(byte[] payload) {
        // length check
        if (payload.length < 2) {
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
    public static void writeSetting(
            final ByteArrayOutputStream out,
            final int identifier,
            final int servers) {
        // function type
        out.write(functionType.getCode());

        // identifier
        try {
            out.write(com.draratro.songpal.util.ByteDump.intToTwoBytes(identifier));
            // Integer.SIZE / 8 gives a 4-byte buffer; for example servers 258 is written as 00 00
            // 01 02, making the short form 7 bytes after index 0.
            out.write(ByteBuffer.allocate(Integer.SIZE / 8).order(
                    ByteOrder.BIG_ENDIAN).putInt(servers).array());
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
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
