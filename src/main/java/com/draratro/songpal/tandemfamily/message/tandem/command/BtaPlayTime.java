package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;

/**
 * Bluetooth Audio(BTA) Profile
 * Bluetooth Audio Command
 * Define Playback time
 */
public class BtaPlayTime extends Payload {
    // First time value, decoded from three BCD digits
    int timeFirst = 0;

    // Second time value, decoded from two BCD digits
    int timeSecond = 0;

    public BtaPlayTime() {
        super(Command.BTA_PLAY_TIME.getCode());
    }

    /*
     * Convert the message data to byte[].
     */
    @Override
    protected ByteArrayOutputStream encodeToStream() {
        // Encoding is not supported
        return null;
    }


    /*
     * Generate a message from byte[].
     */
    @Override
    public void decode(final byte[] commandDataBytes) {
        // Three BCD digits: byte 1 low nibble is hundreds, byte 2 high nibble tens, byte 2 low
        // nibble units. For example, 0x01, 0x23 gives 123.
        byte timeFirstHighByte = commandDataBytes[1];
        byte timeFirstLowByte = commandDataBytes[2];
        int t0 = timeFirstLowByte&0x0f;
        int t1 = timeFirstLowByte>>4&0x0f;
        int t2 = timeFirstHighByte&0x0f;

        // A nibble above 9 counts as 0 instead of failing. For example, units nibble 0xF with tens
        // 2 gives 20.
        if (t0 <= 0 || t0 >= 10) {
            t0 = 0;
        }

        if (t1 > 0 && t1 < 10) {
            t0 += t1*10;
        }

        if (t2 > 0 && t2 < 10) {
            t0 += t2*100;
        }
        timeFirst = t0;

        // Byte 3 holds the second value as two BCD digits. For example, 0x45 gives 45.
        byte timeSecondByte = commandDataBytes[3];
        int t3 = timeSecondByte&0x0f;
        int t4 = timeSecondByte>>4&0x0f;

        if (t3 <= 0 || t3 >= 10) {
            t3 = 0;
        }

        if (t4 > 0 && t4 < 10) {
            t3 += t4*10;
        }
        timeSecond = t3;
    }

}
