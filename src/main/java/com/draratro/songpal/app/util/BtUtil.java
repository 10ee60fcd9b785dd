package com.draratro.songpal.app.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.draratro.songpal.util.SpLog;

import java.util.Set;

/**
 * The phone's Bluetooth adapter: whether there is one, whether it is on, which devices are paired
 * with it, and the system request to switch it on.
 */
public final class BtUtil {
    private static final String TAG = BtUtil.class.getSimpleName();

    private BtUtil() {
    }

    /**
     * True when the phone has a Bluetooth adapter.
     */
    public static boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * True when the phone has a Bluetooth adapter and it is switched on.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * True when a device with this address ("XX:XX:XX:XX:XX:XX", any case) is paired with the phone.
     * False without an adapter, or when the app may not read the paired devices.
     */
    public static boolean isBonded(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            return false;
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices == null) {
                return false;
            }
            for (BluetoothDevice device : devices) {
                if (address.equalsIgnoreCase(device.getAddress())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            SpLog.warn(TAG, "isBonded: no permission to read bonded devices", e);
        }
        return false;
    }

    /**
     * Asks the user to switch Bluetooth on; the answer comes to the activity's onActivityResult
     * with requestCode. Returns false when the request could not be made (no activity, no adapter,
     * or nothing on the phone handles it).
     */
    public static boolean requestEnableBt(Activity activity, int requestCode) {
        if (activity == null || !isBluetoothAvailable()) {
            return false;
        }
        try {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            SpLog.warn(TAG, "requestEnableBt: request failed", e);
            return false;
        }
    }
}
