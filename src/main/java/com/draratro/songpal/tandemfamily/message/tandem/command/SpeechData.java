/*
 * Encodes and decodes text with a content-type byte, laid out as command code, type code, one-byte
 * text length, then the text bytes. The type is held as 0, 1 or 2 and mapped to wire codes 0x01 to
 * 0x03; anything else, including the default, is sent as 0x7f. Text is capped at 160 bytes on
 * encode and clipped to the bytes actually present on decode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class SpeechData extends Payload {

    /**
     * These fields are final with constant initialisers, which makes them constant expressions and
     * lets decode use them as case labels.
     */
    private final int typeCode1 = 0x01;
    private final int typeCode2 = 0x02;
    private final int typeCode3 = 0x03;
    private int contentType = 0x7f;

    // means MAX 160 bytes.
    private final int maxTextLength = 160;
    private String text = "";
    public SpeechData() {
        super(Command.SPEECH_DATA.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);

        switch (contentType) {
            case 0:
                bs.write(typeCode1);
                break;
            case 1:
                bs.write(typeCode2);
                break;
            case 2:
                bs.write(typeCode3);
                break;
            default:
                bs.write(0x7f);
                break;
        }

        // getBytes here and toString in decode both use the platform default charset, so both ends
        // must agree on it for text to round-trip.
        byte[] bsString = text.getBytes();
        ByteArrayOutputStream textStream = new ByteArrayOutputStream();

        for (byte b : bsString) {
            textStream.write(b);
        }

        // Longer text is cut: 200 bytes go out as a length byte of 160 followed by the first 160
        // bytes.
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

        switch (codeType) {
            case typeCode1:
                contentType = 0;
                break;
            case typeCode2:
                contentType = 1;
                break;
            case typeCode3:
                contentType = 2;
                break;
            default:
                contentType = 0x7f;
                break;
        }

        // The declared length is limited by what follows index 3. For example, a declared 10 in an
        // 8-byte array reads only 5 bytes, so write never indexes past the end.
        int textLength = Math.min(ByteDump.toUnsignedInt(parameters[2]), parameters.length - 3);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(parameters,3,textLength);
        text = bs.toString();

    }
}
