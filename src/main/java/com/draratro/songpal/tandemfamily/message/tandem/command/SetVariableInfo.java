/*
 * Builds or parses a payload that sets one piece of variable data, chosen by its variable type.
 * The fields are shared between this object and its inner variants. To send, callers set the type
 * and matching values, then encodeToStream creates a variant that reads those fields. decode
 * instead builds a variant whose constructor writes the parsed values back into the same fields.
 * Only group device channel, confirmation tone and action-log notifier are handled.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.ActionlogNotifierStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.ConfirmationTone;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.VariableType;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SetVariableInfo extends Payload {
    /**
     * Position of the variable-type byte; byte 0 carries the command code.
     */
    private final int commandIndex = 1;
    private VariableType variableType;
    private List<BtMcDeviceInfo> devices;
    private ConfirmationTone confirmationTone;
    private ActionlogNotifierStatus actionlogNotifierStatus;
    /**
     * Built lazily by encodeToStream from variableType, or eagerly by decode. Once set it is
     * reused, so a later setVariableType does not switch the variant.
     */
    private SetVariableInfoBase payloadInfo;

    public SetVariableInfo() {
        super(Command.SET_VARIABLE_INFO.getCode());
        setBufferSize(0x5040);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // setVariableType must come first, because switching on a null enum throws
        // NullPointerException. The variant reads devices, confirmationTone or
        // actionlogNotifierStatus only when it encodes, so the matching setter must also be called
        // before encoding.
        if (payloadInfo == null) {
            switch (variableType) {
                case GROUP_DEVICE_CHANNEL:
                    payloadInfo = new SetVariableInfoGroupDeviceChannel();
                    break;
                case CONFIRMATION_TONE:
                    payloadInfo = new SetVariableInfoConfirmationTone();
                    break;
                case ACTIONLOG_NOTIFIER:
                    payloadInfo = new SetVariableInfoActionLogNotifier();
                    break;
                case A2DP_CONNECT_DEVICE_ADDRESS:
                case WIFI_CONNECTIVITY:
                case GROUP_DEVICE_INFORMATION:
                case ALEXA_FOLLOWER:
                case GOOGLE_HOME_APP_ACTIVATION_STATUS:
                case ECIA_DEVICE_ID:
                default:
                    payloadInfo = null;
                    return null;
            }
        }
        return payloadInfo.encode();
    }

    @Override
    public void decode(byte[] payload) {
        // Decoding replaces any earlier variant, and unsupported types leave it null so that
        // encodeToStream rebuilds from variableType.
        VariableType type = VariableType.fromValue(payload[commandIndex]);
        switch (type) {
            case GROUP_DEVICE_CHANNEL:
                payloadInfo = new SetVariableInfoGroupDeviceChannel(payload);
                return;
            case CONFIRMATION_TONE:
                payloadInfo = new SetVariableInfoConfirmationTone(payload);
                return;
            case ACTIONLOG_NOTIFIER:
                payloadInfo = new SetVariableInfoActionLogNotifier(payload);
                return;
            case A2DP_CONNECT_DEVICE_ADDRESS:
            case WIFI_CONNECTIVITY:
            case GROUP_DEVICE_INFORMATION:
            case ALEXA_FOLLOWER:
            case GOOGLE_HOME_APP_ACTIVATION_STATUS:
            case ECIA_DEVICE_ID:
            default:
                payloadInfo = null;
        }
    }

    public void setActionlogNotifierStatus(ActionlogNotifierStatus actionlogNotifierStatus) {
        this.actionlogNotifierStatus = actionlogNotifierStatus;
    }

    public void setDevices(List<BtMcDeviceInfo> devices) {
        this.devices = devices;
    }

    public void setConfirmationTone(ConfirmationTone confirmationTone) {
        this.confirmationTone = confirmationTone;
    }

    public void setVariableType(VariableType variableType) {
        this.variableType = variableType;
    }

    private abstract class SetVariableInfoBase {
        abstract ByteArrayOutputStream encode();
    }

    public class SetVariableInfoGroupDeviceChannel extends SetVariableInfoBase {
        private final int entryOffset = 3;
        private final int countOffset = 2;

        /**
         * Used by encodeToStream; all values come from the outer fields at encode time.
         */
        public SetVariableInfoGroupDeviceChannel() {
        }

        public SetVariableInfoGroupDeviceChannel(byte[] data){
            int offset = entryOffset;
            // Replaces the outer device list with a new one instead of appending to a list given
            // to setDevices. Entries are two bytes each from byte 3, and a lone trailing byte is
            // ignored.
            devices = new ArrayList<>();
            variableType = VariableType.fromValue(data[commandIndex]);
            int entryCount = data.length > countOffset ? ByteDump.toUnsignedInt(data[countOffset]) : 0;
            for (int i = 0; i < entryCount && offset + 2 <= data.length; ++i) {
                Integer id = ByteDump.toUnsignedInt(data[offset++]);
                BtMcDeviceChannel channel = BtMcDeviceChannel.fromCode(data[offset++]);
                BtMcDeviceInfo deviceInfo = new BtMcDeviceInfo();
                deviceInfo.setId(id);
                deviceInfo.setChannel(channel);
                devices.add(deviceInfo);
            }
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            // Writes the fixed GROUP_DEVICE_CHANNEL value, while the other two variants write the
            // outer variableType.
            stream.write(VariableType.GROUP_DEVICE_CHANNEL.getValue());

            stream.write(devices.size());    // number of device entries

            for (BtMcDeviceInfo deviceInfo : devices) {
                stream.write(deviceInfo.getId().intValue());    // device ID
                stream.write(deviceInfo.getChannel().getCode());    // device channel
            }
            return stream;
        }
    }

    public class SetVariableInfoConfirmationTone extends SetVariableInfoBase {
        private final int valueOffset = 2;

        public SetVariableInfoConfirmationTone() {
        }

        public SetVariableInfoConfirmationTone(byte[] data){
            variableType = VariableType.fromValue(data[commandIndex]);
            // Needs at least three bytes; the tone is the single byte at index 2.
            confirmationTone = ConfirmationTone.fromValue(data[valueOffset]);
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(variableType.getValue());
            stream.write(confirmationTone.getValue());
            return stream;
        }
    }

    public class SetVariableInfoActionLogNotifier extends SetVariableInfoBase {
        private final int valueOffset = 2;

        public SetVariableInfoActionLogNotifier() {
        }

        public SetVariableInfoActionLogNotifier(byte[] data){
            variableType = VariableType.fromValue(data[commandIndex]);
            actionlogNotifierStatus = ActionlogNotifierStatus.fromCode(data[valueOffset]);

        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(variableType.getValue());
            // actionlogNotifierStatus must have been set or decoded, otherwise getCode throws
            // NullPointerException.
            stream.write(actionlogNotifierStatus.getCode());
            return stream;
        }
    }
}
