/*
 * Ends the app's session with a device: it marks the device disconnected and the session closed in
 * the DeviceRegistry, then drops any A2DP link still held to the device's Bluetooth addresses.
 * Registry updates happen synchronously on the caller's thread. Each address gets its own
 * ThreadProvider task, which checks for and disconnects the A2DP link.
 */
package com.draratro.songpal.app.util;

import android.bluetooth.BluetoothAdapter;
import androidx.annotation.NonNull;

import com.draratro.songpal.a2dp.A2dpConnection;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;

public class SessionUtil {
    private static final String TAG = SessionUtil.class.getSimpleName();

    public static void closeSession(@NonNull Device device, @NonNull FoundationService service) {
        SpLog.info(TAG, "Close session");
        // Null arguments are logged as a close and then ignored, leaving the registry unchanged.
        if (!SafeArgsCheck.allNotNull(device, service)) {
            return;
        }

        DeviceRegistry registry = service.getFoundation().getDeviceRegistry();
        registry.setDeviceConnected(device.getId(), false);
        registry.setSessionOpen(false);
        for (final BdAddress address : device.getCapability().getBdAddresses()) {
            // Formatted with colon separators on the caller's thread before the task captures it.
            final String addressString = address.format(':');
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    A2dpConnection a2dp = new A2dpConnection(SongPal.getAppContext(), adapter);
                    // Only addresses with an active A2DP connection are disconnected; the others
                    // are left alone.
                    if (a2dp.isConnected(addressString)) {
                        SpLog.info(TAG, "Disconnect A2DP: " + addressString);
                        a2dp.disconnect(addressString);
                    }
                }
            });
        }
    }
}
