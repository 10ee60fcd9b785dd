/*
 * Converts between raw bytes and their escaped form. escape replaces each 0x3e, 0x3c and 0x3d with
 * a value from ProtocolDefinitions and copies every other byte. unescape turns an escape byte and
 * the byte after it back into one byte.
 */
package com.draratro.songpal.tandemfamily.message.util;

import com.draratro.songpal.tandemfamily.message.ProtocolDefinitions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Escape {

    public static byte[] escape(byte[] data) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.length);

        try {
            for (byte b : data) {
                switch (b) {
                    case 0x3e: // '>'
                        buffer.write(ProtocolDefinitions.escapedStart);
                        break;
                    case 0x3c: // '<'
                        buffer.write(ProtocolDefinitions.escapedEnd);
                        break;
                    case 0x3d: // '=' (ESC)
                        buffer.write(ProtocolDefinitions.escapedEscape);
                        break;
                    default:
                        buffer.write(b);
                }
            }
        }
        catch (IOException ex) {
            //This is never thrown
        }

        return buffer.toByteArray();
    }

    public static byte[] unescape(byte[] data) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        for (int i = 0; i < data.length; i++) {
            byte b = data[i];

            // 0x3d and the following byte decode to that byte with bit 0x10 set, so 3d 2e gives
            // 0x3e. A trailing 0x3d with nothing after it throws instead of being copied.
            if (b == 0x3d) { // unescape
                i++;
                if (i < data.length) {
                    byte nb = data[i];
                    byte encdata = (byte) (0x10 | nb);
                    buffer.write(encdata);
                } else {
                    // <ESC> at the end of the array that consists of <ESC><DATA>
                    throw new ArrayIndexOutOfBoundsException("ESC byte is placed at the end of array");
                }
            } else {
                buffer.write(b);
            }
        }
        return buffer.toByteArray();
    }
}
