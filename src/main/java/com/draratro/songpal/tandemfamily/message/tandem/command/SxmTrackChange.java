/*
 * Carries nothing beyond its command code. Encoding writes that single byte, and decode ignores
 * the payload, so the class has no fields to set.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class SxmTrackChange extends Payload {
    public SxmTrackChange() {
        super(Command.SXM_TRACK_CHANGE.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
    }
}
