/*
 * Forces a fresh A2DP link to one address and returns CONNECTED, FAILED or RETRY_RECOMMENDED for
 * the caller to act on. If the device already reports a link, it is disconnected first, and then
 * connectDevice runs with a 10-second limit. After a connected result, every device in the
 * connected list is disconnected, the target included, and the target is connected again. A failed
 * disconnect or an empty connected list recommends a retry, and an IOException while listing
 * devices gives FAILED. The state from the last connectDevice call decides the result.
 */
package com.draratro.songpal.app.missions.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Submitted by A2dpConnectionUtil.connectInBackground through ThreadProvider; call() can block its
 * thread for up to two 10-second connect waits.
 */
public class A2dpConnectTask implements Callable<A2dpConnectTask.Result> {

    public enum Result {
        CONNECTED,
        FAILED,
        RETRY_RECOMMENDED
    }

    private final static String logTag = A2dpConnectTask.class.getSimpleName();

    private final BdAddress address;
    private final BluetoothAdapter bluetoothAdapter;

    public A2dpConnectTask(BdAddress address, BluetoothAdapter bluetoothAdapter) {
        this.address = address;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public Result call() {
        SpLog.info(logTag, "A2DP connect");
        A2dpConnection a2dpConnection = new A2dpConnection(SongPal.getContext(), bluetoothAdapter);
        final String formattedAddress = address.format(':');

        // The boolean from connect is read as "currently connected", which triggers the disconnect
        // before the fresh connect.
        if (a2dpConnection.connect(formattedAddress)) {
            //  In case A2DP is already connected, disconnect first, then connect again.
            if (!a2dpConnection.disconnectDevice(formattedAddress)) {
                SpLog.debug(logTag, "disconnect failed, retry again: " + formattedAddress);
                return Result.RETRY_RECOMMENDED;
            }
        }

        // Returns a BluetoothProfile state constant once the device settles or the 10-second limit
        // runs out.
        int connectionState = a2dpConnection.connectDevice(formattedAddress, 10, TimeUnit.SECONDS);

        // Any other state skips the reconnect cycle and goes straight to the final check.
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {

            try {
                // Retry when the connected device list is empty.
                if (a2dpConnection.getConnectedDevices().size() == 0) {
                    SpLog.debug(logTag, "Connected device list has no devices. Wait for 3 sec and try again.");
                    return Result.RETRY_RECOMMENDED;
                }

                //  Disconnect all connected A2DP devices before connecting again
                for (BluetoothDevice device : a2dpConnection.getConnectedDevices()) {
                    SpLog.debug(logTag, "Disconnect A2DP: " + device.getAddress());
                    if (!a2dpConnection.disconnectDevice(device.getAddress())) {
                        SpLog.debug(logTag, "disconnect failed, retry again: " + device.getAddress());
                        return Result.RETRY_RECOMMENDED;
                    }
                }
            } catch (IOException e) {
                SpLog.warn(logTag, "Failed to get A2DP connected devices");
                return Result.FAILED;
            }
            SpLog.debug(logTag, "Try connect A2DP again: " + formattedAddress);

            // Only the state from this second attempt is judged below.
            connectionState = a2dpConnection.connectDevice(formattedAddress, 10, TimeUnit.SECONDS);
        }

        SpLog.info(logTag, "A2DP connect result: " + connectionState);

        // STATE_DISCONNECTED is treated as connected as well.
        if (connectionState == BluetoothProfile.STATE_DISCONNECTED
                || connectionState == BluetoothProfile.STATE_CONNECTED) {
            return Result.CONNECTED;
        } else {
            return Result.FAILED;
        }
    }
}
