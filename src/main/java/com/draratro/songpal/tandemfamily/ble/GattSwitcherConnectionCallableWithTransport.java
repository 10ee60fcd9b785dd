/*
 * Wraps a GattSwitcher connection that uses an explicit transport as a Callable, so it can run on
 * a worker thread and be awaited through a Future. It is the switcher-based counterpart of the
 * plain GattConnector callable. The connect listener and the device listener passed in are
 * forwarded untouched for that connection.
 */
package com.draratro.songpal.tandemfamily.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.BleGattDeviceListener;
import com.draratro.songpal.ble.client.GattConnectionTransport;
import com.draratro.songpal.ble.client.GattSwitcher;
import com.draratro.songpal.ble.client.GattSwitcherConnectListener;

import java.util.concurrent.Callable;

public final class GattSwitcherConnectionCallableWithTransport implements Callable<BleGattDevice> {
    private final String address;

    private final GattSwitcher gattSwitcher;

    private final GattConnectionTransport transport;

    private final GattSwitcherConnectListener connectListener;

    private final BleGattDeviceListener deviceListener;

    public GattSwitcherConnectionCallableWithTransport(final String address,
                                                              final GattSwitcher gattSwitcher,
                                                              final GattConnectionTransport transport,
                                                              final GattSwitcherConnectListener connectListener,
                                                              final BleGattDeviceListener deviceListener
    ) {
        this.address = address;
        this.gattSwitcher = gattSwitcher;
        this.transport = transport;
        this.connectListener = connectListener;
        this.deviceListener = deviceListener;
    }

    @Override
    public BleGattDevice call() {
        // The switcher chooses how to connect over the given transport. Its return value, or any
        // runtime exception it throws, reaches the caller through the Future.
        return gattSwitcher.connectWithTransport(address, transport, connectListener, deviceListener);
    }
}
