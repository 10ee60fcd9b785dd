/*
 * Builds and parses the update command request, where byte 0 is the command code and byte 1 is the
 * request type. START_TRANSFER and EXECUTE_FW_UPDATE add a detail laid out as length-prefixed
 * strings and single-byte values. For encoding, the caller passes a detail to the two-argument
 * constructor. For decoding, decodePayload creates the matching detail itself and lets it parse
 * from position 2.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.MacType;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateRequestType;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FW: UpdtSetCommand Command
 */
public class UpdtSetCommand extends PayloadCommon {

    private UpdateRequestType requestType;

    /**
     * Null unless it was passed to the constructor or created by decodePayload. While it is null,
     * encodePayload writes only the two header bytes.
     */
    private UpdtSetCommandDetail detail;

    public UpdtSetCommand() {
        super(CommandCommon.UPDT_SET_COMMAND.getCode());

        this.requestType = UpdateRequestType.NO_USE;
    }

    public UpdtSetCommand(UpdateRequestType requestType) {
        super(CommandCommon.UPDT_SET_COMMAND.getCode());

        this.requestType = UpdateRequestType.NO_USE;
        this.requestType = requestType;
    }

    public UpdtSetCommand(UpdateRequestType requestType, UpdtSetCommandDetail detail) {
        this(requestType);
        this.detail = detail;
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Set Position0: Command ID
        os.write(commandCode);

        // Set Position1: Request type
        os.write(requestType.getCode());
        if (detail != null) {
            detail.writeDetail(os);
        }
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        // Set Position1: Request type
        UpdateRequestType updateRequestType = UpdateRequestType.fromCode(response[1]);
        this.requestType = updateRequestType;
        // Types other than the two with details return early and leave any earlier detail
        // untouched.
        switch (updateRequestType) {
            case START_TRANSFER:
                detail = new UpdtSetCommandDetailStartTransfer();
                break;
            case EXECUTE_FW_UPDATE:
                detail = new UpdtSetCommandDetailExecuteFwUpdate();
                break;
            default:
                return;
        }

        // The detail reads from the whole array, so its fixed positions start at 2, right after
        // the request type.
        detail.parseDetail(response);
    }

    public interface UpdtSetCommandDetail {

        void writeDetail(ByteArrayOutputStream os);

        void parseDetail(byte[] response);
    }

    public static class UpdtSetCommandDetailStartTransfer implements UpdtSetCommandDetail {

        private String fileName;

        private int firstValue;

        private int secondValue;

        private String digest;

        private MacType macType;

        private byte[] macData;

        public UpdtSetCommandDetailStartTransfer() {
            // Do nothing
        }

        public UpdtSetCommandDetailStartTransfer(String fileName, int firstValue, int secondValue,
                String digest, MacType macType, byte[] macData) {
            this.fileName = fileName;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.digest = digest;
            this.macType = macType;
            this.macData = macData;
        }

        /**
         * Writes the file name with a limit of 128, then firstValue and secondValue.
         * ByteArrayOutputStream.write(int) keeps only the low eight bits, so each value takes one
         * byte. It then writes the digest with a limit of 32, the MAC type, a MAC length byte and
         * the MAC bytes.
         */
        @Override
        public void writeDetail(ByteArrayOutputStream os) {
            // write File Name
            StringWriter.writeLengthPrefixedString(fileName, os, 128);

            // write First Value
            os.write(firstValue);

            // write Second Value
            os.write(secondValue);

            // write File Digest
            StringWriter.writeLengthPrefixedString(digest, os, 32);

            // write Type of MAC
            os.write(macType.getCode());

            // macType must be set, and SHA1 and MD5 also need a non-null macData. A constant not
            // listed here writes nothing after the type byte.
            switch (macType) {
                case NONE:
                    // write MAC Data Length
                    os.write(0);
                    break;
                case SHA1:
                case MD5:
                    // write MAC Data Length
                    os.write(macData.length);

                    // write MAC Data
                    os.write(macData, 0, macData.length);
                    break;
            }
        }

        /**
         * Uses fileNameLeng as the running offset. For a two-byte name, the length is at 2, the
         * name at 3 to 4, firstValue at 5, secondValue at 6, the digest length at 7 and the digest
         * from 8. With a four-byte digest, the MAC type is at 12, the MAC length at 13 and the MAC
         * data from 14.
         */
        @Override
        public void parseDetail(byte[] response) {
            // Set Position2: File Name length
            byte fileNameLeng = response[2];

            this.fileName = ByteUtil.readLengthPrefixedUtf8(response, 2, 128);

            // Both length bytes are signed, so the offsets derived from them hold only for lengths
            // up to 127.
            this.firstValue = response[fileNameLeng + 3];

            this.secondValue = response[fileNameLeng + 4];

            // Digest length, followed by the digest
            int digestIndex = fileNameLeng + 6;

            final byte digestLeng = response[fileNameLeng + 5];

            this.digest = ByteUtil.readLengthPrefixedUtf8(response, fileNameLeng + 5, 32);

            // MAC type, MAC length, then MAC data
            int macTypeIndex = digestIndex + digestLeng;

            final MacType type = MacType.fromCode(response[macTypeIndex]);

            this.macType = type;

            int macStartIndex = macTypeIndex + 2;

            final byte macLeng = response[macTypeIndex + 1];

            // For any MAC type other than SHA1 and MD5, macData stays unset once the type and
            // length have been read.
            if (type != MacType.SHA1 && type != MacType.MD5) {
                return;
            }

            // Arrays.copyOfRange pads with zeros when the range runs past the array end, and
            // throws only when the start index does.
            this.macData = Arrays.copyOfRange(response, macStartIndex, macLeng + macStartIndex);
        }
    }

    public static class UpdtSetCommandDetailExecuteFwUpdate implements UpdtSetCommandDetail {

        private String fileName;

        private int fileCount;

        private List<String> fileNames;

        public UpdtSetCommandDetailExecuteFwUpdate() {
            // Do nothing
        }

        public UpdtSetCommandDetailExecuteFwUpdate(String fileName, List<String> fileNames) {
            this.fileName = fileName;
            this.fileCount = fileNames.size();
            this.fileNames = fileNames;
        }

        @Override
        public void writeDetail(ByteArrayOutputStream os) {
            StringWriter.writeLengthPrefixedString(fileName, os, 128);

            os.write(fileCount);

            // Caps the loop at 32 names, so a list of 40 writes 32 entries, each with a limit of
            // 32.
            int count = fileNames.size() <= 32 ? fileNames.size() : 32;

            for (int i = 0; i < count; i++) {
                StringWriter.writeLengthPrefixedString(fileNames.get(i), os, 32);
            }
        }

        @Override
        public void parseDetail(byte[] response) {
            // Set Position2: File Name length
            byte fileNameLeng = response[2];

            this.fileName = ByteUtil.readLengthPrefixedUtf8(response, 2, 128);

            // Names start after the file name's length byte, its body and the count byte. With a
            // five-byte file name, the count is at 8 and the first name's length byte is at 9.
            int startPoint = fileNameLeng + 4;

            this.fileCount = response[fileNameLeng + 3];

            // A list supplied through the constructor is appended to, not replaced.
            if (fileNames == null) {
                fileNames = new ArrayList<>();
            }
            for (int i = 0; i < this.fileCount; i++) {
                byte leng = response[startPoint];
                String name = ByteUtil.readLengthPrefixedUtf8(response, startPoint, 32);
                fileNames.add(name);
                // Steps over the length byte and the body, so a three-byte name whose length byte
                // is at 9 moves the next length byte to 13.
                startPoint += leng + 1;
            }
        }
    }
}
