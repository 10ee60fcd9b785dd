/*
 * Builds and validates the two-byte common get-parameter request: the command byte followed by one
 * function type. Only BLE_SETUP, ALEXA_FOLLOWER and GHA are accepted. create(FunctionType) runs
 * its built bytes back through create(byte[]), so asking for any other type throws
 * IllegalArgumentException.
 */
package com.draratro.songpal.tandemfamily.message.mc1.common;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetCommonParam extends PayloadMc1 {

    private static final String TAG = GetCommonParam.class.getSimpleName();

    private GetCommonParam(byte[] payload) {
        super(payload);
    }

    public FunctionType getFunctionType() {

        // Index 1 is present in every factory-built instance because accepts requires exactly two
        // bytes.
        return FunctionType.fromCode(getData()[1]);
    }


    public static class Factory extends PayloadMc1.Factory {
        //----------------------------------------------------------
        // 親クラス　共通処理
        //----------------------------------------------------------
        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }

            // Checking the exact length first keeps the reads of indices 0 and 1 in bounds.
            if (payload.length != 2) {
                return false;
            }

           if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // A byte that maps to any other function type, known or not, falls to default and is
            // refused.
            switch (FunctionType.fromCode(payload[1])) {
                case BLE_SETUP:
                case ALEXA_FOLLOWER:
                case GHA:
                    return true;
                default:
                    return false;
            }

        }

        @Override
        public GetCommonParam create(final byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                SpLog.warn(TAG, "invalid payload !");
                throw new TandemException("invalid payload !", payload);
            }
            return new GetCommonParam(payload);
        }

        /**
         * For the result to pass the two-byte check, the command stream must hold only the command
         * byte before the type is written.
         */
        public GetCommonParam create(final FunctionType type) {
            final ByteArrayOutputStream byteArrayOutputStream = super.createCommandStream(LazyHolder.command);
            byteArrayOutputStream.write(type.getCode());

            try {
                return create(byteArrayOutputStream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

        /**
         * The holder defers loading the command constant until a factory method first needs it.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.COMMON_GET_PARAM;
        }

    }


}
