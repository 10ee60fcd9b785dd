/*
 * Carries a playback state string and an optional supplement, with a stateless Converter that maps
 * both to and from JSON. PlayingContentInfo nests it under its "stateInfo" key.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class StateInfo {
    public String state;

    public String supplement;

    public static class Converter implements JsonConverter<StateInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public StateInfo fromJson(JSONObject json) {
            if (json == null) return null;
            StateInfo struct = new StateInfo();
            // state is read without a default and written with putString; supplement uses the opt
            // calls with a null default.
            struct.state = JsonUtil.getString(json, "state");
            struct.supplement = JsonUtil.optString(json, "supplement", null);
            return struct;
        }

        @Override
        public JSONObject toJson(StateInfo struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "state", struct.state);
            JsonUtil.putOptString(json, "supplement", struct.supplement);
            return json;
        }
    }

}
