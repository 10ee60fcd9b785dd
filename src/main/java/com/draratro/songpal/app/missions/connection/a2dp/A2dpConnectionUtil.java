/*
 * Starts an A2DP connection to a device on its own background thread and reports only failures
 * through Callback; success produces no callback. Unless alwaysReconnect is set, the thread skips
 * all work when the device is already connected. Otherwise it runs an A2dpConnectTask on
 * ThreadProvider and waits for its result. A retry recommendation leads to a pause and a fresh
 * connect call.
 */
package com.draratro.songpal.app.missions.connection.a2dp;

import android.bluetooth.BluetoothAdapter;

import com.draratro.songpal.a2dp.A2dpConnection;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.missions.discovery.A2dpConnectTask;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.ExecutionException;

public class A2dpConnectionUtil {
    private static final String logTag = A2dpConnectionUtil.class.getSimpleName();

    public interface Callback {
        void onFailed();
    }

    public static void connect(BdAddress deviceAddress, boolean alwaysReconnect, Callback callback) {
        A2dpConnection.logConnectionCall(true);

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // All blocking work, the sleeps and the wait on the task future, runs here, so connect
        // itself returns at once.
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    A2dpConnection connection = new A2dpConnection(SongPal.getInstance(), adapter);
                    String address = deviceAddress.format(':');

                    if (alwaysReconnect || !connection.isConnected(address)) {
                        Thread.sleep(1000);

                        // get() blocks this connector thread until the task finishes. A failure
                        // inside the task surfaces as ExecutionException and is reported as a
                        // failure below.
                        A2dpConnectTask.Result taskResult = ThreadProvider.submit(new A2dpConnectTask(deviceAddress, adapter)).get();

                        if (taskResult == A2dpConnectTask.Result.RETRY_RECOMMENDED) {
                            SpLog.debug(logTag,
                                    "Connected device list has no devices. Wait for 6 sec and try again.");
                            try {
                                Thread.sleep(6000);
                                // The retry calls connect again, which logs the call again and
                                // starts a new connector thread while this one ends. This repeats
                                // for as long as the task recommends a retry.
                                connect(deviceAddress, alwaysReconnect, callback);
                            } catch (InterruptedException ignore) {
                                notifyFailed(callback);
                            }
                        } else if (taskResult == A2dpConnectTask.Result.FAILED) {
                            notifyFailed(callback);
                        }
                    }
                } catch (ExecutionException | InterruptedException e) {
                    SpLog.warn(logTag, "Failed to establish A2DP connection");
                    notifyFailed(callback);
                }
            }
        });
        connector.setName("A2DP connector");
        connector.start();
    }

    private static void notifyFailed(Callback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }
}
