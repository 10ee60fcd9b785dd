/*
 * Converts a holder of one deviceId string to and from a JSONObject through a stateless Converter
 * reached via its shared INSTANCE. fromJson() and toJson() each map null input to null; otherwise
 * each builds a new object holding just the deviceId key.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class EciaDeviceInfo {
    public String deviceId;

    public static class Converter implements JsonConverter<EciaDeviceInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public EciaDeviceInfo fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            EciaDeviceInfo obj = new EciaDeviceInfo();
            // Read with getString and written with putString; change both together so fromJson() and toJson() stay symmetric.
            obj.deviceId = JsonUtil.getString(src, "deviceId");
            return obj;
        }

        @Override
        public JSONObject toJson(EciaDeviceInfo src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // The key name here must match the one fromJson() reads.
            JsonUtil.putString(obj, "deviceId", src.deviceId);
            return obj;
        }
    }
}
