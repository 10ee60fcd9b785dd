package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * The level is kept as two Integers, a numerator and a denominator, rather than as one value.
 */
public class BatteryInfo {
    public String batteryId;
    public Integer levelDenominator;
    public Integer levelNumerator;
    public String status;
    public String statusDisplay;

    public static class Converter implements JsonConverter<BatteryInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public BatteryInfo b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            BatteryInfo batteryInfo = new BatteryInfo();
            // The string fields use q with a per-field third argument, "unknown" for status and ""
            // for the others, and the writer uses F to match.
            batteryInfo.batteryId = JsonUtil.q(obj, "batteryID", "");
            batteryInfo.status = JsonUtil.q(obj, "status", "unknown");
            batteryInfo.statusDisplay = JsonUtil.q(obj, "statusDisplay", "");
            // The JSON keys are the abbreviated "levelNumer" and "levelDenom", and the writer must
            // use the same spellings.
            batteryInfo.levelNumerator = JsonUtil.j(obj, "levelNumer");
            batteryInfo.levelDenominator = JsonUtil.j(obj, "levelDenom");
            return batteryInfo;
        }

        @Override
        public JSONObject a(BatteryInfo batteryInfo) {
            if (batteryInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.F(obj, "batteryID", batteryInfo.batteryId);
            JsonUtil.F(obj, "status", batteryInfo.status);
            JsonUtil.F(obj, "statusDisplay", batteryInfo.statusDisplay);
            JsonUtil.K(obj, "levelNumer", batteryInfo.levelNumerator);
            JsonUtil.K(obj, "levelDenom", batteryInfo.levelDenominator);
            return obj;
        }
    }
}
