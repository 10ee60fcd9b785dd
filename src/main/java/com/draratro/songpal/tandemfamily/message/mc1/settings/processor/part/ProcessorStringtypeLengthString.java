/*
 * Handles one string entry laid out as a type byte, an unsigned size byte and that many bytes of
 * UTF-8 text. Readers find the entry's extent with getEntryLength, validate it with isValid before
 * reading, and read the text with readString; write emits the same layout.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part;

import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * +------+------+------------------+
 * | type | size | string ( bytes ) |
 * +------+------+------------------+
 */
public final class ProcessorStringtypeLengthString {
    private static final String logTag = ProcessorStringtypeLengthString.class.getSimpleName();
    /**
     * Used both for decoding and for validation, so text that isValid accepts is decoded the same
     * way by readString.
     */
    private static final String charsetName = "UTF-8";

    /**
     * Type byte, size byte and text; a size byte of 255 gives 257.
     */
    public static int getEntryLength(int offset, byte[] data) {
        return 2 + ByteDump.toUnsignedInt(data[offset + 1]);
    }

    /**
     * A size of zero returns an empty string without reading any text bytes.
     */
    public static String readString(int offset, byte[] data) {
        int stringLength = ByteDump.toUnsignedInt(data[offset + 1]);
        if (stringLength <= 0) return "";
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        NameUtil.writeSlice(offset + 2, stringLength, data, buffer);
        try {
            return buffer.toString(charsetName);
        } catch (UnsupportedEncodingException e) {
            SpLog.warn(logTag, "Fail to ByteArrayOutputStream.toString(" + charsetName + ")");
            return "";
        }
    }

    public static StringType getStringType(int offset, byte[] data) {
        return StringType.fromCode(data[offset]);
    }

    /**
     * Requires both header bytes, a known type code and all text bytes to be present. The text is
     * decoded only to log it at verbose level; a decoding failure rejects the entry.
     */
    public static boolean isValid(int offset, byte[] data) {
        // data.length must be at least offset + 2 so both the type and the size byte can be read.
        if (data.length <= (offset + 1)) return false;
        if (StringType.fromCode(data[offset]) == StringType.OUT_OF_RANGE) return false;

        int stringLength = ByteDump.toUnsignedInt(data[offset + 1]);
        if (data.length < (offset + 2 + stringLength)) return false;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        NameUtil.writeSlice(offset + 2, stringLength, data, buffer);
        try {
            String value = buffer.toString(charsetName);
            SpLog.verbose(logTag, "value = " + value);
        } catch (UnsupportedEncodingException e) {
            SpLog.warn(logTag, "Fail to ByteArrayOutputStream.toString(" + charsetName + ")");
            return false;
        }
        return true;
    }

    /**
     * Empty text is written as a single zero size byte, which readString turns back into an empty
     * string; other text goes through NameUtil.writeName with a limit of 255, the largest value
     * one unsigned size byte can hold.
     */
    public static void write(ByteArrayOutputStream stream,
                             StringType type, String text) {
        stream.write(type.getCode());
        if (!TextUtils.isEmpty(text))
            NameUtil.writeName(stream,
                text,
                255);
        else
            stream.write(0);
    }

}
