/*
 * Builds and parses the byte frames of an update protocol. Each frame has a 16-byte header: a
 * little-endian signature in bytes 0..3, flags in byte 4, the command code in byte 5 and the
 * payload size in bytes 14..15. Members follow at offsets fixed per command, and a two-byte CRC
 * closes the frame. The static factories feed a private Builder, which range-checks each value and
 * lays it out using Id's offset table and Member's size and type. The Builder then appends the CRC
 * and hands the array to the constructor, which runs isValid. fromBytes wraps received arrays the
 * same way, and the getters find each member through getId and the same offset table.
 */
package com.draratro.songpal.ble.logic.sssfota;

import static com.draratro.songpal.ble.logic.sssfota.SssFotaCommand.Id.*;
import static com.draratro.songpal.ble.logic.sssfota.SssFotaCommand.Member.*;
import static com.draratro.songpal.ble.logic.sssfota.SssFotaCommand.Signature.*;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one complete frame; both ways of creating one, Builder.build and fromBytes, pass through
 * isValid in the constructor.
 */
public class SssFotaCommand {

    /**
     * The notify factories stamp the BLANC signature and the request and command factories stamp
     * SMARTPHONE; all of them use flags 0. This one gives a 34-byte frame with the response code
     * in byte 6 and the time in bytes 16..19.
     */
    public static SssFotaCommand notifyAllDataReceived(short responseCode, long assumptionFwUpdatingTime) {
        return new Builder(BLANC, 0, NOTIFY_ALL_DATA_RECEIVED)
                .putShort(RESPONSE_CODE, responseCode)
                .putLong(ASSUMPTION_FW_UPDATING_TIME, assumptionFwUpdatingTime)
                .build();
    }

    /**
     * The response code goes to byte 6 and the released count to byte 16; each must be 0..255, or
     * build throws IllegalArgumentException.
     */
    public static SssFotaCommand notifyBufferReleased(short responseCode, short releasedCreditCount) {
        return new Builder(BLANC, 0, NOTIFY_BUFFER_RELEASED)
                .putShort(RESPONSE_CODE, responseCode)
                .putShort(RELEASED_CREDIT_COUNT, releasedCreditCount)
                .build();
    }

    /**
     * Both revision strings must be exactly 32 chars and fill bytes 16..79. The three longs are
     * range-checked to 32 bits, but NEXT_BLOCK_SIZE is written with only its 2 bytes, at 88..89.
     */
    public static SssFotaCommand notifyDeviceInfo(
            String fwPackageRevision,
            String transferFwPackageRevision,
            long transferFwTotalSize,
            long nextBlockFilePointer,
            long nextBlockSize) {
        return new Builder(BLANC, 0, NOTIFY_DEVICE_INFO)
                .putString(FW_PACKAGE_REVISION, fwPackageRevision)
                .putString(TRANSFER_FW_PACKAGE_REVISION, transferFwPackageRevision)
                .putLong(TRANSFER_FW_TOTAL_SIZE, transferFwTotalSize)
                .putLong(NEXT_BLOCK_FILE_POINTER, nextBlockFilePointer)
                .putLong(NEXT_BLOCK_SIZE, nextBlockSize)
                .build();
    }

    public static SssFotaCommand notifyError(int errorCode) {
        return new Builder(BLANC, 0, NOTIFY_ERROR)
                .putInt(ERROR_CODE, errorCode)
                .build();
    }

    /**
     * mtuSize passes putLong's 32-bit check, but only its two low bytes land in bytes 6 and 7; for
     * example, 517 (0x0205) is stored as 05 02.
     */
    public static SssFotaCommand notifyGattConnectionInfo(int mtuSize) {
        return new Builder(BLANC, 0, NOTIFY_GATT_CONNECTION_INFO)
                .putLong(MTU_SIZE, mtuSize)
                .build();
    }

