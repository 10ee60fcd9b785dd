/*
 * Payload with no parameters whose encoded form is just its command code, taken from
 * Command.VOICE_ON; decode reads nothing, so an instance holds no state beyond that code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class VoiceOn extends Payload {

    public VoiceOn() {
        super(Command.VOICE_ON.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // Only the low eight bits of commandCode are written, giving a one-byte message.
        byteStream.write(commandCode);

        return byteStream;
    }

    /**
     * Received bytes are not examined, so a null or empty array causes no error.
     */
    @Override
    public void decode(final byte[] rawData) {
        // nothing to do
    }
}
