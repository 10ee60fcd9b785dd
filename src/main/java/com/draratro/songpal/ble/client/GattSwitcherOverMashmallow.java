/*
 * Opens and tracks GATT sessions on Android, one per address. connectWithTransport builds a
 * BleGattDevice, its GattParser and a GattSessionAndroid wired to each other, and registers the
 * session in a shared map. It then asks the platform to connect, with the session as its callback.
 * The connect listener hears the outcome once: at once on failure, or later through the session's
 * onReady. A session leaves the map when its connect fails, when it ends, when disconnect is
 * called or when a new connect replaces it. Each end of a ready session is passed to every
 * disconnect listener.
 */
package com.draratro.songpal.ble.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GattSwitcher for Android M and later: one GATT session per address, opened with connectGatt and
 * the requested transport. The connect listener hears once the services are discovered; the
 * disconnect listeners hear every end of a session.
 */
final class GattSwitcherOverMashmallow implements GattSwitcher {

    private static final String TAG = GattSwitcherOverMashmallow.class.getSimpleName();

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final boolean tolerateCharacteristicsLacking;
    private final boolean forceToWatchCharacteristicChanged;

    /**
     * Sessions are removed with remove(address, session), so a replaced session's late callbacks
     * never remove its successor.
     */
    private final Map<String, GattSessionAndroid> sessions = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets onEnded iterate while listeners are being added.
     */
    private final List<GattSwitcherDisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();

    GattSwitcherOverMashmallow(Context context, BluetoothAdapter bluetoothAdapter,
                               boolean tolerateCharacteristicsLacking, boolean forceToWatchCharacteristicChanged) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.tolerateCharacteristicsLacking = tolerateCharacteristicsLacking;
        this.forceToWatchCharacteristicChanged = forceToWatchCharacteristicChanged;
    }

    @Override
    public BleGattDevice connect(String address, GattSwitcherConnectListener connectListener, BleGattDeviceListener bleGattDeviceListener) {
        // AUTO leaves the choice of transport to the platform.
        return connectWithTransport(address, GattConnectionTransport.AUTO, connectListener, bleGattDeviceListener);
    }

    @Override
    public BleGattDevice connectWithTransport(final String address, GattConnectionTransport gattConnectionTransport,
                                              final GattSwitcherConnectListener connectListener,
                                              BleGattDeviceListener bleGattDeviceListener) {
        BluetoothDevice bluetoothDevice;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the failure
            // is then reported synchronously and null is returned.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            SpLog.warn(TAG, "Invalid address : " + address);
            connectListener.onConnectResult(false, GattError.UNKNOWN);
            return null;
        }

        BleGattDevice bleGattDevice = new BleGattDevice(address, bleGattDeviceListener);
        GattParser parser = new GattParser(bleGattDevice);
        final GattSessionAndroid session = new GattSessionAndroid(address, parser, bleGattDevice,
                tolerateCharacteristicsLacking, forceToWatchCharacteristicChanged);
        // Ties the session back to the map: a failed connect or any end removes it, and only ends
        // reach the disconnect listeners.
        session.setStateListener(new GattSessionAndroid.StateListener() {
            @Override
            public void onReady(boolean isSuccess, GattError error) {
                if (!isSuccess) {
                    sessions.remove(address, session);
                }
                connectListener.onConnectResult(isSuccess, error);
            }

            @Override
            public void onEnded(boolean isIntended, GattError error) {
                sessions.remove(address, session);
                for (GattSwitcherDisconnectListener l : disconnectListeners) {
                    l.onDisconnectedGattSwitcher(isIntended, error);
                }
            }
        });
        bleGattDevice.setGattSession(session);

        // A session still open for the same address is replaced.
        GattSessionAndroid old = sessions.put(address, session);
        // Example: a second connect to the same address closes the first session; its ended then
        // calls remove(address, old), which does nothing because the map already holds the new
        // session.
        if (old != null) {
            old.close();
        }

        BluetoothGatt gatt;
        try {
            // autoConnect is false, so the platform tries a direct connect now; a
            // SecurityException from a missing permission is handled like a null handle.
            gatt = bluetoothDevice.connectGatt(context, false, session, gattConnectionTransport.getAndroidValue());
        } catch (SecurityException e) {
            SpLog.warn(TAG, "No permission to connect GATT !");
            gatt = null;
        }
        // On failure the session leaves the map, the connect listener hears OS, and the caller
        // gets null.
        if (gatt == null) {
            sessions.remove(address, session);
            connectListener.onConnectResult(false, GattError.OS);
            return null;
        }
        // Stored after connectGatt returns; onConnectionStateChange also stores the handle it is
        // given.
        session.setBluetoothGatt(gatt);
        return bleGattDevice;
    }

    @Override
    public void addDisconnectListener(GattSwitcherDisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    @Override
    public void disconnect(String address) {
        // Removing before closing leaves the session's own removal in onEnded with nothing to do;
        // an unknown address does nothing.
        GattSessionAndroid session = sessions.remove(address);
        if (session != null) {
            session.close();
        }
    }
}
