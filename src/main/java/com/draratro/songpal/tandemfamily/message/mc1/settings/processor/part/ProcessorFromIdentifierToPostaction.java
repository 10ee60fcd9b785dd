/*
 * Reads and writes a settings block that is the identifier-to-pre-action block of
 * ProcessorFromIdentifierToPreaction followed by one post-action byte. The shared fields are read
 * by forwarding the same offset to that class; only the post-action read, the extra length check
 * and the extra written byte are added here. isValid must pass before the getters are used, since
 * they index data without bounds checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part;

import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;

public final class ProcessorFromIdentifierToPostaction {

    /**
     * Returns the inner block length plus one, the size of the whole block counted from the
     * identifier; offset only locates the string's size byte. With a 3-byte string that is 2 + 5 +
     * 2 + 1 = 10.
     */
    public static int getPostActionOffset(int offset, byte[] data) {
        return ProcessorFromIdentifierToPreaction.getBlockLength(offset, data) + 1;
    }

    public static Availability getAvailability(int offset, byte[] data) {
        return ProcessorFromIdentifierToPreaction.getAvailability(offset, data);
    }

    public static int getIdentifier(int offset, byte[] data) {
        return ProcessorFromIdentifierToPreaction.getIdentifier(offset, data);
    }

    /**
     * The post-action byte sits directly after the pre-action byte, at offset plus the inner block
     * length; with a 3-byte string that is offset + 9.
     */
    public static SettingPostAction getPostAction(int offset, byte[] data) {
        int postActionOffset = offset + ProcessorFromIdentifierToPreaction.getBlockLength(offset, data);
        return SettingPostAction.fromCode(data[postActionOffset]);
    }

    public static SettingPreAction getPreAction(int offset, byte[] data) {
        return ProcessorFromIdentifierToPreaction.getPreAction(offset, data);
    }

    public static String getString(int offset, byte[] data) {
        return ProcessorFromIdentifierToPreaction.getString(offset, data);
    }

    public static StringType getStringType(int offset, byte[] data) {
        return ProcessorFromIdentifierToPreaction.getStringType(offset, data);
    }

    /**
     * The inner check runs first so the size byte read by getBlockLength is known to exist; then
     * one further byte must fit before its post-action code is checked.
     */
    public static boolean isValid(int offset, byte[] data) {
        if (!ProcessorFromIdentifierToPreaction.isValid(offset, data)) return false;
        int end = offset + ProcessorFromIdentifierToPreaction.getBlockLength(offset, data);
        if (data.length < end + 1) return false;
        if (getPostAction(offset, data) == SettingPostAction.OUT_OF_RANGE) return false;
        return true;
    }

    /**
     * Writes the inner block and then the post-action code, matching the read positions above.
     */
    public static void write(ByteArrayOutputStream stream, int identifier,
            StringType stringType, String name,
            Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
        ProcessorFromIdentifierToPreaction.write(stream, identifier, stringType, name, availability, preAction);
        stream.write(postAction.getCode());
    }

}
