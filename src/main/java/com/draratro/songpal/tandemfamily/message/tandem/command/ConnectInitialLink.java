/*
 * Carries one initial-link sequence step as two bytes: the command code, then the sequence code.
 * decode reads only byte 1, and setSequence sets what encodeToStream sends.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.InitialLinkSequence;

import java.io.ByteArrayOutputStream;

public class ConnectInitialLink extends Payload {
    /**
     * Stays END_EXCHANGING_CAPABILITIES until decode or setSequence runs.
     */
    InitialLinkSequence sequence = InitialLinkSequence.END_EXCHANGING_CAPABILITIES;

    public ConnectInitialLink() {
        super(Command.CONNECT_INITIAL_LINK.getCode());
        // Every instance gets a buffer size of 20480.
        setBufferSize(20480);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        output.write(this.sequence.getCode());
        return output;
    }

    @Override
    public void decode(byte[] msg) {
        this.sequence = InitialLinkSequence.fromCode(msg[1]);
    }

    public void setSequence(InitialLinkSequence sequence) {
        this.sequence = sequence;
    }
}
