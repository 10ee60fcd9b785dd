package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Five string fields, each read with getString and written with putString, so none of them passes a third
 * argument.
 */
public class InterfaceInformation {
    public String interfaceVersion;
    public String modelName;
    public String productCategory;
    public String productName;
    public String serverName;

    public static class Converter implements JsonConverter<InterfaceInformation> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public InterfaceInformation fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            InterfaceInformation obj = new InterfaceInformation();
            // Keys are handled in the same order in fromJson() and toJson(); keep the two matched when adding
            // or removing a field.
            obj.productCategory = JsonUtil.getString(src, "productCategory");
            obj.productName = JsonUtil.getString(src, "productName");
            obj.modelName = JsonUtil.getString(src, "modelName");
            obj.serverName = JsonUtil.getString(src, "serverName");
            obj.interfaceVersion = JsonUtil.getString(src, "interfaceVersion");
            return obj;
        }

        @Override
        public JSONObject toJson(InterfaceInformation src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "productCategory", src.productCategory);
            JsonUtil.putString(obj, "productName", src.productName);
            JsonUtil.putString(obj, "modelName", src.modelName);
            JsonUtil.putString(obj, "serverName", src.serverName);
            JsonUtil.putString(obj, "interfaceVersion", src.interfaceVersion);
            return obj;
        }
    }
}
