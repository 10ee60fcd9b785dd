/*
 * Builds and parses the BTA_SET_PARAM message, which carries a source-switch-control body made of
 * a setting code and a 17-byte device name. The Factory attaches a body and encodeToStream hands
 * off to it. decode builds a body from the payload only when byte [1] names source switch control;
 * otherwise it keeps the current one.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlSetting;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

/**
 * BTA_SET_PARAM
 *
 */
public class BtaSetParam extends Payload {
    /**
     * Returns a new message with its body already set, so encoding it does not yield null.
     */
    public static class Factory {
        public BtaSetParam createSourceSwitchControl(SourceSwitchControlSetting setting,
                String deviceName) {
            BtaSetParam instance = new BtaSetParam();
            instance.setBody(new SourceSwitchControl(setting, deviceName));
            return instance;
        }
    }

    /**
     * encode must write the complete payload, starting with the command code, because
     * encodeToStream passes its stream through unchanged.
     */
    private abstract static class BtaSetParamBase {

        abstract ByteArrayOutputStream encode();
    }

    public static class SourceSwitchControl extends BtaSetParamBase {
        private final SourceSwitchControlSetting setting; // [2]
        private final String deviceName; // [3-19]

        public SourceSwitchControl(SourceSwitchControlSetting setting, String deviceName) {
            this.setting = setting;
            this.deviceName = deviceName;
        }

        /**
         * Reads the setting from [2] and the name from the 17 bytes at [3..19], so the payload
         * needs at least 20 bytes. Every one of the 17 bytes is kept in the
         * platform-default-charset string, padding included.
         */
        public SourceSwitchControl(byte[] payload) {
            this.setting = SourceSwitchControlSetting.fromCode(payload[2]);

            final ByteArrayOutputStream device = new ByteArrayOutputStream();
            device.write(payload, 3, 17);
            this.deviceName = device.toString();
        }

        @Override
        ByteArrayOutputStream encode() {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            // [0] Command Code
            os.write(Command.BTA_SET_PARAM.getCode());

            // [1] Inquired Type
            os.write(getInquiredType().getCode());

            // [2] Setting code, the byte the byte-array constructor reads back through
            // SourceSwitchControlSetting.fromCode.
            os.write(setting.getCode());

            // [3-19] Device Name = Bluetooth Device Name
            StringWriter.writeTruncatedString(deviceName, os,
                    17);

            return os;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public InquiredTypeParam getInquiredType() {
            return InquiredTypeParam.SOURCE_SWITCH_CONTROL;
        }

        public SourceSwitchControlSetting getSetting() {
            return setting;
        }
    }

    /**
     * Null until set by the Factory, setBody or a decode of the source-switch-control type; a null
     * body makes encodeToStream return null.
     */
    private BtaSetParamBase body = null;

    public BtaSetParam() {
        super(Command.BTA_SET_PARAM.getCode());
        setBufferSize(20768);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Nothing to write without a body, so the caller receives null rather than an empty
        // stream.
        if (body == null) {
            return null;
        }
        return body.encode();
    }

    @Override
    public void decode(byte[] payload) {
        // Any inquired type other than SOURCE_SWITCH_CONTROL falls to the default branch and
        // leaves the body unchanged.
        final InquiredTypeParam type = InquiredTypeParam.fromCode(payload[1]);
        switch (type) {
        case SOURCE_SWITCH_CONTROL:
            body = new SourceSwitchControl(payload);
            break;
        default:
            break;
        }
    }

    public boolean isSourceSwitchControl() {
        return (body instanceof SourceSwitchControl);
    }

    /**
     * Yields null when no body has been set or decoded, so callers can test the result instead of
     * calling isSourceSwitchControl.
     */
    public SourceSwitchControl getSourceSwitchControl() {
        if (!isSourceSwitchControl())
            return null;

        return (SourceSwitchControl) body;
    }

    public void setBody(final BtaSetParamBase body) {
        this.body = body;
    }
}
