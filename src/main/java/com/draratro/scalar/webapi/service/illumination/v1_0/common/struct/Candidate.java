/*
 * Holds one selectable option, made of a title, a value and an availability flag, and converts it
 * to and from a JSONObject through a shared Converter. Both directions return null for null input.
 */
package com.draratro.scalar.webapi.service.illumination.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Candidate {
    public String title;
    public String value;
    /**
     * Stored under the JSON key "isAvailable", not "available", when reading and when writing.
     */
    public Boolean available;

    public static class Converter implements JsonConverter<Candidate> {
        /**
         * The converter has no instance state, so this one instance is reused, as
         * IlluminationSettings does when it converts its candidate array.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public Candidate fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            Candidate candidate = new Candidate();
            candidate.title = JsonUtil.getString(obj, "title");
            candidate.value = JsonUtil.getString(obj, "value");
            candidate.available = JsonUtil.getBoolean(obj, "isAvailable");
            return candidate;
        }

        @Override
        public JSONObject toJson(Candidate candidate) {
            if (candidate == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "title", candidate.title);
            JsonUtil.putString(obj, "value", candidate.value);
            JsonUtil.putBoolean(obj, "isAvailable", candidate.available);
            return obj;
        }
    }
}
