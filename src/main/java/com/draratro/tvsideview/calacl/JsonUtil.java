/*
 * Puts values into a JSONObject and turns the checked JSONException into an unchecked
 * IllegalStateException, so callers that build config objects need no try blocks. On Android's
 * JSONObject, a null string value removes the key.
 */
package com.draratro.tvsideview.calacl;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtil {

    static void putString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void putBoolean(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
