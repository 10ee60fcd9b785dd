/*
 * Forwards each device list change notice unchanged to DmsCursor.notifyDeviceListChanged and
 * returns its result.
 */
package com.draratro.huey.dlna;

class DeviceListCallback {

    public int notifyDeviceListChanged(int deviceListItemCount, String[] udn, String[] typeKind, String[] title, int[] flag, int[] keyBase) {
        return DmsCursor.notifyDeviceListChanged(deviceListItemCount, udn, typeKind, title, flag, keyBase);
    }
}
