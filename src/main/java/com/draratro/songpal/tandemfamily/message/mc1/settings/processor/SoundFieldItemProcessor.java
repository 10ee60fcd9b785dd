/*
 * Builds and reads sound-field setting messages, in which byte 1 holds the function code and the
 * identifier-to-pre-action block starts at index 2. In a candidates message, that block is
 * followed by a one-byte candidate count and then the candidate strings. hasValidCandidates runs
 * the same offset arithmetic as parseCandidates but bounds-checks it, so it must pass before
 * parseCandidates is called. The writers start with the function code and then add their payload
 * to a stream that the caller owns.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorCandidateString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Read and write SoundField details.
 */
public final class SoundFieldItemProcessor {
    private static final String logTag = "SoundFieldItemProcessor";
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_SOUND_FIELD;

    /**
     * A select message is accepted only by its exact length of 5 and its function code. The 5
     * bytes fit the function code at index 1, two identifier bytes and one index byte, which are
     * the four bytes that writeSelectCandidate emits. Bytes other than index 1 are not checked.
     */
    public static boolean isSoundFieldMessage(final byte[] values) {
        final int fixedSize = 5;
        if (values.length != fixedSize) {
            return false;
        }
        return FunctionType.fromCode(values[1]) == functionType;
    }

    /**
     * 候補リスト設定メッセージの妥当性チェック
     */
    public static boolean hasValidCandidates(byte[] values) {
        if (values.length < 2) {
            return false;
        }
        if (FunctionType.fromCode(values[1]) != functionType) {
            return false;
        }
        // The block is validated before its length is read, because getBlockLength trusts the
        // bytes that it measures.
        if (!ProcessorFromIdentifierToPreaction.isValid(2, values)) {
            return false;
        }

        int candidateOffset = ProcessorFromIdentifierToPreaction.getBlockLength(2, values);
        // For a block length of 10, the count byte is at index 12 and the candidates start at 13.
        // The length check below makes sure that the count byte exists before it is read.
        int candidatesBegin = 2 + candidateOffset + 1;
        if (values.length < candidatesBegin) {
            return false;
        }
        // The count is read as unsigned, so 0 to 255 candidates are possible, and a count of 0 is
        // passed on as a valid empty list to the candidate check.
        int candidatesCount = ByteDump.toUnsignedInt(values[2 + candidateOffset]);
        return ProcessorCandidateString.isValidCandidates(candidatesCount, candidatesBegin, values);
    }

    //==========================================
    // 以下はパース関数。
    // byte[]など、受信データを model に変換
    //==========================================

    public static String parseName(final byte[] values) {
        return ProcessorFromIdentifierToPreaction.getString(2, values);
    }

    public static StringType parseStringType(final byte[] values) {
        return ProcessorFromIdentifierToPreaction.getStringType(2, values);
    }

    public static Availability parseAvailability(final byte[] values) {
        return ProcessorFromIdentifierToPreaction.getAvailability(2, values);
    }

    public static SettingPreAction parsePreAction(final byte[] values) {
        return ProcessorFromIdentifierToPreaction.getPreAction(2, values);
    }

    public static List<ProcessorCandidateString.Candidate> parseCandidates(final byte[] values) {
        // Nothing here checks bounds, so a truncated array can throw; these offsets match the ones
        // that hasValidCandidates has already checked.
        int candidateOffset = ProcessorFromIdentifierToPreaction.getBlockLength(2, values);
        int candidatesCount = ByteDump.toUnsignedInt(values[2 + candidateOffset]);
        int candidatesBegin = 2 + candidateOffset + 1;
        return ProcessorCandidateString.decodeCandidates(candidatesCount, candidatesBegin, values);
    }

    //==========================================
    // 以下はデータ書き込み関数。
    // パラメータ引数など、modelのStringなどからbyte配列に入れる。
    //==========================================
    /**
     * Candidate の選択
     */
    public static void writeSelectCandidate(final ByteArrayOutputStream os, final int identifier, final int index) {
        // Only a negative index is rejected here. The index is then written as a single byte after
        // the function code and the two-byte identifier.
        if (index < 0) {
            throw new IllegalArgumentException("indexInCandidates < 0");
        }
        os.write(functionType.getCode());
        // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream, which declares
        // IOException, so the checked exception is wrapped as unchecked.
        try {
            os.write(ByteDump.intToTwoBytes(identifier));
            os.write(ByteDump.toByte(index));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
    }

    /**
     * Candidates の更新(候補の変更)
     * @param availability (enable/disable)
     */
    public static void writeCandidatesSetting(final ByteArrayOutputStream os, final int identifier,
                                            final StringType stringType, final String name,
                                            final Availability availability, final SettingPreAction preAction,
                                            final List<ProcessorCandidateString.Candidate> candidates) {
        os.write(functionType.getCode());
        ProcessorFromIdentifierToPreaction.write(os, identifier, stringType, name, availability, preAction);
        // The count byte comes right after the block and before the candidates, in the order that
        // parseCandidates reads them back.
        os.write(ByteDump.toByte(candidates.size()));
        ProcessorCandidateString.writeCandidates(os, candidates);
    }
}
