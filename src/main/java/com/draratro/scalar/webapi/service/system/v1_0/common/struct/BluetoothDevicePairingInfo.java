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
        public BluetoothDevicePairingInfo b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            BluetoothDevicePairingInfo bluetoothDevicePairingInfo = new BluetoothDevicePairingInfo();
            // Both fields pass null as the third argument to q, unlike the "" used in BatteryInfo
            // and IlluminationTarget.
            bluetoothDevicePairingInfo.bdAddr = JsonUtil.q(obj, "bdAddr", null);
            bluetoothDevicePairingInfo.friendlyName = JsonUtil.q(obj, "friendlyName", null);
            return bluetoothDevicePairingInfo;
        }

        @Override
        public JSONObject a(BluetoothDevicePairingInfo bluetoothDevicePairingInfo) {
            if (bluetoothDevicePairingInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // Written with F, the partner of q in these converters, so keep the pair matched.
            JsonUtil.F(obj, "bdAddr", bluetoothDevicePairingInfo.bdAddr);
            JsonUtil.F(obj, "friendlyName", bluetoothDevicePairingInfo.friendlyName);
            return obj;
        }
    }
}
