/*
 * Converts one settings candidate between fields and a JSONObject. fromJson and toJson use the
 * same seven keys, so an object written by toJson can be read back by fromJson. Two keys differ
 * from their field names: titleTextId is stored under "titleTextID" and available under
 * "isAvailable".
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PlaybackModeSettingsCandidate {
    public Boolean available;
    public Double max;
    public Double min;
    public Double step;
    public String title;
    public String titleTextId;
    public String value;

    public static class Converter implements JsonConverter<PlaybackModeSettingsCandidate> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlaybackModeSettingsCandidate fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PlaybackModeSettingsCandidate into = new PlaybackModeSettingsCandidate();
            // The reads run title, titleTextID, value, isAvailable, max, min, step, which is not
            // the field declaration order; toJson writes in this same order.
            into.title = JsonUtil.optString(obj, "title", "");
            into.titleTextId = JsonUtil.optString(obj, "titleTextID", "");
            into.value = JsonUtil.optString(obj, "value", "");
            // The third argument here is true, while the three strings above pass "".
            into.available = JsonUtil.optBoolean(obj, "isAvailable", true);
            // max, min and step each pass -1.0d to optDouble but are written with putDouble, not a
            // putOpt variant, so keep that pairing in mind when editing either side.
            into.max = JsonUtil.optDouble(obj, "max", -1.0d);
            into.min = JsonUtil.optDouble(obj, "min", -1.0d);
            into.step = JsonUtil.optDouble(obj, "step", -1.0d);
            return into;
        }

        @Override
        public JSONObject toJson(PlaybackModeSettingsCandidate from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "title", from.title);
            JsonUtil.putOptString(obj, "titleTextID", from.titleTextId);
            JsonUtil.putOptString(obj, "value", from.value);
            JsonUtil.putOptBoolean(obj, "isAvailable", from.available);
            JsonUtil.putDouble(obj, "max", from.max);
            JsonUtil.putDouble(obj, "min", from.min);
            JsonUtil.putDouble(obj, "step", from.step);
            return obj;
        }
    }
}
