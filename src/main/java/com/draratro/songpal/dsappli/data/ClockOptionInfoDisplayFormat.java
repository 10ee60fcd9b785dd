/*
 * Holds the date display format as a four-byte record: the format code followed by three reserved
 * zeros. parseBytes logs a warning on an unknown code and stores MM_DD. Objects that are never
 * parsed keep the DD_MM default.
 */
package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class ClockOptionInfoDisplayFormat implements ClockOptionInfo {
    private final int reserved;
    /**
     * Public, so it can be assigned directly. A null value makes toBytes throw
     * NullPointerException.
     */
    public DateDisplayFormat displayFormat;

    private final String logTag = getClass().getSimpleName();

    public ClockOptionInfoDisplayFormat() {
        reserved = 0;
        displayFormat = DateDisplayFormat.DD_MM;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        displayFormat = DateDisplayFormat.fromValue(bytes[0]);
        // The fallback on an unknown code is MM_DD, which differs from the DD_MM that the
        // constructor sets.
        if (displayFormat == DateDisplayFormat.UNKNOWN) {
            SpLog.warn(logTag, "registClockInformation() unknown date display format data");
            displayFormat = DateDisplayFormat.MM_DD;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        option.write(displayFormat.getCode());

        option.write(reserved);
        option.write(reserved);
        option.write(reserved);

        return option.toByteArray();
    }

    /**
     * @return the display format
     */
    public DateDisplayFormat getDisplayFormat() {
        return displayFormat;
    }

    /**
     * @param format the display format to set
     */
    public void setDisplayFormat(DateDisplayFormat format) {
        this.displayFormat = format;
    }
}
