/*
 * Target and value string pair for one Bluetooth data entry, converted by the nested Converter
 * that BluetoothDeviceInfo uses for its data array.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class BluetoothInfoData {
    public String target;
    public String value;

    public static class Converter implements JsonConverter<BluetoothInfoData> {
        public static final Converter instance = new Converter();

        @Override
        public BluetoothInfoData fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            BluetoothInfoData result = new BluetoothInfoData();
            // target is optional with a null default, while value goes through getString; the
            // write side mirrors this with putOptString and putString.
            result.target = JsonUtil.optString(object, "target", null);
            result.value = JsonUtil.getString(object, "value");
            return result;
        }

        @Override
        public JSONObject toJson(BluetoothInfoData input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putOptString(object, "target", input.target);
            JsonUtil.putString(object, "value", input.value);
            return object;
        }
    }
}
