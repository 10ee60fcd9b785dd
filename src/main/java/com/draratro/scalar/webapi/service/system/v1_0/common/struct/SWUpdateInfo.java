/*
 * Wraps an isUpdatable string and an array of SWInfo entries, converting both to and from a
 * JSONObject through a stateless Converter shared as INSTANCE. Each array element passes through
 * SWInfo.Converter.INSTANCE in both directions.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class SWUpdateInfo {
    public String isUpdatable;
    public SWInfo[] swInfo;

    public static class Converter implements JsonConverter<SWUpdateInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SWUpdateInfo fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SWUpdateInfo obj = new SWUpdateInfo();
            obj.isUpdatable = JsonUtil.getString(src, "isUpdatable");
            List<SWInfo> list = JsonUtil.fromJsonArray(JsonUtil.optArray(src, "swInfo", null), SWInfo.Converter.INSTANCE);
            // When the list is null, the field stays null instead of becoming an empty array;
            // otherwise toArray fills an array sized to the list, so three entries give an
            // SWInfo[3].
            obj.swInfo = list != null ? list.toArray(new SWInfo[list.size()]) : null;
            return obj;
        }

        @Override
        public JSONObject toJson(SWUpdateInfo src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "isUpdatable", src.isUpdatable);
            JsonUtil.putOptArray(obj, "swInfo", JsonUtil.toJsonArray(src.swInfo, SWInfo.Converter.INSTANCE));
            return obj;
        }
    }
}