    /**
     * Uses the same layout as notifyRequestNextData; only the code byte differs, 0x31 here against
     * 0x42. nextBlockSize must fit in 16 bits and absCreditCount in 0..255.
     */
    public static SssFotaCommand notifyReadyToReceive(short responseCode, long nextBlockFilePointer, int nextBlockSize, short absCreditCount) {
        return new Builder(BLANC, 0, NOTIFY_READY_TO_RECEIVE)
                .putShort(RESPONSE_CODE, responseCode)
                .putLong(NEXT_BLOCK_FILE_POINTER, nextBlockFilePointer)
                .putInt(NEXT_BLOCK_SIZE, nextBlockSize)
                .putShort(ABS_CREDIT_COUNT, absCreditCount)
                .build();
    }

    public static SssFotaCommand notifyRequestNextData(short responseCode, long nextBlockFilePointer, int nextBlockSize, short absCreditCount) {
        return new Builder(BLANC, 0, NOTIFY_REQUEST_NEXT_DATA)
                .putShort(RESPONSE_CODE, responseCode)
                .putLong(NEXT_BLOCK_FILE_POINTER, nextBlockFilePointer)
                .putInt(NEXT_BLOCK_SIZE, nextBlockSize)
                .putShort(ABS_CREDIT_COUNT, absCreditCount)
                .build();
    }

    /**
     * Header-only frames like this one have payload size 0 and 18 bytes in all, with the CRC in
     * bytes 16 and 17.
     */
    public static SssFotaCommand requestCancel() {
        return new Builder(SMARTPHONE, 0, REQUEST_CANCEL).build();
    }

    public static SssFotaCommand requestDeviceInfo() {
        return new Builder(SMARTPHONE, 0, REQUEST_DEVICE_INFO).build();
    }

    public static SssFotaCommand requestGattConnectionInfo() {
        return new Builder(SMARTPHONE, 0, REQUEST_GATT_CONNECTION_INFO)
                .build();
    }

    /**
     * Gives a 66-byte frame: the revision in bytes 16..47, the total size in 48..51 and the CRC in
     * 64..65.
     */
    public static SssFotaCommand requestPrepareToReceive(String transferFwPackageRevision, long transferFwTotalSize) {
        return new Builder(SMARTPHONE, 0, REQUEST_PREPARE_TO_RECEIVE)
                .putString(TRANSFER_FW_PACKAGE_REVISION, transferFwPackageRevision)
                .putLong(TRANSFER_FW_TOTAL_SIZE, transferFwTotalSize)
                .build();
    }

    public static SssFotaCommand requestStartUpdate() {
        return new Builder(SMARTPHONE, 0, REQUEST_START_UPDATE)
                .build();
    }

    /**
     * The length follows the data. For 100 bytes of data the payload size is 116 and the frame is
     * 134 bytes, with the data in 32..131 and the CRC in 132..133. packageData.length must be at
     * most 0xFFFF to pass putInt.
     */
    public static SssFotaCommand commandSendData(long blockFilePointer, byte[] packageData) {
        return new Builder(SMARTPHONE, 0, COMMAND_SEND_DATA)
                .putLong(BLOCK_FILE_POINTER, blockFilePointer)
                .putInt(BLOCK_SIZE, packageData.length)
                .setPackageData(PACKAGE_DATA, packageData)
                .build();
    }

