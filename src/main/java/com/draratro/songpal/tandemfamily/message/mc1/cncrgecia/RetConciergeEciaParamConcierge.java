/*
 * Wraps a concierge-type ECIA parameter reply: a function-type byte at index 1, a ConciergeId code
 * at index 2, then optional data from index 3. The nested Factory runs the parent factory's checks
 * before its own. It builds new payloads by appending the function type, id and data to the
 * parent's stream. The built bytes then go back through the same validation.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param.ConciergeId;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class RetConciergeEciaParamConcierge extends RetConciergeEciaParam {

    private static final String TAG = RetConciergeEciaParamConcierge.class.getSimpleName();

    private RetConciergeEciaParamConcierge(byte[] payload) {
        super(payload);
    }

    public ConciergeId getConciergeId() {
        // Index 2 exists for every instance built by the factory, since accepts demands at least
        // three bytes and rejects OUT_OF_RANGE ids.
        return ConciergeId.fromCode(getData()[2]);
    }

    public byte[] getData2() {
        byte[] data = getData();
        // Returns a copy of everything after the id byte, so a three-byte payload gives an empty
        // array.
        return Arrays.copyOfRange(data, 3, data.length);
    }

    public static class Factory extends RetConciergeEciaParam.Factory {
        //----------------------------------------------------------
        // 親クラス　共通処理
        //----------------------------------------------------------
        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            if (FunctionType.fromCode(payload[1]) != FunctionType.CONCIERGE) {
                return false;
            }
            // Checked before index 2 is read below.
            if (payload.length < 3) {
                return false;
            }
             if(ConciergeId.fromCode(payload[2]) == ConciergeId.OUT_OF_RANGE){
                return false;
            }
           return true;
        }

        @Override
        public RetConciergeEciaParamConcierge create(final byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetConciergeEciaParamConcierge(payload);
        }

        public RetConciergeEciaParamConcierge create(ConciergeId id, byte[] dataData){
            final ByteArrayOutputStream byteArrayOutputStream = super.createStream();
            byteArrayOutputStream.write(FunctionType.CONCIERGE.getCode());
            byteArrayOutputStream.write(id.getCode());

            // Empty data adds nothing, so the payload ends at the id byte; a null array throws
            // NullPointerException on .length.
            if(dataData.length > 0){
                try {
                    byteArrayOutputStream.write(dataData);
                } catch (IOException e) {
                   throw new IllegalArgumentException("programing error !", e);
                }
             }

            try {
                // Re-running create(byte[]) applies accepts to the built bytes, so an OUT_OF_RANGE
                // id fails there and surfaces as IllegalArgumentException rather than a checked
                // TandemException.
                return create(byteArrayOutputStream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }

        }


    }
}
