/*
 * Reacts to A2DP connection-state broadcasts by filtering them and handing them to the shared
 * Bluetooth receiver base. That base calls the hooks below. On a connection, an event is posted on
 * the bus. A Tandem link may then be started over the Tandem or Music Center SPP initiator,
 * depending on direction. That link starts only after a live A2DP proxy query confirms the device
 * is connected and the base class's checks also pass.
 */
package com.draratro.songpal.app.protocol.a2dp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.A2dpConnectionChangeEvent;
import com.draratro.songpal.app.protocol.BluetoothConnectionReceiverBase;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;

public class A2dpConnectionReceiverBase extends BluetoothConnectionReceiverBase {
    private static final String logTag = A2dpConnectionReceiverBase.class.getSimpleName();

    protected A2dpConnectionReceiverBase() {
        // The class tag is passed to the base class.
        super(logTag);
    }

    private static void handleTandemConnection(final DeviceRegistry deviceRegistry, final BdAddress address) {
        //Tandemサービス呼び出し
        deviceRegistry.getTandemSppInitiator().connect(address, SongPal.getContext());
    }

    private static void handleMusicCenterConnection(final DeviceRegistry deviceRegistry, final BdAddress address) {
        deviceRegistry.getMcSppInitiator().connect(address, SongPal.getContext());
    }


    @Override
    protected synchronized void onTandemConnected(final DeviceRegistry registry, final BdAddress address) {
        final DeviceId deviceId = registry.findIdByBdAddress(address);
        // canConnectTandem queries the A2DP proxy, which blocks for up to two seconds waiting for
        // the proxy to bind.
        if (canConnectTandem(registry, address, deviceId)) {
            // The secondary direction is checked first. If neither direction matches, no initiator
            // is called.
            if (DeviceConnectionUtil.isTandemSecondaryDirection(address)) {
                handleMusicCenterConnection(registry, address);
            } else if (DeviceConnectionUtil.isTandemPrimaryDirection(address)) {
                handleTandemConnection(registry, address);
            }
        } else {
            SpLog.debug(logTag, "Blocked Tandem connection by Music Center because of its condition");
        }

        // Runs whether or not a connection was started, over every device registered for either
        // Tandem or Music Center Bluetooth.
        checkTandemConnection(registry, registry.getDevicesByProtocols(EnumSet.of(Protocol.TANDEM_BT, Protocol.MC_BT)), address);
    }

    @Override
    protected boolean isTandemAvailable(final Device device) {
        if (device == null) {
            return false;
        }

        return (device.getTandem(Transport.SPP) != null) ||
                (device.getTandem() != null && device.getTandem().getTransport().equals(Transport.SPP));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action is dropped before reaching the base class, so only A2DP state changes
        // drive the hooks.
        if (!BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // invalid intent
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    protected boolean canConnectTandem(final DeviceRegistry deviceRegistry, final BdAddress address, final DeviceId deviceId) {
        final BluetoothManager manager = (BluetoothManager) SongPal.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        final A2dpConnection connection = new A2dpConnection(SongPal.getContext(), manager.getAdapter());

        // A2dpConnection.connect only reports whether the device is STATE_CONNECTED; false here
        // blocks the Tandem link without asking the base class.
        if (!connection.connect(address.formatColon())) {
            SpLog.debug(logTag, "A2DP is disconnected.");
            return false;
        }

        return super.canConnectTandem(deviceRegistry, address, deviceId);
    }

    @Override
    protected void onBluetoothDisconnected(final DeviceRegistry deviceRegistry, final BdAddress address) {
        // Nothing to do on A2DP disconnection
    }

    @Override
    protected void onBluetoothConnected(final BdAddress address) {
        // The event carries the colon-formatted address and is posted before the base class
        // handles the connection.
        BusProvider.getBus().post(new A2dpConnectionChangeEvent(A2dpConnectionChangeEvent.State.CONNECTED, address.formatColon()));
        super.onBluetoothConnected(address);
    }
}
