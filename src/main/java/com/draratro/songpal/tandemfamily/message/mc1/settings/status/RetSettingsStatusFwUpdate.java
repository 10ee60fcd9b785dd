/*
 * Holds a settings-status reply for a firmware update item and decodes availability, pre and post
 * actions, label and string type through FwUpdateProcessor on each getter call. The nested Factory
 * is the only way to get an instance. A received payload must pass the base RetSettingsStatus
 * check and then FwUpdateProcessor.isValidPacket. A locally built payload is written by
 * FwUpdateProcessor.writeItem and passes through the same validating create, so both routes meet
 * one acceptance rule.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.FwUpdateProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for a firmware update item.
 */
public final class RetSettingsStatusFwUpdate extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusFwUpdate.class.getSimpleName();

    /**
     * Reachable only from Factory, whose create validates the payload before calling here.
     */
    private RetSettingsStatusFwUpdate(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return FwUpdateProcessor.getAvailability(super.getData());
    }

    public SettingPostAction getPostAction() {
        return FwUpdateProcessor.getPostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return FwUpdateProcessor.getPreAction(super.getData());
    }

    public String getLabel() {
        return FwUpdateProcessor.getLabel(super.getData());
    }

    public StringType getStringType() {
        return FwUpdateProcessor.getStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // Rejected by the base check: logs and returns false, skipping the firmware-specific
            // validation entirely.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return FwUpdateProcessor.isValidPacket(payload);
        }

        @Override
        public RetSettingsStatusFwUpdate create(byte[] payload) throws TandemException {
            // Uses the overriding accepts, so both checks apply. A failure throws a
            // TandemException that includes the payload.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusFwUpdate(payload);
        }

        /**
         * fwUpData goes to FwUpdateProcessor.writeItem in the same argument position that the
         * other builders use for the item number. The fields are written in parameter order into
         * the stream from createStream.
         */
        public RetSettingsStatusFwUpdate create(int fwUpData, final StringType stringType, final String label, final Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream payload = createStream();
            FwUpdateProcessor.writeItem(payload, fwUpData, stringType, label, availability, preAction, postAction);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // Bytes produced by writeItem should always be accepted, so a TandemException here
                // is rethrown as an unchecked IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
