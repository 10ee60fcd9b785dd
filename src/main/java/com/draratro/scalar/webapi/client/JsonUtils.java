/*
 * Builds org.json arrays and objects from plain Java values. Only values of the types accepted by
 * isValidJsonValue are kept; the rest are logged and dropped, so the output can be shorter than
 * the input.
 */
package com.draratro.scalar.webapi.client;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG;
    static {
        TAG = JsonUtils.class.getSimpleName();
    }

    private JsonUtils() {
        // NOP
    }

    /**
     * Accepts null, JSONObject.NULL, JSONObject, JSONArray, String, Boolean, Integer, Long and
     * Double; Float, Short, Byte, BigDecimal and every other type are rejected.
     */
    private static boolean isValidJsonValue(final Object value) {
        if (value == null || JSONObject.NULL == value || value instanceof JSONObject || value instanceof JSONArray || value instanceof String || value instanceof Boolean
                || value instanceof Integer || value instanceof Long || value instanceof Double) {
            return true;
        }
        return false;
    }

    public static JSONArray jsonize(final List list) {
        final JSONArray params = new JSONArray();

        // A null list throws NullPointerException. Skipped items shift the indexes of later ones,
        // e.g. [1, 2.5f, "a"] becomes [1,"a"].
        for (final Iterator i = list.iterator(); i.hasNext();) {
            final Object value = i.next();
            if (isValidJsonValue(value)) {
                params.put(value);
            } else {
                ScalarLogger.i(TAG, "Invalid value type. Skip this");
            }
        }

        return params;
    }

    /**
     * 有効な型の値のみをJSONArrayに格納します。無効な型の値はスキップされます。
     */
    public static JSONArray jsonize(final Object... values) {
        final JSONArray params = new JSONArray();

        for (final Object value : values) {
            if (isValidJsonValue(value)) {
                params.put(value);
            } else {
                ScalarLogger.i(TAG, "Invalid value type. Skip this");
            }
        }

        return params;
    }

    public static JSONObject jsonize(final String[] keys, final Object... values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("The number of keys and values must be same");
        }

        final JSONObject jsonParams = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                final Object value = values[i];
                final String key = keys[i];

                if (isValidJsonValue(value)) {
                    // Under org.json, putting a null value removes the key, so null entries
                    // produce no key. A NaN or infinite Double makes put throw JSONException,
                    // which is rethrown below as RuntimeException.
                    jsonParams.put(key, value);
                } else {
                    ScalarLogger.i(TAG, "Invalid value type. Skip key: " + key);
                }
            }
        } catch (final JSONException e) {
            ScalarLogger.stackTrace(e);
            throw new RuntimeException(e);
        }

        return jsonParams;
    }

}