    /**
     * code is the value of byte 5. payloadLength is the whole frame length, including the 16-byte
     * header and the 2-byte CRC, and -1 means the length follows the data. memberOffsets counts
     * from the start of the frame, so an offset of 0x6 puts a member in the header bytes 6..13.
     */
    public enum Id {
        REQUEST_GATT_CONNECTION_INFO(0x10, 18, new HashMap<Member, Integer>()),
        REQUEST_DEVICE_INFO(0x20, 18, new HashMap<Member, Integer>()),
        REQUEST_PREPARE_TO_RECEIVE(0x30, 66,
                new HashMap<Member, Integer>() {{
                    put(TRANSFER_FW_PACKAGE_REVISION, 0x10);
                    put(TRANSFER_FW_TOTAL_SIZE, 0x30);
                }}
        ),
        /**
         * build derives this frame's length from the package data, and isValid checks the
         * BLOCK_SIZE field against the array length.
         */
        COMMAND_SEND_DATA(0x40, -1,
                new HashMap<Member, Integer>() {{
                    put(BLOCK_FILE_POINTER, 0x10);
                    put(BLOCK_SIZE, 0x14);
                    put(PACKAGE_DATA, 0x20);
                }}
        ),
        REQUEST_START_UPDATE(0x50, 18, new HashMap<Member, Integer>()),
        REQUEST_CANCEL(0x60, 18, new HashMap<Member, Integer>()),
        NOTIFY_GATT_CONNECTION_INFO(0x11, 18,
                new HashMap<Member, Integer>() {{
                    put(MTU_SIZE, 0x6);
                }}
        ),
        /**
         * The two 32-byte strings fill bytes 16..79 and the numbers fill 80..89, which leaves a
         * payload size of 80 and the CRC in bytes 96..97.
         */
        NOTIFY_DEVICE_INFO(0x21, 98,
                new HashMap<Member, Integer>() {{
                    put(FW_PACKAGE_REVISION, 0x10);
                    put(TRANSFER_FW_PACKAGE_REVISION, 0x30);
                    put(TRANSFER_FW_TOTAL_SIZE, 0x50);
                    put(NEXT_BLOCK_FILE_POINTER, 0x54);
                    put(NEXT_BLOCK_SIZE, 0x58);
                }}
        ),
        NOTIFY_READY_TO_RECEIVE(0x31, 34,
                new HashMap<Member, Integer>() {{
                    put(RESPONSE_CODE, 0x6);
                    put(NEXT_BLOCK_FILE_POINTER, 0x10);
                    put(NEXT_BLOCK_SIZE, 0x14);
                    put(ABS_CREDIT_COUNT, 0x16);
                }}
        ),
        NOTIFY_BUFFER_RELEASED(0x41, 34,
                new HashMap<Member, Integer>() {{
                    put(RESPONSE_CODE, 0x6);
                    put(RELEASED_CREDIT_COUNT, 0x10);
                }}
        ),
        NOTIFY_REQUEST_NEXT_DATA(0x42, 34,
                new HashMap<Member, Integer>() {{
                    put(RESPONSE_CODE, 0x6);
                    put(NEXT_BLOCK_FILE_POINTER, 0x10);
                    put(NEXT_BLOCK_SIZE, 0x14);
                    put(ABS_CREDIT_COUNT, 0x16);
                }}
        ),
        NOTIFY_ALL_DATA_RECEIVED(0x43, 34,
                new HashMap<Member, Integer>() {{
                    put(RESPONSE_CODE, 0x6);
                    put(ASSUMPTION_FW_UPDATING_TIME, 0x10);
                }}
        ),
        NOTIFY_ERROR(0x44, 18,
                new HashMap<Member, Integer>() {{
                    put(ERROR_CODE, 0x6);
                }}
        ),
        /**
         * The fallback for unknown codes. A byte masked to 0..255 never equals -1, so OTHER is
         * never matched, and its empty map makes the number getters return -1 and getString return
         * null.
         */
        OTHER(-1, 0, new HashMap<Member, Integer>()),
        ;

        private final int code;
        private final int payloadLength;
        private final Map<Member, Integer> memberOffsets;

        Id(
                int code,
                int payloadLength,
                Map<Member, Integer> memberOffsets) {
            this.code = code;
            this.payloadLength = payloadLength;
            this.memberOffsets = memberOffsets;
        }
    }

