/*
 * Carries one of two notification parameter kinds, selected by byte 1: a list of paired devices,
 * or a source-switch setting together with its result. decode builds the matching inner object
 * from the raw array and keeps it as the single param. encodeToStream hands off to that object's
 * serialize and returns null if nothing was decoded, and each typed getter returns the param only
 * when its class matches. The inner classes are non-static so that serialize can write the
 * enclosing payload's commandCode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.PairingDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlResult;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlSetting;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Notify formal information of function execution.
 */
public class BtaNtfyParam extends Payload {
    private BtaNtfyParamBase param = null;

    public BtaNtfyParam() {
        super(Command.BTA_NTFY_PARAM.getCode());
        this.setBufferSize(20768);
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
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
        // Type codes that are not handled leave param unchanged, so it stays null on a new
        // instance.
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
     * Lets param hold either kind behind a single serialize call.
     */
    private static abstract class BtaNtfyParamBase {
        abstract ByteArrayOutputStream serialize();
    }

    /*
     * Parameter Management: Part of Management Information
     * Read pairing device information
     */
    public class PairingDeviceManagement extends BtaNtfyParamBase {
        private final List<PairingDeviceInfo> devices;
        private int extraValue;

        public PairingDeviceManagement(byte[] commandDataBytes) {

            devices = new ArrayList<PairingDeviceInfo>();

            //device list
            int deviceCount = ByteDump.toUnsignedInt(commandDataBytes[2]);

            // Offsets of the first record's fields: address at 3, type at 3 + 17 = 20, name length
            // at 21 and name at 22.
            int mac = 3;
            int devType = 20;
            int nameSize = 21;
            int nameStart = 22;

            for (int i = 0; i < deviceCount; i++) {
                // Stops once the next name would start past the end, keeping the devices already
                // parsed. Passing this check also puts the address, type and length bytes, which
                // all lie before nameStart, inside the array.
                if (nameStart > commandDataBytes.length) {
                    return;
                }
                ByteArrayOutputStream macArray = new ByteArrayOutputStream();
                macArray.write(commandDataBytes, mac, 17);
                String macName = macArray.toString();

                int deviceType = ByteDump.toUnsignedInt(commandDataBytes[devType]);

                int nameLength = ByteDump.toUnsignedInt(commandDataBytes[nameSize]);
                // A name length outside 1 to 128, or one that runs past the array, also ends
                // parsing early. Because this returns from the constructor, extraValue then stays
                // 0.
                if (nameLength < 1 || nameLength > 128 || nameStart + nameLength > commandDataBytes.length) {
                    return;
                }

                ByteArrayOutputStream nameArray = new ByteArrayOutputStream();
                nameArray.write(commandDataBytes, nameStart, nameLength);
                String devName = nameArray.toString();

                devices.add(new PairingDeviceInfo(macName, deviceType, devName));

                // Moves all four offsets to the next record: after a 5-byte name starting at 22,
                // the address starts at 27, the type at 44, the length at 45 and the name at 46.
                mac = nameStart + nameLength;
                devType = mac + 17;
                nameSize = devType + 1;
                nameStart = nameSize + 1;
            }

            // After the last record, mac points just past the last name; if a byte exists there it
            // becomes extraValue, otherwise extraValue stays 0.
            if (mac < commandDataBytes.length) {
                extraValue = ByteDump.toUnsignedInt(commandDataBytes[mac]);
            }

        }

        @Override
        ByteArrayOutputStream serialize() {

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(commandCode);
            os.write(getType().getCode());
            // The count byte is taken from the current list size, converted through
            // ByteDump.toByte.
            os.write(ByteDump.toByte(devices.size()));

            for (PairingDeviceInfo info : devices) {
                StringWriter.writeTruncatedString(info.getAddress(), os, 17);
                os.write(ByteDump.toByte(info.getDeviceType()));
                // The length argument is the name's character count from String.length.
                StringWriter.writeLengthPrefixedString(info.getDeviceName(), os, info.getDeviceName().length());
            }

            // The trailing byte is always written, even when decoding found none and the value
            // stayed 0.
            os.write(ByteDump.toByte(extraValue));

            return os;
        }

        public List<PairingDeviceInfo> getDevices() { return devices; }

        public InquiredTypeParam getType() {
            return InquiredTypeParam.PAIRING_DEVICE_MANAGEMENT;
        }

        public int getExtraValue() { return extraValue; }
    }

    /*
     * Source Switch: Part of Settings Information
     * Setting/Read Setting to turn Source Switch on/off
     */
    public class SourceSwitchControl extends BtaNtfyParamBase {
        private final SourceSwitchControlSetting setting;
        private final SourceSwitchControlResult result;

        public SourceSwitchControl(byte[] commandDataBytes) {
            // Needs at least four bytes: the setting code in byte 2 and the result code in byte 3.
            setting = SourceSwitchControlSetting.fromCode(commandDataBytes[2]);
            result = SourceSwitchControlResult.fromCode(commandDataBytes[3]);
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(commandCode);
            os.write(getType().getCode());
            os.write(setting.getCode());
            os.write(result.getCode());
            return os;
        }

        public InquiredTypeParam getType() {
            return InquiredTypeParam.SOURCE_SWITCH_CONTROL;
        }

        public SourceSwitchControlResult getResult() { return result; }
        public SourceSwitchControlSetting getSetting() { return setting; }
    }
}
