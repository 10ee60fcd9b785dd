package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class BluetoothDevicePairingInfo {
    public String bdAddr;
    public String friendlyName;

    public static class Converter implements JsonConverter<BluetoothDevicePairingInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public BluetoothDevicePairingInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            BluetoothDevicePairingInfo bluetoothDevicePairingInfo = new BluetoothDevicePairingInfo();
            // Both fields pass null as the third argument to optString, unlike the "" used in BatteryInfo
            // and IlluminationTarget.
            bluetoothDevicePairingInfo.bdAddr = JsonUtil.optString(obj, "bdAddr", null);
            bluetoothDevicePairingInfo.friendlyName = JsonUtil.optString(obj, "friendlyName", null);
            return bluetoothDevicePairingInfo;
        }

        @Override
        public JSONObject toJson(BluetoothDevicePairingInfo bluetoothDevicePairingInfo) {
            if (bluetoothDevicePairingInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // Written with putOptString, the partner of optString in these converters, so keep the pair matched.
            JsonUtil.putOptString(obj, "bdAddr", bluetoothDevicePairingInfo.bdAddr);
            JsonUtil.putOptString(obj, "friendlyName", bluetoothDevicePairingInfo.friendlyName);
            return obj;
        }
    }
}
