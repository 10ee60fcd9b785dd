/*
 * Encodes and decodes a text event with a flag byte, using SpeechData's length-prefixed text
 * layout capped at 160 bytes. The flag is held as 0 or 0x7f. On the wire, 0 becomes 0x01 and
 * anything else 0x7f. decode maps 0x01 back to 0 and every other code to 0x7f, so a decoded
 * message re-encodes to the same flag byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class SpeechEvent extends Payload {

    private final int typeCode1 = 0x01;
    private final int typeCode2 = 0x02;
    private final int typeCode3 = 0x03;

    /**
     * Starts at 0x7f, so a new instance sends the flag byte 0x7f with empty text and a length of
     * 0.
     */
    private int flag = 0x7f;
    private final int maxTextLength = 160;
    private String text = "";

    public SpeechEvent() {
        super(Command.SPEECH_EVENT.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);

        if (flag != 0) {
            bs.write(0x7f);
        } else {
            bs.write(0x01);
        }

        // Uses the platform default charset, as does toString in decode.
        byte[] bsString = text.getBytes();
        ByteArrayOutputStream textStream = new ByteArrayOutputStream();

        for (byte b : bsString) {
            textStream.write(b);
        }

        if (textStream.size() > maxTextLength) {
            bs.write(maxTextLength);
            bs.write(textStream.toByteArray(), 0, maxTextLength);
        } else {
            bs.write(textStream.size());
            bs.write(textStream.toByteArray(), 0, textStream.size());
        }

        return bs;
    }

    @Override
    public void decode(byte[] parameters) {
        int codeType = ByteDump.toUnsignedInt(parameters[1]);
        if (codeType != 0x01) {
            flag = 0x7f;
        } else {
            flag = 0;
        }
        // Clipped to the bytes after index 3, e.g. a declared 50 in a 20-byte array reads 17, so
        // the copy stays inside the array.
        int textLength = Math.min(ByteDump.toUnsignedInt(parameters[2]), parameters.length - 3);

        ByteArrayOutputStream textStream = new ByteArrayOutputStream();
        textStream.write(parameters,3,textLength);
        text = textStream.toString();
    }
}
