/*
 * Reads data about every device ID in the Foundation's device registry. One method collects vendor
 * names into a list; the other maps vendor names to display names. Both return an empty collection
 * when the service has no Foundation, and both skip null device IDs.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdFunctionsUtil {

    /**
     * Vendor names come only from the registry's per-ID capability. IDs without a capability or
     * with a null vendor name add nothing. The list can hold duplicates when several devices share
     * a vendor name.
     */
    public static List<String> getCapabilityNames(FoundationService Service) {

        List<String> ret = new ArrayList<String>();

        Foundation foundation = Service.getFoundation();
        if (foundation == null) {
            return ret;
        }
        DeviceRegistry registry = foundation.getDeviceRegistry();
        for (DeviceId deviceId : registry.getDeviceIds()) {
            if (deviceId == null) {
                continue;
            }
            Capability capability = registry.getCapability(deviceId);
            if (capability == null) {
                continue;
            }

            if (capability.getVendorName() != null) {
                ret.add(capability.getVendorName());
            }
        }

        return ret;
    }

    public static HashMap<String, String> getDeviceCapabilityMap(FoundationService Service) {

        HashMap<String, String> ret = new HashMap<String, String>();

        Foundation foundation = Service.getFoundation();
        if (foundation == null) {
            return ret;
        }
        DeviceRegistry registry = foundation.getDeviceRegistry();
        for (DeviceId deviceId : registry.getDeviceIds()) {
            if (deviceId == null) {
                continue;
            }

            // A registered SpeakerDevice's own capability is used with no null checks on its
            // names. Without one, the code falls back to the registry's capability.
            SpeakerDevice speaker = registry.getDevice(deviceId);
            if (speaker != null) {
                Capability capability = speaker.getCapability();
                // The map is keyed by vendor name, so a later device with the same vendor
                // overwrites the display name stored by an earlier one.
                ret.put(capability.getVendorName(), capability.getDisplayName());
                continue;
            }

            Capability capability = registry.getCapability(deviceId);
            // The fallback entry is added only when the capability and both of its names are
            // non-null.
            if (capability != null && capability.getVendorName() != null && capability.getDisplayName() != null) {
                ret.put(capability.getVendorName(), capability.getDisplayName());
            }
        }

        return ret;
    }
}
