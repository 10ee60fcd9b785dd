/*
 * Public entry point that connects to a device by address, optionally over a chosen transport,
 * disconnects by address and registers disconnect listeners.
 */
package com.draratro.songpal.ble.client;

public interface GattSwitcher {
    BleGattDevice connect(String address, GattSwitcherConnectListener connectListener, BleGattDeviceListener bleGattDeviceListener);

    BleGattDevice connectWithTransport(String address, GattConnectionTransport gattConnectionTransport, GattSwitcherConnectListener connectListener, BleGattDeviceListener bleGattDeviceListener);

    void addDisconnectListener(GattSwitcherDisconnectListener listener);

    void disconnect(String address);
}
