/*
 * Converts a playback state and its supplement between fields and a JSONObject.
 * PlayingContentInfoNotification uses this converter for its "stateInfo" key.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class StateInfo {
    public String state;
    public String supplement;

    public static class Converter implements JsonConverter<StateInfo> {
        /**
         * PlayingContentInfoNotification reaches this converter through INSTANCE; the converter
         * keeps no fields, so sharing it across calls carries no state.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public StateInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            StateInfo into = new StateInfo();
            into.state = JsonUtil.getString(obj, "state");
            // supplement passes null, while state uses the two-argument getString and putString on write.
            into.supplement = JsonUtil.optString(obj, "supplement", null);
            return into;
        }

        @Override
        public JSONObject toJson(StateInfo from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "state", from.state);
            JsonUtil.putOptString(obj, "supplement", from.supplement);
            return obj;
        }
    }
}
