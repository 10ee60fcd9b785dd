/*
 * Locates, validates and writes a settings block made of a two-byte identifier, a type-size-string
 * entry handled by ProcessorStringtypeLengthString, an availability byte and a pre-action byte.
 * Every position after the string depends on the string's size byte, so each getter recomputes it
 * through getEntryLength. isValid checks bounds and codes in the order the getters need them; the
 * getters themselves index data without checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part;

import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 *  +------------+--+
 *  | Identifier |  |
 *  +------------+--+
 *  | StringType |  |
 *  +--+--------+--+
 *  |  | String |  |
 *  +--+--------+--+
 *  | Availability |
 *  +--------------+
 *  |   PreAction  |
 *  +--------------+
 */

public final class ProcessorFromIdentifierToPreaction {
    private static final String logTag = ProcessorFromIdentifierToPreaction.class.getSimpleName();

    /**
     * Length from the identifier through the pre-action byte: 2 for the identifier, the entry
     * length, and 2 trailing bytes. With a 3-byte string, 2 + (2 + 3) + 2 = 9.
     */
    public static int getBlockLength(int index, byte[] data) {
        return 2 + ProcessorStringtypeLengthString.getEntryLength(index + 2, data) + 2;
    }

    /**
     * Skips the identifier and the string entry; with a 3-byte string the availability byte is at
     * index + 7.
     */
    public static Availability getAvailability(int index, byte[] data) {
        index += 2;
        index += ProcessorStringtypeLengthString.getEntryLength(index, data);
        return Availability.fromCode(data[index]);
    }

    public static int getIdentifier(int offset, byte[] data) {
        return ByteDump.readInt16(data, offset);
    }

    /**
     * Pre-action is the byte after availability, so with a 3-byte string it is read at offset + 8.
     */
    public static SettingPreAction getPreAction(int offset, byte[] data) {
        offset += 2;
        offset += ProcessorStringtypeLengthString.getEntryLength(offset, data);
        return SettingPreAction.fromCode(data[offset + 1]);
    }

    public static String getString(int offset, byte[] data) {
        return ProcessorStringtypeLengthString.readString(offset + 2, data);
    }

    public static StringType getStringType(int offset, byte[] data) {
        // + 2 for int identifier
        return ProcessorStringtypeLengthString.getStringType(offset + 2, data);
    }

    /**
     * Each step guards the next: the identifier bytes first, then the string entry including its
     * size byte, then room for the two trailing bytes, and only then the code lookups that read
     * them.
     */
    public static boolean isValid(int offset, byte[] data) {
        if (data.length < offset + 2) return false;
        if (!ProcessorStringtypeLengthString.isValid(offset + 2, data)) return false;

        int stringLength = ProcessorStringtypeLengthString.getEntryLength(offset + 2, data);
        if (data.length < offset + 2 + stringLength + 2) return false;
        if (getAvailability(offset, data) == Availability.OUT_OF_RANGE) return false;
        if (getPreAction(offset, data) == SettingPreAction.OUT_OF_RANGE) return false;
        return true;
    }

    /**
     * Fields are written in the order the getters read them.
     */
    public static void write(ByteArrayOutputStream stream, int identifier,
                          StringType stringType, String name,
                          Availability availability, SettingPreAction preAction) {
        try {
            stream.write(ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            // The IOException declared by OutputStream.write(byte[]) is rethrown unchecked, so
            // callers need no handler.
            throw new IllegalArgumentException("programing error !", e);
        }
        ProcessorStringtypeLengthString.write(stream, stringType, name);
        stream.write(availability.getCode());
        stream.write(preAction.getCode());
    }

}
