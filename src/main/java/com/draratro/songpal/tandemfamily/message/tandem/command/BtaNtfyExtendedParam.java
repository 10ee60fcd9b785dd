/*
 * Carries one of two notification parameter kinds, chosen by the type code in byte 1, and converts
 * it to and from bytes. decode builds a PairingDeviceManagement or a SourceSwitchControl from the
 * raw array and stores it as the single param. encodeToStream hands off to that object's
 * serialize, and each typed getter returns the param only when it has the matching class. Both
 * kinds use the same layout: command code, type code, result code and a device name of up to 17
 * bytes. The inner classes are non-static so that serialize can read the enclosing payload's
 * commandCode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.ParingDeviceResultManagement;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlResult;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Notify supplemental information of function execution
 */
public class BtaNtfyExtendedParam extends Payload {
    private BtaNtfyExtendedParamBase param = null;

    public BtaNtfyExtendedParam() {
        super(Command.BTA_NTFY_EXTENDED_PARAM.getCode());
        this.setBufferSize(20768);
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Nothing can be encoded until decode has set a param, so callers get null instead of a
        // stream.
        if (param == null) {
            return null;
        }

        return param.serialize();
    }

    /*
     * Generate a message from byte[].
     */
    @Override
    public void decode(final byte[] commandDataBytes) {
        InquiredTypeParam inquiredType = InquiredTypeParam.fromCode(commandDataBytes[1]);
        // Type codes other than the two handled ones leave param as it was: null on a new
        // instance, or the previously decoded value otherwise.
        switch (inquiredType) {
            case PAIRING_DEVICE_MANAGEMENT:
                param = new PairingDeviceManagement(commandDataBytes);
                break;
            case SOURCE_SWITCH_CONTROL:
                param = new SourceSwitchControl(commandDataBytes);
                break;
            default:
                break;
        }
    }

    public PairingDeviceManagement getPairingDeviceManagement() {
        // Returns null rather than throwing when param is null or holds the other kind.
        if (!isPairingDeviceManagement()) {
            return null;
        }
        return (PairingDeviceManagement) param;
    }

    public SourceSwitchControl getSourceSwitchControl() {
        if (!isSourceSwitchControl()) {
            return null;
        }
        return (SourceSwitchControl) param;
    }

    public boolean isPairingDeviceManagement() {
        return param instanceof PairingDeviceManagement;
    }

    public boolean isSourceSwitchControl() {
        return param instanceof SourceSwitchControl;
    }

    /**
     * A shared parent, so param can hold either kind and encodeToStream can call serialize without
     * knowing which kind it is.
     */
    private static abstract class BtaNtfyExtendedParamBase {
        abstract ByteArrayOutputStream serialize();
    }

    /*
     * Parameter Management: Part of Management Information
     * Result of the pairing device operation
     */
    public class PairingDeviceManagement extends BtaNtfyExtendedParamBase {
        private final ParingDeviceResultManagement result;
        private final String deviceName;

        public PairingDeviceManagement(byte[] commandDataBytes) {
            // Needs at least three bytes: byte 2 holds the result code and the name starts at byte
            // 3.
            this.result = ParingDeviceResultManagement.fromCode(commandDataBytes[2]);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Takes at most 17 name bytes and never more than remain: a 10-byte array yields 7
            // name bytes, and a 3-byte array yields an empty name.
            os.write(commandDataBytes, 3, Math.min(17, Math.max(0, commandDataBytes.length - 3)));

            this.deviceName = os.toString();
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(commandCode);
            os.write(getType().getCode());
            os.write(result.getCode());
            // The name is written with a limit of 17, the same as the most bytes the constructor
            // reads.
            StringWriter.writeTruncatedString(deviceName, os, 17);
            return os;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public InquiredTypeParam getType() {
            return InquiredTypeParam.PAIRING_DEVICE_MANAGEMENT;
        }

        public ParingDeviceResultManagement getResult() { return result; }

    }

    /*
     * Source Switch: Part of Settings Information
     * Result of the source switch operation
     */
    public class SourceSwitchControl extends BtaNtfyExtendedParamBase {
        private final SourceSwitchControlResult result;
        private final String deviceName;

        public SourceSwitchControl(byte[] commandDataBytes) {
            // Uses the same layout as the pairing kind: the result code in byte 2 and a name of up
            // to 17 bytes from byte 3.
            this.result = SourceSwitchControlResult.fromCode(commandDataBytes[2]);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(commandDataBytes, 3, Math.min(17, Math.max(0, commandDataBytes.length - 3)));

            this.deviceName = os.toString();
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(commandCode);
            os.write(getType().getCode());
            os.write(result.getCode());
            StringWriter.writeTruncatedString(deviceName, os, 17);
            return os;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public InquiredTypeParam getType() {
            return InquiredTypeParam.SOURCE_SWITCH_CONTROL;
        }

        public SourceSwitchControlResult getResult() { return result; }
    }
}
