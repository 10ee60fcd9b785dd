/*
 * Carries a 16-bit item count after the command code, high byte first, in both encodeToStream and
 * decode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class BrowseCountInfo extends Payload {
    private final int reservedA = 1;
    private final int reservedB = 2;
    private final int reservedC = 0;
    private int count = 0;

    public BrowseCountInfo() {
        super(Command.BROWSE_COUNT_INFO.getCode());
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        // write(int) keeps only the low eight bits of each argument, so counts above 65535 lose
        // their upper bits.
        stream.write((65280 & this.count) >> 8);
        stream.write(this.count & 255);
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        // The masks undo Java's byte sign extension: bytes 0x80, 0x00 give (-128 << 8) & 0xFF00 =
        // 32768, and 0x01, 0x2C give 300.
        this.count = ((bytes[1] << 8) & 65280) | (bytes[2] & 255);
    }

    public int getCount() {
        return this.count;
    }
}
