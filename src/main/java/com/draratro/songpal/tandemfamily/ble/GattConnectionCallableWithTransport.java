/*
 * Wraps a single GattConnector.connect call as a Callable so it can be submitted to a worker
 * thread and awaited through a Future. The device listener passed in receives events for the
 * resulting connection.
 */
package com.draratro.songpal.tandemfamily.ble;

import com.draratro.songpal.ble.client.BleGattDevice;
import com.draratro.songpal.ble.client.BleGattDeviceListener;
import com.draratro.songpal.ble.client.GattConnector;

import java.util.concurrent.Callable;

public final class GattConnectionCallableWithTransport implements Callable<BleGattDevice> {
    private final String address;

    private final GattConnector connector;

    private final GattConnector.Listener listener;

    private final BleGattDeviceListener deviceListener;

    public GattConnectionCallableWithTransport(final String address,
                                                      final GattConnector connector,
                                                      final GattConnector.Listener listener,
                                                      final BleGattDeviceListener deviceListener) {
        this.address = address;
        this.connector = connector;
        this.listener = listener;
        this.deviceListener = deviceListener;
    }

    @Override
    public BleGattDevice call() {
        // Whatever the connector returns, including null, becomes the Future's result unchanged.
        return connector.connect(address, listener, deviceListener);
    }
}
