/*
 * Groups BT multichannel speakers as they are discovered and reports when a group becomes
 * complete. onDiscovered adds a device to the first existing group with the same channel count, or
 * else starts a new group. Only the completion case calls the handler, passing the current set of
 * complete groups. Lookups and copies go through GroupInfoHolder, whose methods lock on the
 * holder.
 */
package com.draratro.songpal.foundation;

import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BtMcGroupObserver {

    private static final String TAG = BtMcGroupObserver.class.getSimpleName();

    /**
     * Called with a fresh set of complete groups each time a group becomes complete.
     */
    interface BtMcGroupHandler {
        void onGroupsChanged(Set<BtMcGroup> aliveGroupsClone);
    }

    private final GroupInfoHolder groupHolder = new GroupInfoHolder();

    private final BtMcGroupHandler handler;

    BtMcGroupObserver(BtMcGroupHandler handler) {
        this.handler = handler;
    }

    /**
     * Works on a copy so the loop in onDiscovered is not affected by later changes to the map.
     */
    private Set<BtMcGroup> getAllGroups() {
        return groupHolder.copyAllGroups();
    }

    /* package */ void clearGroups() {
        groupHolder.groups.clear();
    }

    // package-private
    /* package */ Set<BtMcGroup> getAliveGroups() {
        return groupHolder.copyAliveGroups();
    }

    // package-private
    /* package */ BtMcGroup findGroup(SpeakerDevice device) {
        // A device without BLE capability can't belong to a group, so it gets null just like a
        // null device.
        if (device == null
                || device.getCapability().getBleCapability() == null) {
            return null;
        }
        // Looked up by the capability's channel index; only a complete group is returned.
        return groupHolder.findGroupById(device.getCapability().getBleCapability().getChannelIndex());
    }

    /* package */ void onDiscovered(SpeakerDevice aDevice) {
        if (aDevice.getCapability().getBleCapability() == null) {
            SpLog.warn(TAG, "unexpected device is discovered.");
            return; // TODO exception?
        }

        SpLog.debug(TAG,"onDiscovered");

        // The first group whose channel count matches takes the device, and the loop stops there.
        for (BtMcGroup group : getAllGroups()) {
            if (group.hasSameChannelCount(aDevice)) {
                group.addDevice(aDevice);
                SpLog.debug(TAG, "detected as member of existing BT M/C group: " + group.getChannelCount());
                // The handler hears only about a group that became complete with this device;
                // adding to an incomplete group is silent.
                if (group.isComplete()) {
                    handler.onGroupsChanged(getAliveGroups());
                }
                return;
            }
        }

        // No match: the device starts its own group, stored under its channel count, and no
        // notification is sent.
        BtMcGroup group = new BtMcGroup(aDevice);
        synchronized (groupHolder) {
            groupHolder.groups.put(group.getChannelCount(), group);
        }
        SpLog.debug(TAG, "detected as new BT M/C group: " + group.getChannelCount());
    }

    /* package */ void onDeviceInvalidated(DeviceId invalidatedDeviceId) {
    }

    /**
     * Holds the group map; its synchronized methods lock on the holder, the same monitor
     * onDiscovered takes when putting.
     */
    private class GroupInfoHolder {
        // key = groupId
        private Map<Integer, BtMcGroup> groups;

        GroupInfoHolder() {
            groups = new HashMap<>();
        }

        synchronized Set<BtMcGroup> copyAllGroups() {
            Set<BtMcGroup> result = new HashSet<>();
            for (BtMcGroup group : groups.values()) {
                result.add(group);
            }
            return result;
        }

        synchronized BtMcGroup findGroupById(int id) {
            BtMcGroup group = groups.get(id);
            if (group != null && group.isComplete()) {
                return group;
            }
            return null;
        }

        /**
         * Complete groups only, copied so callers never see the live map.
         */
        synchronized Set<BtMcGroup> copyAliveGroups() {
            Set<BtMcGroup> result = new HashSet<>();
            for (BtMcGroup group : groups.values()) {
                if (group.isComplete()) {
                    result.add(group);
                }
            }
            return result;
        }
    }
}
