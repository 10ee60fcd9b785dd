package com.draratro.scalar.webapi.service.system.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Holds a single uri field, carried under the JSON key "uri".
 */
public class StorageUri {
    public String uri;

    /**
     * Both directions turn null into null, not into an empty instance or object.
     */
    public static class Converter implements JsonConverter<StorageUri> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public StorageUri b(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            StorageUri storageUri = new StorageUri();
            storageUri.uri = JsonUtil.q(jSONObject, "uri", "");
            return storageUri;
        }

        @Override
        public JSONObject a(StorageUri storageUri) {
            if (storageUri == null) {
                return null;
            }
            JSONObject jSONObject = new JSONObject();
            JsonUtil.F(jSONObject, "uri", storageUri.uri);
            return jSONObject;
        }
    }
}
