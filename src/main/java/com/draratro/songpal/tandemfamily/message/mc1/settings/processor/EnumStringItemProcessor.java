/*
 * Reads, validates and writes the byte payloads of a string-valued enumerated device setting. The
 * short form, written by writeSettingIndex, is function type, a two-byte identifier and a one-byte
 * candidate index. The item form is the function type, a block from offset 2 handled by
 * ProcessorFromIdentifierToPreaction, a count byte, then string candidates whose decoding,
 * validation and encoding are all delegated to ProcessorCandidateString. The reader and the
 * validator find the count byte and the first candidate 2 and 3 past the helper's getBlockLength
 * position, and the writer emits them in that order.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorCandidateString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * settings info where type == ENUM_STRING.
 */
public final class EnumStringItemProcessor {
    @SuppressWarnings("unused")
    private static final String TAG = EnumStringItemProcessor.class.getSimpleName();

    /**
     * function type.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_ENUM_STRING;

    /**
     * getter
     */
    public static Availability getAvailability(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getAvailability(2, payload);
    }

    /**
     * getter
     */
    public static List<ProcessorCandidateString.Candidate> getCandidates(byte[] payload) {
        // position block length offset.
        int blockLengthIndex = ProcessorFromIdentifierToPreaction.getBlockLength(2, payload);

        // The count and start offset are handed to decodeCandidates with no bounds check here, so
        // run isValidWithCandidates first.
        return ProcessorCandidateString.decodeCandidates(
                com.draratro.songpal.util.ByteDump.toUnsignedInt(payload[blockLengthIndex + 2]),
                blockLengthIndex + 3,
                payload
        );
    }

    /**
     * getter
     */
    public static int getCandidateCount(byte[] payload) {
        // Reads index 4 of the short form, the same byte writeSettingIndex fills with
        // indexInCandidates.
        return com.draratro.songpal.util.ByteDump.toUnsignedInt(payload[4]);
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
        if (payload.length != 5) {
            return false;
        }

        // function type check
        if (FunctionType.fromCode(payload[1]) != functionType) {
            return false;
        }

        // check candidate count
        if (getCandidateCount(payload) < 0) {
            return false;
        }

        return true;
    }

    /**
     * validator.
     */
    public static boolean isValidWithCandidates(byte[] payload) {
        // minimal length check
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

        // position block length orign.
        int blockLengthIndex = ProcessorFromIdentifierToPreaction.getBlockLength(2, payload);
        int candidateCountIndex = blockLengthIndex + 2;

        // minimal length check
        if (payload.length < blockLengthIndex + 3) {
            return false;
        }

        // calculate length
        int candidateCount = com.draratro.songpal.util.ByteDump.toUnsignedInt(payload[candidateCountIndex]);
        // No fixed-stride length check is made here; the candidate section from blockLengthIndex +
        // 3, including whether the payload ends where it should, is judged entirely by
        // isValidCandidates.
        return ProcessorCandidateString.isValidCandidates(candidateCount,
                blockLengthIndex + 3, payload);
    }

    /**
     * Writer
     */
    public static void writeSettingIndex(
            final ByteArrayOutputStream out,
            final int identifier,
            final int indexInCandidates) {
        // Negative indexes are refused before anything is written.
        if (indexInCandidates < 0) {
            throw new IllegalArgumentException("indexInCandidates < 0");
        }

        // function type
        out.write(functionType.getCode());

        // identifier
        try {
            // Only this byte-array write declares IOException, so only it sits in the try; the
            // index write below needs none.
            out.write(com.draratro.songpal.util.ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }

        // indexInCandidates
        out.write(com.draratro.songpal.util.ByteDump.toByte(indexInCandidates));
    }

    /**
     * Writer
     */
    public static void writeItemWithCandidates(
            final ByteArrayOutputStream out,
            final int identifier,
            final StringType stringType,
            final String name,
            final Availability availability,
            final SettingPreAction preAction,
            final List<ProcessorCandidateString.Candidate> candidates
    ) {
        // function type
        out.write(functionType.getCode());

        // others
        ProcessorFromIdentifierToPreaction.write(out, identifier,
                stringType,
                name,
                availability,
                preAction);

        // candidates count
        out.write(com.draratro.songpal.util.ByteDump.toByte(candidates.size()));

        // The count byte written just above comes before the candidates, mirroring the reader,
        // which takes the count from blockLengthIndex + 2 and passes it separately to
        // decodeCandidates.
        ProcessorCandidateString.writeCandidates(out, candidates);
    }

}
