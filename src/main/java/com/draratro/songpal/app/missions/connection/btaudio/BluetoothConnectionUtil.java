/*
 * Reports whether any A2DP device is connected, without blocking the caller. The check runs in the
 * background, and the result is posted back through AndroidThread. When Bluetooth is off, the
 * answer is false and no query is made.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.util.AndroidThread;

import java.io.IOException;

public final class BluetoothConnectionUtil {

    public interface BluetoothConnectionCheckListener{
        void onResult(boolean isConnected);
    }

    public static void checkConnection(Context context, BluetoothConnectionCheckListener listener) {
        AndroidThread.getInstance().runInBackground(() -> {
            if(!BtUtil.isBluetoothEnabled()){
                notifyResult(listener, false);
                return;
            }

            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            A2dpConnection a2dpConnection = new A2dpConnection(context, manager.getAdapter());
            boolean isConnected = false;
            try {
                // An IOException while listing devices leaves the answer at false, so a failed
                // query reads as not connected.
                isConnected = a2dpConnection.getConnectedDevices().size() > 0;
            } catch (IOException e) {
                // ignore
            }
            notifyResult(listener, isConnected);
        });
    }

    private static void notifyResult(BluetoothConnectionCheckListener listener, boolean isConnected){
        // Every result, including the early false, goes through post, so the listener is never
        // called on the background thread.
        AndroidThread.getInstance().post(() -> listener.onResult(isConnected));
    }
}
