/*
 * Carries USB_PLAYTIME: a track number across bytes 1 and 2 and an elapsed time at byte 3, both
 * stored as decimal digits in nibbles. encodeToStream splits the numbers into digits, and decode
 * joins the digits back, counting any nibble outside 1 to 9 as zero.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class UsbPlayTime extends Payload {

    int trackNumber = 0x0;
    int elapsedTime = 0x0;

    public UsbPlayTime(){
        super(Command.USB_PLAYTIME.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(commandCode);
        int temp = trackNumber;
        // Example: track 123 gives hh=1, mm=2, ll=3, written as the bytes 0x01 and 0x23.
        int hh = temp/100;
        int mm = (temp%100)/10;
        int ll = temp%10;
        // tens and ones are packed as BCD nibbles
        byteArrayOutputStream.write(ByteDump.toByte(hh));
        byteArrayOutputStream.write(ByteDump.toByte(mm*0x10+ll));

        temp = elapsedTime;
        // Example: an elapsed time of 45 gives 0x40 + 5 = 0x45.
        mm = (temp/10)*0x10;
        ll = temp%10;
        byteArrayOutputStream.write(ByteDump.toByte(mm+ll));
        return (byteArrayOutputStream);
    }

    @Override
    public void decode(byte[] arg) {
        // BCD digits; nibbles outside 1..9 count as zero
        int ll = arg[2] & 0xf;
        int mm = (arg[2] >> 4) & 0xf;
        // Only the low nibble of byte 1 holds the hundreds digit.
        int hh = arg[1] & 0xf;
        if((ll <= 0) || (ll >= 10)) {
            ll = 0;
        }
        if((mm > 0) && (mm < 10)){
            ll += mm*10;
        }
        if((hh > 0) && (hh < 10)){
            ll += hh*100;
        }
        trackNumber = ll;

        ll = arg[3] & 0xf;
        // Example: the byte 0x45 decodes to 5 + 4*10 = 45, and a nibble such as 0xA counts as 0.
        mm = (arg[3] >> 4) & 0xf;
        if((ll <= 0) || (ll >= 10)) {
            ll = 0;
        }
        if((mm > 0) && (mm < 10)){
            ll += mm*10;
        }
        elapsedTime = ll;
    }

    public int getTrackNumber(){
        return(trackNumber);
    }

    public int getElapsedTime(){
        return(elapsedTime);
    }
}
