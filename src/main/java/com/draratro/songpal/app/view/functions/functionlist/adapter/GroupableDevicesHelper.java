/*
 * Static checks that decide whether a device can join a group, from two kinds of evidence.
 * BLE-based checks (capability flags and DeviceUtil state) count only when the phone supports BLE.
 * UPnP-based checks scan the registry's device list for one of three partners: a peer that also
 * supports groups, a peer sharing a stereo pair id, or, for devices that can act as double
 * surround fronts, two stereo peers sharing one pair id. isGroupable combines both kinds, while
 * isGroupableDevice looks only at the device's own capabilities.
 */
package com.draratro.songpal.app.view.functions.functionlist.adapter;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.multichannel.GroupCapability;
import com.draratro.songpal.upnp.client.multichannel.MultiChannelCapability;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupableDevicesHelper {
    /**
     * False without BLE support on the phone; otherwise true only if the device has a BLE
     * capability with multiroom set.
     */
    public static boolean hasDeviceFeature(Device device) {
        if (!SystemFeature.isBleSupported()) {
            return false;
        }
        return device.getCapability().getBleCapability() != null
                && device.getCapability().getBleCapability().getMultiroom();
    }

    /**
     * Like the other BLE checks, this returns false without BLE support; otherwise it defers to
     * DeviceUtil.isDeviceAvailable.
     */
    public static boolean isDeviceUtilSupported(Device device) {
        if (!SystemFeature.isBleSupported()) {
            return false;
        }
        return DeviceUtil.isDeviceAvailable(device);
    }

    public static boolean hasGroupingFeature(Device device) {
        if (!SystemFeature.isBleSupported()) {
            return false;
        }
        return device.getCapability().getBleCapability() != null
                && device.getCapability().getBleCapability().getGroupCapable();
    }

    public static boolean isDeviceUtilMatched(Device device) {
        if (!SystemFeature.isBleSupported()) {
            return false;
        }
        return DeviceUtil.isDeviceReady(device);
    }

    /**
     * A device without UPnP is judged only by the BLE checks. With UPnP, the registry's devices
     * are copied into a list and the UPnP peer checks run first; the || chain stops at the first
     * true check.
     */
    public static boolean isGroupable(Foundation foundation, Device device) {
        if (device.getUpnp() == null) {
            return isDeviceUtilSupported(device) ||
                    hasDeviceFeature(device) ||
                    isDeviceUtilMatched(device) ||
                    hasGroupingFeature(device);
        }
        ArrayList<Device> deviceList = new ArrayList<>(foundation.getDeviceRegistry().getAllDevices());
        return hasOtherUpnpDevice(device, deviceList) ||
                hasStereoPartner(device, deviceList) ||
                hasSurroundFrontPartner(device, deviceList) ||
                isDeviceUtilSupported(device) ||
                hasDeviceFeature(device) ||
                isDeviceUtilMatched(device) ||
                hasGroupingFeature(device);
    }

    /**
     * True only when both devices have UPnP and both report group support.
     */
    private static boolean bothUpnpVolumeCapable(Device a, Device b) {
        Upnp aUpnp = a.getUpnp();
        Upnp bUpnp = b.getUpnp();
        return aUpnp != null && bUpnp != null &&
                aUpnp.hasGroup() && bUpnp.hasGroup();
    }

    /**
     * Skips the target itself (same id) and peers without UPnP. It returns true on the first peer
     * that, like the target, supports groups; an empty list gives false.
     */
    public static boolean hasOtherUpnpDevice(Device target, ArrayList<Device> deviceList) {
        for (Device peer : deviceList) {
            Upnp upnp = peer.getUpnp();
            if (peer.getId() == target.getId() || upnp == null) {
                continue;
            }

            if (bothUpnpVolumeCapable(target, peer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stereo pair needs both devices to have UPnP with multi-channel support and to list STEREO
     * among their group capabilities, with equal pair ids.
     */
    private static boolean areStereoPair(Device a, @NonNull Device b) {
        Upnp aUpnp = a.getUpnp();
        Upnp bUpnp = b.getUpnp();

        if (aUpnp == null || bUpnp == null ||
                !aUpnp.hasMultiChannel() || !bUpnp.hasMultiChannel()) {
            return false;
        }

        MultiChannelCapability aCap = aUpnp.getMultiChannelCapability();
        MultiChannelCapability bCap = bUpnp.getMultiChannelCapability();

        return aCap.groupCapabilities.contains(GroupCapability.STEREO) &&
                bCap.groupCapabilities.contains(GroupCapability.STEREO) &&
                TextUtils.equals(aCap.pairId, bCap.pairId);
    }

    public static boolean hasStereoPartner(Device target, ArrayList<Device> deviceList) {
        for (Device peer : deviceList) {
            Upnp upnp = peer.getUpnp();
            if (peer.getId() == target.getId() || upnp == null) {
                continue;
            }

            if (areStereoPair(target, peer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The target itself must have multi-channel UPnP with SURROUND_DOUBLE_FRONT. The peers are
     * then checked by hasTwoStereoPeers, which does not compare their pair ids with the target's.
     */
    public static boolean hasSurroundFrontPartner(Device target, ArrayList<Device> deviceList) {
        Upnp upnp = target.getUpnp();
        if (upnp == null || !upnp.hasMultiChannel()) {
            return false;
        }
        MultiChannelCapability cap = upnp.getMultiChannelCapability();

        if (!cap.groupCapabilities.contains(GroupCapability.SURROUND_DOUBLE_FRONT)) {
            return false;
        }
        return hasTwoStereoPeers(deviceList, target);
    }


    // Returns if the given device can be treated as a groupable device or not.
    public static boolean isGroupableDevice(@NonNull Device device) {
        // Unlike isGroupable, it needs no device list: group or multi-channel support on the
        // device's own UPnP is enough; otherwise the BLE checks decide.
        Upnp deviceUpnp = device.getUpnp();
        return ((deviceUpnp != null) && (deviceUpnp.hasGroup() || deviceUpnp.hasMultiChannel()))
                || isDeviceUtilSupported(device)
                || hasDeviceFeature(device)
                || isDeviceUtilMatched(device)
                || hasGroupingFeature(device);
    }

    /**
     * Counts stereo-capable peers per pair id, excluding the target and peers without UPnP, and is
     * true when any pair id has at least two. For example, peers with pair ids x, x and y give
     * counts x=2 and y=1, so the result is true; x, y and z give false. Peers with a null pair id
     * are counted together under the null key, which HashMap allows.
     */
    private static boolean hasTwoStereoPeers
            (ArrayList<Device> peers, @NonNull Device target) {
        Map<Object, Integer> pairCounts = new HashMap<>();
        for (Device peer : peers) {
            if (peer.getId() == target.getId()) {
                continue;
            }
            Upnp upnp = peer.getUpnp();
            if (upnp == null) {
                continue;
            }
            MultiChannelCapability peerCap = upnp.getMultiChannelCapability();
            if (!peerCap.groupCapabilities.contains(GroupCapability.STEREO)) {
                continue;
            }
            Integer pairCount = pairCounts.get(peerCap.pairId);
            if (pairCount == null) {
                pairCount = 0;
            }
            pairCount = 1 + pairCount;
            pairCounts.put(peerCap.pairId, pairCount);
        }

        for (Integer count : pairCounts.values()) {
            if (count >= 2) {
                return true;
            }
        }
        return false;
    }
}
