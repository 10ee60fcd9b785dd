/*
 * ECIA BT parameter notification carrying a length-prefixed payload. The layout is the command
 * code, the ECIA_BT code, a two-byte data length at bytes 2 and 3, then exactly that many payload
 * bytes. The Factory validates this layout on top of the base header check. createWithPayload
 * writes the same layout and passes it back through create(byte[]). getPayload returns a copy of
 * everything from byte 4 on, and because accepts ties the length field to the real array size,
 * that copy is the declared payload.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Notifies a change of a specific parameter of the ECIA BT function.
 */
public final class NtfyConciergeEciaParamEciaBt extends NtfyConciergeEciaParam {

    /** Log tag. */
    private static final String logTag = NtfyConciergeEciaParamEciaBt.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    private NtfyConciergeEciaParamEciaBt(final byte[] data) {
        super(data);
    }

    /**
     * @return ECIA BT data.
     */
    public byte[] getPayload() {
        byte[] data = getData();
        // Arrays.copyOfRange returns a new array, so callers can modify the result without
        // touching the wrapped frame.
        return Arrays.copyOfRange(data, 4, data.length);
    }

    /**
     * Factory.
     */
    public static class Factory extends NtfyConciergeEciaParam.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }

            if (FunctionType.fromCode(data[1]) != FunctionType.ECIA_BT) {
                return false;
            }
            // Data Length
            // 2 bytes
            if (data.length <= 4) {
                return false;
            }
            // The length is decoded with ByteDump.readInt16 starting at index 2, and a result of
            // zero or less is refused.
            int dataLength = ByteDump.readInt16(data, 2);
            if (dataLength <= 0) {
                return false;
            }
            // Data Length must match the remaining bytes
            if (data.length != 4 + dataLength) {
                return false;
            }

            return true;
        }

        @Override
        public NtfyConciergeEciaParamEciaBt create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new NtfyConciergeEciaParamEciaBt(data);
        }

        /**
         * @param dataBytes ECIA BT Data
         * @return new instance if valid.
         */
        public NtfyConciergeEciaParamEciaBt createWithPayload(final byte[] dataBytes) {
            ByteArrayOutputStream baos = super.createStream();
            baos.write(FunctionType.ECIA_BT.getCode());
            // Data Length
            // 2 bytes
            byte[] dataBuf = ByteDump.intToTwoBytes(dataBytes.length);
            try {
                baos.write(dataBuf);
            } catch (final IOException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
            // Specific ECIA BT Payload
            if (0 < dataBytes.length) {
                try {
                    baos.write(dataBytes);
                } catch (final IOException e) {
                    throw new IllegalArgumentException("programing error !", e);
                }
            }
            try {
                return create(baos.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
