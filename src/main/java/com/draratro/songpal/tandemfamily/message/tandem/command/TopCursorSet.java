/*
 * Carries a cursor position: the command code followed by one byte. The position starts at 0,
 * decode reads byte 1 into it, and getCursor returns it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopCursorSet extends Payload {
    /**
     * Package-private, so other classes in this package can set it directly, since the class has
     * no setter.
     */
    int cursor;

    public TopCursorSet() {
        super(Command.TOP_CURSOR_SET.getCode());
        this.cursor = 0;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(ByteDump.toByte(this.cursor));
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        this.cursor = ByteDump.toUnsignedInt(payload[1]);
    }

    public int getCursor() {
        return this.cursor;
    }
}
