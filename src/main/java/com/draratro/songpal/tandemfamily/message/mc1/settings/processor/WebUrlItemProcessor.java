/*
 * Builds and reads web URL setting messages and URL index requests. Setting messages carry the
 * identifier-to-pre-action block at index 2, and the URL is the block's string. An index request
 * is the function code, a two-byte identifier and a four-byte big-endian index, and
 * isValidUrlRequest accepts it by exact length.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Read and write WebUrlItem details.
 */
public final class WebUrlItemProcessor {
    private static final String logTag = "WebUrlItemProcessor";
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_WEB_URL;

    //==========================================
    // 以下はパース関数。
    // byte[]など、受信データを model に変換
    //==========================================

    public static String parseUrl(final byte[] values) {
        // The URL is the string field of the block at index 2, read the same way as the
        // sound-field name.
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

    public static boolean isValidUrlRequest(final byte[] values) {
        // Index 1 holds the code, 2 and 3 the identifier, and 4 to 7 the index, which is what the
        // exact length of 8 covers. The index bytes themselves are not range-checked.
        if (values.length != 8) {
            return false;
        }
        return FunctionType.fromCode(values[1]) == functionType;
    }

    public static boolean isValidUrlSetting(final byte[] values) {
        if (values.length < 2) {
            return false;
        }
        if (FunctionType.fromCode(values[1]) != functionType) {
            return false;
        }
        // Integrity check
        if (!ProcessorFromIdentifierToPreaction.isValid(2, values)) {
            return false;
        }
        return true;
    }

    //==========================================
    // 以下はデータ書き込み関数。
    // パラメータ引数など、modelのStringなどからbyte配列に入れる。
    //==========================================
    public static void writeUrlIndex(final ByteArrayOutputStream os, final int identifier, final int urlIndex) {
        os.write(functionType.getCode());
        try {
            os.write(ByteDump.intToTwoBytes(identifier));
            // The index is written as four big-endian bytes: 258 becomes 00 00 01 02, and a
            // negative value is written in two's complement.
            os.write(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(urlIndex).array());
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
    }

    public static void writeUrlSetting(final ByteArrayOutputStream os, final int identifier,
                                       final StringType stringType, final String url,
                                       final Availability availability, final SettingPreAction preAction) {
        os.write(functionType.getCode());
        // The url is written into the block's string slot, and parseUrl reads it back from there.
        ProcessorFromIdentifierToPreaction.write(os, identifier, stringType, url, availability, preAction);
    }
}
