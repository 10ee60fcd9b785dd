/*
 * Converts a seek method, a direction and a tuning string, to and from a JSONObject, and returns
 * null for null input either way.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SeekMethod {
    public String direction;
    public String tuning;

    public static class Converter implements JsonConverter<SeekMethod> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SeekMethod fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            SeekMethod into = new SeekMethod();
            into.direction = JsonUtil.getString(obj, "direction");
            // tuning passes "manual", and direction uses the two-argument read matched by putString.
            into.tuning = JsonUtil.optString(obj, "tuning", "manual");
            return into;
        }

        @Override
        public JSONObject toJson(SeekMethod from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // Writes in fromJson's order, direction then tuning, so the two methods can be checked
            // against each other line by line.
            JsonUtil.putString(obj, "direction", from.direction);
            JsonUtil.putOptString(obj, "tuning", from.tuning);
            return obj;
        }
    }
}
