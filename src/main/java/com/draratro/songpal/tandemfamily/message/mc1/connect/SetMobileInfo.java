/*
 * Forms the abstract base for messages that send mobile-side information such as clock and display
 * language. The Factory accepts any payload whose first byte is this command and that has a type
 * byte. create uses the MobileInfoType at index 1 to pick the CLOCK or DISPLAY_LANGUAGE subclass
 * factory, and that factory validates the full payload. createStream lets subclass factories begin
 * their own payloads with the command byte.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.MobileInfoType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public abstract class SetMobileInfo extends PayloadMc1 {

    private static final String TAG = "SetMobileInfo";

    // subclass からの生成のみ可
    protected SetMobileInfo(byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload))
                return false;
            if (payload[0] != LazyHolder.COMMAND.getCode())
                return false;
            // At least two bytes must be present, since dispatch depends on index 1.
            if (payload.length <= 1)
                return false;
            return true;
        }

        @Override
        public SetMobileInfo create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            MobileInfoType type = MobileInfoType.fromCode(payload[1]);
            // The type is decoded before any subclass check runs. A type with no case here,
            // including any unrecognised code, ends in TandemException.
            switch (type) {
                case CLOCK:
                    return new SetMobileInfoClock.Factory().create(payload);
                case DISPLAY_LANGUAGE:
                    return new SetMobileInfoDisplayLanguage.Factory().create(payload);
                default:
                    SpLog.debug(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", payload);
            }
        }

        private static class LazyHolder {
            private static final CommandMc1 COMMAND = CommandMc1.CONNECT_SET_MOBILE_INFO;
        }

        /**
         * It is package-private, so subclass factories in this package are the only builders that
         * use it.
         */
        ByteArrayOutputStream createStream() {
            return super.createCommandStream(LazyHolder.COMMAND);
        }

    }

}
