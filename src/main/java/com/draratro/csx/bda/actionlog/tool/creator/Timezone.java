/*
 * Formats the default time zone's raw UTC offset as a sign followed by hours and minutes, such as
 * "+0900".
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.TimeZone;

public class Timezone {
    /**
     * Pads one-digit values with a leading zero; longer values are appended whole.
     */
    private static void appendTwoDigits(int n, StringBuilder sb) {
        String s = String.valueOf(n);
        switch (s.length()) {
            case 1:
                sb.append("0");
                break;
        }
        sb.append(s);
    }

    public static String getTimezoneOffset() {
        // getRawOffset leaves out daylight saving, so the result stays the same all year.
        return formatOffset(TimeZone.getDefault().getRawOffset());
    }

    public static String formatOffset(int offset) {
        StringBuilder sb = new StringBuilder();

        if (offset < 0) {
            sb.append("-");
            offset *= -1;
        } else {
            sb.append("+");
        }

        int MILLISECONDS_IN_1HOUR = 60 * 60 * 1000;
        int MILLISECONDS_IN_1MINUTE = 60 * 1000;

        // Example: -19800000 ms gives 5 hours, and the 1800000 ms remainder gives 30 minutes,
        // producing "-0530"; leftover seconds are dropped.
        int hour = offset / MILLISECONDS_IN_1HOUR;
        offset = offset % MILLISECONDS_IN_1HOUR;
        int minute = offset / MILLISECONDS_IN_1MINUTE;

        appendTwoDigits(hour, sb);
        appendTwoDigits(minute, sb);

        return sb.toString();
    }
}
