/*
 * Opens a BLE GATT connection to one address and returns a BleGattDevice wired to its session.
 * connect builds the device, its parser and a session, then posts a ConnectGattRunnableLe to the
 * main looper. The calling thread then blocks on an AsyncSerializer until the runnable hands back
 * a BluetoothGatt. Every failure is reported through the connector listener with a GattError, and
 * connect returns null; on success the device is returned and that listener is not called. Because
 * connect is synchronized, concurrent calls on one instance run one at a time, so a second caller
 * may wait through the first caller's full timeout.
 */
package com.draratro.songpal.ble.client;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.AsyncSerializer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * BLE `connect` Implementation for Android M+
 */
@TargetApi(Build.VERSION_CODES.M)
public class GattConnectorAndroid implements GattConnector {
    private static final String logTag = "GattConnectorAndroid";

    private final boolean autoConnect;
    private final boolean sessionOption;
    private final boolean extraOption;
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;

    public GattConnectorAndroid(Context context, BluetoothAdapter bluetoothAdapter, boolean autoConnect, boolean sessionOption) {
        // The shorter constructor sets extraOption to false.
        this(context, bluetoothAdapter, autoConnect, sessionOption, false);
    }

    public GattConnectorAndroid(Context context, BluetoothAdapter bluetoothAdapter, boolean autoConnect, boolean sessionOption, boolean extraOption) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.autoConnect = autoConnect;
        this.sessionOption = sessionOption;
        this.extraOption = extraOption;
    }

    @Override
    public synchronized BleGattDevice connect(String address, GattConnector.Listener gattConnectorListener, BleGattDeviceListener bleGattDeviceListener) {
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        // If no device is found, this is reported as GattError.UNKNOWN before any session objects
        // are built.
        if (bluetoothDevice == null) {
            SpLog.warn(logTag, "Fail to get BluetoothDevice !!");
            gattConnectorListener.onConnectionResult(address, false, GattError.UNKNOWN);
            return null;
        }

        BleGattDevice bleGattDevice = new BleGattDevice(address, bleGattDeviceListener);
        GattParser parser = new GattParser(bleGattDevice);
        // The session gets the parser and device now, but it is attached to the device only after
        // a BluetoothGatt arrives.
        GattSessionAndroid session = new GattSessionAndroid(address, parser, bleGattDevice, sessionOption, extraOption);

        // The serializer is the only handoff between the runnable posted to the main thread and
        // this waiting thread.
        AsyncSerializer<BluetoothGatt> serializer = new AsyncSerializer<>();
        ConnectGattRunnableLe connectGattRunnableLe = new ConnectGattRunnableLe(context, bluetoothDevice, autoConnect, session, serializer);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(connectGattRunnableLe);

        try {
            // Wait up to 20 seconds for the connection made on the main thread
            BluetoothGatt bluetoothGatt = serializer.getResult(20000L, TimeUnit.MILLISECONDS);
            // A null result means the runnable finished without a connection, and is reported as
            // an OS error rather than a timeout.
            if (bluetoothGatt == null) {
                SpLog.warn(logTag, "Fail to connect into BluetoothDevice !");
                gattConnectorListener.onConnectionResult(address, false, GattError.OS);
                return null;
            }
            // The gatt is set on the session before the session is attached, so the device never
            // holds a session that has no gatt.
            session.setBluetoothGatt(bluetoothGatt);
            bleGattDevice.setGattSession(session);
            return bleGattDevice;
        } catch (InterruptedException | FaultedException | TimeoutException e) {
            SpLog.warn(logTag, "Exception occurred while connecting GATT !!");
            gattConnectorListener.onConnectionResult(address, false, GattError.TIMEOUT);
            return null;
        }
    }
}
