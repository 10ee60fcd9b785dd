/*
 * Models a tuner name message: the command code, a TunerNameStatus code, then the name text. New
 * instances hold INDEFINITE and an empty string. serializeBody writes the text through
 * StringWriter with a limit of 128, and parse reads a length at index 2 followed by the text from
 * index 3.
 */
package com.draratro.songpal.dsappli.tandem.command;

import com.draratro.songpal.dsappli.tandem.Command;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TunerName extends Payload {

    private TunerNameStatus status;
    private String text;

    public TunerName() {
        super(Command.TUNER_NAME.getCode());

        status = TunerNameStatus.INDEFINITE;
        text = "";
    }

    @Override
    protected ByteArrayOutputStream serializeBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(commandCode);
        body.write(status.getCode());
        StringWriter.writeLengthPrefixedString(text, body, 128);

        return body;
    }

    @Override
    public void parse(byte[] bytes) {
        // bytes[0] is skipped, and at least 3 bytes are needed because index 2 is read next.
        status = TunerNameStatus.fromCode(bytes[1]);

        byte length = bytes[2];
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The length is capped at what remains after the 3-byte header. For example, a length of
        // 50 in an 8-byte array copies 5 bytes. The text is decoded with the platform default
        // charset.
        o.write(bytes, 3, Math.min(ByteDump.toUnsignedInt(length), Math.max(0, bytes.length - 3)));
        text  = o.toString();
    }

    public TunerNameStatus getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }



    public enum TunerNameStatus {
        INDEFINITE((byte) 0x00),
        NO((byte) 0x01),
        EXIST((byte) 0x02);

        private final byte code;

        TunerNameStatus(byte code) {
            this.code = code;
        }

        public static TunerNameStatus fromCode(byte code) {
            for (TunerNameStatus dt : TunerNameStatus.values()) {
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
