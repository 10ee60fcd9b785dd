/*
 * Holds a key count and a list of key codes for the key-info command, and converts them to and
 * from bytes. encodeToStream writes the command code, the stored count and then one byte per key.
 * decode reads the count from byte 1 and the keys from byte 2 onward, and replaces both fields.
 * Key codes 0x00 to 0x05 pass through unchanged in both directions; any other value becomes 0x7F
 * when encoding but 0x00 when decoding.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Define Pass-through Key information
 */
public class BtaKeyInfo extends Payload {

    // Button information
    private int[] keys = new int[0];

    // Number of buttons
    private int keyCount = 0;

    public BtaKeyInfo() {
        super(Command.BTA_KEY_INFO.getCode());
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();

        payload.write(commandCode);
        // The count byte comes from keyCount, not from keys.length, so the two fields must agree
        // before encoding or the count will not match the key bytes that follow.
        payload.write(keyCount);
        for(int commendValue : keys){
            // A key outside 0x00 to 0x05 goes out as 0x7F; for example, a stored 9 is written as
            // 0x7F.
            byte item = ByteDump.toByte(commendValue);
            switch (item) {
                case (byte) 0x00:
                    payload.write((byte) 0x00);
                    break;
                case (byte) 0x01:
                    payload.write((byte) 0x01);
                    break;
                case (byte) 0x02:
                    payload.write((byte) 0x02);
                    break;
                case (byte) 0x03:
                    payload.write((byte) 0x03);
                    break;
                case (byte) 0x04:
                    payload.write((byte) 0x04);
                    break;
                case (byte) 0x05:
                    payload.write((byte) 0x05);
                    break;
                default:
                    payload.write((byte) 0x7F);
                    break;
            }
        }
        return payload;
    }

    /*
     * Generate a message from byte[].
     */
    @Override
    public void decode(final byte[] commandDataBytes) {
        // Needs at least two bytes, because byte 1 holds the count and is converted through
        // ByteDump.toUnsignedInt.
        keyCount = ByteDump.toUnsignedInt(commandDataBytes[1]);
        // Limits the count to the bytes present after offset 2, so the loop never reads past the
        // end: a count of 5 in a 4-byte array gives min(5, 2) = 2 keys.
        keyCount = Math.min(keyCount, Math.max(0, commandDataBytes.length - 2));
        keys = new int[keyCount];
        for(int i = 0; i < keyCount; i++){
            byte item = commandDataBytes[2 + i];

            switch (item) {
                case (byte) 0x00:
                    keys[i] = 0x00;
                    break;
                case (byte) 0x01:
                    keys[i] = 0x01;
                    break;
                case (byte) 0x02:
                    keys[i] = 0x02;
                    break;
                case (byte) 0x03:
                    keys[i] = 0x03;
                    break;
                case (byte) 0x04:
                    keys[i] = 0x04;
                    break;
                case (byte) 0x05:
                    keys[i] = 0x05;
                    break;
                // Unknown codes decode to 0x00, so re-encoding a decoded message never produces
                // 0x7F.
                default:
                    keys[i] = 0x00;
                    break;
            }
        }
    }
}
