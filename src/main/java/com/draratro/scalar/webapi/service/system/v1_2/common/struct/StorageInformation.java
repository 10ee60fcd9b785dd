/*
 * Describes one storage volume as public fields and converts it to and from a JSON object through
 * the nested Converter. fromJson reads uri and mounted with getString and every other key with an
 * opt call that carries a default: -1 for the four integer fields, null for protocol and the empty
 * string for the remaining strings. toJson mirrors this split, writing uri and mounted with
 * putString and the rest with putOpt calls. StorageStatus's converter repeats the same fields,
 * keys and defaults.
 */
package com.draratro.scalar.webapi.service.system.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class StorageInformation {
    public String  uri;
    public String  deviceName;
    public String  volumeLabel;
    public String  permission;
    public String  position;
    /**
     * formattable, mounted and isAvailable are held as strings, not booleans, and are read and
     * written as text.
     */
    public String  formattable;
    public String  mounted;
    /**
     * A boxed Integer, so the field can be null on an object built directly; fromJson passes -1 to
     * optInt as the default for this and the other size fields, which keeps it apart from a real 0
     * MB.
     */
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
        public StorageInformation fromJson(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                StorageInformation obj = new StorageInformation();
                obj.uri                 = JsonUtil.getString(json, "uri");
                obj.deviceName          = JsonUtil.optString(json, "deviceName", "");
                obj.volumeLabel         = JsonUtil.optString(json, "volumeLabel", "");
                obj.permission          = JsonUtil.optString(json, "permission", "");
                obj.position            = JsonUtil.optString(json, "position", "");
                obj.formattable         = JsonUtil.optString(json, "formattable", "");
                obj.mounted             = JsonUtil.getString(json, "mounted");
                // The JSON keys end in "MB" in capitals while the fields end in Mb, so searching
                // for the field name will not find the key.
                obj.wholeCapacityMb     = JsonUtil.optInt(json, "wholeCapacityMB", -1);
                obj.freeCapacityMb      = JsonUtil.optInt(json, "freeCapacityMB", -1);
                obj.systemAreaCapacityMb= JsonUtil.optInt(json, "systemAreaCapacityMB", -1);
                obj.isAvailable         = JsonUtil.optString(json, "isAvailable", "");
                obj.lun                 = JsonUtil.optInt(json, "lun", -1);
                obj.type                = JsonUtil.optString(json, "type", "");
                // protocol is the only string given null as its default, so code reading it must
                // allow null where the other opt strings get the empty string.
                obj.protocol            = JsonUtil.optString(json, "protocol", null);
                obj.format              = JsonUtil.optString(json, "format", "");
                obj.error               = JsonUtil.optString(json, "error", "");

                return obj;
            }
        }

        // Converts StorageInformation into a JSON object
        @Override
        public JSONObject toJson(StorageInformation obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                // uri and mounted go through putString, matching the getString calls that read
                // them; every other key goes through a putOpt call.
                JsonUtil.putString(json, "uri",                  obj.uri);
                JsonUtil.putOptString(json, "deviceName",           obj.deviceName);
                JsonUtil.putOptString(json, "volumeLabel",          obj.volumeLabel);
                JsonUtil.putOptString(json, "permission",           obj.permission);
                JsonUtil.putOptString(json, "position",             obj.position);
                JsonUtil.putOptString(json, "formattable",          obj.formattable);
                JsonUtil.putString(json, "mounted",              obj.mounted);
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
