package com.draratro.songpal.app.util;

import com.draratro.songpal.app.device.DeviceSpecAndroid;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BleHash;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TobDeviceUtil {
    /**
     * Covers both MC transports, BLE and BT.
     */
    private static final Set<Protocol> BLE_PROTOCOLS = Collections.unmodifiableSet(new HashSet<Protocol>() {{
        add(Protocol.MC_BLE);
        add(Protocol.MC_BT);
    }});

    public static Device getDevice(final DeviceEntry device) {
        // Assumes the spec is a DeviceSpecAndroid. Any other spec throws ClassCastException.
        return ((DeviceSpecAndroid) device.getSpec()).getDevice();
    }

    /**
     * Returns ON when the device has a network or BT session, or when its BLE hash was seen. Devices
     * with an LE (secondary) address are checked against addressBleHashSet, all others against
     * bleHashSet. Otherwise returns OFF.
     */
    public static DevicePowerState getPowerState(final DeviceEntry deviceEntry, final Set<BleHash> bleHashSet, final Set<BleHash> addressBleHashSet) {
        final Device device = getDevice(deviceEntry);

        if (device.hasActiveConnection()) return DevicePowerState.ON;

        if (device.hasTandemConnection()) return DevicePowerState.ON;

        if (device.getCapability().getFirstSecondaryBdAddress() == null && bleHashSet.contains(device.getCapability().getBleHash()))
            return DevicePowerState.ON;

        if (device.getCapability().getFirstSecondaryBdAddress() != null && addressBleHashSet.contains(device.getCapability().getBleHash()))
            return DevicePowerState.ON;

        return DevicePowerState.OFF;
    }

    public static boolean hasBleProtocol(final DeviceEntry deviceEntry) {
        final Set<Protocol> protocols = getDevice(deviceEntry).getCapability().getProtocols();
        return !Collections.disjoint(protocols, BLE_PROTOCOLS);
    }

    /**
     * Only devices with a BT address that are connected neither by network nor by BT can need pairing.
     * Pairing is then required unless the device has an MC protocol and MC info reporting it
     * unsupported.
     */
    public static boolean isPairingRequired(final DeviceEntry deviceEntry) {
        final Device device = getDevice(deviceEntry);

        if (device.getCapability().getFirstBdAddress() == null) return false;

        if (device.hasActiveConnection() || device.hasTandemConnection()) return false;

        final boolean hasMcProtocol = device.getCapability().hasProtocol(Protocol.MC_BT) || device.getCapability().hasProtocol(Protocol.MC_BLE);

        return !hasMcProtocol || device.getCapability().getMcInfo() == null || device.getCapability().getMcInfo().isSupported();
    }
}
