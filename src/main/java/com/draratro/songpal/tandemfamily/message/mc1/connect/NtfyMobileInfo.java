/*
 * Notification carrying a mobile-info type and a SetResult, as three bytes: the command code, a
 * MobileInfoType code and a SetResult code. The Factory's accepts requires exactly that length and
 * command. It rejects either value byte that its enum's fromCode maps to OUT_OF_RANGE, and
 * create(byte[]) wraps only payloads that pass. create(MobileInfoType, SetResult) writes the two
 * codes after the command stream and validates the result through create(byte[]). The two getters
 * decode bytes 1 and 2 again on each call.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.MobileInfoType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Mobile Info message
 */
public final class NtfyMobileInfo extends PayloadMc1 {
    private static final String TAG = NtfyMobileInfo.class.getSimpleName();

    private NtfyMobileInfo(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_NTFY_MOBILE_INFO;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            // The length is tested before the value bytes, so indexes 1 and 2 are in bounds for
            // every read below.
            if (payload.length != 3) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // The value is decoded here only to be checked; the stored payload keeps the raw byte,
            // and getMobileInfoType decodes it again later.
            final MobileInfoType mobileInfoType = MobileInfoType.fromCode(payload[1]);
            if (mobileInfoType == MobileInfoType.OUT_OF_RANGE) {
                return false;
            }
            // Both value bytes must be recognised; a valid type paired with an unrecognised result
            // is still rejected.
            final SetResult setResult = SetResult.fromCode(payload[2]);
            if (setResult == SetResult.OUT_OF_RANGE) {
                return false;
            }
            return true;
        }
        
        @Override
        public NtfyMobileInfo create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                SpLog.warn(TAG, message);
                throw new TandemException(message, payload);
            }
            return new NtfyMobileInfo(payload);
        }

        /**
         * The arguments are not checked before writing; a pair whose codes accepts rejects makes
         * create(byte[]) throw, and that surfaces as IllegalArgumentException.
         */
        public NtfyMobileInfo create(
                MobileInfoType mobileInfoType,
                SetResult setResult) {
            
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(mobileInfoType.getCode());
            os.write(setResult.getCode());

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Index 1 stays in bounds because accepts required exactly three bytes for every instance.
     */
    public MobileInfoType getMobileInfoType() {
        final byte[] payload = this.getData();

        return MobileInfoType.fromCode(payload[1]);
    }

    /**
     * This reads the third byte, which accepts checked at creation did not decode to OUT_OF_RANGE.
     */
    public SetResult getSetResult() {
        final byte[] payload = this.getData();

        return SetResult.fromCode(payload[2]);
    }

}
