/*
 * Power state reported through GetPowerStatusCallback, made of status and standbyDetail strings
 * and converted by the nested Converter. fromJson and toJson each return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PowerStatus {
    public String status;
    public String standbyDetail;

    public static class Converter implements JsonConverter<PowerStatus> {
        public static final Converter instance = new Converter();

        @Override
        public PowerStatus fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            PowerStatus result = new PowerStatus();
            // status goes through getString and putString, while standbyDetail uses the opt
            // variants and is read with an empty-string default.
            result.status = JsonUtil.getString(object, "status");
            result.standbyDetail = JsonUtil.optString(object, "standbyDetail", "");
            return result;
        }

        @Override
        public JSONObject toJson(PowerStatus input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "status", input.status);
            JsonUtil.putOptString(object, "standbyDetail", input.standbyDetail);
            return object;
        }
    }
}
