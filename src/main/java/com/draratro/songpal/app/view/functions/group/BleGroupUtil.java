/*
 * Builds the display label for a device's group. It picks a label string by the device's BLE group
 * status and inserts the device version into it.
 */
package com.draratro.songpal.app.view.functions.group;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class BleGroupUtil {
    public static String buildGroupLabel(@NonNull FoundationService service,
                                         @NonNull DeviceId deviceId) {
        String version = "";

        // The party-connect label is the fallback when there is no device model, no BLE device, or
        // a status other than the three handled.
        @StringRes
        int stringId = R.string.group_label_party_connect;
        DeviceModel model = service.getDeviceModel(deviceId);
        if (model != null) {
            version = model.getDeviceVersion();
            // Determine the group type
            BleDevice bleDevice = model.getDevice().getBleDevice();
            if (bleDevice != null) {
                MergedGroupStatus groupStatus = bleDevice.getAdPacketDynamicInfo().getGroupStatus();
                switch (groupStatus) {
                    case PARTY_CONNECT:
                        stringId = R.string.group_label_party_connect;
                        break;
                    case BT_MULTICHANNEL:
                        stringId = R.string.group_label_bt_multichannel;
                        break;
                    case WIRELESS_PARTY_CHAIN:
                        stringId = R.string.group_label_wireless_party_chain;
                        break;
                }
            }
        }

        // The chosen string is used as a format pattern with the version as its one argument;
        // without a model, version keeps its initial value.
        return String.format(service.getString(stringId), version);
    }
}
