package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Five string fields, each read with p and written with L, so none of them passes a third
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
        public InterfaceInformation b(JSONObject src) {
            if (src == null) {
                return null;
            }
            InterfaceInformation obj = new InterfaceInformation();
            // Keys are handled in the same order in b() and a(); keep the two matched when adding
            // or removing a field.
            obj.productCategory = JsonUtil.p(src, "productCategory");
            obj.productName = JsonUtil.p(src, "productName");
            obj.modelName = JsonUtil.p(src, "modelName");
            obj.serverName = JsonUtil.p(src, "serverName");
            obj.interfaceVersion = JsonUtil.p(src, "interfaceVersion");
            return obj;
        }

        @Override
        public JSONObject a(InterfaceInformation src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "productCategory", src.productCategory);
            JsonUtil.L(obj, "productName", src.productName);
            JsonUtil.L(obj, "modelName", src.modelName);
            JsonUtil.L(obj, "serverName", src.serverName);
            JsonUtil.L(obj, "interfaceVersion", src.interfaceVersion);
            return obj;
        }
    }
}
