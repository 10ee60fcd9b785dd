/*
 * Pairs a bdAddr and a profile with an array of BluetoothInfoData entries, converted by the nested
 * Converter. On read, the data array goes through JsonUtil.toList with BluetoothInfoData's
 * converter; on write, it goes through JsonUtil.toJsonArray.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class BluetoothDeviceInfo {
    public String bdAddr;
    public String profile;
    public BluetoothInfoData[] data;

    public static class Converter implements JsonConverter<BluetoothDeviceInfo> {
        public static final Converter instance = new Converter();

        @Override
        public BluetoothDeviceInfo fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            BluetoothDeviceInfo result = new BluetoothDeviceInfo();
            // bdAddr is read with an empty-string default while profile is read with a null
            // default, so the two absent cases differ.
            result.bdAddr = JsonUtil.optString(object, "bdAddr", "");
            result.profile = JsonUtil.optString(object, "profile", null);
            List<BluetoothInfoData> data = JsonUtil.toList(JsonUtil.optArray(object, "data", null), BluetoothInfoData.Converter.instance);
            // toArray is sized from the list, so a three-element list gives a three-element array;
            // a null list, as when data is absent, leaves the field null.
            result.data = data != null ? data.toArray(new BluetoothInfoData[data.size()]) : null;
            return result;
        }

        @Override
        public JSONObject toJson(BluetoothDeviceInfo input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putOptString(object, "bdAddr", input.bdAddr);
            JsonUtil.putOptString(object, "profile", input.profile);
            JsonUtil.putOptArray(object, "data", JsonUtil.toJsonArray(input.data, BluetoothInfoData.Converter.instance));
            return object;
        }
    }
}
