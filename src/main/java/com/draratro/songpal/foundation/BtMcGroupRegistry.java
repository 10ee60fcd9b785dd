/*
 * Bridges device-registry broadcasts to a BtMcGroupObserver and rebroadcasts group changes. The
 * constructor registers a local broadcast receiver for the device update, function-inactivated and
 * id-invalidated actions. Updates for devices whose BLE group status is BT_MULTICHANNEL are passed
 * to the observer. When the observer reports a completed group, an
 * ACTION_BT_MC_ALIVE_GROUP_UPDATED intent goes out through the NotificationCenter, and queries
 * such as getGroup and getAliveGroups read the observer's state directly, while unregister removes
 * the receiver and drops all groups.
 */
package com.draratro.songpal.foundation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.UUID;

/**
 * BTのマルチチャンネルの検索結果を管理クラス
 */
public class BtMcGroupRegistry {
    private static final String TAG = BtMcGroupRegistry.class.getSimpleName();

    private final BtMcGroupObserver groupObserver;

    private final NotificationCenter notificationCenter;

    private final Context context;

    private final DeviceRegistry deviceRegistry;

    /**
     * Turns the observer's callback into a broadcast; the set passed in is not used, so listeners
     * must call getAliveGroups themselves.
     */
    private final BtMcGroupObserver.BtMcGroupHandler groupHandler = new BtMcGroupObserver.BtMcGroupHandler() {
        @Override
        public void onGroupsChanged(Set<BtMcGroup> aliveGroupsClone) {
            SpLog.debug(TAG, "onGroupStateChanged");
            notifyAliveGroupChanged();
        }
    };

    private final DeviceBroadcastReceiver deviceReceiver;

    BtMcGroupRegistry(Context context, NotificationCenter notificationCenter, DeviceRegistry deviceRegistry) {
        this.deviceReceiver = new DeviceBroadcastReceiver(this);
        this.context = context;
        this.notificationCenter = notificationCenter;
        this.deviceRegistry = deviceRegistry;
        this.groupObserver = new BtMcGroupObserver(groupHandler);

        // The receiver stays registered until unregister is called.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(deviceReceiver, deviceEventFilter);
    }

    /**
     * Anonymous subclass with an instance initializer, built once and shared by every instance.
     */
    private static final IntentFilter deviceEventFilter = new IntentFilter() {{
        addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED");
        addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_FUNCTION_INACTIVATED");
        addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED");
    }};

    /**
     * Static with a weak reference so the registration alone does not keep the registry from being
     * collected.
     */
    private static class DeviceBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<BtMcGroupRegistry> registryRef;

        private DeviceBroadcastReceiver(BtMcGroupRegistry registry) {
            registryRef = new WeakReference<>(registry);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BtMcGroupRegistry registry = registryRef.get();
            // The registry was collected while the receiver was still registered, so the broadcast
            // is ignored.
            if (registry == null) {
                SpLog.warn(TAG, "DeviceBroadcastReceiver leaked");
                return;
            }
            switch (intent.getAction()) {
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED": {
                    Serializable dataSerializable = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
                    // A missing extra, or one of another type, is ignored.
                    if (dataSerializable instanceof UUID) {
                        UUID uuidValue = (UUID) dataSerializable;
                        registry.onDeviceUpdated(DeviceId.of(uuidValue));
                    }
                    break;
                }
                // Both actions are handled the same way, as an inactivation.
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_FUNCTION_INACTIVATED":
                case "com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED": {
                    Serializable dataSerializable = intent.getSerializableExtra("com.draratro.songpal.foundation.DeviceRegistry.EXTRA_DEVICE_ID_UUID");
                    if (dataSerializable instanceof UUID) {
                        UUID uuidValue = (UUID) dataSerializable;
                        registry.onDeviceInactivated(DeviceId.of(uuidValue));
                    }
                    break;
                }
            }
        }
    }

    private void onDeviceUpdated(DeviceId deviceId) {
        SpeakerDevice device = deviceRegistry.getDevice(deviceId);
        // Unknown devices and devices without BLE capability are skipped.
        if (device == null || device.getCapability().getBleCapability() == null) {
            return;
        }
        // Only devices reporting BT multichannel status take part in grouping.
        if (MergedGroupStatus.BT_MULTICHANNEL == device.getCapability().getBleCapability().getGroupStatus()) {
            groupObserver.onDiscovered(device);
        }
    }

    private void onDeviceInactivated(DeviceId deviceId) {
        groupObserver.onDeviceInvalidated(deviceId);
    }

    private void notifyAliveGroupChanged() {
        SpLog.debug(TAG, "sendAliveGroupChangedNotification");
        // The intent carries only the action, no extras.
        Intent intent = new Intent();
        intent.setAction(ACTION_BT_MC_ALIVE_GROUP_UPDATED);
        notificationCenter.sendBroadcast(intent);
    }

    /**
     * Action sent each time the observer reports a newly complete group.
     */
    static final String ACTION_BT_MC_ALIVE_GROUP_UPDATED
            = "com.draratro.songpal.foundation.BtMcGroupRegistry.BT_MC_ALIVE_GROUP_UPDATED";

    /**
     * 保持している情報をクリアする<p/>
     */
    public void clearGroups() {
        groupObserver.clearGroups();
    }

    /* package */ void unregister() {
        // Removes the receiver first, then drops all held groups.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(deviceReceiver);
        clearGroups();
    }

    /**
     * 指定デバイスが属するBTのマルチチャンネルのデバイスグループを返す。<p/>
     * @param deviceId デバイスID
     * @return BTのマルチチャンネルのデバイスグループ、見つからない場合はnull
     */
    public BtMcGroup getGroup(
            DeviceId deviceId) {
        // The lookup may return null; findGroup then returns null too.
        SpeakerDevice device = deviceRegistry.getDevice(deviceId);
        return groupObserver.findGroup(device);
    }

    /**
     * 保持しているデバイスのグループを返す。<p/>
     * @return 保持しているデバイスのグループ一覧
     */
    public Set<BtMcGroup> getAliveGroups() {
        return groupObserver.getAliveGroups();
    }

}
