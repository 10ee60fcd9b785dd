package com.draratro.snc.ad.param.adnetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Free key/value parameters sent with a SAM request. A value is a String or a collection of
 * Strings; the request carries them as one JSON object.
 */
public class SAMFlexibleParams {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public SAMFlexibleParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public SAMFlexibleParams copy() {
        SAMFlexibleParams copy = new SAMFlexibleParams();
        copy.params.putAll(params);
        return copy;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                json.put(entry.getKey(), value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
