package com.draratro.csx.enclave.client.util.actionlog;

import com.draratro.csx.enclave.client.consolelog.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class.
 */
public class Util {

    /** log tag string. */
    private static final String logTag = Util.class.getSimpleName();

    /**
     * Converts any value to a compatible JSON value.
     * 
     * @param value
     *            the value
     * @return compatible JSON Object or JSON Array or original value
     * @throws JSONException
     *             an exception occurs while converting if the value is wrong.
     */
    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object value) throws JSONException {
        // Nested maps and lists are converted recursively, so the output follows the input's
        // nesting depth. Any other value, including null, is returned unchanged.
        if (value instanceof Map<?, ?>) {
            return Util.toJsonObject((Map<?, ?>) value);
        } else if (value instanceof List<?>) {
            return Util.toJsonArray((List<?>) value);
        }
        return value;
    }

    /**
     * Returns time zone offset from Greenwich Mean Time.
     * 
     * @return string which indicates time difference. for example "+0900"
     */
    public static String getTimeZoneOffset() {
        TimeZone timezone = TimeZone.getDefault();
        // The raw offset leaves out daylight saving time, so the result is the standard offset
        // even during summer time.
        int timezoneOffset = timezone.getRawOffset();
        StringBuilder sb = new StringBuilder();
        // The sign is written first and the offset made positive so that the division below yields
        // non-negative parts. For example, -12600000 ms gives "-0330".
        if (timezoneOffset < 0) {
            timezoneOffset *= -1;
            sb.append("-");
        } else {
            sb.append("+");
        }
        // For example, 34200000 ms gives hour 9 (34200000 / 3600000) and minute 30 (a remainder of
        // 1800000 / 60000), so the result is "+0930".
        int hour = timezoneOffset / (60 * 60 * 1000);
        int min = (timezoneOffset % (60 * 60 * 1000)) / (60 * 1000);
        appendTwoDigits(hour, sb);
        appendTwoDigits(min, sb);
        return sb.toString();
    }

    /**
     * Converts a List to JSONArray.
     * 
     * @param srcArray
     *            list
     * @return array, or null if the list is null
     * @throws JSONException
     *             an exception occurs while converting if the value is wrong.
     */
    public static JSONArray toJsonArray(List<?> srcArray) throws JSONException {
        if (srcArray == null) {
            return null;
        }
        JSONArray jArray = new JSONArray();
        // Element order is kept. Null elements are passed through as they are.
        for (Object value : srcArray) {
            jArray.put(toJsonValue(value));
        }
        return jArray;
    }

    /**
     * Converts a Map to JSONObject. Entries with a null key are skipped.
     * 
     * @param srcMap
     *            map
     * @return object, or null if the map is null
     * @throws JSONException
     *             an exception occurs while converting if the value is wrong.
     */
    public static JSONObject toJsonObject(Map<?, ?> srcMap) throws JSONException {
        if (srcMap == null) {
            return null;
        }
        JSONObject jObject = new JSONObject();
        Set<?> rawSet = srcMap.entrySet();
        for (Object obj : rawSet) {
            Entry<?, ?> entry = (Entry<?, ?>) obj;
            Object keyObj = entry.getKey();
            // Null keys are dropped. Other keys go through toString, so two keys with the same
            // string form collide and the one iterated later wins.
            if (keyObj == null) {
                continue;
            }
            String key = keyObj.toString();
            Object value = entry.getValue();
            jObject.put(key, Util.toJsonValue(value));
        }
        return jObject;
    }

    /**
     * Appends a number with at least 2 decimal digits.
     * 
     * @param value
     *            number
     * @param sb
     *            StringBuilder
     */
    private static void appendTwoDigits(int value, StringBuilder sb) {
        String numString = String.valueOf(value);
        // Only single-digit values get a leading zero. For example, 5 becomes "05" and 123 stays
        // "123".
        if (1 == numString.length()) {
            sb.append("0");
        }
        sb.append(numString);
    }

    /**
     * Checks whether the value is null or an empty string.
     * 
     * @param value
     *            String
     * @return null or empty is true, otherwise is false.
     */
    public static boolean isNullOrEmpty(String value) {
        // A string of only spaces is not empty here.
        return value == null || value.length() == 0;
    }

    /**
     * Checks the UTF-8 byte length of a string.
     * 
     * @param value
     *            string
     * @param byteLength
     *            maximum number of bytes
     * @return false when value or byteLength is null or byteLength is negative,<br>
     *         false when the UTF-8 length of value exceeds byteLength,<br>
     *         otherwise true.
     */
    public static boolean isWithinByteLimit(String value, Integer byteLength) {
        // The limit is inclusive: a value of exactly byteLength bytes passes.
        if (value == null || byteLength == null || byteLength < 0) {
            return false;
        }

        try {
            // This counts UTF-8 bytes, not characters. "é" is 2 bytes, so it fails a limit of 1.
            Integer size = value.getBytes("UTF-8").length;
            if (size > byteLength) {
                Log.error(logTag, "Log size is " + size + " (over " + byteLength + " byte).");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(logTag, "Unsupported Encoding.");
        }
        return true;
    }
}
