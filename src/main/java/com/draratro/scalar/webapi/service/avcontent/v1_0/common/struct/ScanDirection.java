/*
 * Converts a scan direction and its output between fields and a JSONObject. fromJson reads output
 * before direction, and toJson writes them in that same order.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * fromJson applies no check to direction's content; whatever getString returns is stored and
 * written back unchanged.
 */
public class ScanDirection {
    public String direction;
    public String output;

    public static class Converter implements JsonConverter<ScanDirection> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ScanDirection fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            ScanDirection into = new ScanDirection();
            into.output = JsonUtil.optString(obj, "output", "");
            // direction uses the two-argument getString and putString on write. output passes "" and uses putOptString.
            into.direction = JsonUtil.getString(obj, "direction");
            return into;
        }

        @Override
        public JSONObject toJson(ScanDirection from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "output", from.output);
            JsonUtil.putString(obj, "direction", from.direction);
            return obj;
        }
    }
}
