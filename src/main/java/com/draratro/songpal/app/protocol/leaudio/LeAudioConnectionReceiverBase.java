/*
 * Reacts to LE Audio connection-state broadcasts by opening or stopping BLE links for devices in
 * the registry. onReceive drops every other action before the inherited handling runs. The
 * overridden hooks do the device work. When a connection is reported, a Tandem-over-BLE link is
 * tried first. If that initiator reports that the target service is missing, the Mc-over-BLE
 * initiator is tried with the same address. Both connect paths take the Bluetooth adapter from the
 * app context's BluetoothManager.
 */
package com.draratro.songpal.app.protocol.leaudio;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.BluetoothConnectionReceiverBase;
import com.draratro.songpal.ble.client.GattConnectorAndroid;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.McOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.TandemOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;

/**
 * Base class of connection receiver.
 */
public class LeAudioConnectionReceiverBase extends BluetoothConnectionReceiverBase {

    private static final String logTag = LeAudioConnectionReceiverBase.class.getSimpleName();

    /**
     * Reached from the Tandem failure callback and passes straight through to connectMcOverBle, so
     * there is no further retry after this attempt.
     */
    static void connectMcOverBleWithFallback(DeviceRegistry deviceRegistry, BdAddress bdAddress) {
        connectMcOverBle(deviceRegistry, bdAddress);
    }

    private static void connectMcOverBle(DeviceRegistry deviceRegistry, BdAddress bdAddress) {
        McOverBleConnectionInitiator mcOverBleConnectionInitiator
                = deviceRegistry.getMcOverBleInitiator();
        final BluetoothManager bluetoothManager = (BluetoothManager) SongPal.getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // No callback is passed for this attempt, and both boolean flags of the GATT connector are
        // false.
        mcOverBleConnectionInitiator.connectByAddress(bdAddress, new GattConnectorAndroid(
                SongPal.getContext(), bluetoothManager.getAdapter(), false, false), null);
    }

    // Falls back to Music Center over BLE when the Tandem service is not found.
    private static void connectTandemOverBleWithFallback(final DeviceRegistry deviceRegistry, final BdAddress bdAddress) {
        connectTandemOverBle(deviceRegistry, bdAddress, new TandemOverBleConnectionInitiator.Callback() {
            @Override
            public void onSucceeded() {
                // Do nothing.
            }

            @Override
            public void onFailed(final TandemOverBleConnectionInitiator.FailedCause failedCause) {
                // Only a missing target service triggers the second attempt. Any other failure
                // cause is ignored, and success needs no action.
                if (failedCause == TandemOverBleConnectionInitiator.FailedCause.TARGET_SERVICE_NOT_FOUND) {
                    connectMcOverBleWithFallback(deviceRegistry, bdAddress);
                }
            }
        });
    }

    private static void connectTandemOverBle(DeviceRegistry deviceRegistry, BdAddress bdAddress, TandemOverBleConnectionInitiator.Callback callback) {
        TandemOverBleConnectionInitiator initiator = deviceRegistry.getTandemOverBleInitiator();
        final BluetoothManager bluetoothManager = (BluetoothManager) SongPal.getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        initiator.connectOverBleAddress(bdAddress, GattSwitcherAndroidFactory.create(SongPal.getContext(), bluetoothManager.getAdapter(), false), callback);
    }

    /**
     * Synchronized on the receiver, so overlapping notifications run the permission check, the
     * connect attempt and the follow-up check one at a time.
     */
    @Override
    protected synchronized void onTandemConnected(DeviceRegistry deviceRegistry, BdAddress bdAddress) {
        DeviceId deviceId = deviceRegistry.findIdByBleAddress(bdAddress);

        if (canConnectTandem(deviceRegistry, bdAddress, deviceId)) {
            connectTandemOverBleWithFallback(deviceRegistry, bdAddress);
        } else {
            SpLog.debug(logTag, "Blocked Tandem connection by Music Center because of its condition");
        }

        // Runs whether or not the new connection was allowed. It covers every registered device
        // that uses Tandem BLE or Mc BLE.
        checkTandemConnection(deviceRegistry,
                deviceRegistry.getDevicesByProtocols(EnumSet.of(Protocol.TANDEM_BLE, Protocol.MC_BLE)), bdAddress);
    }

    /**
     * A device counts as available if it has a BLE Tandem or, failing that, an Mc whose transport
     * is BLE. A null device is never available. For example, a device whose only link is an Mc on
     * a non-BLE transport returns false.
     */
    @Override
    protected boolean isTandemAvailable(final Device device) {
        if (device == null) {
            return false;
        }

        Tandem tandem = device.getTandem(Transport.BLE);
        if (tandem != null) {
            return true;
        } else {
            Mc mc = device.getMc();
            return mc != null && mc.getTransport().equals(Transport.BLE);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The constant is on the left of the comparison, so a null action simply returns without
        // reaching the base handling.
        if (!"android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
            return;
        }

        super.onReceive(context, intent);
    }

    @Override
    protected boolean canConnectTandem(DeviceRegistry deviceRegistry, BdAddress bdAddress, DeviceId deviceId) {
        return super.canConnectTandem(deviceRegistry, bdAddress, deviceId);
    }

    @Override
    protected void onBluetoothConnected(final BdAddress bdAddress) {
        super.onBluetoothConnected(bdAddress);
    }

    @Override
    protected void onBluetoothDisconnected(final DeviceRegistry deviceRegistry, final BdAddress bdAddress) {
        // Scans every registered device and stops a device when any of its capability addresses
        // equals the disconnected one. The break only leaves the address loop, so several devices
        // that share the address are each stopped.
        for (Device device : deviceRegistry.getAllDevices()) {
            for (BdAddress bdAddressInDevice : device.getCapability().getBdAddresses()) {
                if (bdAddress.equals(bdAddressInDevice)) {
                    // Both the BLE Tandem and a BLE Mc are stopped, because onTandemConnected may
                    // have opened either path for this address.
                    Tandem tandem = device.getTandem(Transport.BLE);
                    if (tandem != null) {
                        tandem.shutdown();
                    }
                    Mc mc = device.getMc();
                    if (mc != null && mc.getTransport().equals(Transport.BLE)) {
                        mc.stopCore();
                    }
                    break;
                }
            }
        }
    }

    protected LeAudioConnectionReceiverBase() {
        super(null);
    }
}