    /**
     * size is the number of bytes in the frame, or -1 when the length is variable. dataType
     * decides which Builder map may hold the member, and build throws on a mismatch.
     */
    public enum Member {
        MTU_SIZE(2, DataType.NUMBER),
        RESPONSE_CODE(1, DataType.NUMBER),
        FW_PACKAGE_REVISION(32, DataType.FIXED_SIZE_STRING),
        TRANSFER_FW_PACKAGE_REVISION(32, DataType.FIXED_SIZE_STRING),
        TRANSFER_FW_TOTAL_SIZE(4, DataType.NUMBER),
        NEXT_BLOCK_FILE_POINTER(4, DataType.NUMBER),
        NEXT_BLOCK_SIZE(2, DataType.NUMBER),
        BLOCK_FILE_POINTER(4, DataType.NUMBER),
        BLOCK_SIZE(2, DataType.NUMBER),
        PACKAGE_DATA(-1, DataType.BYTE_ARRAY),
        ABS_CREDIT_COUNT(1, DataType.NUMBER),
        RELEASED_CREDIT_COUNT(1, DataType.NUMBER),
        ASSUMPTION_FW_UPDATING_TIME(4, DataType.NUMBER),
        ERROR_CODE(2, DataType.NUMBER),

        ;
        private final int size;
        private final DataType dataType;

        Member(int size, DataType dataType) {
            this.size = size;
            this.dataType = dataType;
        }

    }

    /**
     * value is written little-endian into bytes 0..3 of every built frame.
     */
    enum Signature {
        SMARTPHONE(0x7FF20494),
        BLANC(0xA14837B8),;
        int value;

        Signature(int value) {
            this.value = value;
        }
    }

    private enum DataType {
        NUMBER,
        FIXED_SIZE_STRING,
        BYTE_ARRAY,
    }

    /**
     * Holds the whole frame, header and CRC included, as it was passed in; toBytes hands out a
     * copy.
     */
    private final byte[] data;

    private SssFotaCommand(byte[] data) {
        this.data = data;

        // Throwing here keeps an invalid array from ever becoming a command, and fromBytes turns
        // that exception into null.
        if (!isValid(data)) {
            throw new IllegalArgumentException("invalid data !!");
        }
    }

    private static class Builder {
        private final Signature signature;
        private final int flags;
        private final Id id;
        /**
         * Numbers of every width share this map as non-negative longs; build writes each one with
         * member.size bytes.
         */
        private final Map<Member, Long> longValues = new HashMap<>();
        private final Map<Member, String> stringValues = new HashMap<>();
        /**
         * Empty by default, so frames without data copy nothing in build.
         */
        private byte[] packageData = new byte[0];

        private Builder(Signature signature, int flags, Id id) {
            this.signature = signature;
            this.flags = flags;
            this.id = id;
        }

        /**
         * The member argument is ignored; build always places the data at the PACKAGE_DATA offset
         * of the id.
         */
        private Builder setPackageData(Member member, byte[] packageData) {
            this.packageData = packageData;
            return this;
        }

        /**
         * Stored without checks; build requires the length to equal member.size exactly.
         */
        private Builder putString(Member member, String value) {
            stringValues.put(member, value);
            return this;
        }

        /**
         * Accepts only 0..255; for example, 200 passes, while 256 or -1 throws
         * IllegalArgumentException.
         */
        private Builder putShort(Member member, short value) {
            long values = value;
            if ((~0xFFL & values) != 0) {
                throw new IllegalArgumentException("out of range " + value);
            }
            longValues.put(member, 0xFF & values);
            return this;
        }

        /**
         * Accepts 0..0xFFFFFFFF; any negative value has its high bits set and throws.
         */
        private Builder putLong(Member member, long value) {
            if ((~0xFFFFFFFFL & value) != 0) {
                throw new IllegalArgumentException("out of range " + value);
            }
            longValues.put(member, 0xFFFFFFFFL & value);
            return this;

        }

        /**
         * Accepts 0..0xFFFF; 65535 passes, while 65536 or -1 throws.
         */
        private Builder putInt(Member member, int value) {
            long values = value;
            if ((~0xFFFFL & values) != 0) {
                throw new IllegalArgumentException("out of range " + value);
            }
            longValues.put(member, 0xFFFF & (long) value);
            return this;
        }

