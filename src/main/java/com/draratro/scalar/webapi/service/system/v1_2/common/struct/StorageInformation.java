package com.draratro.scalar.webapi.service.system.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * One storage volume. mounted, formattable and isAvailable are held as strings, not booleans. The
 * fields and JSON keys are the same as StorageStatus, so an edit here usually belongs there too.
 */
public class StorageInformation {
    public String  uri;
    public String  deviceName;
    public String  volumeLabel;
    public String  permission;
    public String  position;
    public String  formattable;
    public String  mounted;
    public Integer wholeCapacityMb;     // int : default : -1
    public Integer freeCapacityMb;      // int : default : -1
    public Integer systemAreaCapacityMb;// int : default : -1
    public String  isAvailable;
    public Integer lun;                 // int : default : -1
    public String  type;
    public String  protocol;            // string : default : null
    public String  format;
    public String  error;

    public static class Converter implements JsonConverter<StorageInformation> {
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into StorageInformation
        @Override
        public StorageInformation b(JSONObject json) {
            // A null input gives null, not an object filled with the fallback values.
            if (json == null) {
                return null;
            } else {
                StorageInformation obj = new StorageInformation();
                // uri and mounted are the only fields read without a fallback argument.
                obj.uri                 = JsonUtil.p(json, "uri");
                obj.deviceName          = JsonUtil.q(json, "deviceName", "");
                obj.volumeLabel         = JsonUtil.q(json, "volumeLabel", "");
                obj.permission          = JsonUtil.q(json, "permission", "");
                obj.position            = JsonUtil.q(json, "position", "");
                obj.formattable         = JsonUtil.q(json, "formattable", "");
                obj.mounted             = JsonUtil.p(json, "mounted");
                // The keys end in "MB" while the fields end in "Mb". The writer uses the same
                // keys, so rename both sides together.
                obj.wholeCapacityMb     = JsonUtil.k(json, "wholeCapacityMB", -1);
                obj.freeCapacityMb      = JsonUtil.k(json, "freeCapacityMB", -1);
                obj.systemAreaCapacityMb= JsonUtil.k(json, "systemAreaCapacityMB", -1);
                obj.isAvailable         = JsonUtil.q(json, "isAvailable", "");
                obj.lun                 = JsonUtil.k(json, "lun", -1);
                obj.type                = JsonUtil.q(json, "type", "");
                // protocol alone is given null instead of "", matching its declared default.
                obj.protocol            = JsonUtil.q(json, "protocol", null);
                obj.format              = JsonUtil.q(json, "format", "");
                obj.error               = JsonUtil.q(json, "error", "");

                return obj;
            }
        }

        // Converts StorageInformation into a JSON object
        @Override
        public JSONObject a(StorageInformation obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                // Keys and their order mirror the reader above. Add any new field to both methods.
                JsonUtil.L(json, "uri",                  obj.uri);
                JsonUtil.F(json, "deviceName",           obj.deviceName);
                JsonUtil.F(json, "volumeLabel",          obj.volumeLabel);
                JsonUtil.F(json, "permission",           obj.permission);
                JsonUtil.F(json, "position",             obj.position);
                JsonUtil.F(json, "formattable",          obj.formattable);
                JsonUtil.L(json, "mounted",              obj.mounted);
                JsonUtil.E(json, "wholeCapacityMB",      obj.wholeCapacityMb);
                JsonUtil.E(json, "freeCapacityMB",       obj.freeCapacityMb);
                JsonUtil.E(json, "systemAreaCapacityMB", obj.systemAreaCapacityMb);
                JsonUtil.F(json, "isAvailable",          obj.isAvailable);
                JsonUtil.E(json, "lun",                  obj.lun);
                JsonUtil.F(json, "type",                 obj.type);
                JsonUtil.F(json, "protocol",             obj.protocol);
                JsonUtil.F(json, "format",               obj.format);
                JsonUtil.F(json, "error",                obj.error);

                return json;
            }
        }
    }
}
