/*
 * Starts and stops BLE scanning through a ScanManager built from the application context. It also
 * disconnects every scanned device that has a BLE client, but skips all disconnects when
 * BLUETOOTH_CONNECT is not granted.
 */
package com.draratro.songpal.app.controller.ble;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Collection;

public class BleSetupController {
    private static final String LOG_TAG = BleSetupController.class.getSimpleName();

    /**
     * Built when each instance is created, so SongPal's application context must already be
     * available by then.
     */
    private ScanManager scanManager = new ScanManager(ScanManagerBaseCreator.getInstance().create(SongPal.getAppContext()));

    public static void closeAllGatt(Collection<Device> scannedDevice) {
        SpLog.debug(LOG_TAG, "closeAllGatt");
        // Without this permission GATT calls would throw on newer Android versions, so the method
        // returns and leaves every connection open.
        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.debug(LOG_TAG, "closeAllGatt BLUETOOTH_CONNECT not granted");
            return;
        }

        for (Device device : scannedDevice) {
            BleDevice bleDevice = device.getBleDevice();

            if (bleDevice != null) {
                // Each disconnect runs on ThreadProvider so the loop does not block, and the
                // callback ignores both the connection state and the error.
                ThreadProvider.execute(() -> bleDevice.disconnect((isConnected, error) -> {
                }, true));
            }
        }
    }

    public void stopScan() {
        scanManager.stopScan();
    }

    public void startScan() {
        scanManager.startScan();
    }
}
