/*
 * Encodes a message made of the command code alone, with no parameters. decode accepts any input
 * and changes nothing.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class SpeechEnd extends Payload {

    public SpeechEnd() {
        super(Command.SPEECH_END.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(commandCode);

        return bs;
    }

    /**
     * Nothing is read, so the array is never indexed and even an empty one is accepted.
     */
    @Override
    public void decode(byte[] parameters) {

    }
}
