/*
 * A link-complete message with no fields: encoding emits only the command code, and decoding
 * ignores every byte it is given.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class ConnectLinkComplete extends Payload {
    public ConnectLinkComplete() {
        super(Command.CONNECT_LINK_COMPLETE.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(this.commandCode);
        return output;
    }

    @Override
    public void decode(byte[] msg) {
    }
}
