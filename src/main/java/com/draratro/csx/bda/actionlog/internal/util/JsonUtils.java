/*
 * Static helpers that read typed values out of org.json objects and arrays without letting
 * JSONException escape. The opt* key readers return the caller's default on failure, the get*
 * readers return null unless the stored value already has the wanted Java type, and the is* checks
 * back both single-value tests and the whole-array checks done by isArrayOf.
 */
package com.draratro.csx.bda.actionlog.internal.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static Boolean optBoolean(final String key, final JSONObject json, final Boolean defaultValue) {
        Boolean value = defaultValue;
        // getBoolean throws JSONException when the key is missing or the value is not a boolean;
        // the catch leaves defaultValue in place, as does a null json.
        try {
            if (json != null) {
                value = json.getBoolean(key);
            }
        } catch (JSONException e) {
        }
        return value;
    }

    public static Integer optInt(final String key, final JSONObject json, final Integer defaultValue) {
        Integer value = defaultValue;
        try {
            // getInt throws JSONException for a missing key or a value it cannot convert, and the
            // catch keeps defaultValue as the result.
            value = json.getInt(key);
        } catch (JSONException e) {
        }
        return value;
    }

    public static JSONObject getJsonObject(final String key, final JSONObject json) {
        // Returns null, not a default, when json is null, the key is absent or the value is not an
        // object.
        JSONObject value = null;
        try {
            if (json != null) {
                value = json.getJSONObject(key);
            }
        } catch (JSONException e) {
        }
        return value;
    }

    public static Long optLong(final String key, final JSONObject json, final Long defaultValue) {
        Long value = defaultValue;
        try {
            value = json.getLong(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Widens Integer to Long so callers see one type; any other type, including null, Double or
     * String, gives null. For example toLong(7) yields 7L.
     */
    public static Long toLong(final Object o) {
        Long value = null;
        if (o instanceof Long) {
            value = (Long) o;
        } else if (o instanceof Integer) {
            value = new Long(((Integer) o).longValue());
        }
        return value;
    }

    public static String optString(final String key, final JSONObject json, final String defaultValue) {
        String value = defaultValue;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Checks that o is a JSONArray whose every element passes the test named by dataType
     * ("string", "integer" or "long"). An empty array passes for any name because the loop never
     * runs; with at least one element an unknown name gives false.
     */
    private static boolean isArrayOf(final Object o, final String dataType) {
        if (!(o instanceof JSONArray)) {
            return false;
        }
        JSONArray array = (JSONArray) o;
        for (int index = 0; index < array.length(); index++) {
            boolean isExpectedDataType = false;
            if (dataType.equals("string")) {
                isExpectedDataType = isString(array.opt(index));
            } else if (dataType.equals("integer")) {
                isExpectedDataType = isInteger(array.opt(index));
            } else if (dataType.equals("long")) {
                isExpectedDataType = isLong(array.opt(index));
            } else {
                return false;
            }
            if (!isExpectedDataType) {
                return false;
            }
        }
        return true;
    }

    public static boolean isInteger(final Object o) {
        return o instanceof Integer;
    }

    public static boolean isIntegerArray(final Object o) {
        return isArrayOf(o, "integer");
    }

    /**
     * Accepts Integer as well as Long so that values small enough to be held as Integer still
     * count, matching what toLong converts.
     */
    public static boolean isLong(final Object o) {
        return o instanceof Integer || o instanceof Long;
    }

    public static boolean isLongArray(final Object o) {
        return isArrayOf(o, "long");
    }

    public static boolean isString(final Object o) {
        return o instanceof String;
    }

    public static boolean isStringArray(final Object o) {
        return isArrayOf(o, "string");
    }

    public static Integer getIntegerAt(final int index, final JSONArray json) {
        // opt gives null for an index out of range, so the result is null then as well as for any
        // non-Integer element; a Long element is not converted.
        Object o = json.opt(index);
        if (isInteger(o)) {
            return (Integer) o;
        }
        return null;
    }

    public static Integer getInteger(final String key, final JSONObject json) {
        Object o = json.opt(key);
        if (isInteger(o)) {
            return (Integer) o;
        }
        return null;
    }

    public static JSONArray optJsonArrayAt(final int index, final JSONArray json) {
        return json.optJSONArray(index);
    }

    public static JSONArray optJsonArray(final String key, final JSONObject json) {
        return json.optJSONArray(key);
    }

    public static JSONObject optJsonObjectAt(final int index, final JSONArray json) {
        return json.optJSONObject(index);
    }

    public static JSONObject optJsonObject(final String key, final JSONObject json) {
        return json.optJSONObject(key);
    }

    public static Long getLongAt(final int index, final JSONArray json) {
        // Accepts Integer or Long elements through toLong; a missing index gives null.
        return toLong(json.opt(index));
    }

    public static Long getLong(final String key, final JSONObject json) {
        return toLong(json.opt(key));
    }

    public static String getStringAt(final int index, final JSONArray json) {
        Object o = json.opt(index);
        if (isString(o)) {
            return (String) o;
        }
        return null;
    }

    public static String getString(final String key, final JSONObject json) {
        Object o = json.opt(key);
        if (isString(o)) {
            return (String) o;
        }
        return null;
    }

}
