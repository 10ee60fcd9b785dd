/*
 * Decodes, validates and encodes a run of settings candidates packed back to back in a byte array.
 * Each candidate is four one-byte codes (availability, pre-action, post-action, string type), then
 * one unsigned size byte, then that many bytes of UTF-8 text. decodeCandidates does no bounds
 * checks of its own, so callers run isValidCandidates over the same number and start index first.
 * writeCandidates emits the same field order for outgoing messages, and decoded entries are held
 * in the immutable Candidate type.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part;

import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class ProcessorCandidateString {
    private static final String logTag = ProcessorCandidateString.class.getSimpleName();

    /**
     * Walks number entries from index, moving past each header byte as it is read and then past
     * the text. For example, starting at index 10 with a size byte of 3, the codes are at 10..13,
     * the size at 14, the text at 15..17, and the next entry starts at 18. With number zero or
     * less an empty list is returned.
     */
    public static List<Candidate> decodeCandidates(int number, int index, byte[] data) {
        List<Candidate> result = new ArrayList<>();
        for (int i = 0; i < number; ++i) {
            Availability availability = Availability.fromCode(data[index]);
            ++index;
            SettingPreAction preAction = SettingPreAction.fromCode(data[index]);
            ++index;
            SettingPostAction postAction = SettingPostAction.fromCode(data[index]);
            ++index;
            StringType stringType = StringType.fromCode(data[index]);
            ++index;

            // The size byte is read unsigned, so 0..255 can arrive here; only isValidCandidates
            // narrows it to 1..64.
            int stringSize = ByteDump.toUnsignedInt(data[index]);
            ++index;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            NameUtil.writeSlice(index, stringSize, data, buffer);
            String text;
            try {
                text = buffer.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On a decoding failure the candidates built so far are returned, without the
                // current one.
                return result;
            }
            Candidate candidate = new Candidate(availability, preAction, postAction, stringType, text);
            result.add(candidate);

            // Skips the text so index lands on the next entry's availability byte.
            index += stringSize;
        }
        return result;
    }

    /**
     * Checks, without building any Candidate, that number entries fit in data from index and that
     * each code byte maps to a known value. A size byte of 0 or above 64 rejects the whole run, as
     * does any entry whose header or text runs past the end of the array.
     */
    public static boolean isValidCandidates(int number, int index, byte[] data) {
        for (int i = 0; i < number; ++i) {
            // All five header bytes must exist before any of them is read.
            if (data.length < index + 5) return false;
            if (Availability.fromCode(data[index]) == Availability.OUT_OF_RANGE) return false;
            if (SettingPreAction.fromCode(data[index + 1]) == SettingPreAction.OUT_OF_RANGE) return false;
            if (SettingPostAction.fromCode(data[index + 2]) == SettingPostAction.OUT_OF_RANGE) return false;
            if (StringType.fromCode(data[index + 3]) == StringType.OUT_OF_RANGE) return false;
            int stringSize = ByteDump.toUnsignedInt(data[index + 4]);
            if (stringSize <= 0 || stringSize > 64) {
                return false;
            }
            if (data.length < index + 5 + stringSize) {
                return false;
            }
            // For example, index 0 with a size of 64 moves to 69, the next entry's header.
            index += (5 + stringSize);
        }
        return true;
    }

    /**
     * Writes the four codes in the order decodeCandidates reads them; the text goes through
     * NameUtil.writeName with a limit of 64, the same upper bound isValidCandidates allows for a
     * size byte.
     */
    public static void writeCandidates(ByteArrayOutputStream stream,
                                       List<ProcessorCandidateString.Candidate> candidates) {
        for (ProcessorCandidateString.Candidate candidate : candidates) {
            stream.write(candidate.getAvailability().getCode());
            stream.write(candidate.getPreAction().getCode());
            stream.write(candidate.getPostAction().getCode());
            stream.write(candidate.getStringType().getCode());
            NameUtil.writeName(stream, candidate.getText(),
                    64);
        }
    }

    /**
     * Immutable value for one decoded or to-be-written candidate; every field is set once in the
     * constructor.
     */
    public static final class Candidate {
        private final Availability availability;
        private final SettingPreAction preAction;
        private final SettingPostAction postAction;
        private final StringType stringType;
        private final String text;

        public Candidate(Availability availability, SettingPreAction preAction,
                         SettingPostAction postAction, StringType stringType, String text) {
            this.availability = availability;
            this.preAction = preAction;
            this.postAction = postAction;
            this.stringType = stringType;
            this.text = text;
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

        public StringType getStringType() {
            return stringType;
        }

        public String getText() {
            return text;
        }
    }

}
