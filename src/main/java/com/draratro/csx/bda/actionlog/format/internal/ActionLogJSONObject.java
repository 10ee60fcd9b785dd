package com.draratro.csx.bda.actionlog.format.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the JSONObject to handle CSXActionLog objects.
 */
public final class ActionLogJSONObject extends JSONObject {
    public ActionLogJSONObject() {
    }

    public ActionLogJSONObject(ActionLogJSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    /**
     * Factory method. Converts a Map to a JSONObject.
     *
     * @param map is a Map whose keys and values will be in the JSONObject. If the map is null then a JSONObject with
     *            no fields will be returned.
     * @return a JSONObject with the key/value pairs extracted from the map.
     */
    public static ActionLogJSONObject fromMap(Map<String, Object> map) throws JSONException {
        ActionLogJSONObject jsonObject = new ActionLogJSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // String.valueOf turns a null key into the text "null" rather than failing.
                jsonObject.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
        }
        return jsonObject;
    }

    /**
     * Converts an object to a valid value for the JSONObject.
     *
     * @param val is an object.
     * @return the value with any ActionLogObject converted into a JSONObject
     * @throws JSONException
     */
    public static Object toJsonValue(Object val) throws JSONException {
        // Converts recursively: ActionLogObjects and Maps become ActionLogJSONObjects and Lists
        // become JSONArrays, at any depth. Any other value, null included, is returned unchanged.
        if (val instanceof ActionLogObject) {
            return fromMap(((ActionLogObject) val).getMap());
        } else if (val instanceof Map<?, ?>) {
            return fromMap((Map<String, Object>) val);
        } else if (val instanceof List<?>) {
            JSONArray ja = new JSONArray();
            for (Object v : (List<?>) val) {
                ja.put(toJsonValue(v));
            }
            return ja;
        } else {
            return val;
        }
    }

    /**
     * Builds the copy from every key present at the time of the call.
     */
    public ActionLogJSONObject copy() throws JSONException {
        @SuppressWarnings("unchecked")
        Iterator<String> keys = this.keys();
        List<String> list = new ArrayList<>();
        while (keys.hasNext()) {
            list.add(keys.next());
        }
        return new ActionLogJSONObject(this, list.toArray(new String[list.size()]));
    }

    @Override
    public ActionLogJSONObject put(String key, Object val) throws JSONException {
        // Every put converts its value. Values fromMap has already converted are JSONObjects or
        // JSONArrays, so converting them again returns them unchanged.
        return (ActionLogJSONObject) super.put(key, toJsonValue(val));
    }
}
