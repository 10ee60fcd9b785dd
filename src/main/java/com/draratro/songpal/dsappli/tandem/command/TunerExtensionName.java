/*
 * Models a tuner extension name message with three parts: a type that says which label the text is
 * (station, album, artist, song or a DAB label), a status, and the text itself. New instances hold
 * STATION, INDEFINITE and empty text. serializeBody writes the command code, the type code and the
 * status code, then the text through StringWriter with a limit of 128. parse reads the same layout
 * back, taking the text length from index 3 and the text from index 4.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

public class TunerExtensionName extends Payload {
    private TunerExtensionNameType type;
    private TunerExtensionNameStatus status;

    private String text;

    public TunerExtensionName() {
        super(Command.TUNER_EXTENSION_NAME.getCode());

        setText("");
        setType(TunerExtensionNameType.STATION);
        setStatus(TunerExtensionNameStatus.INDEFINITE);
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(commandCode);
        body.write(type.getCode());
        body.write(status.getCode());
        StringWriter.writeLengthPrefixedString(text, body, 128);
        return body;
    }

    public void setStatus(final TunerExtensionNameStatus status) {
        this.status = status;
    }

    public void setType(final TunerExtensionNameType type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void parse(byte[] bytes) {
        // bytes[0] holds the command code and is not checked. bytes needs at least 4 elements, or
        // reading bytes[3] throws ArrayIndexOutOfBoundsException.
        type = TunerExtensionNameType.fromCode(bytes[1]);
        status = TunerExtensionNameStatus.fromCode(bytes[2]);

        // The declared length is read unsigned and capped at the bytes actually present. With 10
        // bytes and a length byte of 20, min(20, 6) gives 6, so o.write never reads past the
        // array.
        int length = Math.min(bytes[3] & 0xff, Math.max(0, bytes.length - 4));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(bytes, 4, length);
        // toString decodes with the platform default charset.
        text = o.toString();
    }

    public String getText() {
        return text;
    }
    public TunerExtensionNameType getType() {
        return type;
    }
    public TunerExtensionNameStatus getStatus() {
        return status;
    }

    public enum TunerExtensionNameType {
        // source-specific
        STATION((byte) 0x00),
        ALBUM((byte) 0x01),
        ARTIST((byte) 0x02),
        SONG((byte) 0x03),
        // DAB source
        ENSEMBLE_LABEL((byte) 0x10),
        COMPONENT_LABEL((byte) 0x11),
        SERVICE_LABEL((byte) 0x12),
        DYNAMIC_LABEL((byte) 0x13);

        private final byte code;

        TunerExtensionNameType(byte code) {
            this.code = code;
        }

        /**
         * Codes not in the table, such as 0x04, decode as STATION instead of failing.
         */
        public static TunerExtensionNameType fromCode(byte code) {
            for (TunerExtensionNameType dt : TunerExtensionNameType.values()) {
                if (dt.code == code) {
                    return dt;
                }
            }

            return STATION;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum TunerExtensionNameStatus {
        INDEFINITE((byte) 0x00),
        NO((byte) 0x01),
        EXIST((byte) 0x02);

        private final byte code;

        TunerExtensionNameStatus(byte code) {
            this.code = code;
        }

        /**
         * Unknown codes decode as INDEFINITE.
         */
        public static TunerExtensionNameStatus fromCode(byte code) {
            for (TunerExtensionNameStatus dt : TunerExtensionNameStatus.values()) {
                if (dt.code == code) {
                    return dt;
                }
            }

            return INDEFINITE;
        }

        public byte getCode() {
            return code;
        }
    }
}
