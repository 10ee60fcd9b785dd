/*
 * Holds four label strings (ensemble, service, component and dynamic) and converts them to and
 * from a JSON object through the shared CONVERTER. Unlike most structs here, the reads pass null
 * rather than "" as the default, so a label absent from the JSON stays null in the object.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class DabInfo {
    public String componentLabel;
    public String dynamicLabel;
    public String ensembleLabel;
    public String serviceLabel;

    public static class Converter implements JsonConverter<DabInfo> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public DabInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            DabInfo dabInfo = new DabInfo();
            // The null default means callers must null-check each label, since a missing key is
            // not replaced with "".
            dabInfo.ensembleLabel = JsonUtil.optString(jsonObject, "ensembleLabel", null);
            dabInfo.serviceLabel = JsonUtil.optString(jsonObject, "serviceLabel", null);
            dabInfo.componentLabel = JsonUtil.optString(jsonObject, "componentLabel", null);
            dabInfo.dynamicLabel = JsonUtil.optString(jsonObject, "dynamicLabel", null);
            return dabInfo;
        }

        @Override
        public JSONObject toJson(DabInfo dabInfo) {
            if (dabInfo == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // All four labels are written with putOptionalString, in the same order fromJson reads
            // them.
            JsonUtil.putOptionalString(json, "ensembleLabel", dabInfo.ensembleLabel);
            JsonUtil.putOptionalString(json, "serviceLabel", dabInfo.serviceLabel);
            JsonUtil.putOptionalString(json, "componentLabel", dabInfo.componentLabel);
            JsonUtil.putOptionalString(json, "dynamicLabel", dabInfo.dynamicLabel);
            return json;
        }
    }
}
