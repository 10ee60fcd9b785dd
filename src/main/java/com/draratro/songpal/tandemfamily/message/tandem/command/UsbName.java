/*
 * Carries USB_NAME: the command code, the name type, the name status, then a length byte and the
 * name bytes. decode reads the type and status through lookups that fall back to a default, and
 * copies the name bytes out. encodeToStream writes the fields in the same order, using a
 * length-prefixed string writer with a limit argument of 128.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

/**
 * USB_NAME
 */
public class UsbName extends Payload {

    /**
     * Says which name a message carries: track, album or artist.
     */
    public static enum UsbNameType {
        TRACK((byte) 0x00), ALBUM((byte) 0x01), ARTIST((byte) 0x02);

        private final byte code;

        private UsbNameType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * An unknown code falls back to TRACK rather than failing.
         */
        public static UsbNameType fromCode(byte code) {
            for (UsbNameType t : values()) {
                if (t.code == code) return t;
            }
            return UsbNameType.TRACK;
        }
    }

    public static enum UsbNameStatus {
        INDEFINITE((byte) 0x00), NO((byte) 0x01), EXIST((byte) 0x02);

        private final byte code;

        private UsbNameStatus(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * An unknown code falls back to INDEFINITE.
         */
        public static UsbNameStatus fromCode(byte code) {
            for (UsbNameStatus t : values()) {
                if (t.code == code) return t;
            }
            return UsbNameStatus.INDEFINITE;
        }
    }

    private UsbNameType nameType = UsbNameType.TRACK; // [1]
    private UsbNameStatus nameStatus = UsbNameStatus.INDEFINITE; // [2]
    /**
     * Empty until decode runs, so encoding a new instance writes an empty name.
     */
    private String name = ""; // [4-N]

    public UsbName() {
        super(Command.USB_NAME.getCode());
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
        nameType = UsbNameType.fromCode(payload[1]);
        // [2] Name Status
        nameStatus = UsbNameStatus.fromCode(payload[2]);
        // [3] Name Length
        final int nameLength = payload[3] & 0xff;

        // The name length comes from the unsigned byte 3, so names of up to 255 bytes are read.
        // The payload must hold 4 + length bytes; for example, a 5-byte name needs 9 bytes.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // [4-N] Name
        os.write(payload, 4, nameLength);
        // The bytes are turned into text with the platform default charset, as
        // ByteArrayOutputStream.toString() does.
        name = os.toString();
    }

    public String getName() {
        return name;
    }

    public UsbNameStatus getNameStatus() {
        return nameStatus;
    }

    public UsbNameType getNameType() {
        return nameType;
    }
}
