/*
 * Represents the disconnection request among set-extended-parameter messages. It has no content
 * beyond the command byte and the DISCONNECTION type byte. The Factory accepts only that two-byte
 * form. createDisconnection writes the type after the parent's command stream and validates the
 * result through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetExtParamDisconnection extends SetExtParam {

    private static final String TAG = "SetExtParamDisconnection";

    // Factory クラスからのみ生成可能
    private SetExtParamDisconnection(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetExtParam.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The parent check confirms the command byte and the presence of a type byte before
            // index 1 is read below.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            FunctionType type = FunctionType.fromCode(payload[1]);
            if (type != Factory.TYPE)
                return false;
            // Exactly two bytes are required. Any extra byte after the type rejects the message.
            if (payload.length != 2)
                return false;
            return true;
        }

        @Override
        public SetExtParamDisconnection create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            return new SetExtParamDisconnection(payload);
        }

        private static final FunctionType TYPE = FunctionType.DISCONNECTION;

        public SetExtParamDisconnection createDisconnection() {
            ByteArrayOutputStream stream = super.createStream();
            // The type is written right after the command from createStream, so it lands at index
            // 1, where accepts looks for it.
            stream.write(TYPE.getCode());
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
