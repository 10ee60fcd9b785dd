/*
 * Builds and reads timezone setting messages and timezone text messages. Setting messages hold
 * only the function code and the identifier-to-post-action block at index 2. Text messages carry a
 * size byte at index 4 followed by that many UTF-8 bytes. isValidTimezoneMessage guards parseText,
 * and isValidTimezoneSetting guards the block parsers. The writers emit a name request or a full
 * setting, starting with the function code.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPostaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Read and write TimezoneItem details.
 */
public final class TimezoneItemProcessor {
    private static final String logTag = TimezoneItemProcessor.class.getSimpleName();
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_TIMEZONE;

    //==========================================
    // 以下はパース関数。
    // byte[]など、受信データを model に変換
    //==========================================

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

    public static String parseText(final byte[] message) {
        // Unlike the string text reply, there is no type byte here, so the size sits at 4 and the
        // text starts at 5.
        final int sizeIndex=4;
        final int textBegin=5; // MessageFormatのFunction-Dataに含まれる
        // The size is unsigned, up to 255. NameUtil.writeSlice copies that many bytes from index
        // 5.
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

    public static boolean isValidTimezoneMessage(final byte[] values) {
        // Byte 4 is the text size. A size of 10 requires a length of exactly 15, and a size of 0
        // requires exactly 5.
        final int minMessageSize=5;
        if (values.length < minMessageSize) {
            return false;
        }
        if (FunctionType.fromCode(values[1]) != functionType) {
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
     * Only the block is validated. The overall array length is not compared, so trailing bytes
     * after the block are not rejected here.
     */
    public static boolean isValidTimezoneSetting(final byte[] values) {
        if (values.length < 2) {
            return false;
        }
        if (FunctionType.fromCode(values[1]) != functionType) {
            return false;
        }
        // Integrity check
        if (!ProcessorFromIdentifierToPostaction.isValid(2, values)) {
            return false;
        }
        return true;
    }

    //==========================================
    // 以下はデータ書き込み関数。
    // パラメータ引数など、modelのStringなどからbyte配列に入れる。
    //==========================================
    public static void writeTimezoneNameRequest(final ByteArrayOutputStream os, final int identifier, final String name) {
        // The request is the function code, a two-byte identifier and the name, with 0x7F as the
        // limit instead of the 64 used for string items.
        os.write(functionType.getCode());
        try {
            os.write(ByteDump.intToTwoBytes(identifier));
            NameUtil.writeName(os, name, 0x7F);
        } catch (IOException e) {
            throw new IllegalArgumentException("programing error !", e);
        }
    }

    /**
     * タイムゾーン更新を行う
     */
    public static void writeTimezoneSetting(final ByteArrayOutputStream os, final int identifier,
                                            final StringType stringType, final String name,
                                            final Availability availability, final SettingPreAction preAction,
                                            final SettingPostAction postAction) {
        // Nothing follows the block, which matches isValidTimezoneSetting checking only the block.
        os.write(functionType.getCode());
        ProcessorFromIdentifierToPostaction.write(os, identifier, stringType, name, availability, preAction, postAction);
    }
}
