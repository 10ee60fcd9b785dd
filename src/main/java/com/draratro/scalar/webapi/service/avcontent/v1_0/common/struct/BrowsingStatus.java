/*
 * Reports the outcome of starting content browsing as a status string plus an error message, and
 * converts it to and from a JSONObject through a stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class BrowsingStatus {

    /**
     * Status of content browsing
     */
    public String status;

    /**
     * Error message. Return an empty string "" if no error occurs.
     */
    public String errorMessage;

    public static class Converter implements JsonConverter<BrowsingStatus> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public BrowsingStatus fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            BrowsingStatus obj = new BrowsingStatus();
            // Status is read with getString, so it is the field this parser treats as required.
            obj.status = JsonUtil.getString(jsonObject, "status");
            // The empty-string fallback is what lets an error-free reply, with no errorMessage
            // key, still produce "" as the field comment describes.
            obj.errorMessage = JsonUtil.optString(jsonObject, "errorMessage", "");
            return obj;
        }

        @Override
        public JSONObject toJson(BrowsingStatus obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Status is written with the plain writer and errorMessage with the optional one, the
            // same split that fromJson uses.
            JsonUtil.putString(jsonObject, "status", obj.status);
            JsonUtil.putOptString(jsonObject, "errorMessage", obj.errorMessage);
            return jsonObject;
        }
    }
}
