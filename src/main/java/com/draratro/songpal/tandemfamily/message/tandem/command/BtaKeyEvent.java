/*
 * Carries a single key code after the command code. Both directions pass the codes 0 to 5 through
 * unchanged and replace any other value with 127, so a 9 given to setKeyCode goes out as 127. A
 * decoded code stays inside the object until encodeToStream writes it again.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

public class BtaKeyEvent extends Payload {
    /**
     * 127 is also the default until setKeyCode or decode sets a code.
     */
    private int keyCode = 127;

    public BtaKeyEvent() {
        super(Command.BTA_KEY_EVENT.getCode());
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.commandCode);
        switch (this.keyCode) {
            case 0:
                stream.write(0);
                break;
            case 1:
                stream.write(1);
                break;
            case 2:
                stream.write(2);
                break;
            case 3:
                stream.write(3);
                break;
            case 4:
                stream.write(4);
                break;
            case 5:
                stream.write(5);
                break;
            default:
                stream.write(127);
                break;
        }
        return stream;
    }

    @Override // com.draratro.songpal.tandemfamily.message.tandem.Payload
    public void decode(byte[] bytes) {
        // Needs two bytes.
        byte b = bytes[1];
        if (b == 0) {
            // A received key code of 0 is stored as 0.
            setKeyCode(0);
        } else if (b == 1) {
            setKeyCode(1);
        } else if (b == 2) {
            setKeyCode(2);
        } else if (b == 3) {
            setKeyCode(3);
        } else if (b == 4) {
            setKeyCode(4);
        } else if (b != 5) {
            setKeyCode(127);
        } else {
            setKeyCode(5);
        }
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}
