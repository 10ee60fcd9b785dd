/*
 * Storage state delivered through StorageStatusHandler, made of uri, mounted, formatting and
 * isAvailable. All four are held as strings and converted by the nested Converter.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class StorageStatus {
    public String uri;
    public String mounted;
    public String formatting;
    /**
     * isAvailable is a String here, not a Boolean as in SettingsUpdate, so it is read and written
     * as text.
     */
    public String isAvailable;

    public static class Converter implements JsonConverter<StorageStatus> {
        public static final Converter instance = new Converter();

        @Override
        public StorageStatus fromJson(JSONObject object) {
            // A null object returns null before any key is read.
            if (object == null) {
                return null;
            }
            StorageStatus result = new StorageStatus();
            // uri and mounted go through getString and putString; formatting and isAvailable use
            // the opt variants with empty-string defaults.
            result.uri = JsonUtil.getString(object, "uri");
            result.mounted = JsonUtil.getString(object, "mounted");
            result.formatting = JsonUtil.optString(object, "formatting", "");
            result.isAvailable = JsonUtil.optString(object, "isAvailable", "");
            return result;
        }

        @Override
        public JSONObject toJson(StorageStatus input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "uri", input.uri);
            JsonUtil.putString(object, "mounted", input.mounted);
            JsonUtil.putOptString(object, "formatting", input.formatting);
            JsonUtil.putOptString(object, "isAvailable", input.isAvailable);
            return object;
        }
    }
}
