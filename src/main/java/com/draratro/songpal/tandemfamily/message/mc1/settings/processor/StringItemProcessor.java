/*
 * Builds and reads string setting messages, text requests and text replies. Setting messages carry
 * the identifier-to-post-action block at index 2, followed by an input-pattern byte and a
 * max-length byte. Text replies use fixed positions: the string type at 4, a size byte at 5 and
 * the UTF-8 text from 6. The isValid and has methods check function code and length, and they
 * should pass before the matching parse methods, which index the array without bounds checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.StringInputPattern;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Read and write StringItem details.
 */
public final class StringItemProcessor {
    private static final String logTag = StringItemProcessor.class.getSimpleName();
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_STRING;

    //==========================================
    // 以下はパース関数。
    // byte[]など、受信データを model に変換
    //==========================================

    public static int parseItemNumber(final byte[] values) {
        // The item number is the identifier at the start of the block at index 2.
        return ProcessorFromIdentifierToPostaction.getIdentifier(2, values);
    }

    public static String parseName(final byte[] values) {
        return ProcessorFromIdentifierToPostaction.getString(2, values);
    }

    public static StringType parseStringType(final byte[] values) {
        return ProcessorFromIdentifierToPostaction.getStringType(2, values);
    }

    public static Availability parseAvailability(final byte[] values) {
        return ProcessorFromIdentifierToPostaction.getAvailability(2, values);
    }

    public static SettingPreAction parsePreAction(final byte[] values) {
        return ProcessorFromIdentifierToPostaction.getPreAction(2, values);
    }

    public static SettingPostAction parsePostAction(final byte[] values) {
        return ProcessorFromIdentifierToPostaction.getPostAction(2, values);
    }

    public static StringInputPattern parseInputPattern(final byte[] values) {
        // The input pattern is the first byte after the block and the max length the second. For
        // an offset of 20, they are at indices 22 and 23.
        final int postActionOffset = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, values);
        return StringInputPattern.fromCode(values[2 + postActionOffset]);
    }

    public static int parseMaxLength(final byte[] values) {
        final int postActionOffset = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, values);
        return ByteDump.toUnsignedInt(values[3 + postActionOffset]);
    }

    /**
     * テキスト読み込みの要求テキスト(全長サイズは変動し、MC1-Message全長はテキストサイズ依存)
     */
    public static StringType parseStringTypeFromIdentifier(final byte[] message) {
        // Index 4 follows the function code at 1 and a two-byte identifier at 2 and 3, the same
        // order in which writeNameRequest emits code, identifier and type.
        return StringType.fromCode(message[4]);
    }

    public static String parseText(final byte[] message) {
        final int sizeIndex=5;
        final int textBegin=6; // MessageFormatのFunction-Dataに含まれる
        // The size is unsigned, so up to 255 text bytes are copied. isValidText makes sure that
        // the array length is exactly 6 plus this size.
        final int textSize = ByteDump.toUnsignedInt(message[sizeIndex]);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        NameUtil.writeSlice(textBegin, textSize, message, os);
        try {
            return os.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ここには来ないはず。UTF-8
            SpLog.warn(logTag, "Fail to ByteArrayOutputStream.toString(UTF-8)");
            return "";
        }
    }

    public static int parseIntValue(final byte[] values) {
        final int offset=2;
        // The value is read from index 2, the same position where the other parsers find the start
        // of the block.
        return ByteDump.readInt(values, offset);
    }

    //==========================================
    public static boolean isValidText(final byte[] values) {
        final int minMessageSize=6;
        if (values.length < minMessageSize) {
            return false;
        }
        if (FunctionType.fromCode(values[1]) != functionType) {
            return false;
        }
        // The string type is checked before the size, so an unknown type code fails even when the
        // length would match.
        if (parseStringTypeFromIdentifier(values) == StringType.OUT_OF_RANGE) {
            return false;
        }
        // Integrity check
        int valueWholeSize = ByteDump.toUnsignedInt(values[minMessageSize-1]);
        if (values.length != valueWholeSize + minMessageSize) {
            return false;
        }
        return true;
    }

    /**
     * 表示パターン
     */
    public static boolean hasValidInputPattern(final byte[] values) {
        final int minMessageSize=2;
        if (values.length < minMessageSize) {
            return false;
        }
        if (FunctionType.fromCode(values[1]) != functionType) {
            return false;
        }
        if (!ProcessorFromIdentifierToPostaction.isValid(2, values)) {
            return false;
        }
        // Integrity check
        final int postActionOffset = ProcessorFromIdentifierToPostaction.getPostActionOffset(2, values);
        final int fixedSize=4; // ends with InputPattern(1byte) and MaxLength(1byte)
        // With an offset of 20, the array must be exactly 24 bytes long, which leaves no room for
        // trailing data.
        if (values.length != fixedSize+postActionOffset) {
            return false;
        }
        // The input pattern is read only after the exact length has been confirmed, so the read
        // stays in bounds.
        return parseInputPattern(values) != StringInputPattern.OUT_OF_RAGNE;
    }

    //==========================================
    // 以下はデータ書き込み関数。
    // パラメータ引数など、modelのStringなどからbyte配列に入れる。
    //==========================================
    /**
     * テキスト要求の書き込み
     */
    public static void writeNameRequest(final ByteArrayOutputStream os, final int identifier,
                                        final StringType stringType, final String name) {

        // The request is the function code, a two-byte identifier, the string type byte and the
        // name, with 64 passed to NameUtil.writeName as its limit.
        os.write(functionType.getCode());
        try {
            os.write(ByteDump.intToTwoBytes(identifier));
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
        os.write(stringType.getCode());
        NameUtil.writeName(os, name, 64);
    }

    /**
     * @param availability (enable/disable)
     */
    public static void writeStringSetting(final ByteArrayOutputStream os, final int identifier,
                                          final StringType stringType, final String name,
                                          final Availability availability, final SettingPreAction preAction,
                                          final SettingPostAction postAction, final StringInputPattern inputPattern,
                                          final int maxLength) {
        os.write(functionType.getCode());
        ProcessorFromIdentifierToPostaction.write(os, identifier, stringType, name, availability, preAction, postAction);
        // The max-length byte is written after the pattern byte. INPUT_NOT_AVAILABLE always gives
        // 0 whatever the maxLength is. Otherwise 300 becomes 0xFF, -5 becomes 0 and 40 is written
        // as 40.
        os.write(inputPattern.getCode());
        if (inputPattern == StringInputPattern.INPUT_NOT_AVAILABLE) {
            os.write(ByteDump.toByte(0x00)); // 無効指定の場合、マックス文字数は設定されない(0固定)
        } else if (maxLength > 0xFF) {
            // OptionalDataSizeは全体でも1byteバイナリ値なので、255までにする
            os.write(ByteDump.toByte(0xFF));
        } else if (maxLength < 0) {
            // マイナスはあり得ない値なので0に(念のための処理)
            os.write(ByteDump.toByte(0x00));
        } else {
            os.write(ByteDump.toByte(maxLength));
        }
    }
}
