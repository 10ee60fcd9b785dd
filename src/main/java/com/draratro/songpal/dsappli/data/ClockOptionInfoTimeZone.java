/*
 * Holds a time-zone choice as a four-byte record: the zone's bit value followed by three reserved
 * zeros. parseBytes tests byte 0 against each of the eight zones in turn. A later match overrides
 * an earlier one, so the last zone that matches wins. If no zone matches, the previous value
 * stays, which is TIMEZONE_0 on a fresh object.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.dsappli.param.timer.TimeZone;

import java.io.ByteArrayOutputStream;

public class ClockOptionInfoTimeZone implements ClockOptionInfo {
    private final int reserved; // reserved
    private final String logTag = getClass().getSimpleName();
    private TimeZone timeZone;

    public ClockOptionInfoTimeZone() {
        reserved = 0;
        timeZone = TimeZone.TIMEZONE_0;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        // Each check runs on its own, with no else, which is why a later match replaces an earlier
        // one.
        byte b = bytes[0];
        if (TimeZone.TIMEZONE_0.matches(b)) {
            timeZone = TimeZone.TIMEZONE_0;
        }
        if (TimeZone.TIMEZONE_1.matches(b)) {
            timeZone = TimeZone.TIMEZONE_1;
        }
        if (TimeZone.TIMEZONE_2.matches(b)) {
            timeZone = TimeZone.TIMEZONE_2;
        }
        if (TimeZone.TIMEZONE_3.matches(b)) {
            timeZone = TimeZone.TIMEZONE_3;
        }
        if (TimeZone.TIMEZONE_4.matches(b)) {
            timeZone = TimeZone.TIMEZONE_4;
        }
        if (TimeZone.TIMEZONE_5.matches(b)) {
            timeZone = TimeZone.TIMEZONE_5;
        }
        if (TimeZone.TIMEZONE_6.matches(b)) {
            timeZone = TimeZone.TIMEZONE_6;
        }
        if (TimeZone.TIMEZONE_7.matches(b)) {
            timeZone = TimeZone.TIMEZONE_7;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        // Writes the low 8 bits of the zone's getBit value.
        option.write(timeZone.getBit());

        option.write(reserved);
        option.write(reserved);
        option.write(reserved);

        return option.toByteArray();
    }

    /**
     * @return the timeZone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
