package com.draratro.scalar.webapi.service.system.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Has the same fields, keys and fallbacks as StorageInformation, so keep the two classes aligned
 * when either changes.
 */
public class StorageStatus {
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

    public static class Converter implements JsonConverter<StorageStatus> {
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into StorageStatus
        @Override
        public StorageStatus b(JSONObject json) {
            // A null input gives a null result, so callers must handle that case before reading
            // fields.
            if (json == null) {
                return null;
            } else {
                StorageStatus obj = new StorageStatus();
                // Only uri and mounted are read with no fallback argument. Every other string gets
                // "", and protocol gets null.
                obj.uri                 = JsonUtil.p(json, "uri");
                obj.deviceName          = JsonUtil.q(json, "deviceName", "");
                obj.volumeLabel         = JsonUtil.q(json, "volumeLabel", "");
                obj.permission          = JsonUtil.q(json, "permission", "");
                obj.position            = JsonUtil.q(json, "position", "");
                obj.formattable         = JsonUtil.q(json, "formattable", "");
                obj.mounted             = JsonUtil.p(json, "mounted");
                // Capacities and lun use the key suffix "MB" against the field suffix "Mb", with
                // -1 passed as the fallback.
                obj.wholeCapacityMb     = JsonUtil.k(json, "wholeCapacityMB", -1);
                obj.freeCapacityMb      = JsonUtil.k(json, "freeCapacityMB", -1);
                obj.systemAreaCapacityMb= JsonUtil.k(json, "systemAreaCapacityMB", -1);
                obj.isAvailable         = JsonUtil.q(json, "isAvailable", "");
                obj.lun                 = JsonUtil.k(json, "lun", -1);
                obj.type                = JsonUtil.q(json, "type", "");
                // Passing null here keeps the declared default of null for protocol, unlike its
                // neighbours.
                obj.protocol            = JsonUtil.q(json, "protocol", null);
                obj.format              = JsonUtil.q(json, "format", "");
                obj.error               = JsonUtil.q(json, "error", "");

                return obj;
            }
        }

        // Converts StorageStatus into a JSON object
        @Override
        public JSONObject a(StorageStatus obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                // Written with the same keys in the same order as read. A key changed on one side
                // only would break the round trip.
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
