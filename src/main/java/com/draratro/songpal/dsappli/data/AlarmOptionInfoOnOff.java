package com.draratro.songpal.dsappli.data;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Information about alarm
 */
public class AlarmOptionInfoOnOff implements AlarmOptionInfo {

    /**
     * Always 0; pads the record to four bytes.
     */
    private final int reserved; // reserved
    private final String logTag = getClass().getSimpleName();
    /**
     * Inverted from the record: statusCode 0 is written as 0x01, and any other value as 0x00.
     */
    private int statusCode; // 0 for record byte 0x01, 1 for record byte 0x00
    private int hour; // alarm hour
    private int minute; // alarm minute

    public AlarmOptionInfoOnOff() {
        reserved = 0;
        statusCode = 0;
        hour = 0;
        minute = 0;
    }

    @Override
    public void parseBytes(byte[] bytes) {
        // Known status bytes need three bytes of input, since hour and minute are read from 1 and
        // 2.
        switch (bytes[0]) {
            case (byte) 0x00:
                statusCode = 1;
                // Masked so hours above 127 stay positive instead of sign-extending.
                hour = bytes[1] & 0xff;
                minute = bytes[2] & 0xff;
                break;
            case (byte) 0x01:
                statusCode = 0;
                hour = bytes[1] & 0xff;
                minute = bytes[2] & 0xff;
                break;
            // An unknown status byte maps to statusCode 1 with a zeroed time, which writes back as
            // 0x00 00 00.
            default:
                statusCode = 1;
                hour = 0;
                minute = 0;
                SpLog.warn(logTag, "registAccAlarmInformation() unknown alarm status data");
                break;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();
        if (statusCode == 0) {
            option.write(0x01);
        } else {
            option.write(0x00);
        }
        option.write(hour);
        option.write(minute);
        option.write(reserved);

        return option.toByteArray();
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return statusCode;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.statusCode = status;
    }

    /**
     * @return the hour
     */
    public int getHour() {
        return hour;
    }

    /**
     * @param hour the hour to set
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * @return the minute
     */
    public int getMinute() {
        return minute;
    }

    /**
     * @param minute the minute to set
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }
}
