/*
 * Shared reading and writing of web API message members for the struct Converters. Four private
 * cores carry the rules: require for get*, absent for opt*, write for put* and writeOpt for
 * putOpt*. The opt* readers call the matching get* once a value is present, so both share the same
 * type checks. The list helpers connect JSON arrays and struct arrays or lists through a
 * JsonConverter. Methods with different names but the same parameters run the same code.
 */
package com.draratro.mexi.webapi.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the members of web API messages.
 * <p>
 * get* reads a required key (or array element): a missing key, a JSON null or a value of another
 * type throws {@link JsonArgumentException}. opt* reads an optional key: a missing key or a JSON
 * null gives the default passed in; a value of another type still throws.
 * <p>
 * put* writes a required key: a null value is written as JSON null, so the key is always present.
 * putOpt* / putOptional* write an optional key: a null value leaves the key out.
 * <p>
 * The list helpers map null to null: a null array gives a null list and back.
 */
public final class JsonUtil {

    /**
     * Only static helpers; no instances.
     */
    private JsonUtil() {
    }

    // ---- reading required keys

    private static Object require(JSONObject json, String key) {
        // Null arguments are reported as JsonArgumentException, the same exception a bad message
        // gives.
        if (json == null || key == null) {
            throw new JsonArgumentException("null argument");
        }
        // has is true even for a key that maps to JSON null, so isNull is needed to treat "key":
        // null as missing.
        if (!json.has(key) || json.isNull(key)) {
            throw new JsonArgumentException("missing required key: " + key);
        }
        // Returns the raw value; callers check its type with instanceof, so a number is never
        // accepted as a string.
        return json.opt(key);
    }

