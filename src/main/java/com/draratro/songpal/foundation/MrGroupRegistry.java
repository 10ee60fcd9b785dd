/*
 * Keeps track of multi-device groups from two sources: groups saved through a
 * RecognitionManagerGroup built on the builder's storage, and live groups reported by an
 * MrGroupObserver subscribed to individual devices. The constructor registers a local broadcast
 * receiver for device-updated and device-id-invalidated actions. A device update subscribes the
 * observer when that device's UPnP side reports a group, and an invalidation unsubscribes it.
 * Observer callbacks become GROUP_UPDATED and MR_MASTER_UPDATED broadcasts sent through the
 * NotificationCenter. updateGroup saves an observed group together with a capability per member,
 * and dispose must be called to unregister the receiver and drop every subscription.
 */
package com.draratro.songpal.foundation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class MrGroupRegistry {
    private static final String logTag = "MrGroupRegistry";
    /**
     * Shared by every instance; the initializer block adds the two DeviceRegistry actions, so the
     * receiver sees only those two actions.
     */
    private static final IntentFilter intentFilter = new IntentFilter() {
        {
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED");
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED");
        }
    };
    private final Context context;

    private final RecognitionManagerGroup groupManager;
    private final MrGroupObserver observer;
    /**
     * Turns observer events into broadcasts, so outside listeners learn about group changes only
     * through the NotificationCenter.
     */
    private final MrGroupObserver.MrGroupHandler observerHandler = new MrGroupObserver.MrGroupHandler() {
        @Override
        public void onAliveGroupsChanged(Set<MrGroup> aliveGroups) {
            sendGroupChangedNotification();
        }

        @Override
        public void onSingingChanged(DeviceId deviceId, boolean isSinging) {
            sendMasterStatusChangedNotification(deviceId, isSinging);
        }
    };
    private final DeviceRegistry deviceRegistry;
    /**
     * Built during field initialization, before the constructor registers it; it refers back to
     * this registry only weakly.
     */
    private final DeviceBroadcastReceiver deviceReceiver = new DeviceBroadcastReceiver(this);
    private final NotificationCenter notificationCenter;

    MrGroupRegistry(Foundation.Builder builder, NotificationCenter notificationCenter, DeviceRegistry deviceRegistry) {
        this.context = builder.context;
        this.notificationCenter = notificationCenter;
        this.deviceRegistry = deviceRegistry;
        this.groupManager = new RecognitionManagerGroup(builder.storage);
        this.observer = new MrGroupObserver(observerHandler);

        // This registration stays in place until dispose runs; clearAll leaves it registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceReceiver, intentFilter);
    }

    /**
     * True only when a stored group has the same groupName but is not equal to the given group
     * under MrGroup.equals, meaning the name is known but its contents differ. A null group gives
     * false.
     */
    private boolean hasDuplicateGroup(MrGroup group) {
        if (group == null) {
            return false;
        }

        for (MrGroup groupFromStorage : groupManager.getGroups()) {
            if (group.groupName.equals(groupFromStorage.groupName) && !group.equals(groupFromStorage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless the device is known, has a UPnP side and that side reports a group;
     * otherwise no subscription is made or removed.
     */
    private void onDeviceUpdated(DeviceId deviceId) {
        SpeakerDevice speakerDevice = deviceRegistry.getDevice(deviceId);
        if (speakerDevice != null && speakerDevice.getUpnp() != null && speakerDevice.getUpnp().hasGroup()) {
            observer.subscribe(deviceId, speakerDevice.getUpnp());
        }
    }

    private void onDeviceIdInvalidated(DeviceId deviceId) {
        observer.unsubscribe(deviceId, null);
    }

    private void sendGroupChangedNotification() {
        Intent intent = new Intent();
        intent.setAction("com.draratro.songpal.foundation.MrGroupRegistry.GROUP_UPDATED");

        notificationCenter.sendBroadcast(intent);

        SpLog.info(logTag, "sendGroupChangedNotification!!!!");
        // Logs the observer's current groups after the broadcast has been handed off.
        SpLog.debug(logTag, this.getObservedGroups().toString());
    }

    private void sendMasterStatusChangedNotification(DeviceId deviceId, boolean isInGroup) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.songpal.foundation.MrGroupRegistry.MR_MASTER_UPDATED");
        // Listeners read the device as its UUID under the DeviceRegistry extra key, not as a
        // DeviceId.
        intent.putExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID", deviceId.getUuid());
        intent.putExtra("com.draratro.songpal.foundation.MrGroupRegistry.EXTRA_IS_IN_GROUP", isInGroup);
        notificationCenter.sendBroadcast(intent);

        SpLog.info(logTag, "sendMasterStatusChangedNotification deviceId: " + deviceId + ", isInGroup: " + isInGroup);
    }

    /**
     * Drops only the observer subscriptions. Stored groups stay, and the receiver stays
     * registered, so a later DEVICE_UPDATED can subscribe again.
     */
    public void clearAll() {
        SpLog.debug(logTag, "clearAll");
        observer.unsubscribeAll();
    }

    void dispose() {
        // Unregisters before unsubscribing, so no device event can add a subscription after
        // unsubscribeAll has run.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceReceiver);
        observer.unsubscribeAll();
    }

    public void addGroup(MrGroup group) {
        ArgsCheck.notNull(group);

        groupManager.removeGroup(group);
    }

    public MrGroup findGroupByDeviceId(DeviceId deviceId) {
        // Searches the live groups held by the observer, not the stored ones.
        return observer.getGroup(deviceId);
    }

    public Collection<MrGroup> getObservedGroups() {
        return observer.getGroups();
    }

    /**
     * For the master, the capability comes first from the live device, then from the registry's
     * known capability, and last from what groupManager holds for this group. Slaves use a
     * different order: registry capability when the device is recognized, then the live device,
     * then groupManager. Every member gets an entry, and the value may be null if the last source
     * has none.
     */
    public HashMap<DeviceId, Capability> buildCapabilityMap(MrGroup mrGroup) {
        HashMap<DeviceId, Capability> capabilityMap = new HashMap<>();
        if (deviceRegistry.getDevice(mrGroup.masterId) != null) {
            capabilityMap.put(mrGroup.masterId, deviceRegistry.getDevice(mrGroup.masterId).getCapability());
        } else if (deviceRegistry.getCapability(mrGroup.masterId) != null) {
            capabilityMap.put(mrGroup.masterId, deviceRegistry.getCapability(mrGroup.masterId));
        } else {
            capabilityMap.put(mrGroup.masterId, groupManager.getCapability(mrGroup, mrGroup.masterId));
        }
        for (DeviceId deviceId : mrGroup.slaveIds) {
            if (deviceRegistry.isRecognized(deviceId)) {
                capabilityMap.put(deviceId, deviceRegistry.getCapability(deviceId));
            } else if (deviceRegistry.getDevice(deviceId) != null) {
                capabilityMap.put(deviceId, deviceRegistry.getDevice(deviceId).getCapability());
            } else {
                capabilityMap.put(deviceId, groupManager.getCapability(mrGroup, deviceId));
            }
        }
        return capabilityMap;
    }

    public MrGroup findGroupById(String groupId) {
        if (groupId == null) {
            return null;
        }

        for (MrGroup group : getGroups()) {
            if (group.groupName.equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    public Collection<MrGroup> getGroups() {
        return groupManager.getGroups();
    }

    /**
     * Matches by groupName alone, so a stored group with the same name counts even when its
     * contents differ.
     */
    public boolean containsGroup(MrGroup mrGroup) {
        if (mrGroup == null) return false;
        for (MrGroup group : getGroups()) {
            if (group.groupName.equals(mrGroup.groupName)) {
                return true;
            }
        }
        return false;
    }

    public void removeDevice(DeviceId deviceId) {
        observer.refresh(deviceId);
    }

    /**
     * mrGroup must not be null. A stored group with the same name but different contents is
     * updated. If no stored group has that name, the group is added. If an equal group with that
     * name is already stored, nothing is written. Both write paths rebuild the capability map at
     * the time of the call.
     */
    public void updateGroup(MrGroup mrGroup) {
        if (hasDuplicateGroup(mrGroup)) {
            groupManager.updateGroup(mrGroup, buildCapabilityMap(mrGroup));
        } else if (!containsGroup(mrGroup)) {
            groupManager.addGroup(mrGroup, buildCapabilityMap(mrGroup));
        }
    }

    /**
     * Persists the group the observer currently reports for this device. If none is reported, it
     * logs a warning and returns.
     */
    public void updateGroupForDevice(DeviceId deviceId) {
        ArgsCheck.notNull(deviceId);

        MrGroup group = findGroupByDeviceId(deviceId);
        if (group == null) {
            SpLog.warn(logTag, " device's group is no longer available");
            return;
        }

        updateGroup(group);
    }

    /**
     * Static, so it holds no implicit reference to the registry; the weak reference lets the
     * registry be collected even while the receiver is still registered.
     */
    private static class DeviceBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<MrGroupRegistry> registryRef;

        private DeviceBroadcastReceiver(MrGroupRegistry registry) {
            this.registryRef = new WeakReference<>(registry);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MrGroupRegistry registry = registryRef.get();
            // The registry was collected without dispose being called; the event is dropped.
            if (registry == null) {
                SpLog.warn(logTag, "DeviceBroadcastReceiver leaked");
                return;
            }

            DeviceId deviceId;
            String action = intent.getAction();

            switch (action) {
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED":
                    Serializable idSerializable = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
                    // A missing extra, or one that is not a UUID, is skipped silently.
                    if (idSerializable instanceof UUID) {
                        deviceId = DeviceId.of((UUID) idSerializable);
                        registry.onDeviceUpdated(deviceId);
                    }
                    break;
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED":
                    idSerializable = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
                    if (idSerializable instanceof UUID) {
                        deviceId = DeviceId.of((UUID) idSerializable);
                        registry.onDeviceIdInvalidated(deviceId);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
