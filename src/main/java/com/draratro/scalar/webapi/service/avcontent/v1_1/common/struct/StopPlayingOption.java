/*
 * Carries the options for stopping playback, an output string and a keepLastFrame flag, and
 * converts them to and from a JSON object through the shared CONVERTER. Both keys are optional on
 * read and are written back with the optional or boxed put helpers.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class StopPlayingOption {
    public Boolean keepLastFrame;
    public String output;

    public static class Converter implements JsonConverter<StopPlayingOption> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public StopPlayingOption fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            StopPlayingOption stopPlayingOption = new StopPlayingOption();
            // output passes "" as its default when the key is missing.
            stopPlayingOption.output = JsonUtil.optString(jsonObject, "output", "");
            // keepLastFrame passes false as its default; the field is a boxed Boolean, so the
            // default is autoboxed on assignment.
            stopPlayingOption.keepLastFrame = JsonUtil.optBoolean(jsonObject, "keepLastFrame", false);
            return stopPlayingOption;
        }

        @Override
        public JSONObject toJson(StopPlayingOption stopPlayingOption) {
            if (stopPlayingOption == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtil.putOptionalString(json, "output", stopPlayingOption.output);
            // The boxed Boolean is handed to putBoolean as is.
            JsonUtil.putBoolean(json, "keepLastFrame", stopPlayingOption.keepLastFrame);
            return json;
        }
    }
}
