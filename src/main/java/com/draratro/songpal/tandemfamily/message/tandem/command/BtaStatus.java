/*
 * Carries the BTA_STATUS message: the command code, then one status byte. decode maps the bytes
 * 0x00 to 0x03 to status 0 to 3 and any other byte to 0. encodeToStream writes status 0 to 3 as
 * the same byte and any other value as 0x7F.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * BTA_STATUS
 *
 */
public class BtaStatus extends Payload {

    /**
     * Starts at 0x7F, so an instance encoded before any decode writes the status byte 0x7F.
     */
    int status = 0x7F;

    public BtaStatus() {
        super(Command.BTA_STATUS.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // [0] Command Code
        os.write(commandCode);
        // [1] STATUS
        switch (status) {
        case 0:
            os.write(0x00);
            break;
        case 1:
            os.write(0x01);
            break;
        case 2:
            os.write(0x02);
            break;
        case 3:
            os.write(0x03);
            break;

        default:
            os.write(0x7F);
            break;
        }
        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // [1] STATUS
        byte mode = payload[1];
        // Only byte 1 is read, so the payload must hold at least two bytes.
        switch (mode) {
        case 0x00:
            status = 0;
            break;
        case 0x01:
            status = 1;
            break;
        case 0x02:
            status = 2;
            break;
        case 0x03:
            status = 3;
            break;

        default:
            status = 0;
            break;
        }
    }

    public int getStatus() {
        return status;
    }
}
