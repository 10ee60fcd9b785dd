/*
 * Folds one SpeakerDevice into another and keeps the id mapping in step. mergeDevice merges
 * capabilities and moves over each connection the surviving device lacks. It then reassigns the
 * absorbed device's BD addresses, secondary BD addresses, UPnP UUIDs and BLE hash to the surviving
 * id. Whenever an assign call returns an id other than the survivor's, an update for the survivor
 * and an invalidation for that id are broadcast, and mergeWithCapability does the same id work for
 * a device that then takes over the surviving id.
 */
package com.draratro.songpal.foundation;

import android.content.Intent;

import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

/**
 * デバイスマージすクラス
 */
class DeviceMerger {

    private static final String TAG = DeviceMerger.class.getSimpleName();

    private final DeviceIdProvider deviceIdProvider;

    private final NotificationCenter notificationCenter;

    DeviceMerger(DeviceIdProvider deviceIdProvider, NotificationCenter notificationCenter) {
        this.deviceIdProvider = deviceIdProvider;
        this.notificationCenter = notificationCenter;
    }

    /**
     * Picks the LE branch for the BLE hash in mergeDeviceIds only when both sides support BLE.
     */
    private static boolean bothCapable(Capability first, Capability second) {
        return first.supportsBle() && second.supportsBle();
    }

    /**
     * Each assign call returns an id; only a non-null id that differs from the survivor triggers
     * an invalidation, so null or the survivor's own id sends nothing.
     */
    private void mergeDeviceIds(DeviceId survivingDeviceId,
                                SpeakerDevice absorbedDeviceId,
                                boolean useLeHash) {
        SpLog.debug(TAG, "mergeDeviceId [ survivingDeviceId : " + survivingDeviceId + ", absorbedDeviceId : " + absorbedDeviceId.getId() + " ]");
        for (BdAddress bdAddress : absorbedDeviceId.getCapability().getBdAddresses()) {
            DeviceId bdaDeviceId = deviceIdProvider.assignBdAddress(survivingDeviceId, bdAddress);
            if (bdaDeviceId != null && !bdaDeviceId.equals(survivingDeviceId)) {
                notifyInvalidated(bdaDeviceId, survivingDeviceId);
            }
        }
        // Secondary addresses are assigned as LE addresses.
        for (BdAddress bdAddress : absorbedDeviceId.getCapability().getSecondaryBdAddresses()) {
            DeviceId bdaDeviceId = deviceIdProvider.assignLeBdAddress(survivingDeviceId, bdAddress);
            if (bdaDeviceId != null && !bdaDeviceId.equals(survivingDeviceId)) {
                notifyInvalidated(bdaDeviceId, survivingDeviceId);
            }
        }
        for (UpnpUuid upnpUuidBase : absorbedDeviceId.getCapability().getUpnpUuids()) {
            DeviceId upnpDeviceId = deviceIdProvider.assignUpnpUuid(survivingDeviceId, upnpUuidBase);
            if (upnpDeviceId != null && !upnpDeviceId.equals(survivingDeviceId)) {
                notifyInvalidated(upnpDeviceId, survivingDeviceId);
            }
        }

        BleHash absBleHash = absorbedDeviceId.getCapability().getBleHash();
        if (absBleHash != null) {
            // With useLeHash the hash is assigned as an LE hash, otherwise as a classic one.
            if (useLeHash) {
                DeviceId assignBleDeviceId = deviceIdProvider.assignLeBleHash(survivingDeviceId, absBleHash);
                if (assignBleDeviceId != null && !assignBleDeviceId.equals(survivingDeviceId)) {
                    notifyInvalidated(assignBleDeviceId, survivingDeviceId);
                }
            } else {
                DeviceId assignBleDeviceId = deviceIdProvider.assignBleHash(survivingDeviceId, absBleHash);
                if (assignBleDeviceId != null && !assignBleDeviceId.equals(survivingDeviceId)) {
                    notifyInvalidated(assignBleDeviceId, survivingDeviceId);
                }
            }
        }
    }

    /**
     * Sends two broadcasts in order: an update for the surviving id, then an invalidation carrying
     * the old id as the main extra and the survivor as the sub extra.
     */
    private void notifyInvalidated(DeviceId prev, DeviceId current) {
        SpLog.info(TAG, "SpeakerDevice ID: " + prev + " is invalidated");
        // Callers in this class already filter equal ids, so this only fires for a caller that
        // passes the same id twice.
        if (current.equals(prev)) {
            throw new IllegalStateException("SameId: " + prev);
        }

        // Sent first, so listeners see the survivor updated before they hear that the old id is
        // invalidated.
        Intent intent = new Intent("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED");
        intent.putExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID", current.getUuid());
        notificationCenter.sendBroadcast(intent);

        intent = new Intent("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED");
        intent.putExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID", prev.getUuid());
        intent.putExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_SUB_UUID", current.getUuid());
        notificationCenter.sendBroadcast(intent);
    }

    /**
     * Absorbed parts fill a slot only when the survivor has none, so an existing IP, SPP or BLE
     * tandem, UPnP, scalar, BLE device or Mc on the survivor is never replaced.
     */
    void mergeDevice(SpeakerDevice survivingDevice, SpeakerDevice absorbedDevice) {
        survivingDevice.getCapability()
                .merge(absorbedDevice.getCapability());
        final Tandem ip = absorbedDevice.getTandem(Transport.IP);
        if (survivingDevice.getTandem(Transport.IP) == null && ip != null) {
            survivingDevice.attachTandemIp(ip);
        }
        final Tandem spp = absorbedDevice.getTandem(Transport.SPP);
        if (survivingDevice.getTandem(Transport.SPP) == null && spp != null) {
            survivingDevice.attachTandemBt(spp);
        }
        final Tandem ble = absorbedDevice.getTandem(Transport.BLE);
        if (survivingDevice.getTandem(Transport.BLE) == null && ble != null) {
            survivingDevice.attachTandemBle(ble);
        }
        if (survivingDevice.getUpnp() == null && absorbedDevice.getUpnp() != null) {
            survivingDevice.attachUpnp(absorbedDevice.getUpnp());
        }
        if (survivingDevice.getScalar() == null && absorbedDevice.getScalar() != null) {
            survivingDevice.attachScalar(absorbedDevice.getScalar());
        }
        if (survivingDevice.getBleDevice() == null && absorbedDevice.getBleDevice() != null) {
            survivingDevice.attachBle(absorbedDevice.getBleDevice());
        }
        if (survivingDevice.getMc() == null && absorbedDevice.getMc() != null) {
            survivingDevice.attachMc(absorbedDevice.getMc());
        }
        // bothCapable is evaluated after the capability merge, so it sees the survivor's merged
        // capability.
        mergeDeviceIds(
                survivingDevice.getId(),
                absorbedDevice,
                bothCapable(survivingDevice.getCapability(), absorbedDevice.getCapability()));
    }

    /**
     * Reverse direction from mergeDevice: the given capability is merged into absorbedDevice, its
     * identifiers are moved to survivingDeviceId, and the device object finally takes that id.
     */
    void mergeWithCapability(Capability capability, DeviceId survivingDeviceId, SpeakerDevice absorbedDevice) {
        absorbedDevice.getCapability()
                .merge(capability);
        mergeDeviceIds(
                survivingDeviceId,
                absorbedDevice,
                bothCapable(capability, absorbedDevice.getCapability()));
        // Set last, so mergeDeviceIds still logs the device's previous id.
        absorbedDevice.setId(survivingDeviceId);
    }
}
