/*
 * Makes one LE GATT connection attempt per run: connectGatt is called with the stored context and
 * autoConnect flag, gattSession as the platform callback and the LE transport, and the returned
 * BluetoothGatt, or the failure, is handed to gattCallback.
 */
package com.draratro.songpal.ble.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.AsyncSerializer;

/**
 * Opens a GATT connection over LE and reports the result through gattCallback, like
 * ConnectGattRunnableAuto with the transport fixed to LE.
 */
public final class ConnectGattRunnableLe implements Runnable {

    private final static String TAG = ConnectGattRunnableLe.class.getSimpleName();

    private final Context context;
    private final BluetoothDevice device;
    private final boolean autoConnect;
    private final GattSessionAndroid gattSession;
    private final AsyncSerializer<BluetoothGatt> gattCallback;

    public ConnectGattRunnableLe(final Context context,
                                 final BluetoothDevice device,
                                 final boolean autoConnect,
                                 final GattSessionAndroid gattSession,
                                 final AsyncSerializer<BluetoothGatt> gattCallback) {
        this.context = context;
        this.device = device;
        this.autoConnect = autoConnect;
        this.gattSession = gattSession;
        this.gattCallback = gattCallback;
    }

    @Override
    public void run() {
        // Passing gattSession here makes it the BluetoothGattCallback, so every later connection
        // and operation event for this gatt reaches it; TRANSPORT_LE forces LE even for a
        // dual-mode device.
        BluetoothGatt gatt = device.connectGatt(context, autoConnect, gattSession, BluetoothDevice.TRANSPORT_LE);
        // On failure setError(null) is followed by setResult(null), as in ConnectGattRunnableAuto.
        if (gatt == null) {
            SpLog.warn(TAG, "Fail to connect into BluetoothDevice !");
            gattCallback.setError(null);
            gattCallback.setResult(null);
            return;
        }
        // A non-null gatt only means the platform accepted the request; the connected state
        // arrives later through gattSession's callbacks.
        gattCallback.setResult(gatt);
    }
}
