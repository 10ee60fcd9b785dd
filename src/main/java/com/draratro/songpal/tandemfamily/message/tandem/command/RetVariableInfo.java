/*
 * Parses a payload whose byte 1 selects the kind of data, and re-encodes it. decode reads that
 * type byte and builds one matching inner variant from the whole payload, or none. Each variant
 * parses its bytes in its constructor and writes the same layout back in encode. encodeToStream
 * hands off to the stored variant. Callers test the kind with an is* method and then fetch it with
 * the paired getter.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.AlexaRegistrationStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.GoogleHomeAppActivationStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.VariableType;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.Utf8;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RetVariableInfo extends Payload {
    /**
     * Stays null until decode picks a supported type. It is also null for WIFI_CONNECTIVITY,
     * CONFIRMATION_TONE, ACTIONLOG_NOTIFIER or any other type, and then every is* check is false
     * and every typed getter returns null.
     */
    private RetVariableInfoBase payloadInfo = null;

    public RetVariableInfo() {
        super(Command.RET_VARIABLE_INFO.getCode());
        setBufferSize(0x5010);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // With no decoded variant there is nothing to serialize, so null is returned instead of a
        // stream.
        if (payloadInfo == null) {
            return null;
        }
        return payloadInfo.encode();
    }

    @Override
    public void decode(byte[] payload) {
        // Byte 0 holds the command code and byte 1 the variable type, so the payload needs at
        // least two bytes. The remaining bytes are parsed by the chosen variant's constructor,
        // which gets the whole array and so uses the same offsets.
        VariableType type = VariableType.fromValue(payload[1]);
        switch (type) {
            case A2DP_CONNECT_DEVICE_ADDRESS:
                payloadInfo = new A2dpDeviceAddressInfo(payload);
                return;
            case WIFI_CONNECTIVITY:
                payloadInfo = null;
                return;
            case GROUP_DEVICE_INFORMATION:
                payloadInfo = new GroupDeviceInfo(payload);
                return;
            case GROUP_DEVICE_CHANNEL:
                payloadInfo = new GroupDeviceChannelInfo(payload);
                return;
            case ALEXA_FOLLOWER:
                payloadInfo = new AlexaRegistrationInfo(payload);
                return;
            case GOOGLE_HOME_APP_ACTIVATION_STATUS:
                payloadInfo = new GoogleHomeAppActivationStatusInfo(payload);
                return;
            case ECIA_DEVICE_ID:
                payloadInfo = new EciaDeviceIdInfo(payload);
                return;
            case CONFIRMATION_TONE:
            case ACTIONLOG_NOTIFIER:
            default:
                payloadInfo = null;
        }
    }

    /**
     * Each typed getter casts only after its is* instanceof check, so a mismatched or missing
     * variant yields null rather than a ClassCastException.
     */
    public A2dpDeviceAddressInfo getA2dpDeviceAddressInfo() {
        if (isA2dpDeviceAddressInfo()) {
            return(A2dpDeviceAddressInfo)payloadInfo;
        } else {
            return null;
        }
    }

    public AlexaRegistrationInfo getAlexaRegistrationInfo() {
        if (isAlexaRegistrationInfo()) {
            return(AlexaRegistrationInfo)payloadInfo;
        } else {
            return null;
        }
    }

    public EciaDeviceIdInfo getEciaDeviceIdInfo() {
        if (isEciaDeviceIdInfo()) {
            return(EciaDeviceIdInfo)payloadInfo;
        } else {
            return null;
        }
    }

    public GoogleHomeAppActivationStatusInfo getGoogleHomeAppActivationStatusInfo() {
        if (isGoogleHomeAppActivationStatusInfo()) {
            return(GoogleHomeAppActivationStatusInfo)payloadInfo;
        } else {
            return null;
        }
    }

    public GroupDeviceChannelInfo getGroupDeviceChannelInfo() {
        if (isGroupDeviceChannelInfo()) {
            return(GroupDeviceChannelInfo)payloadInfo;
        } else {
            return null;
        }
    }

    public GroupDeviceInfo getGroupDeviceInfo() {
        if (isGroupDeviceInfo()) {
            return(GroupDeviceInfo)payloadInfo;
        } else {
            return null;
        }
    }

    public boolean isA2dpDeviceAddressInfo() {
        return payloadInfo instanceof A2dpDeviceAddressInfo;
    }

    public boolean isAlexaRegistrationInfo() {
        return payloadInfo instanceof AlexaRegistrationInfo;
    }

    public boolean isEciaDeviceIdInfo() {
        return payloadInfo instanceof EciaDeviceIdInfo;
    }

    public boolean isGoogleHomeAppActivationStatusInfo() {
        return payloadInfo instanceof GoogleHomeAppActivationStatusInfo;
    }

    public boolean isGroupDeviceChannelInfo() {
        return payloadInfo instanceof GroupDeviceChannelInfo;
    }

    public boolean isGroupDeviceInfo() {
        return payloadInfo instanceof GroupDeviceInfo;
    }

    /**
     * Every variant encodes the command code, its variable-type byte and then its fields,
     * mirroring the layout its constructor reads.
     */
    private abstract class RetVariableInfoBase {
        abstract ByteArrayOutputStream encode();
    }

    public class A2dpDeviceAddressInfo extends RetVariableInfoBase {
        private String deviceAddress = null;

        /**
         * Treats every byte after the type byte as the address, with no length byte. The bytes are
         * turned into text by ByteArrayOutputStream.toString, which uses the platform default
         * charset, and a two-byte payload gives an empty string.
         */
        public A2dpDeviceAddressInfo(byte[] data) {
            int strLen = data.length - 2;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(data, 2, strLen);
            deviceAddress = stream.toString();
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(VariableType.A2DP_CONNECT_DEVICE_ADDRESS.getValue());
            // A null or empty address writes only the two header bytes; otherwise the address goes
            // through StringWriter with 64 passed as the last argument.
            if (!TextUtils.isEmpty(deviceAddress)) {
                StringWriter.writeLengthPrefixedString(deviceAddress, stream, 64);
            }
            return stream;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }
    }

    public class GroupDeviceInfo extends RetVariableInfoBase {
        private final int entryOffset = 3;
        private List<BtMcDeviceInfo> devices = new ArrayList();
        private final int countOffset = 2;

        /**
         * Byte 2 is the entry count, and entries start at byte 3 as id, model color code, name
         * length and UTF-8 name. The loop stops at the count or when fewer than three header bytes
         * remain, and each name is clipped to the bytes left. Example: bytes [cmd, type, 2, 5, c,
         * 3, a, b, c, 7, c, 0] give id 5 named abc, moving the offset from 3 to 9. They then give
         * id 7 with an empty name, moving it from 9 to 12.
         */
        public GroupDeviceInfo(byte[] data) {
            int offset = entryOffset;
            int entryCount = data.length > countOffset ? ByteDump.toUnsignedInt(data[countOffset]) : 0;
            for (int i = 0; i < entryCount && offset + 3 <= data.length; ++i) {
                Integer id = ByteDump.toUnsignedInt(data[offset]);
                ModelColor modelColor = ModelColor.fromCode(data[offset + 1]);
                int nameLen = Math.min(ByteDump.toUnsignedInt(data[offset + 2]), data.length - (offset + 3));
                String name = Utf8.decode(data, offset + 3, nameLen);

                BtMcDeviceInfo deviceInfo = new BtMcDeviceInfo();
                deviceInfo.setId(id);
                deviceInfo.setColor(modelColor);
                deviceInfo.setName(name);
                devices.add(deviceInfo);

                offset += nameLen + 3;
            }
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(VariableType.GROUP_DEVICE_INFORMATION.getValue());

            // ByteArrayOutputStream.write(int) keeps only the low eight bits. The count, each id
            // and each name length must therefore fit in 0 to 255 for the constructor to read them
            // back.
            stream.write(devices.size());    // number of device entries

            for (BtMcDeviceInfo deviceInfo : devices) {
                int devId = deviceInfo.getId().intValue();

                stream.write(devId);    // device ID
                stream.write(deviceInfo.getColor().getCode());    // model color
                byte[] b = Utf8.encode(deviceInfo.getName());
                stream.write(b.length);
                stream.write(b, 0, b.length);
            }
            return stream;
        }

        public List<BtMcDeviceInfo> getDevices() {
            return devices;
        }
    }

    public class GroupDeviceChannelInfo extends RetVariableInfoBase {
        private final int entryOffset = 3;
        private List<BtMcDeviceInfo> devices = new ArrayList();
        private final int countOffset = 2;

        /**
         * Uses the same count byte at index 2, but each entry is exactly two bytes, id then
         * channel code, and a truncated trailing entry is dropped. Example: count 3 in an 8-byte
         * payload reads entries at offsets 3 and 5, then stops because 7 + 2 exceeds 8.
         */
        public GroupDeviceChannelInfo(byte[] data) {
            int offset = entryOffset;
            int entryCount = data.length > countOffset ? ByteDump.toUnsignedInt(data[countOffset]) : 0;
            for (int i = 0; i < entryCount && offset + 2 <= data.length; ++i) {
                Integer id = ByteDump.toUnsignedInt(data[offset]);
                BtMcDeviceChannel channel = BtMcDeviceChannel.fromCode(data[offset + 1]);

                BtMcDeviceInfo deviceInfo = new BtMcDeviceInfo();
                deviceInfo.setId(id);
                deviceInfo.setChannel(channel);
                devices.add(deviceInfo);

                offset += 2;
            }
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(VariableType.GROUP_DEVICE_CHANNEL.getValue());

            stream.write(devices.size());    // number of device entries

            for (BtMcDeviceInfo deviceInfo : devices) {
                // getId and getChannel must be non-null on every listed device, or encoding throws
                // NullPointerException.
                stream.write(deviceInfo.getId().intValue());    // device ID
                stream.write(deviceInfo.getChannel().getCode());    // device channel
            }
            return stream;
        }

        public List<BtMcDeviceInfo> getDevices() {
            return devices;
        }
    }

    public class AlexaRegistrationInfo extends RetVariableInfoBase {
        AlexaRegistrationStatus status = AlexaRegistrationStatus.INITIALIZED;

        public AlexaRegistrationInfo(byte[] data) {
            // Reads a single status byte at index 2, so a payload shorter than three bytes throws
            // ArrayIndexOutOfBoundsException; the field's initial value is always overwritten
            // here.
            status = AlexaRegistrationStatus.fromCode(data[2]);
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(VariableType.ALEXA_FOLLOWER.getValue());
            stream.write(status.getCode());
            return stream;
        }

        /**
         * Exposes the raw code byte, whereas the Google Home variant exposes the enum itself.
         */
        public byte getStatusCode() {
            return status.getCode();
        }
    }

    public class GoogleHomeAppActivationStatusInfo extends RetVariableInfoBase {
        GoogleHomeAppActivationStatus status = GoogleHomeAppActivationStatus.OUT_OF_RANGE;

        public GoogleHomeAppActivationStatusInfo(byte[] data) {
            // Like the Alexa variant, needs the status byte at index 2.
            status = GoogleHomeAppActivationStatus.fromCode(data[2]);
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(VariableType.GOOGLE_HOME_APP_ACTIVATION_STATUS.getValue());
            stream.write(status.getCode());
            return stream;
        }

        public GoogleHomeAppActivationStatus getStatus() {
            return status;
        }
    }

    public class EciaDeviceIdInfo extends RetVariableInfoBase {
        private final String deviceId;

        public EciaDeviceIdInfo(byte[] data) {
            // The length byte at index 2 is clipped to the bytes present after it. Example: a
            // 10-byte payload with length byte 20 gives strLen 7. A payload of exactly three
            // bytes, or a zero length byte, leaves deviceId null.
            int strLen = data.length > 2 ? Math.min(ByteDump.toUnsignedInt(data[2]), data.length - 3) : 0;
            if (strLen > 0) {
                deviceId = Utf8.decode(data, 3, strLen);
            } else {
                deviceId = null;
            }
        }

        @Override
        protected ByteArrayOutputStream encode() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(commandCode);
            stream.write(VariableType.ECIA_DEVICE_ID.getValue());
            // Null and empty ids both encode as a single zero length byte, which the constructor
            // turns back into null.
            if (TextUtils.isEmpty(deviceId)) {
                stream.write(0);
            } else {
                byte[] b = Utf8.encode(deviceId);
                stream.write(b.length);
                stream.write(b, 0, b.length);
            }
            return stream;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
