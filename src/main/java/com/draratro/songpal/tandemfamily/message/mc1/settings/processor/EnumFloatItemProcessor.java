/*
 * Reads, validates and writes the byte payloads of a float-valued enumerated device setting. The
 * short form, written by writeSettingIndex, is five bytes: function type, a two-byte identifier
 * and a one-byte index into the candidate list. The item form has the function type, a block from
 * offset 2 handled by ProcessorFromIdentifierToPreaction, then a count byte and that many 7-byte
 * candidates of availability, pre-action, post-action and a big-endian float.
 * isValidWithCandidates checks this layout exactly and should pass before getCandidates, which
 * reads without bounds checks; writeItemWithCandidates emits the same layout.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * settings info where type == ENUM_FLOAT.
 */
public final class EnumFloatItemProcessor {
    private static final String TAG = EnumFloatItemProcessor.class.getSimpleName();

    /**
     * Immutable holder for one candidate; it checks nothing, and writeItemWithCandidates calls
     * getCode on each enum field, so a null field throws when written.
     */
    public static final class Candidate {
        private final Availability availability;
        private final SettingPreAction preAction;
        private final SettingPostAction postAction;
        private final float value;

        public Candidate(
                final Availability availability,
                final SettingPreAction preAction,
                final SettingPostAction postAction,
                final float value) {
            this.availability = availability;
            this.preAction = preAction;
            this.postAction = postAction;
            this.value = value;
        }

        public Availability getAvailability() {
            return availability;
        }

        public SettingPostAction getPostAction() {
            return postAction;
        }

        public SettingPreAction getPreAction() {
            return preAction;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * function type.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_ENUM_FLOAT;

    /**
     * getter
     */
    public static Availability getAvailability(byte[] payload) {
        return ProcessorFromIdentifierToPreaction.getAvailability(2, payload);
    }

    /**
     * getter
     */
    public static List<Candidate> getCandidates(byte[] payload) {
        final List<Candidate> result = new ArrayList<Candidate>();

        // position block length orign.
        int blockLengthIndex = ProcessorFromIdentifierToPreaction.getBlockLength(2, payload);

        // candidates
        int count = com.draratro.songpal.util.ByteDump.toUnsignedInt(payload[blockLengthIndex + 2]);
        // A count of zero yields an empty list. Candidate i starts at blockLengthIndex + 3 + 7i;
        // with blockLengthIndex 20, candidate 1 takes bytes 30 to 36, its float in 33 to 36.
        for (int i = 0; i < count; ++i) {
            Availability availability = Availability.fromCode(payload[blockLengthIndex + 3 + (i * 7)]);
            SettingPreAction preAction = SettingPreAction.fromCode(payload[blockLengthIndex + 3 + 1 + (i * 7)]);
            SettingPostAction postAction = SettingPostAction.fromCode(payload[blockLengthIndex + 3 + 2 + (i * 7)]);
            // wrap limits the read to the 4 value bytes and throws IndexOutOfBoundsException if
            // they run past the array, as the plain index reads above would; hence
            // isValidWithCandidates must pass first.
            float value = ByteBuffer.wrap(
                    payload,
                    blockLengthIndex + 3 + 3 + (i * 7),
                    Float.SIZE / 8).order(
                    ByteOrder.BIG_ENDIAN).getFloat();

            result.add(
                    new Candidate(availability, preAction, postAction, value)
            );
        }

        return result;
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
        // The count byte sits 2 past the helper's position, with candidates starting right after
        // it.
        int candidateCountIndex = blockLengthIndex + 2;

        // minimal length check
        if (payload.length < blockLengthIndex + 3) {
            return false;
        }

        // calculate length
        int candidateCount = com.draratro.songpal.util.ByteDump.toUnsignedInt(payload[candidateCountIndex]);
        // The length must match exactly: with blockLengthIndex 20 and 3 candidates the payload
        // must be 20 + 3 + 21 = 44 bytes, so trailing and missing bytes both fail.
        if (payload.length != (blockLengthIndex + 3 + candidateCount * 7)) {
            return false;
        }

        // check each candidate
        for (int i = 0; i < candidateCount; ++i) {
            // check availability
            if (Availability.fromCode(payload[blockLengthIndex + 3 + (i * 7)]) == Availability.OUT_OF_RANGE) {
                return false;
            }

            // check preAction
            if (SettingPreAction.fromCode(payload[blockLengthIndex + 3 + 1 + (i * 7)]) == SettingPreAction.OUT_OF_RANGE) {
                return false;
            }

            // check postAction
            if (SettingPostAction.fromCode(payload[blockLengthIndex + 3 + 2 + (i * 7)]) == SettingPostAction.OUT_OF_RANGE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writer
     */
    public static void writeSettingIndex(
            final ByteArrayOutputStream out,
            final int identifier,
            final int indexInCandidates) {
        // Only negatives are rejected here; other values go to ByteDump.toByte as they are.
        if (indexInCandidates < 0) {
            throw new IllegalArgumentException("indexInCandidates < 0");
        }

        // function type
        out.write(functionType.getCode());

        // identifier
        try {
            // The try is needed for the byte-array write of the identifier, which declares
            // IOException through OutputStream.
            out.write(com.draratro.songpal.util.ByteDump.intToTwoBytes(identifier));
            out.write(com.draratro.songpal.util.ByteDump.toByte(indexInCandidates));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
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
            final List<Candidate> candidates
    ) {
        // One try covers the body because the identifier and each candidate value go through
        // write(byte[]), which declares IOException.
        try {
            // function type
            out.write(functionType.getCode());

            // others
            ProcessorFromIdentifierToPreaction.write(out, identifier,
                    stringType,
                    name,
                    availability,
                    preAction);

            // candidates
            out.write(com.draratro.songpal.util.ByteDump.toByte(candidates.size()));
            // The count byte written just above precedes the candidates, and each candidate is 7
            // bytes in this fixed order, the stride getCandidates and isValidWithCandidates
            // assume; changing order or width breaks both.
            for (Candidate candidate : candidates) {
                out.write(candidate.getAvailability().getCode());
                out.write(candidate.getPreAction().getCode());
                out.write(candidate.getPostAction().getCode());
                // Float.SIZE / 8 gives 4 bytes; putFloat stores the IEEE 754 bits big-endian, the
                // order getCandidates reads back.
                out.write(
                        ByteBuffer.allocate(Float.SIZE / 8).order(
                                ByteOrder.BIG_ENDIAN).putFloat(candidate.getValue()).array());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
    }
}
