/*
 * Holds one storage entry's status in the same sixteen fields, JSON keys and defaults as
 * StorageInformation, and converts it to and from a JSON object through the nested Converter. The
 * two converters are separate code, so a change to a key or default in one does not reach the
 * other. Reading takes uri and mounted with getString and every other key with an opt call:
 * integers default to -1, protocol to null and the remaining strings to the empty string. toJson
 * writes the same keys back, with putString for uri and mounted and putOpt calls for the rest.
 */
package com.draratro.scalar.webapi.service.system.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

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
    /**
     * isAvailable is a string here, read with an empty-string default, not a boolean.
     */
    public String  isAvailable;
    /**
     * lun shares the -1 default of the size fields, passed to optInt in fromJson; as a boxed
     * Integer it stays null on an object built without fromJson.
     */
    public Integer lun;                 // int : default : -1
    public String  type;
    public String  protocol;            // string : default : null
    public String  format;
    public String  error;

    public static class Converter implements JsonConverter<StorageStatus> {
        /**
         * Converter has no fields, so this one instance serves every caller.
         */
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into StorageStatus
        @Override
        public StorageStatus fromJson(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                StorageStatus obj = new StorageStatus();
                obj.uri                 = JsonUtil.getString(json, "uri");
                obj.deviceName          = JsonUtil.optString(json, "deviceName", "");
                obj.volumeLabel         = JsonUtil.optString(json, "volumeLabel", "");
                obj.permission          = JsonUtil.optString(json, "permission", "");
                obj.position            = JsonUtil.optString(json, "position", "");
                obj.formattable         = JsonUtil.optString(json, "formattable", "");
                obj.mounted             = JsonUtil.getString(json, "mounted");
                // Keys end in "MB" while the fields end in Mb; each key string here must match the
                // one toJson writes, or a round trip moves the value to a different key.
                obj.wholeCapacityMb     = JsonUtil.optInt(json, "wholeCapacityMB", -1);
                obj.freeCapacityMb      = JsonUtil.optInt(json, "freeCapacityMB", -1);
                obj.systemAreaCapacityMb= JsonUtil.optInt(json, "systemAreaCapacityMB", -1);
                obj.isAvailable         = JsonUtil.optString(json, "isAvailable", "");
                obj.lun                 = JsonUtil.optInt(json, "lun", -1);
                obj.type                = JsonUtil.optString(json, "type", "");
                // Only protocol gets null as its default; every other optString call here uses the
                // empty string.
                obj.protocol            = JsonUtil.optString(json, "protocol", null);
                obj.format              = JsonUtil.optString(json, "format", "");
                obj.error               = JsonUtil.optString(json, "error", "");

                return obj;
            }
        }

        // Converts StorageStatus into a JSON object
        @Override
        public JSONObject toJson(StorageStatus obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                JsonUtil.putString(json, "uri",                  obj.uri);
                JsonUtil.putOptString(json, "deviceName",           obj.deviceName);
                JsonUtil.putOptString(json, "volumeLabel",          obj.volumeLabel);
                JsonUtil.putOptString(json, "permission",           obj.permission);
                JsonUtil.putOptString(json, "position",             obj.position);
                JsonUtil.putOptString(json, "formattable",          obj.formattable);
                JsonUtil.putString(json, "mounted",              obj.mounted);
                // putOptInt receives the boxed Integer, so a field never set by fromJson can reach
                // it as null.
                JsonUtil.putOptInt(json, "wholeCapacityMB",      obj.wholeCapacityMb);
                JsonUtil.putOptInt(json, "freeCapacityMB",       obj.freeCapacityMb);
                JsonUtil.putOptInt(json, "systemAreaCapacityMB", obj.systemAreaCapacityMb);
                JsonUtil.putOptString(json, "isAvailable",          obj.isAvailable);
                JsonUtil.putOptInt(json, "lun",                  obj.lun);
                JsonUtil.putOptString(json, "type",                 obj.type);
                JsonUtil.putOptString(json, "protocol",             obj.protocol);
                JsonUtil.putOptString(json, "format",               obj.format);
                JsonUtil.putOptString(json, "error",                obj.error);

                return json;
            }
        }
    }
}
