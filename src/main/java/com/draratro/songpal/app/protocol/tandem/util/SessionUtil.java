/*
 * Ends every session except the one for the given device. For each other registered device it
 * shuts down the Tandem session, or, if there is none, stops the Mc core, and then schedules that
 * device's A2DP link to be dropped. Nothing happens when the service has no foundation yet.
 */
package com.draratro.songpal.app.protocol.tandem.util;

import android.bluetooth.BluetoothAdapter;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;

public class SessionUtil {
    private static final String TAG = SessionUtil.class.getSimpleName();

    public static void disconnectOtherSessions(FoundationService service, DeviceId deviceId) {
        if (service.getFoundation() == null) {
            return;
        }
        // A device with neither session still reaches the A2DP step below if it has a Bluetooth
        // address.
        for (Device device : service.getFoundation().getDeviceRegistry().getAllDevices()) {
            if (device.getId().equals(deviceId)) {
                continue;
            }

            if (device.getTandem() != null) {
                SpLog.error(TAG, "disconnect other Tandem Session: " + device.getCapability().getDisplayName());
                device.getTandem().shutdown();
            } else if (device.getMc() != null) {
                SpLog.error(TAG, "disconnect other Mc Session: " + device.getCapability().getDisplayName());
                device.getMc().stopCore();
            }

            // Devices without a first BD address skip the A2DP step; the colon-formatted address
            // is captured separately for each device's delayed task.
            final BdAddress bdAddress = device.getCapability().getFirstBdAddress();
            final String macAddress = bdAddress != null ? bdAddress.formatColon() : null;
            if (macAddress != null) {
                A2dpConnection.logStateCall(false);
                // Drop the A2DP link of the other device after a short delay
                AndroidThread.getInstance().postDelayed(() -> {
                    final A2dpConnection a2dpConnection = new A2dpConnection(service.getApplicationContext(),
                            BluetoothAdapter.getDefaultAdapter());
                    // A fresh connection is built inside the task 3000 ms later, and
                    // disconnectDevice runs only when connect reports success.
                    if (a2dpConnection.connect(macAddress)) {
                        a2dpConnection.disconnectDevice(macAddress);
                    }
                }, 3000L);
            }
        }
    }
}
