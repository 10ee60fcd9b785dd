/*
 * Holds a device name and two mode values for the name command, and converts them to and from
 * bytes. The byte layout is the command code, the first mode, the second mode, a one-byte name
 * length and then the name bytes, with the name capped at 128 bytes. Modes 0x00 to 0x02 pass
 * through unchanged. Any other mode is held as 0x7F after decoding but written as 0xFF when
 * encoding, so a new instance encodes both modes as 0xFF.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Define Bluetooth device name
 */
public class BtaName extends Payload {
    // Device name
    private String name = "";

    // Device information 1 (0x00-0x02, 0x7F when out of range)
    private int firstMode = 0x7F;

    // Device information 2 (0x00-0x02, 0x7F when out of range)
    private int secondMode = 0x7F;


    public BtaName() {
        super(Command.BTA_NAME.getCode());
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(commandCode);

        // Device information 1
        switch (firstMode) {
            case 0x00:
                payload.write(0x00);
                break;
            case 0x01:
                payload.write(0x01);
                break;
            case 0x02:
                payload.write(0x02);
                break;
            default:
                payload.write(0xFF);
                break;
        }

        // Device information 2
        switch (secondMode) {
            case 0x00:
                payload.write(0x00);
                break;
            case 0x01:
                payload.write(0x01);
                break;
            case 0x02:
                payload.write(0x02);
                break;
            default:
                payload.write(0xFF);
                break;
        }

        // name, truncated to 128 bytes
        byte[] commandData = name.getBytes();

        ByteArrayOutputStream nameArray = new ByteArrayOutputStream();

        for (byte data : commandData) {
            nameArray.write(data);
        }

        // The cap counts bytes, not characters: a 200-byte name is sent as length 0x80 (128)
        // followed by its first 128 bytes, which can split a multi-byte character.
        if (nameArray.size() > 128) {
            payload.write(0x80);
            payload.write(nameArray.toByteArray(), 0, 128);
        } else {
            payload.write(nameArray.size());
            payload.write(nameArray.toByteArray(), 0, nameArray.size());
        }

        return payload;
    }


    /*
     * Generate a message from byte[].
     */
    @Override
    public void decode(final byte[] commandDataBytes) {
        byte firstModeByte = commandDataBytes[1];
        switch (firstModeByte) {
            case (byte) 0x00:
                firstMode = 0x00;
                break;
            case (byte) 0x01:
                firstMode = 0x01;
                break;
            case (byte) 0x02:
                firstMode = 0x02;
                break;
            default:
                firstMode = 0x7F;
                break;
        }

        byte secondModeByte = commandDataBytes[2];
        switch (secondModeByte) {
            case (byte) 0x00:
                secondMode = 0x00;
                break;
            case (byte) 0x01:
                secondMode = 0x01;
                break;
            case (byte) 0x02:
                secondMode = 0x02;
                break;
            default:
                secondMode = 0x7F;
                break;
        }

        // Needs at least four bytes; masking with 0xFF keeps the length in the range 0 to 255.
        int nameLength = commandDataBytes[3] & 0xFF;
        // Limits the length to the bytes after offset 4, so write never runs past the array: a
        // length byte of 0xFF in a 10-byte array gives min(255, 6) = 6.
        nameLength = Math.min(nameLength, Math.max(0, commandDataBytes.length - 4));

        ByteArrayOutputStream nameArray = new ByteArrayOutputStream();
        nameArray.write(commandDataBytes, 4, nameLength);

        name = nameArray.toString();
    }
}