        SssFotaCommand build() {
            final int payloadSize;
            final byte[] message;

            // Only COMMAND_SEND_DATA has length -1. Its payload is 16 bytes of fields plus the
            // data, and the 16-byte header and 2-byte CRC come on top.
            if (id.payloadLength == -1) {
                if (id != Id.COMMAND_SEND_DATA) {
                    throw new IllegalArgumentException("COMMAND_SEND_DATA(0x40) is only supported " + id);
                }
                payloadSize = packageData.length + 16;
                message = new byte[payloadSize + 18];
            } else {
                // A fixed length covers the whole frame, so the payload is what remains after 16
                // header bytes and 2 CRC bytes; for example, 34 leaves 16.
                message = new byte[id.payloadLength];
                payloadSize = id.payloadLength - 18;
            }

            // Writes the lowest byte first. The shift is arithmetic for a negative int such as
            // BLANC's value, but only the low 8 bits are kept at each step.
            int signVal = signature.value;
            for (int i = 0; i < 4; i++) {
                message[i] = (byte) ((signVal) & 0xFF);
                signVal = signVal >> 8;
            }

            message[4] = (byte) (flags & 0xFF);
            message[5] = (byte) (id.code & 0xFF);
            // The payload size is stored little-endian; bytes 6..13 stay zero unless a member is
            // mapped there.
            message[14] = (byte) (payloadSize & 0xFF);
            message[15] = (byte) ((payloadSize >> 8) & 0xFF);

            // HashMap iteration order does not matter here, because each member writes to its own
            // offset.
            for (Map.Entry<Member, Long> entry : this.longValues.entrySet()) {
                Member member = entry.getKey();
                long value = entry.getValue();
                Integer offset = id.memberOffsets.get(member);
                // A member missing from this id's offset table, or one that is not a NUMBER,
                // throws.
                if (offset == null || member.dataType != DataType.NUMBER) {
                    throw new IllegalArgumentException("Programing Error !! " + id + "," + member);
                }

                // Writes member.size bytes, least significant first, and drops any higher bytes.
                // For example, 0x12345678 at 0x10 gives bytes 16..19 = 78 56 34 12.
                for (int i = 0; i < member.size; i++) {
                    message[offset + i] = (byte) (0xFF & value);
                    value = value >> 8;
                }
            }

            for (Map.Entry<Member, String> entry : this.stringValues.entrySet()) {
                Member member = entry.getKey();
                char[] value = entry.getValue().toCharArray();
                Integer offset = id.memberOffsets.get(member);
                // Each char is cast to its low 8 bits, so only chars up to 0xFF round-trip through
                // getString.
                if (offset == null || member.dataType != DataType.FIXED_SIZE_STRING || value.length != member.size) {
                    throw new IllegalArgumentException("Programing Error !! " + id + "," + member);
                }

                for (int i = 0; i < member.size; i++) {
                    message[offset + i] = (byte) value[i];
                }
            }

            // Skipped when the data is empty; any data on an id without a PACKAGE_DATA offset
            // throws.
            for (int i = 0; i < packageData.length; i++) {
                Integer offset = id.memberOffsets.get(PACKAGE_DATA);
                if (offset == null) {
                    throw new IllegalArgumentException("programing error");
                }
                message[offset + i] = this.packageData[i];
            }

            // calc crc
            int crc = Crc16.calculate(message, 0, 16 + payloadSize);
            // The CRC covers the header and payload, which is the first 16 + payloadSize bytes,
            // and is stored low byte first in the last two bytes.
            message[16 + payloadSize] = (byte) (crc & 0xFF);
            message[16 + payloadSize + 1] = (byte) (crc >> 8 & 0xFF);

            return new SssFotaCommand(message);
        }

    }

    /**
     * Returns null for null, short or out-of-bounds input instead of throwing. An unknown code
     * still yields a command, whose getId returns OTHER.
     */
    public static SssFotaCommand fromBytes(final byte[] data) {
        try {
            return new SssFotaCommand(data);
        } catch (IllegalArgumentException e) {
            return null;
        }

    }

