/*
 * Carries one app index: the command code followed by a single byte. The index starts at 0, decode
 * fills it from byte 1, and getAppIndex returns it.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class TopAppSelect extends Payload {
    private int appIndex;

    public TopAppSelect() {
        super(Command.TOP_APP_SELECT.getCode());
        this.appIndex = 0;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        outputStream.write(ByteDump.toByte(this.appIndex));
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // The index is the byte right after the command code, so the payload needs at least two
        // bytes.
        this.appIndex = ByteDump.toUnsignedInt(payload[1]);
    }

    public int getAppIndex() {
        return this.appIndex;
    }
}
