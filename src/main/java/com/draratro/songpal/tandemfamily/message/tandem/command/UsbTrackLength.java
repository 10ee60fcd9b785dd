/*
 * Writes and reads the length as a big-endian field after the command code; getLength gives the
 * value last decoded, or 0 before any decode.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * USB_TRACK_LENGTH: the length of the current track in seconds, two bytes, high byte first.
 */
public class UsbTrackLength extends Payload {

    private int length = 0;

    public UsbTrackLength() {
        super(Command.USB_TRACK_LENGTH.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(commandCode);
        // Only the low sixteen bits are written: 300 seconds goes out as 0x01 then 0x2C, and a
        // length above 65535 loses its high bits.
        bytes.write((length >> 8) & 0xFF);
        bytes.write(length & 0xFF);
        return bytes;
    }

    @Override
    public void decode(byte[] payload) {
        length = (ByteDump.toUnsignedInt(payload[1]) << 8) | ByteDump.toUnsignedInt(payload[2]);
    }

    public int getLength() {
        return length;
    }
}
