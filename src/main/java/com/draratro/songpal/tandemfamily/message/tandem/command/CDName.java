/*
 * Represents CD_NAME: a name type, a name status and a text name. Two nested enums map the type
 * and the status to single-byte codes. encodeToStream writes the command code, type and status,
 * then the name through StringWriter with a limit of 128. decode reads a length byte at [3] and
 * that many name bytes from [4].
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

/**
 * CD_NAME
 */
public class CDName extends Payload {

    public static enum CDNameType {
        TRACK((byte) 0x00), ALBUM((byte) 0x01), ARTIST((byte) 0x02);

        private final byte code;

        private CDNameType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Linear search over the constants; an unknown code such as 0x05 yields TRACK instead of
         * null, so decode always gets a usable type.
         */
        public static CDNameType fromCode(byte code) {
            for (CDNameType t : values()) {
                if (t.code == code) return t;
            }
            return CDNameType.TRACK;
        }
    }

    public static enum CDNameStatus {
        INDEFINITE((byte) 0x00), NO((byte) 0x01), EXIST((byte) 0x02);

        private final byte code;

        private CDNameStatus(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Same lookup as CDNameType.fromCode, with INDEFINITE as the fallback for unknown codes.
         */
        public static CDNameStatus fromCode(byte code) {
            for (CDNameStatus t : values()) {
                if (t.code == code) return t;
            }
            return CDNameStatus.INDEFINITE;
        }
    }

    /**
     * These defaults apply until decode runs, so encoding a fresh message writes TRACK, INDEFINITE
     * and an empty name.
     */
    private CDNameType nameType = CDNameType.TRACK; // [1]
    private CDNameStatus nameStatus = CDNameStatus.INDEFINITE; // [2]
    private String name = ""; // [4-N]

    public CDName() {
        super(Command.CD_NAME.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        // [0] Command Code
        os.write(commandCode);

        // [1] Name Type
        os.write(nameType.getCode());

        // [2] Name Status
        os.write(nameStatus.getCode());

        // [3-N] Name
        StringWriter.writeLengthPrefixedString(name, os, 128);

        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // [1] Name Type
        nameType = CDNameType.fromCode(payload[1]);
        // [2] Name Status
        nameStatus = CDNameStatus.fromCode(payload[2]);
        // [3] Name Length
        final int nameLength = payload[3] & 0xff;

        // The length was read unsigned, from 0 to 255, with no 128 limit on this side. The payload
        // must hold 4 + length bytes, and the name is decoded with the platform default charset.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // [4-N] Name
        os.write(payload, 4, nameLength);
        name = os.toString();
    }

    public String getName() {
        return name;
    }

    public CDNameStatus getNameStatus() {
        return nameStatus;
    }

    public CDNameType getNameType() {
        return nameType;
    }
}
