/*
 * Reports and changes the A2DP link state of a device through the default Bluetooth adapter. The
 * two address-based methods build a fresh A2dpConnection on the application instance for each
 * call. The existence check instead asks the A2DP profile proxy and answers later through
 * A2dpCheckListener. When the adapter is missing or off, the first two return early, and the third
 * reports false at once when BtUtil says Bluetooth is disabled.
 */
package com.draratro.songpal.app.controller.addapps;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.draratro.songpal.a2dp.A2dpConnection;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.util.SpLog;

public final class A2dpUtil {
    private static final String logTag = A2dpUtil.class.getSimpleName();

    private A2dpUtil() {
    }

    public static boolean isA2dpConnected(String deviceAddress) {
        SpLog.debug(logTag, "isA2DPConnected: " + deviceAddress);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the phone has no Bluetooth; both cases count as not
        // connected.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }

        A2dpConnection a2dpConnection = new A2dpConnection(SongPal.getInstance(), bluetoothAdapter);

        return a2dpConnection.isConnected(deviceAddress);
    }

    public static void disconnectA2dp(String deviceAddress) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }

        A2dpConnection a2dpConnection = new A2dpConnection(SongPal.getInstance(), bluetoothAdapter);
        // Disconnecting is attempted only for an address the connection reports as connected;
        // otherwise the call does nothing.
        if (!a2dpConnection.isConnected(deviceAddress)) {
            return;
        }

        a2dpConnection.disconnect(deviceAddress);
    }

    public static void checkConnectedDeviceExistence(Context context, A2dpCheckListener listener) {
        if (!BtUtil.isBluetoothEnabled()) {
            listener.onConfirmedConnectedDeviceExistence(false);
            return;
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy arrives later on the service listener, so the result reaches the listener
        // asynchronously.
        adapter.getProfileProxy(
                context,
                new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // A proxy of another type is closed, and the listener is never called in
                        // that case.
                        if (!(proxy instanceof BluetoothA2dp)) {
                            adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                            return;
                        }
                        BluetoothA2dp a2dp = (BluetoothA2dp) proxy;

                        // Any connected A2DP device counts: one connected headset gives true, none
                        // gives false. The proxy is closed after answering.
                        listener.onConfirmedConnectedDeviceExistence(a2dp.getConnectedDevices().size() > 0);
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                },
                BluetoothProfile.A2DP);
    }

    public interface A2dpCheckListener {
        void onConfirmedConnectedDeviceExistence(boolean isConnected);
    }
}
