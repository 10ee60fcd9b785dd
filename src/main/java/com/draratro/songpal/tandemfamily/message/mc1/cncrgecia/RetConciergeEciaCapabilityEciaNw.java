/*
 * ECIA NW capability reply carrying a name. The layout is the command code, the function code, a
 * name-length byte at index 2, and name bytes from index 3 decoded as UTF-8. readName is shared by
 * getName and Factory.accepts, so a frame is accepted only if its name decodes to a non-empty
 * string. The String-based create writes the ECIA_NW code and the name through NameUtil.writeName
 * with a 128 limit, then validates the bytes through create(byte[]).
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.util.NameUtil;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Returns the name for the ECIA NW function.
 */
public final class RetConciergeEciaCapabilityEciaNw extends RetConciergeEciaCapability {

    /** Log tag. */
    private static final String logTag = RetConciergeEciaCapabilityEciaNw.class.getSimpleName();

    /** Charset for String I/O. */
    private static final String charsetName = "UTF-8";

    /**
     * @param data the data to wrap.
     */
    private RetConciergeEciaCapabilityEciaNw(final byte[] data) {
        super(data);
    }

    /**
     * @param data data
     * @return the name read from the data
     */
    private static String readName(final byte[] data) {
        // The length is read unsigned from index 2 and passed, with start index 3, to
        // NameUtil.writeSlice, which fills the stream that is decoded below.
        final int nameBytesLength = ByteDump.toUnsignedInt(data[2]);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        NameUtil.writeSlice(3, nameBytesLength, data, baos);
        try {
            return baos.toString(charsetName);
        } catch (final UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback is not expected to run; its
            // empty string would make accepts refuse the frame.
            SpLog.warn(logTag, "Fail to ByteArrayOutputStream.toString(" + charsetName + ")");
            return "";
        }
    }

    /**
     * @return the name.
     */
    public String getName() {
        // Decodes the name again on every call instead of caching it.
        return readName(getData());
    }

    /**
     * Factory.
     */
    public static class Factory extends RetConciergeEciaCapability.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // Index 2 must exist before the name length is read.
            if (data.length <= 2) {
                return false;
            }

            final int nameBytesLength = ByteDump.toUnsignedInt(data[2]);
            // The length must be between 1 and 128, which matches the 128 limit that the
            // String-based create passes to NameUtil.writeName.
            if (nameBytesLength < 1 || 128 < nameBytesLength) {
                return false;
            }

            final String name = readName(data);
            // Refuses frames whose decoded name is empty, including the empty result of the
            // decoding-failure fallback.
            if (TextUtils.isEmpty(name)) {
                return false;
            }

            return true;
        }

        @Override
        public RetConciergeEciaCapabilityEciaNw create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new RetConciergeEciaCapabilityEciaNw(data);
        }

        /**
         * @param name the name.
         * @return a new instance according to specified argument.
         */
        public RetConciergeEciaCapabilityEciaNw create(final String name) {
            final ByteArrayOutputStream baos = super.createStream();
            baos.write(FunctionType.ECIA_NW.getCode());
            // Any frame that accepts refuses makes create(byte[]) throw, and that exception is
            // rethrown below as IllegalArgumentException.
            NameUtil.writeName(baos, name, 128);
            try {
                return create(baos.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
