/*
 * Decides whether a Bluetooth device offers the Tandem service by checking the service UUIDs
 * Android reports for it. It accepts either the Tandem UUID or, on Android 6.0 and later, its
 * byte-reversed form.
 */
package com.draratro.songpal.app.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;

import com.draratro.songpal.foundation.device.BdAddress;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

public class TandemConnectionDirectionChecker {
    private static final String TAG = TandemConnectionDirectionChecker.class.getSimpleName();

    public static boolean isTandemDevice(BdAddress bdAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter lookup is given the address as an upper-case, colon-separated string, which
        // toUpperColonString supplies.
        BluetoothDevice device = adapter.getRemoteDevice(bdAddress.toUpperColonString());

        if (device == null) {
            return false;
        }
        ParcelUuid[] uuids = device.getUuids();
        // getUuids returns null when no service list is known for the device, and that case is
        // treated as not Tandem.
        if (uuids == null) {
            return false;
        }
        for (ParcelUuid uuid : uuids) {
            if (uuid.getUuid().equals(Tandem.TANDEM_UUID)) {
                return true;
            }
            // Workaround
            // Android 6.0以降ではバイト順が反転したTandemUUIDが返されることがあるため、それもTandem対応として扱う.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && uuid.getUuid().equals(Tandem.REVERSED_TANDEM_UUID)) {
                SpLog.debug(TAG, "Workaround logic is working : Android was return a reversed UUID");
                return true;
            }
        }
        return false;
    }
}
