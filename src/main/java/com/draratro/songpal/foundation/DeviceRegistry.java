package com.draratro.songpal.foundation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ble.client.AdPacketDynamicInfo;
import com.draratro.songpal.ble.client.AdPacketStaticInfo;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.device.DeviceAcceptanceFilter;
import com.draratro.songpal.foundation.device.DeviceComparator;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.McOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import com.draratro.songpal.foundation.j2objc.TandemOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.spble.AdvertisingPacketType;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.foundation.j2objc.tandem.McHandler;
import com.draratro.songpal.foundation.j2objc.tandem.TandemHandler;
import com.draratro.songpal.foundation.scalar.ScalarHandler;
import com.draratro.songpal.foundation.spble.SpBleHandler;
import com.draratro.songpal.foundation.tandem.McSppConnectionInitiator;
import com.draratro.songpal.foundation.tandem.TandemSppConnectionInitiator;
import com.draratro.songpal.foundation.upnp.DmsAcceptanceFilter;
import com.draratro.songpal.foundation.upnp.DmsHandler;
import com.draratro.songpal.foundation.upnp.UpnpHandler;
import com.draratro.songpal.foundation.util.ModelNameProvider;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.SystemInfo;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A registry for {@link SpeakerDevice}.
 *
 */
public final class DeviceRegistry {

    private static final String logTag = DeviceRegistry.class.getSimpleName();

    /** A map from a DeviceId to a SpeakerDevice. Accessed from multiple threads. */
    private final Map<DeviceId, SpeakerDevice> devices = new LinkedHashMap<>();

    private final NwObserver.Listener networkListener = new NwObserver.Listener() {
        @Override
        public void onNetworkLost() {
            synchronized (devices) {
                final Iterator<Map.Entry<DeviceId, SpeakerDevice>> iter =
                        devices.entrySet().iterator();
                while (iter.hasNext()) {
                    final SpeakerDevice device = iter.next().getValue();
                    // Every device is partially disconnected. Only devices without a Tandem
                    // connection are also removed and reported with Protocol.UNKNOWN.
                    // Iterator.remove keeps the ongoing iteration valid.
                    device.disconnectIpConnections();
                    if (!device.hasTandemConnection()) {
                        iter.remove();
                        deactivate(device, Protocol.UNKNOWN);
                    }
                }
            }
            // dmsHandler stays null until attachDms is called.
            if (dmsHandler != null) {
                dmsHandler.onStart();
            }
        }
    };

    private final TandemHandler tandemBtHandler = new TandemHandler() {
        @Override
        public void onTandemLost(@NonNull DeviceId deviceId) {
            handleTandemLost(deviceId, Protocol.TANDEM_BT);
        }

        @Override
        public void onTandemReceived(@NonNull DeviceId deviceId, @NonNull Tandem tandem, @NonNull String name) {
            handleTandemDiscovered(deviceId, tandem, name);
        }
    };

    private final TandemHandler tandemIpHandler = new TandemHandler() {
        @Override
        public void onTandemLost(@NonNull DeviceId deviceId) {
            handleTandemLost(deviceId, Protocol.TANDEM_IP);
        }

        @Override
        public void onTandemReceived(@NonNull DeviceId deviceId, @NonNull Tandem tandem, @NonNull String name) {
            handleTandemDiscovered(deviceId, tandem, name);
        }
    };

    private final TandemHandler tandemBleHandler = new TandemHandler() {
        @Override
        public void onTandemLost(@NonNull DeviceId deviceId) {
            handleTandemLost(deviceId, Protocol.TANDEM_BLE);
        }

        @Override
        public void onTandemReceived(@NonNull DeviceId deviceId, @NonNull Tandem tandem, @NonNull String name) {
            handleTandemDiscovered(deviceId, tandem, name);
        }
    };

