/*
 * Wraps a speech mode reply as two bytes: the command code and a mode byte. Internal mode 0 maps
 * to wire byte 1 and mode 1 to byte 2, and anything else, including the default 127, goes out as
 * 127. decode maps bytes 1 and 2 back to modes 0 and 1 and turns every other byte into 127.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class SpeechModeReply extends Payload {
    private final int revision;
    /**
     * Begins at 127, and only decode can change it because there is no setter.
     */
    private int speechMode;

    public SpeechModeReply() {
        super(Command.SPEECH_MODE_REPLY.getCode());
        this.revision = 1;
        this.speechMode = 127;
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(commandCode);
        switch (this.speechMode) {
            case 0:
                outputStream.write(1);
                break;
            case 1:
                outputStream.write(2);
                break;
            default:
                outputStream.write(127);
                break;
        }
        return outputStream;
    }

    @Override
    public void decode(byte[] payload) {
        // The mode byte sits right after the command code, so the payload needs at least two bytes
        // or the read throws ArrayIndexOutOfBoundsException.
        switch (ByteDump.toUnsignedInt(payload[1])) {
            case 1:
                this.speechMode = 0;
                return;
            case 2:
                this.speechMode = 1;
                return;
            default:
                this.speechMode = 127;
                return;
        }
    }
}
