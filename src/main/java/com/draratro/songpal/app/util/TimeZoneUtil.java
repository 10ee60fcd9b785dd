/*
 * Converts a TimeZone to and from an "id|offsetMinutes" string and formats GMT offsets and display
 * names. parseTimeZone first looks for the id among getAvailableTimeZones. If the id is not there,
 * it builds a custom GMT zone from the stored offset, so the raw offset is kept. Offsets here are
 * raw offsets, with daylight saving not included.
 */
package com.draratro.songpal.app.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtil {

    // e.g. "America/Los_Angeles|-480"
    public static String formatIdWithOffset(final TimeZone timeZone) {
        if (timeZone == null) {
            return null;
        }
        return timeZone.getID() + '|' + TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset());
    }

    public static String formatGmtOffset(final TimeZone timeZone) {
        if (timeZone == null) {
            return null;
        }
        final int offset = timeZone.getRawOffset();
        // Trace: a raw offset of -34,200,000 ms gives hours 9 and mins 570 - 540 = 30, formatted
        // as "GMT-9:30".
        final long hours = TimeUnit.MILLISECONDS.toHours(Math.abs(offset));
        final long mins = TimeUnit.MILLISECONDS.toMinutes(Math.abs(offset))
                - TimeUnit.HOURS.toMinutes(hours);
        return formatOffset(offset, hours, mins);
    }

    @SuppressLint("DefaultLocale")
    private static String formatOffset(int offset, long hours, long mins) {
        // Hours are not zero-padded, minutes always two digits, e.g. 5 and 30 give "5:30".
        final String offsetStr = String.format("%d:%02d", hours, mins);
        StringBuilder builder = new StringBuilder();
        // Zero takes the else branch, so UTC is written "GMT+0:00".
        if (offset < 0) {
            builder.append("GMT").append("-");
        } else if (offset >= 0) {
            builder.append("GMT").append("+");
        }
        builder.append(offsetStr);
        return builder.toString();
    }

    public static String formatDisplayName(String id) {
        final TimeZone timeZone = parseTimeZone(id);
        // Gives e.g. "GMT-8:00, Pacific Standard Time". parseTimeZone never returns null, since
        // TimeZone.getTimeZone falls back to GMT.
        return formatGmtOffset(timeZone) + ", " + timeZone.getDisplayName();
    }

    public static String getDefaultTimeZoneId() {
        return formatIdWithOffset(TimeZone.getDefault());
    }

    /**
     * Input without exactly one "|" separator, or with a non-numeric offset, ends as GMT+0:00.
     */
    public static TimeZone parseTimeZone(String idWithOffset) {
        String[] split = idWithOffset.split("\\|");
        if (split.length == 2) {
            String id = split[0];
            String offsetOrDisplayName = split[1];
            // Rebuilt on every call by walking all available ids. An id missing from this filtered
            // list, because it was dropped as a duplicate or as a GMT/UTC name, falls through to
            // the offset path.
            final List<TimeZone> timeZones = getAvailableTimeZones();
            for (TimeZone timeZone : timeZones) {
                if (id.equals(timeZone.getID())) {
                    return TimeZone.getTimeZone(id);
                }
            }

            try {
                // Trace: "X/Y|330" gives hours 5 and mins 30, then
                // TimeZone.getTimeZone("GMT+5:30"), a custom zone with that fixed offset.
                int offset = Integer.parseInt(offsetOrDisplayName);
                final long hours = TimeUnit.MINUTES.toHours(Math.abs(offset));
                final long mins = Math.abs(offset) - TimeUnit.HOURS.toMinutes(hours);
                return TimeZone.getTimeZone(formatOffset(offset, hours, mins));
            } catch (NumberFormatException e) {
                // Fall through
            }
        }
        return TimeZone.getTimeZone(formatOffset(0, 0, 0));
    }

    public static String getDisplayNameWithRegion(final TimeZone timeZone) {
        StringBuilder s = new StringBuilder();
        s.append(timeZone.getDisplayName());
        // Append the last part of the ID (e.g. the city)
        String[] nameSplit = timeZone.getID().split("/");
        // The last "/" segment distinguishes zones that share a display name, e.g. "Central
        // European Standard Time (Paris)".
        if (nameSplit.length > 0) {
            s.append(" (");
            s.append(nameSplit[nameSplit.length - 1]);
            s.append(")");
        }
        return s.toString();
    }

    /**
     * Filter the available time zones to one time zone per display name with region,
     * skipping those whose display name starts with "GMT" or "UTC".
     *
     * @return A unique time zone per display name with region
     */
    public static List<TimeZone> getAvailableTimeZones() {

        // Keyed by display name with region; the first zone seen for each key wins, and HashMap
        // gives the returned list no defined order.
        Map<String, TimeZone> uniqueTimeZones = new HashMap<>();
        String[] availableIDs = TimeZone.getAvailableIDs();

        for (String id : availableIDs) {
            TimeZone tz = TimeZone.getTimeZone(id);
            String displayName = tz.getDisplayName();
            if (displayName.startsWith("GMT") || displayName.startsWith("UTC"))
                continue; //filter out the etc/invisible names like "GMT+8:00", "UTC+5:30"
            String uniqueName = getDisplayNameWithRegion(tz);
            if (!uniqueTimeZones.containsKey(uniqueName)) {
                uniqueTimeZones.put(uniqueName, tz);
            }
        }
        return new ArrayList<>(uniqueTimeZones.values());
    }
}
