/*
 * Carries one named item with its type and status: the command code, a type byte, a status byte,
 * then the name as a length byte followed by its bytes. Each nested enum finds a constant by
 * linear search over its codes and falls back to its first constant when nothing matches.
 * encodeToStream passes the name to StringWriter with the value 128. decode copies exactly as many
 * bytes as the length byte gives, starting at index 4.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

public class SxmName extends Payload {
    private String name;
    private SxmNameStatus nameStatus;
    private SxmNameType nameType;

    public enum SxmNameStatus {
        INDEFINITE((byte) 0),
        NO((byte) 1),
        EXIST((byte) 2);

        private final byte code;

        private SxmNameStatus(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes map to INDEFINITE, the same constant as code 0, so decode never stores a
         * null status.
         */
        public static SxmNameStatus fromCode(byte code) {
            for (SxmNameStatus type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return INDEFINITE;
        }

        public byte getCode() {
            return this.code;
        }
    }

    public enum SxmNameType {
        CHANNEL((byte) 0),
        ARTIST((byte) 1),
        SONG((byte) 2),
        CONTENT_INFO((byte) 3),
        CATEGORY((byte) 4);

        private final byte code;

        private SxmNameType(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes map to CHANNEL, the same constant as code 0, so decode never stores a null
         * type.
         */
        public static SxmNameType fromCode(byte code) {
            for (SxmNameType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return CHANNEL;
        }

        public byte getCode() {
            return this.code;
        }
    }

    public SxmName() {
        super(Command.SXM_NAME.getCode());
        // The defaults are an empty name, type CHANNEL and status INDEFINITE, so no field is null
        // when encoding runs before any setter.
        setName("");
        setNameType(SxmNameType.CHANNEL);
        setNameStatus(SxmNameStatus.INDEFINITE);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(this.nameType.getCode());
        outputStream.write(this.nameStatus.getCode());
        // decode expects the name's length at index 3 and its bytes from index 4, right after the
        // type and status bytes written above.
        StringWriter.writeLengthPrefixedString(this.name, outputStream, 128);
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        this.nameType = SxmNameType.fromCode(payload[1]);
        this.nameStatus = SxmNameStatus.fromCode(payload[2]);
        // Masking with 255 reads the length unsigned, so byte 0x90 gives 144, not -112. The
        // payload must hold at least 4 + nameLength bytes, or write throws
        // IndexOutOfBoundsException.
        int nameLength = 255 & payload[3];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(payload, 4, nameLength);
        // toString() decodes the bytes with the platform default charset.
        this.name = byteArrayOutputStream.toString();
    }

    public String getName() {
        return this.name;
    }

    public SxmNameStatus getNameStatus() {
        return this.nameStatus;
    }

    public SxmNameType getNameType() {
        return this.nameType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameStatus(SxmNameStatus nameStatus) {
        this.nameStatus = nameStatus;
    }

    public void setNameType(SxmNameType nameType) {
        this.nameType = nameType;
    }
}
