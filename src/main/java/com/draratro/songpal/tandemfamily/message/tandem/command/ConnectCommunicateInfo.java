/*
 * Decodes and re-encodes the CONNECT_COMMUNICATE_INFO payload, where byte 1 chooses among six
 * layouts. The layouts are four fixed line codes, a counted priority list, or one of four
 * length-prefixed strings: a Bluetooth address, a DMR UUID, a media-server UUID or a MAC address.
 * decode keeps a copy of the bytes, and parseInfo stores the matching inner object in info, which
 * encodeToStream asks to serialize itself. Callers check the kind with the isX methods and fetch
 * the string variants with the getX methods, which return null for any other kind. Unknown codes
 * fall back to each enum's OUT_OF_RANGE member.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectCommunicateInfo extends Payload {
    private final int version = 1;
    /**
     * Replaced on every parseInfo call. It is null before decode or when byte 1 is not one of the
     * six CommuType codes.
     */
    private ConnectCommunicateInfoBase info = null;
    private byte[] rawBytes;

    public ConnectCommunicateInfo() {
        super(Command.CONNECT_COMMUNICATE_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // A null info throws NullPointerException at the dereference, and the catch turns it into
        // a null result. Any NullPointerException raised inside serialize is swallowed the same
        // way.
        try {
            return info.serialize();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void decode(final byte[] payloadData) {
        // The copy is set before parsing, so it survives a parse that throws on a short array,
        // while info keeps its old value.
        rawBytes = Arrays.copyOf(payloadData, payloadData.length);
        parseInfo(payloadData);
    }

    /**
     * Clamps the length declared at lengthIndex to the bytes actually present after dataIndex, so
     * the later write never reads past the array. For example, a 10-byte payload declaring 20 at
     * index 2, with data at 3, gives min(20, 7) = 7. A 2-byte payload has no length byte and gives
     * 0, which produces an empty string.
     */
    private static int availableLength(final byte[] payloadData, final int lengthIndex, final int dataIndex) {
        if (lengthIndex >= payloadData.length || dataIndex > payloadData.length) {
            return 0;
        }
        return Math.min(ByteDump.toUnsignedInt(payloadData[lengthIndex]), payloadData.length - dataIndex);
    }

    /*
     * Base of classes
     */
    private abstract class ConnectCommunicateInfoBase {
        /**
         * Each variant writes the command code and its CommuType code before its body.
         */
        abstract ByteArrayOutputStream serialize();
    }

    public class ConnectCommunicateInfoSupportedLine extends ConnectCommunicateInfoBase {
        private final int firstIndex = 2;
        private final int secondIndex = 3;
        private final int thirdIndex = 4;
        private final int fourthIndex = 5;

        /**
         * These OUT_OF_RANGE defaults never reach serialize, since the constructor overwrites all
         * four lines.
         */
        private CommuLine line1 = CommuLine.OUT_OF_RANGE;
        private CommuLine line2 = CommuLine.OUT_OF_RANGE;
        private CommuLine line3 = CommuLine.OUT_OF_RANGE;
        private CommuLine line4 = CommuLine.OUT_OF_RANGE;

        /**
         * Reads exactly four line codes at bytes 2 to 5, with no count byte. The payload must hold
         * at least six bytes, or these reads throw ArrayIndexOutOfBoundsException.
         */
        public ConnectCommunicateInfoSupportedLine(final byte[] payloadData) {
            line1 = CommuLine.fromCode(payloadData[firstIndex]);
            line2 = CommuLine.fromCode(payloadData[secondIndex]);
            line3 = CommuLine.fromCode(payloadData[thirdIndex]);
            line4 = CommuLine.fromCode(payloadData[fourthIndex]);
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommuType.SUPPORTED_COMMUNICATE_LINE.getCode());
            // Always writes four line bytes after the type byte. A line decoded from an unknown
            // code is re-encoded as 0x7F, the OUT_OF_RANGE code of CommuLine.
            stream.write(line1.getCode());
            stream.write(line2.getCode());
            stream.write(line3.getCode());
            stream.write(line4.getCode());

            return stream;
        }
    }

    public class ConnectCommunicateInfoLinePriority extends ConnectCommunicateInfoBase {
        private final int countIndex = 2;
        private final int dataIndex = 3;

        private List<LinePriority> priorities = new ArrayList<>();

        /**
         * Byte 2 counts the priority entries, which start at byte 3, and reading stops early if
         * the array ends first. A declared count of 4 with only two entry bytes yields two
         * priorities.
         */
        public ConnectCommunicateInfoLinePriority(final byte[] payloadData) {
            int count = ByteDump.toUnsignedInt(payloadData[countIndex]);
            for(int i = 0; i < count && i + dataIndex < payloadData.length; i++) {
                priorities.add(LinePriority.fromCode(payloadData[i + dataIndex]));
            }
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommuType.LINE_PRIORITY.getCode());
            stream.write(ByteDump.toByte(priorities.size()));
            for(LinePriority priority: priorities) {
                stream.write(priority.getCode());
            }

            return stream;
        }
    }

    public class ConnectCommunicateInfoBTDeviceAddress extends ConnectCommunicateInfoBase {
        private final int lengthIndex = 2;
        private final int dataIndex = 3;

        private String address = "";

        /**
         * Copies up to the clamped length of bytes from index 3 and decodes them with
         * ByteArrayOutputStream.toString, which uses the platform default charset. A truncated
         * payload gives a shorter string rather than an exception.
         */
        public ConnectCommunicateInfoBTDeviceAddress(final byte[] payloadData) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(payloadData, dataIndex, availableLength(payloadData, lengthIndex, dataIndex));
            address = stream.toString();
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommuType.BLUETOOTH_DEVICE_ADDRESS.getCode());
            // The string is written by StringWriter.writeLengthPrefixedString with 128 as its last
            // argument, after the command and type bytes.
            StringWriter.writeLengthPrefixedString(this.address, stream, 128);

            return stream;
        }

        public String getAddress() {
            return address;
        }
    }

    public class ConnectCommunicateInfoDMRUUID extends ConnectCommunicateInfoBase {
        private final int lengthIndex = 2;
        private final int dataIndex = 3;

        private String uuid = "";

        /**
         * Same read as the Bluetooth address: the length is at byte 2, the text starts at byte 3,
         * and availableLength clamps the length to the array.
         */
        public ConnectCommunicateInfoDMRUUID(final byte[] payloadData) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(payloadData, dataIndex, availableLength(payloadData, lengthIndex, dataIndex));
            uuid = stream.toString();
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommuType.DMR_UUID.getCode());
            StringWriter.writeLengthPrefixedString(this.uuid, stream, 128);

            return stream;
        }

        public String getUuid() {
            return uuid;
        }
    }

    public class ConnectCommunicateInfoMediaServerUUID extends ConnectCommunicateInfoBase {
        private final int lengthIndex = 2;
        private final int dataIndex = 3;

        private String uuid = "";

        /**
         * Same length-prefixed read as the other string variants, clamped by availableLength, so a
         * short payload gives an empty or shortened UUID.
         */
        public ConnectCommunicateInfoMediaServerUUID(final byte[] payloadData) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(payloadData, dataIndex, availableLength(payloadData, lengthIndex, dataIndex));
            uuid = stream.toString();
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommuType.UPNP_MEDIA_SERVER_UUID.getCode());
            StringWriter.writeLengthPrefixedString(this.uuid, stream, 128);

            return stream;
        }

        public String getUuid() {
            return uuid;
        }
    }

    public class ConnectCommunicateInfoMacAddress extends ConnectCommunicateInfoBase {
        private final int lengthIndex = 2;
        private final int dataIndex = 3;

        private String address = "";

        /**
         * Same clamped length-prefixed read. The address text is stored as decoded, with no format
         * check.
         */
        public ConnectCommunicateInfoMacAddress(final byte[] payloadData) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(payloadData, dataIndex, availableLength(payloadData, lengthIndex, dataIndex));
            address = stream.toString();
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(commandCode);
            stream.write(CommuType.MAC_ADDRESS.getCode());
            StringWriter.writeLengthPrefixedString(this.address, stream, 128);

            return stream;
        }

        public String getAddress() {
            return address;
        }
    }

    /*
     * Getters
     */

    public ConnectCommunicateInfoBTDeviceAddress getBtDeviceAddress() {
        // Returns null when info is null or holds another variant, so callers either check for
        // null or test isBtDeviceAddress first.
        if(!isBtDeviceAddress()) {
            return null;
        }
        return (ConnectCommunicateInfoBTDeviceAddress)info;
    }

    @SuppressWarnings("unused")
    public ConnectCommunicateInfoDMRUUID getDmrUuid() {
        if(!isDmrUuid()) {
            return null;
        }
        return (ConnectCommunicateInfoDMRUUID)info;
    }

    @SuppressWarnings("unused")
    public ConnectCommunicateInfoMediaServerUUID getMediaServerUuid() {
        if(!isMediaServerUuid()) {
            return null;
        }
        return (ConnectCommunicateInfoMediaServerUUID)info;
    }

    public ConnectCommunicateInfoMacAddress getMacAddress() {
        if(!isMacAddress()) {
            return null;
        }
        return (ConnectCommunicateInfoMacAddress)info;
    }

    /*
     * Check class
     */

    public boolean isBtDeviceAddress() {
        // instanceof yields false for a null info, so all four checks are false before decode.
        return info instanceof ConnectCommunicateInfoBTDeviceAddress;
    }

    public boolean isDmrUuid() {
        return info instanceof ConnectCommunicateInfoDMRUUID;
    }

    public boolean isMediaServerUuid() {
        return info instanceof ConnectCommunicateInfoMediaServerUUID;
    }

    public boolean isMacAddress() {
        return info instanceof ConnectCommunicateInfoMacAddress;
    }

    /*
     * Parsers
     */
    public void parseInfo(final byte[] payloadData) {
        // Byte 1 picks the variant, so the payload needs at least two bytes. Codes jump from 0x01
        // to 0x10, so values 0x02 to 0x0F fall to OUT_OF_RANGE and clear info.
        CommuType type = CommuType.fromCode(payloadData[1]);
        switch (type) {
            case SUPPORTED_COMMUNICATE_LINE:
                info = new ConnectCommunicateInfoSupportedLine(payloadData);
                break;
            case LINE_PRIORITY:
                info = new ConnectCommunicateInfoLinePriority(payloadData);
                break;
            case BLUETOOTH_DEVICE_ADDRESS:
                info = new ConnectCommunicateInfoBTDeviceAddress(payloadData);
                break;
            case DMR_UUID:
                info = new ConnectCommunicateInfoDMRUUID(payloadData);
                break;
            case UPNP_MEDIA_SERVER_UUID:
                info = new ConnectCommunicateInfoMediaServerUUID(payloadData);
                break;
            case MAC_ADDRESS:
                info = new ConnectCommunicateInfoMacAddress(payloadData);
                break;
            default:
                info = null;
                break;
        }
    }

    /**
     * Returns the stored array itself, not a fresh copy. Returns null before decode.
     */
    public byte[] getRawBytes() {
        return rawBytes;
    }

    /*
     * Enums
     */

    public enum CommuType {
        SUPPORTED_COMMUNICATE_LINE((byte)0x00),
        LINE_PRIORITY((byte)0x01),
        BLUETOOTH_DEVICE_ADDRESS((byte)0x10),
        DMR_UUID((byte)0x11),
        UPNP_MEDIA_SERVER_UUID((byte)0x12),
        MAC_ADDRESS((byte)0x13),
        OUT_OF_RANGE((byte)0xFF)
        ;

        private final byte code;
        CommuType(final byte code) {
            this.code = code;
        }

        /**
         * Linear search. A byte that matches no constant returns OUT_OF_RANGE instead of throwing.
         */
        public static CommuType fromCode(byte code) {
            for(CommuType value: CommuType.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum CommuLine {
        TANDEM_PROTOCOL_OVER_BT((byte)0x00),
        TANDEM_PROTOCOL_OVER_USB((byte)0x01),
        TANDEM_PROTOCOL_OVER_UPNP((byte)0x02),
        SCALAR_WEB_API((byte)0x10),
        UPNP_MEDIA_SERVER((byte)0x11),
        CIS_IP((byte)0x12),
        /**
         * OUT_OF_RANGE is 0x7F in this enum and in LinePriority, so a raw 0xFF line byte counts as
         * unknown and re-encodes as 0x7F.
         */
        OUT_OF_RANGE((byte)0x7F)
        ;

        private final byte code;
        CommuLine(final byte code) {
            this.code = code;
        }

        public static CommuLine fromCode(byte code) {
            for(CommuLine value: CommuLine.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Entry values for the priority list, stored in the order they arrive in the payload.
     */
    public enum LinePriority {
        BLUETOOTH((byte) 0x00),
        NETWORK((byte) 0x01),
        USB((byte) 0x02),
        OUT_OF_RANGE((byte) 0x7F),
        ;

        private final byte code;
        LinePriority(final byte code) {
            this.code = code;
        }

        public static LinePriority fromCode(byte code) {
            for(LinePriority value: LinePriority.values()) {
                if(value.code == code) {
                    return value;
                }
            }
            return OUT_OF_RANGE;
        }

        public byte getCode() {
            return code;
        }
    }
}