    private final ScalarHandler scalarHandler = new ScalarHandler() {
        @Override
        public void onScalarChanged(@NonNull DeviceId deviceId, @NonNull Scalar scalar, @NonNull String name) {
            String sysName;
            SystemInfo systemInfo;

            SpLog.debug(logTag, "onDiscovered Scalar at " + name);
            SpeakerDevice device;
            synchronized (devices) {
                device = devices.get(deviceId);
                if (device == null) {
                    // A newly created device is not put into the map here. It becomes visible to
                    // getDevice only when notifyDeviceUpdated stores it at the end of this
                    // handler.
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                }
            }
            device.getCapability().addUpnpUuids(deviceIdProvider.getUpnpUuids(deviceId));

            systemInfo = scalar.getSystemInfo();

            sysName = systemInfo.getBdAddress();
            if (sysName != null) {
                try {
                    BdAddress sysBdAddress = new BdAddress(sysName);
                    device.getCapability().addBdAddress(sysBdAddress);
                } catch (IdSyntaxException e) {
                    SpLog.warn(logTag, "BD Address IdSyntax error: " + sysName);
                }
            }

            for (String mac : systemInfo.getAddresses()) {
                try {
                    MacAddress macAddress = new MacAddress(mac);
                    device.getCapability().addMacAddress(macAddress);
                } catch (IdSyntaxException e) {
                    SpLog.warn(logTag, "MAC Address IdSyntax error: " + mac);
                }
            }

            sysName = systemInfo.getWirelessMacAddress();
            if (sysName != null) {
                try {
                    MacAddress macAddress = new MacAddress(sysName);
                    device.getCapability().addMacAddress(macAddress);
                } catch (IdSyntaxException e) {
                    SpLog.warn(logTag, "MAC Address IdSyntax error: " + sysName);
                }
            }


            sysName = systemInfo.getModelName();
            if (sysName != null) {
                device.getCapability().setDisplayName(sysName);
            }

            sysName = systemInfo.getSerialNumber();
            if (sysName != null) {
                device.getCapability().setExtraInfo(sysName);
            }

            // A vendor name that is already set, for example from UPnP or a BLE advertisement,
            // takes precedence over the Scalar interface's vendor name.
            if (device.getCapability().getVendorName() == null) {
                device.getCapability().setVendorName(scalar.getInterfaceInformation().modelName);
            }

            sysName = systemInfo.getBleId();
            if (!TextUtils.isEmpty(sysName)) {
                try {
                    // There is no length check here. Up to 16 hex digits parse, and the cast keeps
                    // only the low 32 bits. Longer or non-hex text lands in the catch.
                    final long hash = Long.parseLong(sysName, 16);
                    device.getCapability().setBleHash(BleHash.of((int) hash));
                } catch (IllegalArgumentException e) {
                    SpLog.warn(logTag, "Illegal BleHash: " + sysName);
                }
            }

            if (null != systemInfo.getDeviceType()) {
                device.getCapability().setModelColor(ModelColor.fromLabel(systemInfo.getDeviceType()));
            }

            device.attachScalar(scalar);

            SpLog.debug(logTag, "DeviceId: " + deviceId
                    + " - BdAddress: " + device.getCapability().getFirstBdAddress()
                    + " - UpnpUuid: " + device.getCapability().getFirstUpnpUuid()
                    + " - BleHash: " + device.getCapability().getBleHash()
            );
            notifyDeviceUpdated(device, Protocol.SCALAR);
        }

        @Override
        public void onScalarAck(@NonNull DeviceId deviceId, @Nullable Scalar scalar) {
            SpLog.debug(logTag, "onDiscoveredCustomInstall Scalar");

            SpeakerDevice device;
            synchronized (devices) {
                device = devices.get(deviceId);
            }
            if (device == null) {
                broadcastInactivated(deviceId, Protocol.SCALAR);
                return;
            }

            // Verify that it is the same instance of Scalar.
            if (device.getScalar() == scalar) {
                // The device is removed outright even when the Scalar instances differ.
                // removeDevice with true also drops the recognition entry and broadcasts
                // DEVICE_ID_INVALIDATED, before the inactivation broadcast below.
                device.disconnectScalar();
            }
            removeDevice(device.getId(), true);
            deactivate(device, Protocol.SCALAR);
        }

        @Override
        public void onScalarError(@NonNull DeviceId deviceId, @Nullable Scalar scalar) {
            SpLog.debug(logTag, "onLost Scalar");
            SpeakerDevice device;
            synchronized (devices) {
                device = devices.get(deviceId);
            }
            // Unknown ids still get an inactivation broadcast, so listeners holding state for the
            // id can drop it.
            if (device == null) {
                broadcastInactivated(deviceId, Protocol.SCALAR);
                return;
            }

            // Verify that it is the same instance of Scalar.
            if (scalar == null || device.getScalar() == scalar) {
                device.disconnectScalar();
            }
            removeIfInactive(device);
            deactivate(device, Protocol.SCALAR);
        }
    };

