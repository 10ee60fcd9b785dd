/*
 * Builds and parses the BTA_SET_EXTENDED_PARAM message, whose body is one of two variants chosen
 * by the inquired-type byte at offset 1. The Factory creates a message and attaches a body.
 * encodeToStream hands off to that body's encode, which writes the command code, the inquired type
 * and then the variant's own fields. decode reads payload[1], picks the matching variant and lets
 * its byte-array constructor parse the rest; for any other type it leaves the current body as it
 * was.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.ParingDeviceConnectivityAction;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

/**
 * BTA_SET_EXTENDED_PARAM
 *
 */
public class BtaSetExtendedParam extends Payload {

    /**
     * Each factory method returns a new message with its body already set, so encodeToStream on
     * the result yields bytes rather than null.
     */
    public static class Factory {
        public BtaSetExtendedParam createPairingDeviceManagement(
                ParingDeviceConnectivityAction action, String deviceName) {
            BtaSetExtendedParam instance = new BtaSetExtendedParam();
            instance.setBody(new PairingDeviceManagement(action, deviceName));
            return instance;
        }
        public BtaSetExtendedParam createSourceSwitchControl(String name) {
            BtaSetExtendedParam instance = new BtaSetExtendedParam();
            instance.setBody(new SourceSwitchControl(name));
            return instance;
        }
    }

    /**
     * Shared parent of both variants. encode must produce the whole payload, including the command
     * code at [0], because encodeToStream returns that stream without adding anything.
     */
    private abstract static class BtaSetExtendedParamBase {
        abstract ByteArrayOutputStream encode();
    }

    /**
     * Pairing Device Management
     */
    public static class PairingDeviceManagement extends BtaSetExtendedParamBase {
        private final ParingDeviceConnectivityAction action; // [2]
        private final String deviceName; // [3-19]


        public PairingDeviceManagement(
                ParingDeviceConnectivityAction action, String deviceName) {
            this.action = action;
            this.deviceName = deviceName;
        }

        /**
         * Parses a received payload: the action comes from [2] and the name from the 17 bytes at
         * [3..19]. The array must hold at least 20 bytes, or write throws
         * IndexOutOfBoundsException. All 17 bytes are copied whatever the name's real length, so
         * trailing bytes such as zero padding stay in the string, which is decoded with the
         * platform default charset.
         */
        public PairingDeviceManagement(byte[] payload) {
            this.action = ParingDeviceConnectivityAction.fromCode(payload[2]);

            final ByteArrayOutputStream device = new ByteArrayOutputStream();
            device.write(payload, 3, 17);
            this.deviceName = device.toString();
        }

        @Override
        ByteArrayOutputStream encode() {
            // The offsets written here match the ones the byte-array constructor reads, so an
            // encoded body decodes back to the same action and inquired type.
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
             // [0] Command Code
            os.write(Command.BTA_SET_EXTENDED_PARAM.getCode());

            // [1] Inquired Type
            os.write(getInquiredType().getCode());

            // [2] Pairing Device Connectivity Action
            os.write(action.getCode());

            // [3-19] Device Name = Bluetooth Device Name
            StringWriter.writeTruncatedString(deviceName, os,
                    17);
            return os;
        }

        public String getDeviceName() {
            return deviceName;
        }

        /**
         * Fixed code written at [1]; decode in the outer class matches on the same constant to
         * route a payload to this variant.
         */
        public InquiredTypeParam getInquiredType() {
            return InquiredTypeParam.PAIRING_DEVICE_MANAGEMENT;
        }

        public ParingDeviceConnectivityAction getAction() {
            return action;
        }
    }

    /**
     * Source Switch Control
     */
    public static class SourceSwitchControl extends BtaSetExtendedParamBase {
        private final String name; // [2-18]

        public SourceSwitchControl(String name) {
            this.name = name;
        }

        /**
         * Same 17-byte name field as PairingDeviceManagement, but it starts at [2] because this
         * variant has no action byte, so the payload needs at least 19 bytes.
         */
        public SourceSwitchControl(byte[] payload) {
            final ByteArrayOutputStream device = new ByteArrayOutputStream();
            device.write(payload, 2, 17);
            this.name = device.toString();
        }

        @Override
        ByteArrayOutputStream encode() {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
             // [0] Command Code
            os.write(Command.BTA_SET_EXTENDED_PARAM.getCode());

            // [1] Inquired Type
            os.write(getInquiredType().getCode());

            // [2-18] Device Name = Bluetooth Device Name
            StringWriter.writeTruncatedString(name, os,
                    17);
            return os;
        }

        public String getName() {
            return name;
        }

        public InquiredTypeParam getInquiredType() {
            return InquiredTypeParam.SOURCE_SWITCH_CONTROL;
        }
    }


    /**
     * Stays null until the Factory, setBody or a decode of a known inquired type sets it; while it
     * is null, encodeToStream returns null.
     */
    private BtaSetExtendedParamBase body = null;

    public BtaSetExtendedParam() {
        super(Command.BTA_SET_EXTENDED_PARAM.getCode());
        setBufferSize(20768);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Without a body there is nothing to encode, so callers of encodeToStream must handle a
        // null result.
        if (body == null) {
            return null;
        }
        return body.encode();
    }

    @Override
    public void decode(byte[] payload) {
        // For an inquired type other than the two handled below, the default branch keeps whatever
        // body was set before, so a previous value can survive a decode.
        final InquiredTypeParam type = InquiredTypeParam.fromCode(payload[1]);
        switch (type) {
        case PAIRING_DEVICE_MANAGEMENT:
            body = new PairingDeviceManagement(payload);
            break;
        case SOURCE_SWITCH_CONTROL:
            body = new SourceSwitchControl(payload);
            break;
        default:
            break;
        }
    }

    /**
     * False both when no body is set and when the body is a SourceSwitchControl.
     */
    public boolean isPairingDeviceManagement() {
        return (body instanceof PairingDeviceManagement);
    }

    /**
     * Returns null unless the body is a PairingDeviceManagement, so callers can use it without
     * checking isPairingDeviceManagement first.
     */
    public PairingDeviceManagement getPairingDeviceManagement() {
        if (!isPairingDeviceManagement()) return null;

        return (PairingDeviceManagement) body;
    }

    public void setBody(final BtaSetExtendedParamBase body) {
        this.body = body;
    }

}
