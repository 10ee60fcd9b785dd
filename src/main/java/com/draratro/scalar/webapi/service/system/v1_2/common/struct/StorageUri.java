/*
 * Wraps one uri string and converts it to and from a JSONObject under the key "uri" through a
 * shared Converter that holds no state. Null input in either direction returns null.
 */
package com.draratro.scalar.webapi.service.system.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class StorageUri {
    public String uri;

    public static class Converter implements JsonConverter<StorageUri> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public StorageUri fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            StorageUri storageUri = new StorageUri();
            // A missing uri key is read through optString with "" supplied rather than null.
            storageUri.uri = JsonUtil.optString(obj, "uri", "");
            return storageUri;
        }

        @Override
        public JSONObject toJson(StorageUri storageUri) {
            if (storageUri == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // The field goes to putOptString as it stands, so a StorageUri built by hand with no
            // uri passes null.
            JsonUtil.putOptString(obj, "uri", storageUri.uri);
            return obj;
        }
    }
}
