/*
 * Decides whether a newly discovered device is the same physical device as one recorded earlier,
 * by comparing its capability with a stored capability. When either side supports BLE, a protocol
 * compatibility check must pass first. After that, the first identifier overlap found wins, tested
 * in this order: classic BD addresses, secondary (LE) addresses, UPnP UUIDs, the BLE hash and
 * finally, for BDV devices, a loose UUID comparison. isSameKind reuses the same logic with the
 * other device's capability.
 */
package com.draratro.songpal.app;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.device.DeviceComparator;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.Collections;

public class SongPalDeviceComparator implements DeviceComparator {

    private static final String logTag = "SongPalDeviceComparator";

    /**
     * A device counts as BDV when its Scalar side reports BDV info or its UPnP description has
     * legacy type BDV_FY14. The UPnP branch assumes the description content is non-null whenever
     * getUpnp() is.
     */
    private static boolean isBdvDevice(Device device) {
        return (device.getScalar() != null && device.getScalar().getBdvInfo() != null)
                || (device.getUpnp() != null && device.getUpnp().getDescriptionContent().getLegacyType() == DescriptionContent.LagacyType.BDV_FY14);
    }

    /**
     * Each rule is checked in both directions. TANDEM_BLE pairs with TANDEM_BLE or with the
     * TandemV1OverBleMc flag, MC_BLE pairs with MC_BLE or with TandemV2OverBleMc, and the flags
     * also pair with themselves. The first pair found returns true.
     */
    private static boolean capabilitiesMatchProtocol(Capability newDeviceCapa, Capability historicalCapa) {
        if (newDeviceCapa.hasProtocol(Protocol.TANDEM_BLE) && historicalCapa.hasProtocol(Protocol.TANDEM_BLE)) {
            SpLog.debug(logTag, "newDeviceCapa & historicalCapa supports TANDEM_BLE");
            return true;
        }
        if (newDeviceCapa.hasProtocol(Protocol.TANDEM_BLE) && historicalCapa.getBleCapability() != null && historicalCapa.getBleCapability().isTandemV1OverBleMc()) {
            SpLog.debug(logTag, "newDeviceCapa supports TANDEM_BLE & historicalCapa supports TandemV1OverBleMc");
            return true;
        }
        if (historicalCapa.hasProtocol(Protocol.TANDEM_BLE) && newDeviceCapa.getBleCapability() != null && newDeviceCapa.getBleCapability().isTandemV1OverBleMc()) {
            SpLog.debug(logTag, "historicalCapa supports TANDEM_BLE & newDeviceCapa supports TandemV1OverBleMc");
            return true;
        }

        if (newDeviceCapa.hasProtocol(Protocol.MC_BLE) && historicalCapa.hasProtocol(Protocol.MC_BLE)) {
            SpLog.debug(logTag, "newDeviceCapa & historicalCapa supports MC_BLE");
            return true;
        }
        if (newDeviceCapa.hasProtocol(Protocol.MC_BLE) && historicalCapa.getBleCapability() != null && historicalCapa.getBleCapability().isTandemV2OverBleMc()) {
            SpLog.debug(logTag, "newDeviceCapa supports MC_BLE & historicalCapa supports TandemV2OverBleMc");
            return true;
        }
        if (historicalCapa.hasProtocol(Protocol.MC_BLE) && newDeviceCapa.getBleCapability() != null && newDeviceCapa.getBleCapability().isTandemV2OverBleMc()) {
            SpLog.debug(logTag, "historicalCapa supports MC_BLE & newDeviceCapa supports TandemV2OverBleMc");
            return true;
        }

        if (newDeviceCapa.getBleCapability() != null && newDeviceCapa.getBleCapability().isTandemV1OverBleMc() && historicalCapa.getBleCapability() != null && historicalCapa.getBleCapability().isTandemV1OverBleMc()) {
            SpLog.debug(logTag, "historicalCapa supports TandemV1OverBleMc & newDeviceCapa supports TandemV1OverBleMc");
            return true;
        }
        if (newDeviceCapa.getBleCapability() != null && newDeviceCapa.getBleCapability().isTandemV2OverBleMc() && historicalCapa.getBleCapability() != null && historicalCapa.getBleCapability().isTandemV2OverBleMc()) {
            SpLog.debug(logTag, "historicalCapa supports TandemV2OverBleMc & newDeviceCapa supports TandemV2OverBleMc");
            return true;
        }

        // No compatible pairing was found, which supportsCapability treats as a mismatch whenever
        // either side supports BLE.
        return false;
    }

    // Compares two URNs while ignoring the character at index 12.
    private static boolean uuidsMatch(UpnpUuid uuid1, UpnpUuid uuid2) {
        String urn1 = uuid1.toUrn();
        String urn2 = uuid2.toUrn();

        // Both URNs need at least 14 characters and must agree everywhere except index 12, so the
        // part after index 12 forces equal lengths. Example: two 20-character URNs that differ
        // only at index 12 match, but a difference at index 11 fails. URNs shorter than 14
        // characters never match, even when identical.
        if (urn1.length() >= 14 && urn2.length() >= 14
                && TextUtils.equals(urn1.substring(0, 12), urn2.substring(0, 12))
                && TextUtils.equals(urn1.substring(13), urn2.substring(13))) {
            return true;
        }

        return false;
    }

    @Override
    public boolean supportsCapability(Device device, Capability historicalCapa) {
        Capability newDeviceCapa = device.getCapability();
        // When either side supports BLE, the BLE protocols have to match first.
        if ((newDeviceCapa.supportsBle() || historicalCapa.supportsBle()) && !capabilitiesMatchProtocol(newDeviceCapa, historicalCapa)) {
            return false;
        }

        // disjoint returns false when the collections share at least one element, so a single
        // common address is enough. The debug log records which rule matched.
        if (!Collections.disjoint(newDeviceCapa.getBdAddresses(), historicalCapa.getBdAddresses())) {
            SpLog.debug(logTag, "BD Address matched");
            return true;
        }

        if (!Collections.disjoint(newDeviceCapa.getSecondaryBdAddresses(), historicalCapa.getSecondaryBdAddresses())) {
            SpLog.debug(logTag, "BD Address(LE) matched");
            return true;
        }

        if (!Collections.disjoint(newDeviceCapa.getUpnpUuids(), historicalCapa.getUpnpUuids())) {
            SpLog.debug(logTag, "UPnP ID matched");
            return true;
        }

        // A device without a BLE hash skips this rule, so two devices that both lack a hash are
        // not matched here.
        if (newDeviceCapa.getBleHash() != null && newDeviceCapa.getBleHash().equals(historicalCapa.getBleHash())) {
            SpLog.debug(logTag, "BLE Hash matched");
            return true;
        }

        // BDV devices: compare UUIDs loosely.
        if (isBdvDevice(device)) {
            // Every pair of old and new UUIDs is tried, so the cost is the product of the two list
            // sizes.
            for (UpnpUuid oldUpnpUuid : historicalCapa.getUpnpUuids()) {
                for (UpnpUuid newUpnpUuid : device.getCapability().getUpnpUuids()) {
                    if (uuidsMatch(oldUpnpUuid, newUpnpUuid)) {
                        SpLog.debug(logTag, "BDV uuid matched: " + oldUpnpUuid + ", " + newUpnpUuid);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isSameKind(Device newDevice, Device unregisterDevice) {
        // The unregistered device contributes only its capability, so this gives the same result
        // as supportsCapability.
        return supportsCapability(newDevice, unregisterDevice.getCapability());
    }
}
