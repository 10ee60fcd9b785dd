/*
 * Converts two strings, status and standbyDetail, between a JSONObject and a public-field holder
 * through a stateless Converter shared as INSTANCE. fromJson() and toJson() handle the keys in the
 * same order, status first. Each method returns null when handed null.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PowerStatusNotification {
    public String standbyDetail;
    public String status;

    public static class Converter implements JsonConverter<PowerStatusNotification> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PowerStatusNotification fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            PowerStatusNotification obj = new PowerStatusNotification();
            // status uses the getString/putString pair while standbyDetail uses optString/putOptString with an empty-string third
            // argument; keep each field's reader and writer paired.
            obj.status = JsonUtil.getString(src, "status");
            obj.standbyDetail = JsonUtil.optString(src, "standbyDetail", "");
            return obj;
        }

        @Override
        public JSONObject toJson(PowerStatusNotification src) {
            // Null input gives null output here, as it does in fromJson(), so a missing
            // notification converts to null in both directions.
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "status", src.status);
            JsonUtil.putOptString(obj, "standbyDetail", src.standbyDetail);
            return obj;
        }
    }
}