    private static boolean isValid(final byte[] data) {
        // 18 bytes is the smallest frame: a 16-byte header plus the CRC.
        if (data == null || data.length < 18) {
            return false;
        }

        // Repeats getId's lookup because isValid is static and reads the array directly.
        int code = data[5] & 0xFF;
        Id id = Id.OTHER;
        for (Id val : Id.values()) {
            if (val.code == code) {
                id = val;
                break;
            }
        }

        for (Map.Entry<Member, Integer> entry : id.memberOffsets.entrySet()) {
            Member member = entry.getKey();
            int offset = entry.getValue();
            // Checks only bounds: each fixed-size member must fit. For example, NOTIFY_DEVICE_INFO
            // needs at least 90 bytes, since NEXT_BLOCK_SIZE sits in 88..89.
            if (member.size >= 0 && offset + member.size > data.length) {
                return false;
            }
        }

        if (id == Id.COMMAND_SEND_DATA) {
            Integer sizeOffset = id.memberOffsets.get(BLOCK_SIZE);
            Integer dataOffset = id.memberOffsets.get(PACKAGE_DATA);
            if (sizeOffset == null || dataOffset == null) {
                return false;
            }
            long blockSize = 0;
            // BLOCK_SIZE is read little-endian from bytes 20..21. For example, 0x64 0x00 means
            // 100, so the array must be at least 132 bytes long.
            for (int i = BLOCK_SIZE.size - 1; i >= 0; i--) {
                blockSize = blockSize << 8;
                blockSize = blockSize | (data[sizeOffset + i] & 0xff);
            }
            if (dataOffset + blockSize > data.length) {
                return false;
            }
        }

        return true;
    }

    /**
     * Assembles member.size bytes from the member's offset, last byte first, and returns -1 when
     * this frame's id has no such member.
     */
    private long readNumber(Member member) {
        Integer offset = getId().memberOffsets.get(member);
        if (offset == null) {
            return -1;
        }
        int size = member.size;
        long ret = 0;
        // little endian
        for (int i = size - 1; i >= 0; i--) {
            ret = ret << 8;
            ret = ret | (data[offset + i] & 0xff);
        }

        return ret;
    }

    public Id getId() {
        // The mask makes the comparison unsigned, giving 0..255.
        int id = (data[5] & 0xFF);
        for (Id val : Id.values()) {
            if (val.code == id) {
                return val;
            }
        }
        return Id.OTHER;
    }

    public String getString(Member member) {
        Integer offset = getId().memberOffsets.get(member);
        if (offset == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < member.size; i++) {
            sb.append((char) (data[offset + i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * These getters narrow readNumber's result, so a 2-byte value such as 0xFFFF comes back from
     * getShort as -1; the -1 for an unmapped member also passes through.
     */
    public short getShort(Member member) {
        return (short) readNumber(member);
    }

    public long getLong(Member member) {
        return readNumber(member);
    }

    public int getInt(Member member) {
        return (int) readNumber(member);
    }

    /**
     * Supports only the data of a send-data frame. Its length comes from BLOCK_SIZE, which isValid
     * has already checked against the array length.
     */
    public byte[] getByteArray(Member member) {
        if (getId() == Id.COMMAND_SEND_DATA && member == PACKAGE_DATA) {
            int size = getInt(BLOCK_SIZE);
            Integer offset = Id.COMMAND_SEND_DATA.memberOffsets.get(PACKAGE_DATA);
            if (size == -1 || offset == null) {
                throw new IllegalArgumentException("Programing error");
            }
            final byte[] result = new byte[size];
            System.arraycopy(this.data, offset, result, 0, size);
            return result;
        }

        throw new IllegalArgumentException("not supported other than PACKAGE_DATA " + member);
    }

    /**
     * Returns a copy, so changing it does not affect this command.
     */
    public byte[] toBytes() {
        return data.clone();
    }
}
