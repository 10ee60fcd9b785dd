/*
 * Holds the ensemble, service, component and dynamic labels for a digital radio station, and
 * converts them to and from a JSONObject through a stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class DabInfo {

    /**
     * Unlike most structs in this package, these labels stay null, not "", when fromJson leaves
     * them unset.
     */
    public String ensembleLabel;

    public String serviceLabel;

    public String componentLabel;

    /**
     * Dynamic PAD
     */
    public String dynamicLabel;

    public static class Converter implements JsonConverter<DabInfo> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public DabInfo fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            DabInfo obj = new DabInfo();
            // Each label passes null as its fallback rather than "", so code that reads the labels
            // has to check for null, for instance before concatenating or calling length().
            obj.ensembleLabel = JsonUtil.optString(jsonObject, "ensembleLabel", null);
            obj.serviceLabel = JsonUtil.optString(jsonObject, "serviceLabel", null);
            obj.componentLabel = JsonUtil.optString(jsonObject, "componentLabel", null);
            obj.dynamicLabel = JsonUtil.optString(jsonObject, "dynamicLabel", null);
            return obj;
        }

        @Override
        public JSONObject toJson(DabInfo obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // All four labels go through the optional writer, matching the optional reads in
            // fromJson.
            JsonUtil.putOptString(jsonObject, "ensembleLabel", obj.ensembleLabel);
            JsonUtil.putOptString(jsonObject, "serviceLabel", obj.serviceLabel);
            JsonUtil.putOptString(jsonObject, "componentLabel", obj.componentLabel);
            JsonUtil.putOptString(jsonObject, "dynamicLabel", obj.dynamicLabel);
            return jsonObject;
        }
    }
}