    private static Object require(JSONArray array, int index) {
        if (array == null) {
            throw new JsonArgumentException("null argument");
        }
        // An index out of range and a JSON-null element are both reported as missing; for example,
        // index 2 of a two-element array throws "missing element: 2".
        if (index < 0 || index >= array.length() || array.isNull(index)) {
            throw new JsonArgumentException("missing element: " + index);
        }
        return array.opt(index);
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw wrongType(...); key is
     * either a name or an index, as in "not a string: name" or "not a number: 3".
     */
    private static JsonArgumentException wrongType(Object key, String type) {
        return new JsonArgumentException("not " + type + ": " + key);
    }

    public static String getString(JSONObject json, String key) {
        Object value = require(json, key);
        if (!(value instanceof String)) {
            throw wrongType(key, "a string");
        }
        return (String) value;
    }

    public static String getString(JSONArray array, int index) {
        Object value = require(array, index);
        if (!(value instanceof String)) {
            throw wrongType(index, "a string");
        }
        return (String) value;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        Object value = require(json, key);
        if (!(value instanceof Boolean)) {
            throw wrongType(key, "a boolean");
        }
        return (Boolean) value;
    }

    public static int getInt(JSONObject json, String key) {
        Object value = require(json, key);
        if (!(value instanceof Number)) {
            throw wrongType(key, "a number");
        }
        // Any Number is accepted and narrowed by intValue, so 3.7 reads as 3.
        return ((Number) value).intValue();
    }

    public static int getInt(JSONArray array, int index) {
        Object value = require(array, index);
        if (!(value instanceof Number)) {
            throw wrongType(index, "a number");
        }
        return ((Number) value).intValue();
    }

    public static JSONObject getObject(JSONObject json, String key) {
        Object value = require(json, key);
        if (!(value instanceof JSONObject)) {
            throw wrongType(key, "an object");
        }
        return (JSONObject) value;
    }

    public static JSONObject getObject(JSONArray array, int index) {
        Object value = require(array, index);
        if (!(value instanceof JSONObject)) {
            throw wrongType(index, "an object");
        }
        return (JSONObject) value;
    }

    /**
     * The object at index, or null where the element is JSON null; an element of another type
     * throws.
     */
    public static JSONObject getJSONObject(JSONArray array, int index) {
        if (array == null) {
            throw new JsonArgumentException("null argument");
        }
        // Only a JSON-null element inside the range gives null; an out-of-range index falls
        // through to getObject, which throws.
        if (index >= 0 && index < array.length() && array.isNull(index)) {
            return null;
        }
        return getObject(array, index);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        Object value = require(json, key);
        if (!(value instanceof JSONArray)) {
            throw wrongType(key, "an array");
        }
        return (JSONArray) value;
    }

    public static JSONArray getArray(JSONArray array, int index) {
        Object value = require(array, index);
        if (!(value instanceof JSONArray)) {
            throw wrongType(index, "an array");
        }
        return (JSONArray) value;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // Same as getArray under another name, as are getJSONArray(JSONArray, int) and getArrayAt.
        return getArray(json, key);
    }

    public static JSONArray getJSONArray(JSONArray array, int index) {
        return getArray(array, index);
    }

    public static JSONArray getArrayAt(JSONArray array, int index) {
        return getArray(array, index);
    }

    public static String[] getStringArray(JSONObject json, String key) {
        // key is passed on only to name failing elements in messages.
        return toStringArray(getArray(json, key), key);
    }

    // ---- reading optional keys

    private static boolean absent(JSONObject json, String key) {
        // The arguments are checked even when a default is supplied, so opt* with a null json
        // throws instead of returning the default.
        if (json == null || key == null) {
            throw new JsonArgumentException("null argument");
        }
        return !json.has(key) || json.isNull(key);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        // A present value is read through getString, so a wrong type throws rather than falling
        // back: "currentValue": 5 throws "not a string: currentValue".
        return getString(json, key);
    }

    public static Boolean optBoolean(JSONObject json, String key, Boolean defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        return getBoolean(json, key);
    }

    public static Integer optInt(JSONObject json, String key, Integer defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        return getInt(json, key);
    }

    public static Double optDouble(JSONObject json, String key, Double defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        // The type is checked here directly; any Number is widened, so an int 2 reads as 2.0.
        Object value = json.opt(key);
        if (!(value instanceof Number)) {
            throw wrongType(key, "a number");
        }
        return ((Number) value).doubleValue();
    }

    public static JSONObject optObject(JSONObject json, String key, JSONObject defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        return getObject(json, key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        // Same as optObject; optJSONArray and optJsonArray likewise delegate to optArray.
        return optObject(json, key, defaultValue);
    }

    public static JSONArray optArray(JSONObject json, String key, JSONArray defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        return getArray(json, key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        return optArray(json, key, defaultValue);
    }

    public static JSONArray optJsonArray(JSONObject json, String key, JSONArray defaultValue) {
        return optArray(json, key, defaultValue);
    }

    public static String[] optStringArray(JSONObject json, String key, String[] defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        // Present keys go through getStringArray, so every element must be a string.
        return getStringArray(json, key);
    }

    /**
     * Called only with an array that getArray has already produced, so array is never null; a
     * JSON-null element is not a String and throws as, for example, "not a string: services[1]".
     */
    private static String[] toStringArray(JSONArray array, String key) {
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            Object value = array.opt(i);
            if (!(value instanceof String)) {
                throw wrongType(key + "[" + i + "]", "a string");
            }
            out[i] = (String) value;
        }
        return out;
    }

    // ---- writing required keys

    private static void write(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            throw new JsonArgumentException("null argument");
        }
        try {
            // A null value is stored as JSONObject.NULL, so the key is always present after a put*
            // call.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // org.json rejects some values, such as non-finite doubles; its checked JSONException
            // is wrapped so callers see only the unchecked exception.
            throw new JsonArgumentException("cannot put " + key, e);
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        write(json, key, value);
    }

    public static void putBoolean(JSONObject json, String key, Boolean value) {
        write(json, key, value);
    }

    public static void putInteger(JSONObject json, String key, Integer value) {
        write(json, key, value);
    }

    public static void putDouble(JSONObject json, String key, Double value) {
        write(json, key, value);
    }

    public static void putObject(JSONObject json, String key, JSONObject value) {
        write(json, key, value);
    }

    public static void putJSONObject(JSONObject json, String key, JSONObject value) {
        write(json, key, value);
    }

    public static void putArray(JSONObject json, String key, JSONArray value) {
        write(json, key, value);
    }

    public static void putJSONArray(JSONObject json, String key, JSONArray value) {
        write(json, key, value);
    }

    public static void putStringArray(JSONObject json, String key, String[] value) {
        // A null array reaches write as null and is stored as JSON null.
        write(json, key, fromStringArray(value));
    }

    // ---- writing optional keys

    private static void writeOpt(JSONObject json, String key, Object value) {
        // A null value leaves json untouched, including any value already stored under key.
        if (value != null) {
            write(json, key, value);
        } else if (json == null || key == null) {
            throw new JsonArgumentException("null argument");
        }
    }

    public static void putOptString(JSONObject json, String key, String value) {
        writeOpt(json, key, value);
    }

    public static void putOptionalString(JSONObject json, String key, String value) {
        writeOpt(json, key, value);
    }

    public static void putOptBoolean(JSONObject json, String key, Boolean value) {
        writeOpt(json, key, value);
    }

    public static void putOptInt(JSONObject json, String key, Integer value) {
        writeOpt(json, key, value);
    }

    public static void putOptObject(JSONObject json, String key, JSONObject value) {
        writeOpt(json, key, value);
    }

    public static void putOptArray(JSONObject json, String key, JSONArray value) {
        writeOpt(json, key, value);
    }

    public static void putOptionalArray(JSONObject json, String key, JSONArray value) {
        writeOpt(json, key, value);
    }

    public static void putOptJSONArray(JSONObject json, String key, JSONArray value) {
        writeOpt(json, key, value);
    }

    public static void putOptJsonArray(JSONObject json, String key, JSONArray value) {
        writeOpt(json, key, value);
    }

    public static void putOptStringArray(JSONObject json, String key, String[] value) {
        // fromStringArray maps null to null, so a null array leaves the key out.
        writeOpt(json, key, fromStringArray(value));
    }

    private static JSONArray fromStringArray(String[] value) {
        if (value == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String s : value) {
            // Null elements are written as JSON null, which toStringArray rejects, so reading such
            // an array back through getStringArray throws at that element.
            array.put(s == null ? JSONObject.NULL : s);
        }
        return array;
    }

    // ---- request parameter arrays

    /** Appends one object to a params array. */
    public static void put(JSONArray params, JSONObject value) {
        // Appends at the end, so the order of calls gives the positions of the parameters; put and
        // putObject both run addObject.
        addObject(params, value);
    }

    public static void putObject(JSONArray params, JSONObject value) {
        addObject(params, value);
    }

    public static void addObject(JSONArray params, JSONObject value) {
        if (params == null) {
            throw new JsonArgumentException("null argument");
        }
        // A null value is appended as JSON null, so it still takes up a position.
        params.put(value == null ? JSONObject.NULL : value);
    }

    /** Appends one array to a params array. */
    public static void putArray(JSONArray params, JSONArray value) {
        if (params == null) {
            throw new JsonArgumentException("null argument");
        }
        // Same rule as addObject: null is appended as JSON null to keep later parameters at their
        // positions.
        params.put(value == null ? JSONObject.NULL : value);
    }

    // ---- lists of structs

    /** Each element converted; a null array gives null, an element that is no object throws. */
    public static <T> List<T> toList(JSONArray array, JsonConverter<T> converter) {
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // getObject throws on a JSON-null element or one of another type, so
            // converter.fromJson is never given null here.
            list.add(converter.fromJson(getObject(array, i)));
        }
        return list;
    }

    public static <T> List<T> fromJsonArray(JSONArray array, JsonConverter<T> converter) {
        // Same as toList under another name.
        return toList(array, converter);
    }

    /** Each struct converted; a null array or list gives null. */
    public static <T> JSONArray toJsonArray(T[] objects, JsonConverter<T> converter) {
        if (objects == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (T object : objects) {
            JSONObject json = converter.toJson(object);
            // A null struct, or any struct for which the converter returns null, becomes JSON
            // null, so the output has as many elements as the input: [a, null] gives [{...},
            // null].
            array.put(json == null ? JSONObject.NULL : json);
        }
        return array;
    }

    public static <T> JSONArray toJsonArray(List<T> objects, JsonConverter<T> converter) {
        if (objects == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (T object : objects) {
            JSONObject json = converter.toJson(object);
            // Same as the array form: a null result becomes JSON null, so the list's size and
            // order carry over.
            array.put(json == null ? JSONObject.NULL : json);
        }
        return array;
    }
}
