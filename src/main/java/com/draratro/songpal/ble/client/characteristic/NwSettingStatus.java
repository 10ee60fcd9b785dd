/*
 * Maps each supported app to its network setup status and converts that map to and from a count
 * byte followed by app/status byte pairs. parse only adds entries and never clears the map, so
 * entries persist across calls, and setStatus can add more. toByteArray serializes whatever the
 * map holds at that moment.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.NwSetupStatus;
import com.draratro.songpal.ble.client.param.SupportedApp;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class NwSettingStatus extends Characteristic {

    private final Map<SupportedApp, NwSetupStatus> appStatuses = new HashMap<>();

    private static final String logTag = NwSettingStatus.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.NW_SETTING_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        int numOfSupportedApps = appStatuses.size();
        // Only a single app is expected; any other count is logged but still written.
        if (numOfSupportedApps < 1 || numOfSupportedApps > 1) {
            SpLog.warn(logTag, "Invalid numOfSupportedApps !");
        }
        // The count is the full map size, written before the loop that skips OUT_OF_RANGE keys.
        byteOutputStream.write(appStatuses.size());
        for (Map.Entry<SupportedApp, NwSetupStatus> e : appStatuses.entrySet()) {
            if (e.getKey() == SupportedApp.OUT_OF_RANGE) {
                continue;
            }
            byteOutputStream.write(e.getKey().getValue());
            byteOutputStream.write(e.getValue().getValue());
        }
        return byteOutputStream.toByteArray();
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        if (dataBytes == null || dataBytes.length < 3) {
            return false;
        }

        int numOfSupportedApps = dataBytes[0] & 0xFF;
        // Integer division drops a stray trailing byte: 3 or 4 bytes both give 1 pair, while 5
        // bytes give 2.
        int numOfApps = (dataBytes.length - 1) / 2; // This is calculated from length param of BLE packet.

        if (numOfApps != numOfSupportedApps) {
            return false;
        }

        // Together with the check above, the only accepted payload is a count of 1 in three or
        // four bytes.
        if (numOfSupportedApps < 1 || numOfSupportedApps > 1) { // Only 1 is supported.
            return false;
        }

        for (int i = 0; i < numOfSupportedApps; i++) {
            SupportedApp app = SupportedApp.fromValue(dataBytes[1 + i * 2]);
            if (app == SupportedApp.OUT_OF_RANGE) {
                return false;
            }
            // Because the map is not cleared, parsing the same app a second time on this instance
            // fails here.
            if (appStatuses.containsKey(app)) {
                return false;
            }
            appStatuses.put(app, NwSetupStatus.fromValue(dataBytes[1 + i * 2 + 1]));
        }

        return true;
    }

    public Map<SupportedApp, NwSetupStatus> getAppStatuses() {
        return appStatuses;
    }

    public NwSetupStatus getStatus(SupportedApp app) {
        return appStatuses.get(app);
    }

    public void setStatus(SupportedApp app, NwSetupStatus status) {
        appStatuses.put(app, status);
    }
}
