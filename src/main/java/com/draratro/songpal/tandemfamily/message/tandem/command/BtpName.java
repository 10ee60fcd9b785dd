/*
 * Represents BTP_NAME: two mode selectors, an index and a name of up to 128 bytes. encodeToStream
 * writes the command code, first mode, second mode, index, a length byte and then the name bytes,
 * and decode reads the same layout. Each mode is kept as a small number mapped to a byte code, and
 * values with no code of their own fall back to a default code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * BTP_NAME
 *
 */
public class BtpName extends Payload {
    private String name = "";
    /**
     * Nothing here assigns this static, so it holds Java's default 0, and index starts at 0.
     */
    private static int defaultValue;
    private int index = defaultValue;
    /**
     * The default 4 has no case in encodeToStream and goes out as 0xFF; the default secondMode 3
     * goes out as 0x03.
     */
    private int firstMode = 0x04;
    private int secondMode = 0x03;
    
    public BtpName() {
        super(Command.BTP_NAME.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // [0] Command Code
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(commandCode);
        // [1] 1st MODE < used value >
        switch (firstMode) {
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

        // Any first mode outside 0..3, including the default 4, is written as 0xFF.
        default:
            os.write(0xFF);
            break;
        }
        // [2] 2nd MODE < used value >
        switch (secondMode) {
        case 0:
            os.write(0x00);
            break;
        case 1:
            os.write(0x01);
            break;
        case 2:
            os.write(0x02);
            break;

        // Second mode 3 and every other value outside 0..2 share the code 0x03.
        default:
            os.write(0x03);
            break;
        }
        // [3] Index
        os.write(index);
        // [4] Length of Name
        byte[] bytes = name.getBytes();
        final ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
        for (byte temp : bytes) {
            nameStream.write(temp);
        }
        // The length byte is capped at 128 and the name is cut to match; for example a 200-byte
        // name writes 128 and then its first 128 bytes, so length and data always agree.
        if (nameStream.size() > 128) {
            os.write(128);
        } else {
            os.write(nameStream.size());
        }
        // [5] Name
        if (nameStream.size() > 128) {
            os.write(nameStream.toByteArray(), 0, 128);
        } else {
            os.write(nameStream.toByteArray(), 0, nameStream.size());
        }

        return os;
    }

    @Override
    public void decode(byte[] payload) {
        // [1] 1st MODE < used value >
        byte mode = payload[1];
        switch (mode) {
        case 0x00:
            firstMode = 0;
            break;
        case 0x01:
            firstMode = 1;
            break;
        case 0x02:
            firstMode = 2;
            break;
        case 0x03:
            firstMode = 3;
            break;

        // A first-mode byte outside 0x00..0x03 maps to 4, which encodeToStream turns back into
        // 0xFF.
        default:
            firstMode = 4;
            break;
        }
        // [2] 2nd MODE < used value >
        mode = payload[2];
        switch (mode) {
        case 0x00:
            secondMode = 0;
            break;
        case 0x01:
            secondMode = 1;
            break;
        case 0x02:
            secondMode = 2;
            break;

        default:
            secondMode = 3;
            break;
        }
        // [3] Index
        index = ByteDump.toUnsignedInt(payload[3]);
        // [4] Length of Name
        final int nameLength = payload[4] & 0xff;
        // [5] Name
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // nameLength is read unsigned, so it ranges from 0 to 255 and is not held to the 128 cap
        // used when encoding. The payload must hold 5 + nameLength bytes, or write throws
        // IndexOutOfBoundsException.
        os.write(payload, 5, nameLength);
        name = os.toString();
    }

    public String getName() {
        return name;
    }

    public int getSecondMode() {
        return secondMode;
    }

    public int getFirstMode() {
        return firstMode;
    }
    
}
