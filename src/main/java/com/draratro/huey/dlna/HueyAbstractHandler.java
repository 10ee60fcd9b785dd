/*
 * Base for handlers that query the MediaStore through a ContentResolver. It packs calendar days
 * into integers as year*10000 + month*100 + day and formats them back into strings. It also builds
 * range selections and ORDER BY text that carries LIMIT/OFFSET paging, counts matching rows, and
 * cuts strings to a UTF-8 byte budget. mCalendar is shared by convertDateTimeToDate and
 * getTimeInMillis, so calls on one instance must not overlap across threads.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

public abstract class HueyAbstractHandler {
    protected static final String TAG = "Huey";
    protected static final String DESC = " DESC";
    protected static final String EXTERNAL = "external";

    protected static final int DEFAULT_LIMIT = 50;
    protected static final int DEFAULT_OFFSET = 0;
    protected static final int DESC_ORDER = -1;
    /**
     * Multipliers for the packed day form: the month sits in the hundreds and the day in the last
     * two digits.
     */
    protected static final int YEAR = 10000;
    protected static final int MONTH = 100;

    protected static final int MAX_STRING_LENGTH = 256;
    protected static final int MAX_MIME_TYPE_LENGTH = 64;

    /**
     * Never assigned in this class; subclasses must set it before getTotalMatches runs.
     */
    protected ContentResolver mContentResolver;
    protected Calendar mCalendar = Calendar.getInstance();
    protected long mTimeOffset = 0;

    // Truncate a String so that its UTF-8 encoding takes no more than maxChars bytes
    protected static String truncateUTF8(String s, int maxChars) {
        int counter = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            // Bytes are tallied per char, and the string is cut just before the char that pushes
            // the tally past maxChars. For example, "aé€" with maxChars 5 counts 1, then 3, then
            // 6, so "aé" is returned. Surrogates lie inside 2048–65535, so they are tested before
            // the 3-byte branch; a low surrogate with no high half before it counts as 3.
            if (ch >= 0 && ch <= 127)
                counter++;
            else if (ch >= 128 && ch <= 2047)
                counter += 2;
            // A surrogate pair takes 4 bytes, all counted on its high half, so a cut never
            // separates the two halves.
            else if (Character.isHighSurrogate(ch))
                counter += 4;
            else if (Character.isLowSurrogate(ch) && i > 0
                    && Character.isHighSurrogate(s.charAt(i - 1)))
                continue;
            else if (ch >= 2048 && ch <= 65535)
                counter += 3;
            else if (ch >= 65536 && ch <= 2097151)
                counter += 4;
            else if (ch >= 2097152 && ch <= 67108863)
                counter += 5;
            else
                counter += 6;
            if (counter > maxChars)
                return s.substring(0, i);
        }
        return s;
    }

    /**
     * Reads dateTime as epoch milliseconds in the calendar's default time zone and packs that
     * local day; Calendar.MONTH is zero-based, hence the +1.
     */
    protected int convertDateTimeToDate(long dateTime) {
        mCalendar.clear();
        mCalendar.setTimeInMillis(dateTime);
        return mCalendar.get(Calendar.YEAR) * YEAR
                + (mCalendar.get(Calendar.MONTH) + 1) * MONTH
                + mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Unpacks by integer division: 1230405 gives year 123, month 4, day 5 and the string
     * "123-4-5". Unlike the helpers below, it adds no zero padding.
     */
    protected String convertDateToString(int date) {
        StringBuffer sb = new StringBuffer();

        int year = date / YEAR;
        date -= year * YEAR;
        int month = date / MONTH;
        date -= month * MONTH;

        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(date);

        return sb.toString();
    }

    protected String convertDayToString(int day) {
        StringBuffer sb = new StringBuffer();

        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * Takes a packed month*100 + day value, so 307 gives "03-07".
     */
    protected String convertMonthDayToString(int date) {
        StringBuffer sb = new StringBuffer();

        int month = date / MONTH;
        int day = date - month * MONTH;

        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);

        return sb.toString();
    }

    protected String convertMonthToString(int month) {
        StringBuffer sb = new StringBuffer();

        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);

        return sb.toString();
    }

    protected String convertYearToString(int year) {
        StringBuffer sb = new StringBuffer();

        sb.append(year);

        return sb.toString();
    }

    /**
     * Builds the half-open range lDate <= column < uDate. Doubles print in Java's form, so 5
     * becomes "5.0".
     */
    protected String getDateSelection(String columnName, double lDate,
            double uDate) {
        StringBuffer sb = new StringBuffer();

        sb.append(lDate);
        sb.append("<=");
        sb.append(columnName);
        sb.append(" AND ");
        sb.append(columnName);
        sb.append("<");
        sb.append(uDate);

        return sb.toString();
    }

    /**
     * Clamps to 1..50: 10 stays 10, while 0, negatives and 80 all become 50.
     */
    protected int getLimit(int requestedCount) {
        return (requestedCount > 0 && requestedCount <= DEFAULT_LIMIT) ? requestedCount
                : DEFAULT_LIMIT;
    }

    protected int getOffset(int startIndex) {
        return (startIndex >= 0) ? startIndex : DEFAULT_OFFSET;
    }

    /**
     * Appends paging to the sort text, so ("title", -1, 20) gives "title LIMIT 50 OFFSET 20". No
     * paging is added when both numbers are negative. A null or blank sort gives null and a
     * warning.
     */
    protected String getSortOrder(String sort, int requestedCount,
            int startingIndex) {
        if (sort == null || sort.trim().length() == 0) {
            Log.w(TAG,
                    "Not supported. The column name for an SQL ORDER BY clause should be specified.");
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(sort);
        if (requestedCount >= 0 || startingIndex >= 0) {
            sb.append(" LIMIT " + getLimit(requestedCount));
            sb.append(" OFFSET " + getOffset(startingIndex));
        }

        return sb.toString();
    }

    /**
     * Clearing first zeroes the time fields, so the result is local midnight of that day. The
     * one-based month is shifted to Calendar's zero-based form.
     */
    protected long getTimeInMillis(int year, int month, int day) {
        mCalendar.clear();
        mCalendar.set(year, month - 1, day);
        return mCalendar.getTimeInMillis();
    }

    /**
     * Counts rows by fetching only one column, unsorted. A null cursor counts as 0, and the cursor
     * is closed once counted.
     */
    protected int getTotalMatches(Uri uri, String column, String where,
            String[] args) {
        String[] projection = new String[] { column };
        int totalMatches = 0;

        Cursor cursor = mContentResolver.query(uri, projection, where, args,
                null);
        if (cursor != null) {
            totalMatches = cursor.getCount();
            cursor.close();
        }

        return totalMatches;
    }

    protected void setTimeOffset(long timeOffset) {
        mTimeOffset = timeOffset;
    }
}
