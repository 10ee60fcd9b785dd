/*
 * Carries one key event for BTP_KEY_EVENT as an index from 0 to 10 and turns it into a one-byte
 * wire code after the command code. encodeToStream maps the index to its code and decode maps a
 * received code back to the index. Indexes 1 to 10 use the same codes in both directions, while
 * index 0 is written as 0xFF but read from 0x00.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class BtpKeyEvent extends Payload {
    /**
     * With this default, a message encoded before setKeyEvent or decode writes 0xFF at [1].
     */
    private int keyEvent = 0;

    public BtpKeyEvent() {
        super(Command.BTP_KEY_EVENT.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // [0] Command Code
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);

        // [1] Key Event
        switch (keyEvent) {
        // Example: setKeyEvent(3) writes 0x11, and a received 0x11 decodes back to 3.
        case 0:
            os.write(0xFF);
            break;
        case 1:
            os.write(0x01);
            break;
        case 2:
            os.write(0x02);
            break;
        case 3:
            os.write(0x11);
            break;
        case 4:
            os.write(0x12);
            break;
        case 5:
            os.write(0x13);
            break;
        case 6:
            os.write(0x14);
            break;
        case 7:
            os.write(0x15);
            break;
        case 8:
            os.write(0x16);
            break;
        case 9:
            os.write(0x20);
            break;
        case 10:
            os.write(0x21);
            break;
        // Any index outside 0..10, negative ones included, produces the same 0xFF byte as index 0.
        default:
            os.write(0xFF);
            break;
        }

        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // The unsigned conversion keeps codes of 0x80 and above positive; for example 0xFF becomes
        // 255, which matches no case.
        final int mode = ByteDump.toUnsignedInt(payload[1]);
        switch (mode) {
        case 0x00:
            keyEvent = 0;
            break;
        case 0x01:
            keyEvent = 1;
            break;
        case 0x02:
            keyEvent = 2;
            break;
        case 0x11:
            keyEvent = 3;
            break;
        case 0x12:
            keyEvent = 4;
            break;
        case 0x13:
            keyEvent = 5;
            break;
        case 0x14:
            keyEvent = 6;
            break;
        case 0x15:
            keyEvent = 7;
            break;
        case 0x16:
            keyEvent = 8;
            break;
        case 0x20:
            keyEvent = 9;
            break;
        case 0x21:
            keyEvent = 10;
            break;

        // An unrecognised code, 0xFF included, leaves keyEvent at whatever value it held before.
        default:
            break;
        }
    }

    /**
     * No range check; a value outside 0..10 is stored as given and later encoded as 0xFF.
     */
    public void setKeyEvent(int keyEvent) {
        this.keyEvent = keyEvent;
    }

}
