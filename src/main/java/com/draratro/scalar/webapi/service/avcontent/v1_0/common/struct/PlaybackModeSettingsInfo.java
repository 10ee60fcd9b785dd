package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * One playback mode setting of one source: which mode (the target key, e.g. "repeatType"), its
 * current value, whether it can be changed now, and the candidates to choose from.
 */
public class PlaybackModeSettingsInfo {
    public String uri;
    public String type;
    public String value;
    public Boolean available;
    public PlaybackModeSettingsCandidate[] candidates;

    public static class Converter implements JsonConverter<PlaybackModeSettingsInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlaybackModeSettingsInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PlaybackModeSettingsInfo into = new PlaybackModeSettingsInfo();
            // The mode is sent under "target" and its value under "currentValue"; the fields are
            // named type and value.
            into.type = JsonUtil.getString(obj, "target");
            into.value = JsonUtil.optString(obj, "currentValue", "");
            into.uri = JsonUtil.optString(obj, "uri", "");
            into.available = JsonUtil.optBoolean(obj, "isAvailable", true);
            List<PlaybackModeSettingsCandidate> list = JsonUtil.fromJsonArray(
                    JsonUtil.optArray(obj, "candidate", null), PlaybackModeSettingsCandidate.Converter.INSTANCE);
            // A missing array gives an empty one, so callers can walk the candidates as they
            // stand.
            into.candidates = (list == null ? new PlaybackModeSettingsCandidate[0]
                    : list.toArray(new PlaybackModeSettingsCandidate[list.size()]));
            return into;
        }

        @Override
        public JSONObject toJson(PlaybackModeSettingsInfo from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "target", from.type);
            JsonUtil.putOptString(obj, "currentValue", from.value);
            JsonUtil.putOptString(obj, "uri", from.uri);
            JsonUtil.putOptBoolean(obj, "isAvailable", from.available);
            JsonUtil.putOptArray(obj, "candidate",
                    JsonUtil.toJsonArray(from.candidates, PlaybackModeSettingsCandidate.Converter.INSTANCE));
            return obj;
        }
    }

    @Override
    public String toString() {
        return "PlaybackModeSettingsInfo{" + uri + ", " + type + "=" + value + ", available=" + available + "}";
    }
}