    private final UpnpHandler upnpHandler = new UpnpHandler() {
        @Override
        public void onDeviceRemoved(@NonNull DeviceId deviceId) {
            SpLog.debug(logTag, "onLost UPnP");
            synchronized (devices) {
                SpeakerDevice device = devices.get(deviceId);
                if (device == null) {
                    broadcastInactivated(deviceId, Protocol.UPNP);
                    return;
                }

                device.disconnectUpnp();
                removeIfInactive(device);
                deactivate(device, Protocol.UPNP);
            }
        }

        @Override
        public void onDeviceAdded(@NonNull DeviceId deviceId, @NonNull Upnp upnp) {
            SpLog.debug(logTag, "onDiscovered Upnp");
            synchronized (devices) {
                SpeakerDevice device = devices.get(deviceId);
                if (device == null) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                }
                device.getCapability().addUpnpUuids(deviceIdProvider.getUpnpUuids(deviceId));
                device.attachUpnp(upnp);

                final Capability cap = device.getCapability();
                // Unlike the Scalar path, UPnP always overwrites the model name, vendor name and
                // model code with the values from the description.
                cap.setModelName(upnp.getDescription().modelName);
                cap.setVendorName(upnp.getDescription().modelName);
                // DDParser keeps the <manufacturer> text under DescriptionContent.upc.
                cap.setModelCode(upnp.getDescription().upc);
                notifyDeviceUpdated(device, Protocol.UPNP);
            }
        }
    };

    private final SpBleHandler spBleHandler = new SpBleHandler() {
        @Override
        public void onDeviceDisconnected(@NonNull DeviceId deviceId) {
            SpLog.debug(logTag, "onLost BleDevice");
            synchronized (devices) {
                SpeakerDevice device = devices.get(deviceId);
                if (device == null) {
                    broadcastInactivated(deviceId, Protocol.SP_BLE);
                    return;
                }

                // The BLE capability is cleared so that a later rediscovery rebuilds it from that
                // advertisement's static info, instead of only updating the dynamic part.
                device.getCapability().setBleCapability(null);
                device.detachBle(context);
                removeIfInactive(device);
                deactivate(device, Protocol.SP_BLE);
            }
        }

        @Override
        public void onDeviceFound(@NonNull DeviceId deviceId, @NonNull BleDevice bleDevice) {
            SpLog.debug(logTag, "onDiscovered BleDevice");
            synchronized (devices) {
                SpeakerDevice device = devices.get(deviceId);
                final AdPacketStaticInfo staticInfo = bleDevice.getAdPacketStaticInfo();
                final AdPacketDynamicInfo dynamicInfo = bleDevice.getAdPacketDynamicInfo();
                if (device == null) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                    // Static advertisement data (hash, vendor name, colour) is applied only when
                    // the device is first created. Later advertisements refresh only the dynamic
                    // info.
                    device.getCapability().setBleHash(BleHash.of(staticInfo.getHashValue()));
                    device.getCapability().setVendorName(ModelNameProvider.getModelName(context, staticInfo.getModelId(), staticInfo.getVariantId()));
                    device.getCapability().setModelColor(staticInfo.getModelColor());
                }
                BleCapability bleCapability = device.getCapability().getBleCapability();
                if (bleCapability == null) {
                    bleCapability = new BleCapability(staticInfo, dynamicInfo);
                    device.getCapability().setBleCapability(bleCapability);
                } else {
                    bleCapability.update(dynamicInfo);
                    // A device that already has a BLE device attached only gets its dynamic info
                    // refreshed. Repeated advertisements therefore send no update broadcast.
                    if (null != device.getBleDevice())
                        return;
                }
                device.attachBle(bleDevice);
                notifyDeviceUpdated(device, Protocol.SP_BLE);
            }
        }
    };

    private final RawBleHandler rawBleHandler = new RawBleHandler() {
        @Override
        public void onAdvertisingPacket(@NonNull BleHash hash, @NonNull AdvertisingPacketType type) {
            // Every detection is broadcast whether or not the hash belongs to a registered device.
            // The registry map is not touched.
            final Intent intent = new Intent(ACTION_BLE_DEVICE_DETECTED)
                    .putExtra(EXTRA_DEVICE_BLE_HASH, hash.getValue())
                    .putExtra(EXTRA_ADVERTISING_PACKET_TYPE, type);
            notificationCenter.sendBroadcast(intent);
        }
    };

    private final McHandler mcBtHandler = new McHandler() {
        @Override
        public void onDisconnected(DeviceId deviceId) {
            handleMcLost(deviceId, Protocol.MC_BT);
        }

        @Override
        public void onMcReceived(DeviceId deviceId, Mc mc) {
            handleMcDiscovered(deviceId, mc);
        }
    };

    private final McHandler mcBleHandler = new McHandler() {
        @Override
        public void onDisconnected(DeviceId deviceId) {
            handleMcLost(deviceId, Protocol.MC_BLE);
        }

        @Override
        public void onMcReceived(DeviceId deviceId, Mc mc) {
            handleMcDiscovered(deviceId, mc);
        }
    };

    private static final String ACTION_PREFIX = "com.draratro.songpal.foundation.DeviceRegistry";

    /**
     * DEVICE_UPDATED_ACTION is broadcast when a device is found or updated.
     */
    public static final String DEVICE_UPDATED_ACTION = ACTION_PREFIX + ".DEVICE_UPDATED";

    /**
     * The BLE hash of a detected peripheral, sent with {@link #ACTION_BLE_DEVICE_DETECTED}.
     */
    public static final String EXTRA_DEVICE_BLE_HASH = ACTION_PREFIX + ".EXTRA_DEVICE_BLE_HASH";

    /**
     * The UUID of the Device ID that is sent with an action.
     */
    public static final String EXTRA_DEVICE_ID_UUID = ACTION_PREFIX + ".EXTRA_DEVICE_ID_UUID";

    /**
     * Signifies that a device does not have a certain {@link Protocol} any more.
     * (it can be distinguished by {@link DeviceRegistry#LOST_PROTOCOL})
     */
    public static final String DEVICE_FUNCTION_INACTIVATED_ACTION = ACTION_PREFIX + ".DEVICE_FUNCTION_INACTIVATED";

    /**
     * Signifies that a BLE peripheral was detected.
     * (it can be distinguished by EXTRA_ADVERTISING_PACKET_TYPE).
     */
    public static final String ACTION_BLE_DEVICE_DETECTED = ACTION_PREFIX + ".ACTION_BLE_DEVICE_DETECTED";

    /**
     * This contains an {@link AdvertisingPacketType} instance that describes the type of
     * a detected advertising packet.
     */
    public static final String EXTRA_ADVERTISING_PACKET_TYPE = ACTION_PREFIX + ".EXTRA_ADVERTISING_PACKET_TYPE";

    /**
     * The {@link Protocol} that caused the device to be updated, as {@link Protocol#getWireName()}.
     */
    public static final String NEW_PROTOCOL = ACTION_PREFIX + ".NEW_PROTOCOL";

    /**
     * The {@link Protocol} that was lost for the device, as {@link Protocol#getWireName()}.
     */
    public static final String LOST_PROTOCOL = ACTION_PREFIX + ".LOST_PROTOCOL";

    /**
     * Action notifies there's detection of "Not Supported" version.
     */
    public static final String DEVICE_DETECTED_UNSUPPORTED_ACTION = ACTION_PREFIX + ".DEVICE_DETECTED_UNSUPPORTED";

    /**
     * A boolean extra. True if the "Unsupported" device's version is lower than supported,
     * false if it is higher.
     */
    public static final String EXTRA_VERSION_LOWER_OR_HIGHER = ACTION_PREFIX + ".EXTRA_VERSION_LOWER_OR_HIGHER";

    /**
     * The "Unsupported" device's {@link Protocol}, as {@link Protocol#getWireName()}.
     */
    public static final String EXTRA_DETECTED_PROTOCOL = ACTION_PREFIX + ".EXTRA_DETECTED_PROTOCOL";

    /**
     * Action notifies device IDs are released.
     */
    public static final String DEVICE_ID_INVALIDATED_ACTION = ACTION_PREFIX + ".DEVICE_ID_INVALIDATED";

    /**
     * This is the number of recognized ids beyond nine, for example 12 ids give 3. A result of
     * zero or less means nothing is stale.
     */
    private int staleCount() {
        return recognitionManager.getDeviceIds().size() - 9;
    }

    /**
     * Merges two devices that are the same.
     */
    private void mergeDevices(@NonNull SpeakerDevice device1, @NonNull SpeakerDevice device2) {
        ArgsCheck.notNull(device1, device2);
        deviceMerger.mergeDevice(device1, device2);

        // See if there is anything to clean up
        if (!device1.getId().equals(device2.getId())) {
            // Java monitors are reentrant, so callers such as notifyDeviceUpdated can already hold
            // this lock without deadlocking here.
            synchronized (devices) {
                devices.remove(device2.getId());
            }
            recognitionManager.removeDevice(device2.getId());
        }
    }

    private void mergeWithCapability(@NonNull Capability capability, @NonNull DeviceId oldId, @NonNull SpeakerDevice device) {
        DeviceId newId = device.getId();
        deviceMerger.mergeWithCapability(capability, oldId, device);

        // See if there is anything to clean up
        if (!oldId.equals(newId)) {
            synchronized (devices) {
                devices.remove(newId);
            }
            recognitionManager.removeDevice(newId);
        }
    }

    private void notifyDeviceUpdated(@NonNull SpeakerDevice device, @NonNull Protocol registeredProtocol) {
        SpLog.debug(logTag, "onDeviceUpdated: " + device.getCapability().getVendorName() + " " + registeredProtocol);
        if (disabledProtocols.contains(registeredProtocol)) {
            SpLog.info(logTag, "protocol disabled: " + registeredProtocol);
            return;
        }

        // The whole merge-and-store sequence runs under one lock, so other threads never see a
        // device merged but not yet stored.
        synchronized (devices) {
            SpeakerDevice mergedDevice = null;
            if (deviceComparator != null) {
                for (DeviceId deviceId : getDeviceIds()) {
                    Capability capability = recognitionManager.getCapability(deviceId);
                    if (capability != null && deviceComparator.supportsCapability(device, capability)) {
                        mergeWithCapability(capability, deviceId, device);
                    }
                }

                Set<SpeakerDevice> deleteDevices = new HashSet<>();
                // This iterates a snapshot and only collects matches other than the device itself,
                // which is already in the map when it was stored before. The merging happens in a
                // second loop, because mergeDevices removes entries from `devices` and must not do
                // so while the map itself is being walked.
                for (SpeakerDevice existingDevice : new HashSet<>(devices.values())) {
                    if (existingDevice != device && deviceComparator.isSameKind(device, existingDevice)) {
                        deleteDevices.add(existingDevice);
                    }
                }

                // Each matching device absorbs the one before it: the first pass folds the new
                // device into a match, and each later pass folds the previous survivor into the
                // next match. Once the loop ends, `device` is the last match, and only its id is
                // kept in the map and in recognition. If none match, `device` stays the new
                // device.
                for (SpeakerDevice deleteDevice : deleteDevices) {
                    mergeDevices(deleteDevice, device);
                    device = deleteDevice;
                }
                mergedDevice = device;
            }
            device = mergedDevice != null ? mergedDevice : device;
            // The device is stored under its id even when the acceptance filter rejects it below.
            // A rejected device is still returned by getDevice, but it gets no update broadcast.
            devices.put(device.getId(), device);
        }

        // If filtered out, don't send the broadcast.
        if (!passesAcceptanceFilter(device)) {
            return;
        }

        final Intent intent = new Intent(DEVICE_UPDATED_ACTION)
                .putExtra(EXTRA_DEVICE_ID_UUID, device.getId().getUuid())
                .putExtra(NEW_PROTOCOL, registeredProtocol.getWireName());
        notificationCenter.sendBroadcast(intent);
    }

    private void deactivate(@NonNull SpeakerDevice device, @NonNull Protocol inactiveProtocol) {
        broadcastInactivated(device.getId(), inactiveProtocol);
    }

    private void broadcastInactivated(@NonNull DeviceId deviceId, @NonNull Protocol inactiveProtocol) {
        final Intent intent = new Intent(DEVICE_FUNCTION_INACTIVATED_ACTION)
                .putExtra(EXTRA_DEVICE_ID_UUID, deviceId.getUuid())
                .putExtra(LOST_PROTOCOL, inactiveProtocol.getWireName());
        notificationCenter.sendBroadcast(intent);
    }

    private void handleMcDiscovered(DeviceId deviceId, Mc mc) {
        SpLog.debug(logTag, "onDiscovered Mc");

        SpeakerDevice device;
        synchronized (devices) {
            device = devices.get(deviceId);
            if (device == null) {
                if (mc.getTransport() == Transport.SPP) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                } else if (mc.getTransport() == Transport.BLE) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                } else {
                    SpLog.warn(logTag, "Not implemented: " + mc.getTransport());
                    return;
                }
            }
        }
        if (mc.getTransport() == Transport.SPP) {
            try {
                // SPP addresses become the primary BD address, and BLE addresses become the
                // secondary (LE) address. handleTandemDiscovered applies the same split.
                BdAddress bdAddr = new BdAddress(mc.getSppAddress());
                device.getCapability().addBdAddress(bdAddr);
            } catch (IdSyntaxException e) {
                SpLog.warn(logTag, "Invalid bdAddr", e);
            }
        } else if (mc.getTransport() == Transport.BLE) {
            try {
                BdAddress bdAddr = new BdAddress(mc.getBleAddress());
                device.getCapability().addSecondaryBdAddress(bdAddr);
            } catch (IdSyntaxException e) {
                SpLog.warn(logTag, "Invalid bdLeAddr", e);
            }
        }

        device.attachMc(mc);
        SpLog.debug(logTag, "DeviceId: " + deviceId
                + " - BdAddress(Classic): " + device.getCapability().getFirstBdAddress()
                + " - BdAddress(LE): " + device.getCapability().getFirstSecondaryBdAddress()
                + " - BleHash: " + device.getCapability().getBleHash()
        );
        // Only SPP and BLE reach this point, because other transports returned above.
        notifyDeviceUpdated(device, mc.getTransport() == Transport.SPP ? Protocol.MC_BT : Protocol.MC_BLE);
    }

    private void handleMcLost(DeviceId deviceId, Protocol protocol) {
        SpLog.debug(logTag, "onLost Mc [ DeviceId : " + deviceId + ", Protocol : " + protocol + " ]");

        SpeakerDevice device;
        synchronized (devices) {
            device = devices.get(deviceId);
        }
        if (device == null) {
            broadcastInactivated(deviceId, protocol);
            return;
        }

        device.detachMc();
        removeIfInactive(device);
        deactivate(device, protocol);
    }

    private void handleTandemDiscovered(DeviceId deviceId, Tandem tandem, String name) {
        SpLog.debug(logTag, "onDiscovered Tandem");

        // Over SPP and BLE, only Tandem API versions from 12288 up to the configured limit are supported.
        int tandemApiVersion = tandem.getCapability().protocolVersion;
        // Only SPP and BLE links are version-checked. Tandem over IP is accepted at any API
        // version. The upper bound `port` comes from the builder's limit, or 20819 when none is
        // given.
        if ((tandem.getTransport() == Transport.SPP
                || tandem.getTransport() == Transport.BLE)
                && (tandemApiVersion < 12288 || tandemApiVersion > port)) {

            // version is unsupported.
            tandem.shutdown();
            Protocol protocol =
                    tandem.getTransport() == Transport.SPP
                            ? Protocol.TANDEM_BT : Protocol.TANDEM_BLE;
            // A version below 12288 is reported as "lower" (true). Anything above the limit is
            // reported as "higher" (false). Either way the Tandem is shut down and no device is
            // created or updated.
            if (tandemApiVersion < 12288) {
                broadcastUnsupported(protocol, true);
            } else {
                broadcastUnsupported(protocol, false);
            }
            return;
        }

        SpeakerDevice device;
        synchronized (devices) {
            device = devices.get(deviceId);
            if (device == null) {
                // All three supported transports create the device the same way. Any other
                // transport returns before the device is touched.
                if (tandem.getTransport() == Transport.SPP) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                } else if (tandem.getTransport() == Transport.BLE) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                } else if (tandem.getTransport() == Transport.IP) {
                    device = SpeakerDevice.create(recognitionManager, deviceId);
                } else {
                    SpLog.warn(logTag, "Not implemented: " + tandem.getTransport());
                    return;
                }
            }
        }

        // Add the addresses and UUIDs already known for this device id
        device.getCapability().addBdAddresses(deviceIdProvider.getBdAddresses(deviceId));
        device.getCapability().addSecondaryBdAddresses(deviceIdProvider.getLeBdAddresses(deviceId));
        device.getCapability().addUpnpUuids(deviceIdProvider.getUpnpUuids(deviceId));

        if (!TextUtils.isEmpty(tandem.getCapability().bdAddress)) {
            try {
                final BdAddress bdAddr = new BdAddress(tandem.getCapability().bdAddress);
                device.getCapability().addBdAddress(bdAddr);
            } catch (IdSyntaxException e) {
                SpLog.warn(logTag, "Invalid bdAddr", e);
            }
        }

        if (!TextUtils.isEmpty(tandem.getCapability().address)) {
            try {
                final BdAddress bdAddr = new BdAddress(tandem.getCapability().address);
                device.getCapability().addSecondaryBdAddress(bdAddr);
            } catch (IdSyntaxException e) {
                SpLog.warn(logTag, "Invalid bdLeAddr", e);
            }
        }

        if (tandem.getCapability().modelSeries != null) {
            device.getCapability().setModelSeries(tandem.getCapability().modelSeries);
        }

        final String bleHashString = tandem.getCapability().bleHash;
        // The hash must be exactly 8 hex digits, which is 32 bits. parseLong is used because
        // values above 7FFFFFFF would overflow Integer.parseInt. The cast then keeps the bit
        // pattern, so FFFFFFFF becomes the int -1. Parse failures throw NumberFormatException,
        // which is caught as IllegalArgumentException.
        if (bleHashString != null && bleHashString.length() == 8) {
            try {
                final long hash = Long.parseLong(bleHashString, 16);
                device.getCapability().setBleHash(BleHash.of((int) hash));
            } catch (IllegalArgumentException e) {
                SpLog.warn(logTag, "Illegal BleHash: " + bleHashString);
            }
        }

        Protocol protocol;
        switch (tandem.getTransport()) {
            case SPP:
                device.attachTandemBt(tandem);
                protocol = Protocol.TANDEM_BT;
            break;
            case BLE:
                device.attachTandemBle(tandem);
                protocol = Protocol.TANDEM_BLE;
            break;
            case IP:
                device.attachTandemIp(tandem);
                protocol = Protocol.TANDEM_IP;
            break;
            // This return happens after the device may have been created, but before it is stored,
            // so an unknown transport leaves the map unchanged.
            default:
                SpLog.warn(logTag, "Illegal Transport: " + tandem.getTransport());
                return;
        }
        SpLog.debug(logTag, "DeviceId: " + deviceId
                + " - BdAddress(Classic): " + device.getCapability().getFirstBdAddress()
                + " - BdAddress(LE): " + device.getCapability().getFirstSecondaryBdAddress()
                + " - UpnpUuid: " + device.getCapability().getFirstUpnpUuid()
                + " - BleHash: " + device.getCapability().getBleHash()
        );
        notifyDeviceUpdated(device, protocol);
    }

    private void handleTandemLost(@NonNull DeviceId deviceId, @NonNull Protocol protocol) {
        SpLog.debug(logTag, "onLost Tandem [ DeviceId : " + deviceId + ", Protocol : " + protocol + " ]");

        SpeakerDevice device;
        synchronized (devices) {
            device = devices.get(deviceId);
        }
        if (device == null) {
            broadcastInactivated(deviceId, protocol);
            return;
        }

        // Protocols other than the three Tandem ones disconnect nothing, but they still go through
        // removeIfInactive and the inactivation broadcast.
        switch (protocol) {
            case TANDEM_BT:
                device.disconnectTandemBt();
                break;
            case TANDEM_BLE:
                device.disconnectTandemBle();
                break;
            case TANDEM_IP:
                device.disconnectTandemIp();
                break;
        }
        removeIfInactive(device);
        deactivate(device, protocol);
    }

    private void collectStaleIds(List<DeviceId> deviceIds) {
        // Only the first `stale` entries of the stored ids are checked. An entry that fails to
        // parse as a UUID is skipped but still uses up one of those slots, so fewer ids than
        // `stale` may be dropped.
        final int stale = staleCount();
        if (stale > 0) {
            final List<String> storedIds = recognitionManager.getStoredIds();
            for (int i = 0; i < stale; i++) {
                final DeviceId deviceId;
                try {
                    deviceId = DeviceId.of(UUID.fromString(storedIds.get(i)));
                } catch (IllegalArgumentException e) {
                    SpLog.error(logTag, e.toString());
                    continue;
                }
                // A stale id with no live device is removed completely and reported to the caller.
                // An id whose device is still live only loses its recognition entry and is not
                // added to the list.
                if (getDevice(deviceId) == null) {
                    removeDevice(deviceId, true);
                    deviceIds.add(deviceId);
                } else {
                    recognitionManager.removeDevice(deviceId);
                }
            }
        }
    }

    private void removeIfInactive(SpeakerDevice device) {
        // The device leaves the map only when it has neither a Tandem connection nor any other
        // active connection. The network observer forgets it whenever no active connection
        // remains, even if a Tandem link keeps it in the map.
        if (!device.hasTandemConnection() && !device.hasActiveConnection()) {
            synchronized (devices) {
                devices.remove(device.getId());
            }
            device.disconnectAll();
        }
        if (!device.hasActiveConnection()) {
            nwObserver.forgetDevice(device.getId(), true);
        }
    }

    private final NotificationCenter notificationCenter;

    private final RecognitionManagerSingle recognitionManager;
    private final DeviceIdProvider deviceIdProvider;

    private final BtObserver btObserver;
    private final NwObserver nwObserver;
    private final BleObserver bleObserver;
    private final Context context;

    private DmsHandler dmsHandler;

    private final TandemSppConnectionInitiator tandemSppInitiator;
    private final TandemOverBleConnectionInitiator tandemBleInitiator;

    private final McSppConnectionInitiator mcSppInitiator;
    private final McOverBleConnectionInitiator mcBleInitiator;

    private final DeviceAcceptanceFilter acceptanceFilter;
    private final DeviceComparator deviceComparator;

    private final int port;

    private final DeviceMerger deviceMerger;

    /** Protocols switched off by setProtocolEnabled; devices are not announced under them. */
    private final Set<Protocol> disabledProtocols = Collections.synchronizedSet(EnumSet.noneOf(Protocol.class));

    /** The group registries built on this registry; Foundation attaches them once built. */
    private MrGroupRegistry mrGroupRegistry;
    private McGroupRegistry mcGroupRegistry;
    private BtMcGroupRegistry btMcGroupRegistry;

    DeviceRegistry(@NonNull Foundation.Builder builder, @NonNull NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
        recognitionManager = new RecognitionManagerSingle(builder.storage, AndroidThread.getInstance());
        deviceIdProvider = new DeviceIdProvider(builder.storage, AndroidThread.getInstance());

        btObserver = new BtObserver(deviceIdProvider);
        // The listener and handler fields are set by field initializers, which run before this
        // constructor body, so they are non-null when passed here.
        nwObserver = new NwObserver(builder.context, deviceIdProvider, networkListener, builder.networkBinder);
        bleObserver = new BleObserver(builder.context, deviceIdProvider);
        context = builder.context;

        deviceMerger = new DeviceMerger(deviceIdProvider, notificationCenter);

        tandemSppInitiator = new TandemSppConnectionInitiator(tandemBtHandler, deviceIdProvider);
        tandemBleInitiator = new TandemOverBleConnectionInitiator(tandemBleHandler, deviceIdProvider, AndroidThread.getInstance());

        mcSppInitiator = new McSppConnectionInitiator(mcBtHandler, deviceIdProvider);
        mcBleInitiator = new McOverBleConnectionInitiator(mcBleHandler, deviceIdProvider, AndroidThread.getInstance());
        deviceComparator = builder.deviceComparator;

        acceptanceFilter = builder.deviceAcceptanceFilter;

        // The builder's limit overrides the default maximum Tandem API version.
        port = (builder.limit != null) ? builder.limit : 20819;

        // Only observers for the requested protocols are started or given handlers. The MC
        // handlers are reached only through their connection initiators.
        if (builder.protocols.contains(Protocol.TANDEM_BT)) {
            btObserver.start(builder.context, builder.sppFirewall, tandemBtHandler);
        }
        if (builder.protocols.contains(Protocol.SCALAR)) {
            nwObserver.setScalarHandler(scalarHandler, builder.scalarAcceptanceFilter);
        }
        if (builder.protocols.contains(Protocol.UPNP)) {
            nwObserver.setUpnpHandler(upnpHandler, builder.upnpAcceptanceFilter);
        }
        if (builder.protocols.contains(Protocol.TANDEM_IP)) {
            nwObserver.setTandemHandler(tandemIpHandler);
        }
        if (builder.protocols.contains(Protocol.SP_BLE)) {
            bleObserver.setBleHandler(spBleHandler);
            bleObserver.setRawBleHandler(rawBleHandler);
        }
    }

    /**
     * Finds a DeviceId by its BD Address
     * @param deviceId a BD address
     * @return the DeviceId found for the address
     */
    public DeviceId findIdByBdAddress(BdAddress deviceId) {
        return deviceIdProvider.findByBdAddress(deviceId);
    }


    /**
     * Find a DeviceId by its LE BD Address
     * @param deviceAddress a valid device address
     * @return the DeviceId found for the address
     */
    public DeviceId findIdByBleAddress(BdAddress deviceAddress) {
        return deviceIdProvider.findByLeBdAddress(deviceAddress);
    }

    /**
     * Gets the {@link McOverBleConnectionInitiator} instance for initiating MC connection.
     * @return McOverBleConnectionInitiator instance
     */
    @NonNull
    public McOverBleConnectionInitiator getMcOverBleInitiator() {
        return mcBleInitiator;
    }

    /**
     * Gets the {@link McSppConnectionInitiator} instance for initiating MC connection.
     * @return McSppConnectionInitiator instance
     */
    @NonNull
    public McSppConnectionInitiator getMcSppInitiator() {
        return mcSppInitiator;
    }

    /**
     * Gets the set of BLE hashes seen in BLE advertising packets.
     * @return the set of scanned hashes
     */
    @NonNull
    public Set<BleHash> getScannedBleHashes() {
        return bleObserver.getAdvertisedHashes();
    }

    /**
     * Gets the set of known BLE IDs
     * @return the set of hashes registered
     */
    @NonNull
    public Set<BleHash> getRegisteredBleHashes() {
        return bleObserver.getLeHashes();
    }

    /**
     * Gets the current set of recognized DeviceId objects.
     *
     * {@link #getRecognitionName} get the name of a particular DeviceId.
     * @return the set of {@link DeviceId}s
     */
    @NonNull
    public Set<DeviceId> getDeviceIds() {
        return recognitionManager.getDeviceIds();
    }

    /**
     * Gets the {@link TandemOverBleConnectionInitiator} instance for initiating Tandem connection.
     * @return TandemOverBleConnectionInitiator instance
     */
    @NonNull
    public TandemOverBleConnectionInitiator getTandemOverBleInitiator() {
        return tandemBleInitiator;
    }

    /**
     * Gets the {@link TandemSppConnectionInitiator} instance for initiating Tandem connection.
     * @return TandemSppConnectionInitiator instance
     */
    @NonNull
    public TandemSppConnectionInitiator getTandemSppInitiator() {
        return tandemSppInitiator;
    }

    /**
     * Retrieves the recognition name for a particular device.
     * @param id the ID of the device which name is retrieved
     * @return the recognition name for the device
     */
    @NonNull
    public String getRecognitionName(@NonNull DeviceId id) {
        return recognitionManager.getSavedData(id);
    }

    /**
     * @param deviceId the ID of the device being queried
     * @return true if the DeviceId is registered with the DeviceRegistry
     */
    public boolean isRecognized(@NonNull DeviceId deviceId) {
        ArgsCheck.notNull(deviceId);
        return recognitionManager.isRegistered(deviceId);
    }

    /**
     * Check to see if the device is accepted
     * @param device the device to be tested
     * @return true if an AcceptanceFilter is provided in Foundation#Builder and it accepts the device
     */
    public boolean passesAcceptanceFilter(@NonNull Device device) {
        // A missing filter counts as rejecting every device.
        return acceptanceFilter != null && acceptanceFilter.accept(device);
    }

    /**
     * Assigns an LE Bluetooth address to a DeviceId.
     */
    public void registerBdAddress(@NonNull DeviceId deviceId, @NonNull BdAddress bdAddress) {
        deviceIdProvider.assignLeBdAddress(deviceId, bdAddress);
    }

    /**
     * Convenience helper function for broadcasting an unhandled Protocol.
     * The broadcast can be captured with {@link #DEVICE_DETECTED_UNSUPPORTED_ACTION}
     *
     * @param protocol the Protocol that was detected
     * @param versionLower for a broadcast of a lower-version Protocol, set true.
     *                or false for a higher-version Protocol detection.
     */
    public void broadcastUnsupported(@NonNull Protocol protocol, boolean versionLower) {
        final Intent intent = new Intent(DEVICE_DETECTED_UNSUPPORTED_ACTION)
                .putExtra(EXTRA_VERSION_LOWER_OR_HIGHER, versionLower)
                .putExtra(EXTRA_DETECTED_PROTOCOL, protocol.getWireName());
        notificationCenter.sendBroadcast(intent);
    }

    /**
     * Refreshes the devices. When "removeMode" is true, devices without a Tandem connection
     * are removed and the BLE scan is restarted.
     *
     * @param removeMode whether devices are removed before the refresh
     */
    public void refreshDevices(boolean removeMode) {
        SpLog.info(logTag, "refresh");
        if (removeMode) {
            synchronized (devices) {
                final Iterator<Map.Entry<DeviceId, SpeakerDevice>> iter =
                        devices.entrySet().iterator();
                while (iter.hasNext()) {
                    // This is the same sweep the network listener performs on a network change.
                    final SpeakerDevice device = iter.next().getValue();
                    device.disconnectIpConnections();
                    if (!device.hasTandemConnection()) {
                        iter.remove();
                        deactivate(device, Protocol.UNKNOWN);
                    }
                }
            }
        }
        // The removeMode flag is passed on unchanged, so a refresh without removal switches
        // discovery off.
        nwObserver.setDiscoveryActive(removeMode);

        if (removeMode) {
            restartBleScan();
        }
    }

    /**
     * Registers a known device for recognition, removing stale ids if there are too many.
     *
     * @param deviceId the deviceId to be registered
     * @return the removed device ids
     */
    @NonNull
    public List<DeviceId> reregisterDevice(@NonNull DeviceId deviceId) {
        ArgsCheck.notNull(deviceId);
        final List<DeviceId> removeList = new ArrayList<>();
        // Make sure the device has not already been registered.
        if (!recognitionManager.isRegistered(deviceId)) {
            // Check to see if we can find the device.
            final SpeakerDevice device = getDevice(deviceId);
            if (device != null) {
                // Stale ids are removed before registering, so the new id is never among those
                // dropped.
                collectStaleIds(removeList);
                // The device needs to be re-registered
                recognitionManager.register(deviceId, device.getCapability());
            }
        }
        return removeList;
    }

    /**
     * Clears the recognition cache.
     */
    public void clearRecognitionCache() {
        // This affects only recognition data. Devices in the map are not touched.
        recognitionManager.removeUnrecognized();
    }

    /**
     * Restarts the BLE scanning
     */
    public void restartBleScan() {
        // This call only resets the BLE observer. refreshDevices calls it after removing devices
        // when removeMode is set.
        bleObserver.reset();
    }

    void attachDms(DmsHandler dmsHandler, DmsAcceptanceFilter filter) {
        this.dmsHandler = dmsHandler;
        nwObserver.setDmsHandler(dmsHandler, filter);
    }

    void dispose() {
        SpLog.debug(logTag, "dispose");
        btObserver.stop();
        nwObserver.stop();
        // Devices are disconnected and cleared without any inactivation or invalidation
        // broadcasts.
        synchronized (devices) {
            for (SpeakerDevice device : devices.values()) {
                device.disconnectAll();
            }
            devices.clear();
        }
    }

    /**
     * Removes a device and broadcasts that its DeviceId is invalidated
     * @param deviceId The device id
     * @param removeUuidIfNeeded whether the id is also removed from recognition
     */
    public void removeDevice(@NonNull DeviceId deviceId, boolean removeUuidIfNeeded) {
        ArgsCheck.notNull(deviceId);

        // Remove from the devices
        synchronized (devices) {
            SpeakerDevice lostDevice = devices.remove(deviceId);
            if (lostDevice != null) {
                lostDevice.disconnectAll();
            }
        }
        if (removeUuidIfNeeded) {
            recognitionManager.removeDevice(deviceId);
        }
        // Passing false here differs from removeIfInactive, which passes true.
        nwObserver.forgetDevice(deviceId, false);

        // The invalidation is broadcast even when no device was in the map for this id.
        Intent intent = new Intent(DEVICE_ID_INVALIDATED_ACTION);
        intent.putExtra(EXTRA_DEVICE_ID_UUID, deviceId.getUuid());
        notificationCenter.sendBroadcast(intent);
    }

    /**
     * Gets a device by the device id.
     * @param deviceId The device id
     * @return A {@link SpeakerDevice} associated with the id, null if none is found
     */
    @Nullable
    public SpeakerDevice getDevice(@NonNull DeviceId deviceId) {
        ArgsCheck.notNull(deviceId);

        synchronized (devices) {
            return devices.get(deviceId);
        }
    }

    /**
     * Gets all devices in devices map.
     * @return a collection of all devices
     */
    @NonNull
    public Collection<Device> getAllDevices() {
        // A LinkedHashSet keeps the map's insertion order. A device stored again under an existing
        // id keeps its original position.
        Set<Device> allDevices = new LinkedHashSet<>();
        synchronized (devices) {
            for (SpeakerDevice speakerDevice : devices.values()) {
                // With a comparator set, devices not accepted by the filter are skipped.
                if (deviceComparator != null && (acceptanceFilter == null || !acceptanceFilter.accept(speakerDevice))) {
                    continue;
                }
                allDevices.add(speakerDevice);
            }
        }
        return allDevices;
    }

    /**
     * Gets the devices that have any of a specific set of Protocols.
     *
     * @param protocol EnumSet for the Protocol to check.
     * @return set of Device found with any of the specified Protocols.
     */
    @NonNull
    public Collection<Device> getDevicesByProtocols(@NonNull EnumSet<Protocol> protocol) {
        ArgsCheck.notNull(protocol);
        // An empty protocol set gives an empty result. The HashSet gives no ordering.
        Set<Device> set = new HashSet<>();
        synchronized (devices) {
            for (Device device : devices.values()) {
                for (Protocol p : protocol) {
                    if (device.getCapability().getProtocols().contains(p)) {
                        set.add(device);
                        break;
                    }
                }
            }
        }
        return set;
    }


    /**
     * Gets the devices that have a specific Protocol.
     *
     * @param protocol A specific Protocol to check.
     * @return set of device found with the specified Protocol.
     */
    @NonNull
    public Collection<Device> getDevicesByProtocol(@NonNull Protocol protocol) {
        ArgsCheck.notNull(protocol);
        Set<Device> set = new HashSet<>();
        synchronized (devices) {
            for (SpeakerDevice device : devices.values()) {
                if (device.getCapability().getProtocols().contains(protocol)) {
                    set.add(device);
                }
            }
        }
        return set;
    }

    /**
     * Gets the capability of the specified device
     *
     * @param deviceId    a valid device id
     * @return the capability of the device
     */
    public Capability getCapability(@NonNull DeviceId deviceId) {
        return recognitionManager.getCapability(deviceId);
    }

    void attachGroupRegistries(MrGroupRegistry mrGroupRegistry, McGroupRegistry mcGroupRegistry,
                               BtMcGroupRegistry btMcGroupRegistry) {
        this.mrGroupRegistry = mrGroupRegistry;
        this.mcGroupRegistry = mcGroupRegistry;
        this.btMcGroupRegistry = btMcGroupRegistry;
    }

    BleObserver getBleObserver() {
        return bleObserver;
    }

    NwObserver getNwObserver() {
        return nwObserver;
    }

    /**
     * Switches a protocol on or off: while off, devices found over it are not announced.
     */
    public void setProtocolEnabled(@NonNull Protocol protocol, boolean enabled) {
        SpLog.info(logTag, "setProtocolEnabled: " + protocol + " " + enabled);
        if (enabled) {
            disabledProtocols.remove(protocol);
        } else {
            disabledProtocols.add(protocol);
        }
    }

    /**
     * Marks a device available or not. An unavailable device is announced as inactivated; an
     * available one is looked for again.
     */
    public void updateDeviceAvailability(@NonNull DeviceId deviceId, boolean available) {
        final SpeakerDevice device = getDevice(deviceId);
        if (device == null) {
            return;
        }
        if (available) {
            nwObserver.setDiscoveryActive(false);
        } else {
            deactivate(device, Protocol.UNKNOWN);
        }
    }

    /**
     * True when the device belongs to an MR, MC or BT MC group.
     */
    public boolean isInGroup(@NonNull DeviceId deviceId) {
        if (mrGroupRegistry != null && mrGroupRegistry.findGroupByDeviceId(deviceId) != null) {
            return true;
        }
        if (mcGroupRegistry != null && mcGroupRegistry.getGroup(deviceId) != null) {
            return true;
        }
        return findBtMcGroup(deviceId) != null;
    }

    /**
     * Same as {@link #isInGroup(DeviceId)}.
     */
    public boolean isGroupMember(@NonNull DeviceId deviceId) {
        return isInGroup(deviceId);
    }

    @Nullable
    private BtMcGroup findBtMcGroup(@NonNull DeviceId deviceId) {
        if (btMcGroupRegistry == null || getDevice(deviceId) == null) {
            return null;
        }
        return btMcGroupRegistry.getGroup(deviceId);
    }
}
