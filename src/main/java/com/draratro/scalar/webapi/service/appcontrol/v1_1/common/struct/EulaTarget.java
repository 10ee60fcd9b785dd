/*
 * Wraps a single optional target string for JSON. Unlike the status classes, target here goes
 * through optString with a null fallback on read and putOptString on write. Null input yields null
 * output either way.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class EulaTarget {
    public String target;

    public static class Converter implements JsonConverter<EulaTarget> {
        /**
         * Stateless, so one shared converter instance suffices.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public EulaTarget fromJson(JSONObject json) {
            if (json == null) return null;
            EulaTarget obj = new EulaTarget();
            obj.target = JsonUtil.optString(json, "target", null);
            return obj;
        }

        @Override
        public JSONObject toJson(EulaTarget object) {
            if (object == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putOptString(json, "target", object.target);
            return json;
        }
    }
}
