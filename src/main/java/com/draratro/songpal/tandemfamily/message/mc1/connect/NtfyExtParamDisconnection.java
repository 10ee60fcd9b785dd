/*
 * Notification of a disconnection outcome, laid out as three bytes: the command code, the
 * DISCONNECTION function-type code and a SetResult code. Its Factory extends the base notification
 * factory, so accepts first applies the base rules (command code, length above one). It then
 * narrows to this function type, exactly three bytes, and a SetResult that fromCode does not map
 * to OUT_OF_RANGE. create(SetResult) builds these bytes from the base stream and validates them
 * through create(byte[]), and getSetResult decodes the third byte.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Ext Param Disconnection message
 */
public final class NtfyExtParamDisconnection extends NtfyExtParam {
    private static final String TAG = NtfyExtParamDisconnection.class.getSimpleName();

    private NtfyExtParamDisconnection(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends NtfyExtParam.Factory {
        /**
         * create(SetResult) writes this as the second byte, and accepts requires it there.
         */
        private static final FunctionType type = FunctionType.DISCONNECTION; // functionType

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG , "!super.isValid()");
                return false;
            }
            // Reading index 1 is in bounds here because the base accepts has already required more
            // than one byte.
            if (FunctionType.fromCode(payload[1] ) != type) {
                return false;
            }
            // The length is checked before payload[2] is read, so a two-byte payload is rejected
            // instead of being indexed past its end.
            if (payload.length != 3) {
                return false;
            }
            if (SetResult.fromCode(payload[2]) == SetResult.OUT_OF_RANGE) {
                return false;
            }
            return true;
        }

        @Override
        public NtfyExtParamDisconnection create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                throw new TandemException(message, payload);
            }
            return new NtfyExtParamDisconnection(payload);
        }

        public NtfyExtParamDisconnection create(SetResult result) {
            final ByteArrayOutputStream os = super.createStream();
            os.write(type.getCode());
            os.write(result.getCode());

            try {
                // If the built bytes fail accepts, for example when the given result's code maps
                // to OUT_OF_RANGE through SetResult.fromCode, the checked exception surfaces as
                // IllegalArgumentException.
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Index 2 exists because accepts required exactly three bytes when the instance was created.
     */
    public SetResult getSetResult() {
        final byte[] payload = this.getData();

        return SetResult.fromCode(payload[2]);
    }
}
