/*
 * Maps a holder with one usage string to and from a JSONObject through a stateless Converter
 * shared as INSTANCE. Each method returns null for null input. Otherwise each builds a new object
 * containing only the usage key.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SettingsUsage {
    /**
     * toJson() passes this value unchanged to putOptString.
     */
    public String usage;

    public static class Converter implements JsonConverter<SettingsUsage> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SettingsUsage fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SettingsUsage obj = new SettingsUsage();
            // Read with optString and an empty-string third argument; toJson() writes it back with the matching
            // putOptString.
            obj.usage = JsonUtil.optString(src, "usage", "");
            return obj;
        }

        @Override
        public JSONObject toJson(SettingsUsage src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "usage", src.usage);
            return obj;
        }
    }
}
