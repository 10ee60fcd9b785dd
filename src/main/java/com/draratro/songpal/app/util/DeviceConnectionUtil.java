/*
 * Closes or opens the app's session with a device held in the Foundation's device registry, and
 * then asks the service to probe that device again. closeSession removes the device, refreshes the
 * registry and disconnects A2DP for each of its Bluetooth addresses on background threads. connect
 * picks an SPP initiator according to which connection spec the device's first address matches.
 * Three helpers test an address against an SPP spec.
 */
package com.draratro.songpal.app.util;

import android.bluetooth.BluetoothAdapter;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.a2dp.A2dpConnection;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.tandemfamily.SppConnectionContract;
import com.draratro.songpal.tandemfamily.util.AccessoryConnectionDirectionChecker;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class DeviceConnectionUtil {

    private final static String logTag =
            DeviceConnectionUtil.class.getSimpleName();

    /**
     * Does nothing when the service has no Foundation.
     */
    public static void closeSession(Device device, FoundationService service) {
        SpLog.info(logTag, "Close session");
        if (service.getFoundation() == null) {
            return;
        }
        DeviceRegistry registry = service.getFoundation().getDeviceRegistry();

        // The device is removed and the registry refreshed before any A2DP disconnect is
        // scheduled.
        registry.removeDevice(device.getId(), false);
        registry.refreshDevices(false);

        // Disconnect A2DP
        for (BdAddress address : device.getCapability().getBdAddresses()) {
            // Copied into a final local so the background lambda can capture it.
            final String bdAddress = address.format(':');
            A2dpConnection.logStateCall(false);

            // Each address gets its own background task and a new A2dpConnection. The disconnect
            // is attempted only when connect(bdAddress) returns true.
            ThreadProvider.execute(() -> {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                A2dpConnection connection = new A2dpConnection(SongPal.getContext(), adapter);
                if (connection.connect(bdAddress)) {
                    SpLog.info(logTag, "Disconnect A2DP: " + bdAddress);
                    connection.disconnectDevice(bdAddress);
                }
            });
        }

        // The probe runs right after the tasks are scheduled, so it is not ordered after the
        // disconnects complete.
        service.probeDevice(device.getId());
    }

    /**
     * Does nothing without a Foundation. Otherwise it starts the SPP session that the device's
     * first Bluetooth address answers to (the Music Center connector for the secondary direction,
     * the Tandem connector for the primary one, as the A2DP receiver does), then probes the device
     * over the network.
     */
    public static void connect(Device device, FoundationService service) {
        SpLog.info(logTag, "Connect");
        if (service.getFoundation() == null) {
            return;
        }
        DeviceRegistry registry = service.getFoundation().getDeviceRegistry();
        BdAddress address = device.getCapability().getFirstBdAddress();
        if (address != null) {
            // The secondary spec is tested first, so an address matching both specs uses
            // getMcSppInitiator. With no first address, or no matching spec, only the probe runs.
            if (isTandemSecondaryDirection(address)) {
                registry.getMcSppInitiator().connect(address, SongPal.getContext());
            } else if (isTandemPrimaryDirection(address)) {
                registry.getTandemSppInitiator().connect(address, SongPal.getContext());
            }
        }

        service.probeDevice(device.getId());
    }

    /**
     * Each direction helper passes the colon-formatted address and one SppConnectionContract spec
     * to AccessoryConnectionDirectionChecker.
     */
    public static boolean isFiestableDirection(BdAddress address) {
        return AccessoryConnectionDirectionChecker.isDeviceOfSpec(
                address.formatColon(), SppConnectionContract.Fiestable.PRIMARY_SPEC);
    }

    public static boolean isTandemPrimaryDirection(BdAddress address) {
        return AccessoryConnectionDirectionChecker.isDeviceOfSpec(
                address.formatColon(), SppConnectionContract.Tandem.PRIMARY_SPEC);
    }

    public static boolean isTandemSecondaryDirection(BdAddress address) {
        return AccessoryConnectionDirectionChecker.isDeviceOfSpec(
                address.formatColon(), SppConnectionContract.Tandem.SECONDARY_SPEC);
    }
}
