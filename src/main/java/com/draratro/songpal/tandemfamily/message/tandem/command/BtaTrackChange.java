/*
 * Represents BTA_TRACK_CHANGE, a message with no fields: encoding yields only the command code
 * byte, and decoding reads nothing.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * BTA_TRACK_CHANGE
 *
 */
public class BtaTrackChange extends Payload {

    public BtaTrackChange() {
        super(Command.BTA_TRACK_CHANGE.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // [0] Command Code
        os.write(commandCode);

        return os;
    }

    /**
     * The message carries nothing beyond the command code, so any payload is accepted and ignored.
     */
    @Override
    public void decode(byte[] payload) {
    }

}
