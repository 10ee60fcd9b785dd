/*
 * Manages the A2DP audio link to one Bluetooth device address, and each operation builds its own
 * A2dpConnection over the default adapter. connectInBackground does its work on a named thread. If
 * the device reports a link and no reconnect is forced, it stops there. Otherwise it waits one
 * second, runs an A2dpConnectTask through ThreadProvider and blocks until that task returns. A
 * RETRY_RECOMMENDED result starts a fresh background attempt six seconds later. disconnectA2dp and
 * isA2dpConnected run on the caller's thread and back out when there is no adapter or it is
 * switched off.
 */
package com.draratro.songpal.app.missions.connection.btaudio.a2dp;

import android.bluetooth.BluetoothAdapter;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.missions.discovery.A2dpConnectTask;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.ExecutionException;

public final class A2dpConnectionUtil {

    /**
     * Shared log tag; getLogTag lets the anonymous Runnable and other classes in this package use
     * it.
     */
    private static final String logTag = A2dpConnectionUtil.class.getSimpleName();

    static String getLogTag() {
        return logTag;
    }

    /**
     * Returns at once, and all Bluetooth work happens on the new thread; the BdAddress is turned
     * into a colon-separated string before it reaches A2dpConnection.
     */
    public static void connectInBackground(final BdAddress address, final boolean reconnect, final ConnectionCallback callback) {
        A2dpConnection.logStateCall(true);
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    A2dpConnection a2dpConnection = new A2dpConnection(SongPal.getContext(), bluetoothAdapter);
                    String formattedAddress = address.format(':');

                    // Nothing to do when already connected, unless a reconnect is requested
                    if (reconnect || !a2dpConnection.connect(formattedAddress)) {

                        Thread.sleep(1000);
                        // get() blocks this connector thread until the task ends, and an exception
                        // thrown inside the task arrives as ExecutionException.
                        A2dpConnectTask.Result connectResult = ThreadProvider.submit(new A2dpConnectTask(address, bluetoothAdapter)).get();
                        // Only RETRY_RECOMMENDED leads anywhere; CONNECTED and FAILED just let the
                        // thread end.
                        if (connectResult == A2dpConnectTask.Result.RETRY_RECOMMENDED) {
                            SpLog.debug(getLogTag(), "Connected device list has no devices. Wait for 6 sec and try again.");

                            // Wait for 6 seconds, then start a new connection attempt
                            try {
                                Thread.sleep(6000);
                                // Each retry starts a new connector thread with the same address
                                // and reconnect flag, so retries go on for as long as the task
                                // keeps recommending one.
                                connectInBackground(address, reconnect, null);
                            } catch (InterruptedException e) {
                                // Interrupted while waiting: give up the retry
                            }
                            return;
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // An interrupt during the first sleep or the wait for the task, or a failure
                    // inside the task, ends the attempt with only this warning.
                    SpLog.warn(getLogTag(), "Failed to establish A2DP connection");
                }
            }
        });
        thread.setName("A2DP connector");
        thread.start();

    }

    public static void disconnectA2dp(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on hardware without Bluetooth, and a disabled adapter has
        // no link to drop, so both cases return quietly.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }

        A2dpConnection connection = new A2dpConnection(SongPal.getContext(), adapter);
        // The boolean from connect is taken as the current link status, so disconnectDevice is
        // only called for a device reported as connected.
        boolean isConnected = connection.connect(address);
        if (isConnected) {
            connection.disconnectDevice(address);
        }
    }

    /**
     * Returns false without touching the profile when the adapter is missing or off; otherwise it
     * reports the result of A2dpConnection.connect for the given address string.
     */
    public static boolean isA2dpConnected(String address) {
        SpLog.debug(logTag, "isA2DPConnected: " + address);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }

        A2dpConnection connection = new A2dpConnection(SongPal.getContext(), adapter);
        boolean isConnected = connection.connect(address);

        return isConnected;
    }

    public interface ConnectionCallback {
    }

}
