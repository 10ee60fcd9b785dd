/*
 * Describes one battery with an id, a status and its display text, and a level split into a
 * numerator and a denominator, and converts it to and from a JSONObject. The level is never
 * reduced to one number here; for example, a fraction of 3 over 4 is stored as levelNumer 3 and
 * levelDenom 4.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class BatteryInfo {
    public String batteryId;
    /**
     * Stored under the shortened key "levelDenom", while levelNumerator uses "levelNumer". Both
     * are boxed Integers, so either field may hold null.
     */
    public Integer levelDenominator;
    public Integer levelNumerator;
    public String status;
    public String statusDisplay;

    public static class Converter implements JsonConverter<BatteryInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public BatteryInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            BatteryInfo batteryInfo = new BatteryInfo();
            // The string fields use optString with a per-field third argument, "unknown" for status and ""
            // for the others, and the writer uses putOptString to match.
            batteryInfo.batteryId = JsonUtil.optString(obj, "batteryID", "");
            batteryInfo.status = JsonUtil.optString(obj, "status", "unknown");
            batteryInfo.statusDisplay = JsonUtil.optString(obj, "statusDisplay", "");
            // The level pair is read with getInt and written with putInteger, not with an opt
            // variant as the three string fields are.
            batteryInfo.levelNumerator = JsonUtil.getInt(obj, "levelNumer");
            batteryInfo.levelDenominator = JsonUtil.getInt(obj, "levelDenom");
            return batteryInfo;
        }

        @Override
        public JSONObject toJson(BatteryInfo batteryInfo) {
            if (batteryInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "batteryID", batteryInfo.batteryId);
            JsonUtil.putOptString(obj, "status", batteryInfo.status);
            JsonUtil.putOptString(obj, "statusDisplay", batteryInfo.statusDisplay);
            JsonUtil.putInteger(obj, "levelNumer", batteryInfo.levelNumerator);
            JsonUtil.putInteger(obj, "levelDenom", batteryInfo.levelDenominator);
            return obj;
        }
    }
}
