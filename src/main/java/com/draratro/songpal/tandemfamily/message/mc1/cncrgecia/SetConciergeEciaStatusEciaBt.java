/*
 * Represents the three-byte ECIA_BT set-status command: command byte, ECIA_BT function type, then
 * an EnableDisable code. Its Factory adds exact-length and value checks on top of the parent
 * factory's command check. create(EnableDisable) builds the bytes on the parent's newStream, then
 * sends them back through create(byte[]), so a built message must meet the same rules as a
 * received one.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.EnableDisable;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetConciergeEciaStatusEciaBt extends SetConciergeEciaStatus {

    private static final String TAG = SetConciergeEciaStatusEciaBt.class.getSimpleName();

    private SetConciergeEciaStatusEciaBt(byte[] payload) {
        super(payload);
    }

    /**
     * ENABLE or DISABLE for instances built through the factory, since accepts rejects any other
     * value.
     */
    public EnableDisable getEnableDisable() {
        return EnableDisable.fromCode(getData()[2]);
    }

    public static class Factory extends SetConciergeEciaStatus.Factory {
        //----------------------------------------------------------
        // 親クラス　共通処理
        //----------------------------------------------------------
        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            // Needed when this factory is used directly; through the parent's create the type has
            // already been matched.
            if (FunctionType.fromCode(payload[1]) != FunctionType.ECIA_BT) {
                return false;
            }
            // Exactly three bytes, so index 2 below always exists and no trailing bytes are
            // allowed.
            if (payload.length != 3) {
                return false;
            }
            // Only ENABLE or DISABLE is accepted. A payload carrying any other code is refused.
            final EnableDisable enableDisable = EnableDisable.fromCode(payload[2]);
            if(enableDisable != EnableDisable.ENABLE && enableDisable != EnableDisable.DISABLE){
                return false;
            }
            return true;
        }

        @Override
        public SetConciergeEciaStatusEciaBt create(final byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetConciergeEciaStatusEciaBt(payload);
        }

        /**
         * Passing anything but ENABLE or DISABLE fails accepts and is thrown as IllegalArgumentException.
         */
        public SetConciergeEciaStatusEciaBt create(EnableDisable enableDisable){
            // Because accepts wants exactly three bytes, the built payload only passes if
            // newStream contributes just the command byte before these two writes.
            final ByteArrayOutputStream byteArrayOutputStream = super.newStream();
            byteArrayOutputStream.write(FunctionType.ECIA_BT.getCode());
            byteArrayOutputStream.write(enableDisable.getCode());

            try {
                // A TandemException here means the built bytes were rejected; it is rethrown
                // unchecked.
                return create(byteArrayOutputStream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
