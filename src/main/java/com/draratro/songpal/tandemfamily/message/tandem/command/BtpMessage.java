/*
 * Encodes and decodes BTP_MESSAGE as the command code, a flag byte and a status byte. The flag is
 * reduced to two states, 0x00 or 0xFF, in both directions. The status is kept as an unsigned value
 * from 0 to 255 and written back as one byte.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * BTP_MESSAGE
 */
public class BtpMessage extends Payload {
    /**
     * Starts at the non-zero state, so an unset message writes 0xFF at [1].
     */
    private int messageFlag = 0xFF;
    private int messageValue = 0;
    
    public BtpMessage() {
        super(Command.BTP_MESSAGE.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // [0] Command Code
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);

        // [1] Message Flag < used value >
        if(messageFlag == 0x00){
            os.write(0x00);
        } else {
            os.write(0xFF);
        }

        // [2] Message Status < used value >
        os.write(ByteDump.toByte(messageValue));

        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // [1] Message Flag < used value >
        if (payload[1] != 0x00) {
            // Any non-zero byte, whether it reads as positive or negative, collapses to 0xFF.
            messageFlag = 0xFF;
        } else {
            messageFlag = 0x00;
        }

        // [2] Message Status < used value >
        messageValue = ByteDump.toUnsignedInt(payload[2]);
    }
}
