/*
 * Carries one text value. decode turns every byte after the command byte into a String, and
 * encodeToStream writes the command byte and then the text through
 * StringWriter.writeLengthPrefixedString.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;

public class RetConciergeData extends Payload {
    private String data;

    public RetConciergeData() {
        super(Command.RET_CONCIERGE.getCode());
        setBufferSize(20496);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write((int)commandCode);
        StringWriter.writeLengthPrefixedString(data, stream, 1024);
        return stream;
    }

    @Override
    public void decode(byte[] bytes) {
        // Skips the command byte at index 0. An empty array gives length -1, and write then throws
        // IndexOutOfBoundsException.
        int length = bytes.length - 1;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(bytes, 1, length);
        // The no-argument toString decodes with the platform default charset.
        this.data = stream.toString();
    }

    public String getData() {
        return this.data;
    }
}
