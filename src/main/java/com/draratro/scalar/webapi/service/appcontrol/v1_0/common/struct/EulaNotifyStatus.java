/*
 * Data holder for an EULA notification, with a stateless JSON converter. fromJson and toJson each
 * map null to null and otherwise copy the five string fields one to one under the same key names.
 * target and agreement go through getString and putString, while url, version and settingRequired
 * go through the opt variants, with null as the read fallback.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class EulaNotifyStatus {
    public String target;
    public String agreement;
    public String url;
    public String version;
    public String settingRequired;

    public static class Converter implements JsonConverter<EulaNotifyStatus> {
        /**
         * Shared instance: the converter holds no fields, so one copy serves every caller.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public EulaNotifyStatus fromJson(JSONObject json) {
            if (json == null) return null;
            EulaNotifyStatus obj = new EulaNotifyStatus();
            obj.target = JsonUtil.getString(json, "target");
            obj.agreement = JsonUtil.getString(json, "agreement");
            obj.url = JsonUtil.optString(json, "url", null);
            obj.version = JsonUtil.optString(json, "version", null);
            obj.settingRequired = JsonUtil.optString(json, "settingRequired", null);
            return obj;
        }

        @Override
        public JSONObject toJson(EulaNotifyStatus object) {
            if (object == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "target", object.target);
            JsonUtil.putString(json, "agreement", object.agreement);
            JsonUtil.putOptString(json, "url", object.url);
            JsonUtil.putOptString(json, "version", object.version);
            JsonUtil.putOptString(json, "settingRequired", object.settingRequired);
            return json;
        }
    }
}
