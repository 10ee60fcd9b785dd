/*
 * Keeps multi-channel group tracking in step with the device registry. A local broadcast receiver
 * hears device-updated and device-invalidated intents that carry a device UUID, and for that
 * device it subscribes, unsubscribes or refreshes the McGroupObserver. The observer's change
 * callbacks come back through groupHandler and are sent on through the NotificationCenter as
 * intents with no data, so listeners re-query the getters, which delegate to the observer. The
 * receiver is registered in the constructor and stays registered until destroy.
 */
package com.draratro.songpal.foundation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class McGroupRegistry {
    private static final String logTag = McGroupRegistry.class.getSimpleName();
    private final Context context;
    private final McGroupObserver groupObserver;
    private final NotificationCenter notificationCenter;
    private final DeviceRegistry deviceRegistry;
    /**
     * Both callbacks ignore the collection they are given; the notify methods read the observer
     * again only to log the groups.
     */
    private final McGroupObserver.McGroupHandler groupHandler = new McGroupObserver.McGroupHandler() {
        @Override
        public void onAliveGroupsChanged(Set<McGroup> groups) {
            notifyAliveGroupChanged();
        }

        @Override
        public void onMemorizedGroupsChanged(List<McGroup> groups) {
            notifyMemorizedGroupChanged();
        }
    };

    /**
     * Each action here needs a matching case in DeviceBroadcastReceiver.onReceive; an action with
     * no case is received and ignored.
     */
    private static final IntentFilter deviceIntentFilter = new IntentFilter() {
        {
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED");
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED");
        }
    };

    /**
     * Holds this registry only through a weak reference, so the LocalBroadcastManager registration
     * alone does not keep the registry reachable.
     */
    private final DeviceBroadcastReceiver deviceReceiver = new DeviceBroadcastReceiver(this);

    McGroupRegistry(
            Context context, NotificationCenter notificationCenter, DeviceRegistry deviceRegistry) {
        this.context = context;
        this.notificationCenter = notificationCenter;
        this.deviceRegistry = deviceRegistry;

        // Assigned before the receiver is registered, so onDeviceUpdated never sees groupObserver
        // unset.
        groupObserver = new McGroupObserver(groupHandler);

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(deviceReceiver, deviceIntentFilter);
    }

    /**
     * Devices unknown to the registry or with no UPnP part are skipped. Only multi-channel devices
     * are subscribed, but updateGroup is requested for every device that has a UPnP part.
     */
    private void onDeviceUpdated(DeviceId deviceId) {
        SpeakerDevice device = deviceRegistry.getDevice(deviceId);
        if (device == null || device.getUpnp() == null) {
            return;
        }

        if (device.getUpnp().hasMultiChannel()) {
            groupObserver.subscribe(deviceId, device.getUpnp());
        }

        updateGroup(deviceId);
    }

    private void onDeviceInvalidated(DeviceId deviceId) {
        groupObserver.unsubscribe(deviceId, null);
    }

    private void notifyAliveGroupChanged() {
        Intent intent = new Intent();
        intent.setAction(McGroupRegistry.MC_ALIVE_GROUP_UPDATED);
        notificationCenter.sendBroadcast(intent);
        SpLog.info(logTag, "sendAliveGroupChangedNotification!!!!");
        SpLog.debug(logTag, getAliveGroups().toString());
    }

    private void notifyMemorizedGroupChanged() {
        Intent intent = new Intent();
        intent.setAction(McGroupRegistry.MC_MEMORIZED_GROUP_UPDATED);
        notificationCenter.sendBroadcast(intent);
        SpLog.info(logTag, "sendMemorizedGroupChangedNotification!!!!");
        SpLog.debug(logTag, getMemorizedGroups().toString());
    }

    /**
     * Drops every subscription but leaves the receiver registered, so the next DEVICE_UPDATED for
     * a multi-channel device subscribes it again; destroy also stops the broadcasts.
     */
    public void clearAll() {
        SpLog.debug(logTag, "clearAll");
        groupObserver.unsubscribeAll();
    }

    /**
     * Unregisters first, so broadcasts handled after this point no longer reach onDeviceUpdated
     * and cannot subscribe devices again.
     */
    void destroy() {
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(deviceReceiver);
        groupObserver.unsubscribeAll();
    }

    public McGroup getGroup(DeviceId deviceId) {
        return groupObserver.getGroup(deviceId);
    }

    public Set<McGroup> getAliveGroups() {
        return groupObserver.getAliveGroups();
    }

    public List<McGroup> getMemorizedGroups() {
        return groupObserver.getAllGroups();
    }

    public List<McGroup> getGroupsOf(DeviceId deviceId) {
        return groupObserver.getGroupsOf(deviceId);
    }

    public void updateGroup(DeviceId deviceId) {
        groupObserver.refresh(deviceId);
    }

    /**
     * Actions sent through the NotificationCenter; these intents carry no extras.
     */
    public static final String MC_ALIVE_GROUP_UPDATED = "com.draratro.songpal.foundation.McGroupRegistry.MC_ALIVE_GROUP_UPDATED";
    public static final String MC_MEMORIZED_GROUP_UPDATED = "com.draratro.songpal.foundation.McGroupRegistry.MC_MEMORIZED_GROUP_UPDATED";

    /**
     * Static, so it holds no implicit reference to the registry; the weak reference is its only
     * link.
     */
    private static class DeviceBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<McGroupRegistry> registryRef;

        private DeviceBroadcastReceiver(McGroupRegistry registry) {
            this.registryRef = new WeakReference<>(registry);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final McGroupRegistry registry = registryRef.get();
            // The registry was collected while this receiver was still registered, so the
            // broadcast is dropped.
            if (registry == null) {
                SpLog.warn(logTag, "DeviceBroadcastReceiver leaked");
                return;
            }
            switch (intent.getAction()) {
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED":
                    // The id arrives as a Serializable extra; a missing extra or anything that is
                    // not a UUID is ignored.
                    Serializable obj = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
                    if (obj instanceof UUID) {
                        registry.onDeviceUpdated(DeviceId.of((UUID) obj));
                    }
                    break;
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED":
                    obj = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
                    if (obj instanceof UUID) {
                        registry.onDeviceInvalidated(DeviceId.of((UUID)obj));
                    }
            }
        }
    }
}
