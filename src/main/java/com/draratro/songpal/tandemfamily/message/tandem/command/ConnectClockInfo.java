/*
 * Holds a 24-hour time of day and converts it to and from three packed-BCD bytes that follow the
 * command code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class ConnectClockInfo extends Payload {

    int hour = 0;
    int minute = 0;
    int second = 0;

    public ConnectClockInfo() {
        super(Command.CONNECT_CLOCK_INFO.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream out;
        out = new ByteArrayOutputStream();
        out.write(commandCode);
        out.write(encodeBcd(hour));
        out.write(encodeBcd(minute));
        out.write(encodeBcd(second));
        return out;
    }

    @Override
    public void decode(byte[] b) {
        // Inputs shorter than 4 bytes leave the previous time unchanged.
        if (b.length < 4) {
            return;
        }
        hour = decodeBcd(b[1]);
        minute = decodeBcd(b[2]);
        second = decodeBcd(b[3]);
    }

    public void setToCurrentTime() {
        Calendar cal = Calendar.getInstance();
        // The hour uses the 24-hour HOUR_OF_DAY field in the default time zone.
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
    }

    private static int decodeBcd(byte b) {
        // Each nibble holds one decimal digit. For example, 0x45 gives 4 * 10 + 5 = 45.
        return ((b & 0xF0) >> 4) * 10 + (b & 0x0F);
    }

    private static byte encodeBcd(int num) {
        // The tens digit goes into the high nibble. For example, 37 gives 3 << 4 = 0x30 plus 7,
        // which is 0x37.
        byte tens = (byte) (num / 10 << 4 & 0xF0);
        byte ones = (byte) ((num % 10) & 0x0F);
        return (byte) ((tens + ones) & 0xFF);
    }

}
