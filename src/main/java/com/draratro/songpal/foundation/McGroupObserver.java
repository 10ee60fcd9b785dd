/*
 * Tracks multi-channel group state for each subscribed device by listening to UPnP events on that
 * device's McClient. An X_State event starts a background getState call that stores an alive
 * group, and an X_GroupMemoryUpdateID event starts a getAllGroupMemory call that stores memorized
 * groups. The contexts map is guarded by its own lock, while GroupInfoHolder synchronizes on
 * itself. Each fetch snapshots the aggregated groups across all devices before and after writing,
 * and calls the handler only when they differ. Unsubscribing drops the context and the info, so
 * fetch results that arrive later for that device are discarded.
 */
package com.draratro.songpal.foundation;

import com.draratro.songpal.foundation.group.McAliveGroup;
import com.draratro.songpal.foundation.group.McMemorizedGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.EventListener;
import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SubscribeException;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.multichannel.ConnectionType;
import com.draratro.songpal.upnp.client.multichannel.GroupMemory;
import com.draratro.songpal.upnp.client.multichannel.McClient;
import com.draratro.songpal.upnp.client.multichannel.State;
import com.draratro.songpal.upnp.client.multichannel.X_GetAllGroupMemoryResponse;
import com.draratro.songpal.upnp.client.multichannel.X_GetStateResponse;
import com.draratro.songpal.upnp.gena.GenaEvent;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Observe multi-channel group created and destroyed.
 * Observing is started by subscribe(DeviceId, Upnp), and stopped by unsubscribe(DeviceId, Upnp).
 */
class McGroupObserver {
    private static final String logTag = "McGroupObserver";
    /**
     * May be null; every notification checks it first.
     */
    private final McGroupHandler handler;
    /**
     * One context per subscribed device. A fetch runs only while its device has an entry here.
     */
    private final Map<DeviceId, McGroupContext> contexts = new HashMap<DeviceId, McGroupContext>();
    private final GroupInfoHolder groupInfoHolder = new GroupInfoHolder();

    interface McGroupHandler {
        /**
         * Called when memorized groups were changed.
         *
         * @param memorizedGroups memorized groups list
         */
        void onMemorizedGroupsChanged(List<McGroup> memorizedGroups);

        /**
         * Called when alive groups were changed.
         *
         * @param aliveGroups alive groups list
         */
        void onAliveGroupsChanged(Set<McGroup> aliveGroups);
    }

    McGroupObserver(McGroupHandler handler) {
        this.handler = handler;
    }

    private static class McGroupContext {
        /**
         * Held weakly so that a listener kept by the SOAP client does not keep the observer alive.
         * Once the observer is gone, events are logged and dropped.
         */
        private final WeakReference<McGroupObserver> observerRef;
        private final DeviceId deviceId;
        private final Upnp upnp;

        private McGroupContext(McGroupObserver observer, DeviceId deviceId, Upnp upnp) {
            this.observerRef = new WeakReference<McGroupObserver>(observer);
            this.deviceId = deviceId;
            this.upnp = upnp;
        }

        final EventListener listener = new EventListener() {
            @Override
            public void onEvent(GenaEvent event) {
                final McGroupObserver observer = observerRef.get();
                if (observer == null) {
                    SpLog.warn(logTag, "McGroup Context has leaked");
                    return;
                }

                List<String> changedVars = event.getPropertyNames();
                // The two checks are independent, so an event carrying both variables starts both
                // fetches.
                if (changedVars.contains("X_State")) {
                    if ("ACTIVE".equals(event.getValue("X_State"))) {
                        SpLog.info("MCPerf", "Create04 " + System.currentTimeMillis());
                    }
                    observer.onStateChanged(deviceId, event.getValue("X_State"));
                }
                if (changedVars.contains("X_GroupMemoryUpdateID")) {
                    observer.refreshGroupMemory(deviceId);
                }
            }
        };
    }

    /**
     * aliveGroup stays null until the first successful state fetch for the device.
     */
    private static class McGroupInfo {
        McAliveGroup aliveGroup;
        final List<McMemorizedGroup> memorizedGroups = new ArrayList<McMemorizedGroup>();
    }

    /**
     * Holds group information.
     */
    private class GroupInfoHolder {
        private Map<DeviceId, McGroupInfo> infos = new HashMap<DeviceId, McGroupInfo>();

        /**
         * Returns null both for an unknown device and for a known device whose state has not been
         * fetched yet.
         */
        synchronized McGroup getAliveGroup(DeviceId deviceId) {
            McGroupInfo info = infos.get(deviceId);
            if (info != null) {
                return info.aliveGroup;
            } else {
                return null;
            }
        }

        /**
         * A set, so equal groups reported by several devices collapse into one entry.
         */
        synchronized Set<McGroup> getAliveGroupSet() {
            Set<McGroup> groupsExist = new HashSet<>();
            for (McGroupInfo info : infos.values()) {
                if (info.aliveGroup != null) {
                    groupsExist.add(info.aliveGroup);
                }
            }
            return groupsExist;
        }

        /**
         * Concatenates every device's list in HashMap iteration order over devices.
         */
        synchronized List<McGroup> getMemorizedGroups() {
            List<McGroup> groupList = new ArrayList<>();
            for (McGroupInfo info : infos.values()) {
                groupList.addAll(info.memorizedGroups);
            }
            return groupList;
        }

        synchronized List<McGroup> getMemorizedGroupsOf(DeviceId deviceId) {
            McGroupInfo info = infos.get(deviceId);

            List<McGroup> groupList = new ArrayList<>();
            if (info != null) {
                groupList.addAll(info.memorizedGroups);
            }
            return groupList;
        }

        synchronized void removeInfo(DeviceId deviceId) {
            infos.remove(deviceId);
        }

        synchronized void addInfo(DeviceId deviceId) {
            infos.put(deviceId, new McGroupInfo());
        }

        /**
         * Does nothing if the entry is missing, else replaces the memorized list in full.
         */
        synchronized void setMemorizedGroups(DeviceId deviceId, List<GroupMemory> groupMemories) {
            McGroupInfo info = infos.get(deviceId);
            // A missing entry means the device was unsubscribed while the fetch was running, so
            // the result is dropped.
            if (null == info) {
                return;
            }
            info.memorizedGroups.clear();
            for (GroupMemory gm : groupMemories) {
                info.memorizedGroups.add(new McMemorizedGroup(deviceId, gm));
            }
            infos.put(deviceId, info);
        }

        synchronized void setAliveGroup(DeviceId deviceId, McAliveGroup group) {
            McGroupInfo info = infos.get(deviceId);
            if (null == info) {
                return;
            }
            info.aliveGroup = group;
            infos.put(deviceId, info);
        }
    }

    private void refreshGroupMemory(DeviceId deviceId) {
        fetchGroupMemory(deviceId);
    }

    /**
     * Only settled states trigger a fetch. Transitional states are logged and ignored, and any
     * other parsed value does nothing.
     */
    private void onStateChanged(DeviceId deviceId, String val) {
        State state = State.fromString(val);
        switch (state) {
            case IDLE:
            case IDLE_LIMITED:
            case ACTIVE:
            case INACTIVE:
            case BUSY:
            case SLEEP:
                fetchGroupState(deviceId);
                break;
            case START_TRANSITION:
            case ABORT_TRANSITION:
            case CALIBRATION:
                SpLog.warn(logTag, "Ignored tentative state: " + state);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a ThreadProvider thread. The contexts lock is held only while reading the context,
     * so the network call happens outside it. Without a context or an McClient, nothing happens.
     */
    private void fetchGroupMemory(final DeviceId deviceId) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                McClient mcClient;
                synchronized (contexts) {
                    McGroupContext context = contexts.get(deviceId);
                    if (context == null) {
                        return;
                    }
                    final Upnp upnp = context.upnp;
                    mcClient = upnp.getMcClient();
                }
                if (mcClient != null) {
                    // The snapshot covers all devices, so the handler receives the full aggregated
                    // list, not just this device's groups.
                    List<McGroup> before = groupInfoHolder.getMemorizedGroups();
                    try {
                        final X_GetAllGroupMemoryResponse response = mcClient.getAllGroupMemory();
                        final List<GroupMemory> groupMemories = response.getGroupMemories();
                        groupInfoHolder.setMemorizedGroups(deviceId, groupMemories);
                    } catch (UpnpActionException e) {
                        SpLog.logException(logTag, e);
                        return;
                    }
                    List<McGroup> after = groupInfoHolder.getMemorizedGroups();
                    if (!after.equals(before) && handler != null) {
                        handler.onMemorizedGroupsChanged(after);
                    }
                }
            }
        });
    }

    private void fetchGroupState(final DeviceId deviceId) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                final Upnp upnp;
                final McClient mcClient;
                synchronized (contexts) {
                    McGroupContext context = contexts.get(deviceId);
                    if (context == null) {
                        return;
                    }
                    upnp = context.upnp;
                    mcClient = upnp.getMcClient();
                }
                if (mcClient != null) {
                    Set<McGroup> before = groupInfoHolder.getAliveGroupSet();
                    try {
                        final X_GetStateResponse response = mcClient.getState();
                        // Update connection type
                        switch (response.getState()) {
                            case IDLE_LIMITED:
                                upnp.getMultiChannelCapability().connectionType = ConnectionType.WIRELESS;
                                break;
                            default:
                                upnp.getMultiChannelCapability().connectionType = ConnectionType.WIRED;
                        }
                        groupInfoHolder.setAliveGroup(deviceId, McAliveGroup.create(deviceId, response));
                    } catch (UpnpActionException e) {
                        SpLog.logException(logTag, e);
                        return;
                    }

                    // Send notification
                    Set<McGroup> after = groupInfoHolder.getAliveGroupSet();
                    // Compares the aggregated sets, so a state change that leaves the set of alive
                    // groups equal sends no notification.
                    if (!after.equals(before) && handler != null) {
                        handler.onAliveGroupsChanged(after);
                    }
                }
            }
        });
    }

    /**
     * Clears every context and its info without calling the handler, unlike unsubscribe.
     */
    void unsubscribeAll() {
        synchronized (contexts) {
            for (McGroupContext context : contexts.values()) {
                SoapClient soapClient = context.upnp.getMcClient();
                if (soapClient != null) {
                    soapClient.unsubscribe(context.listener);
                } else {
                    SpLog.error(logTag, "Null McClient");
                }
                groupInfoHolder.removeInfo(context.deviceId);
            }
            contexts.clear();
        }
    }

    McGroup getGroup(DeviceId deviceId) {
        return groupInfoHolder.getAliveGroup(deviceId);
    }

    Set<McGroup> getAliveGroups() {
        return groupInfoHolder.getAliveGroupSet();
    }

    List<McGroup> getAllGroups() {
        return groupInfoHolder.getMemorizedGroups();
    }

    List<McGroup> getGroupsOf(DeviceId deviceId) {
        return groupInfoHolder.getMemorizedGroupsOf(deviceId);
    }

    /**
     * Subscribes to the MC group properties changes of the device.
     *
     * @param deviceId      device id
     * @param upnp          upnp entry
     */
    void subscribe(DeviceId deviceId, Upnp upnp) {
        synchronized (contexts) {
            SoapClient groupClient = upnp.getMcClient();
            // A device without an McClient is not recorded, so later refresh calls for it do
            // nothing.
            if (groupClient == null) {
                return;
            }
            McGroupContext context = new McGroupContext(this, deviceId, upnp);
            try {
                groupClient.subscribe(context.listener);
            } catch (SubscribeException e) {
                // A failed subscription is only logged. The context is still stored, so refresh
                // can fetch state even though no events will arrive.
                SpLog.logException(logTag, e);
            }
            // Replaces any existing context for the same id, and addInfo resets that device's
            // groups to empty.
            contexts.put(deviceId, context);
            groupInfoHolder.addInfo(deviceId);
        }
    }

    /**
     * Unsubscribes from the MC group properties changes of the device.
     *
     * @param id device id
     * @param upnp upnp entry
     */
    void unsubscribe(DeviceId id, Upnp upnp) {
        synchronized (contexts) {
            // Takes snapshots before removal so that the handler fires only if dropping this
            // device changed the aggregated groups.
            List<McGroup> memorized = groupInfoHolder.getMemorizedGroups();
            Set<McGroup> alive = groupInfoHolder.getAliveGroupSet();

            McGroupContext context = contexts.remove(id);
            if (context != null) {
                SoapClient groupClient = context.upnp.getMcClient();
                if (groupClient != null) {
                    groupClient.unsubscribe(context.listener);
                }
            }
            // Runs even when no context existed for the id.
            groupInfoHolder.removeInfo(id);

            List<McGroup> nextMemorized = groupInfoHolder.getMemorizedGroups();
            Set<McGroup> nextAlive = groupInfoHolder.getAliveGroupSet();

            // Send notification
            if (nextAlive.equals(alive)) {
                ;
            } else if (handler != null) {
                handler.onAliveGroupsChanged(nextAlive);
            }
            if (nextMemorized.equals(memorized)) {
                ;
            } else if (handler != null) {
                handler.onMemorizedGroupsChanged(nextMemorized);
            }
        }
    }

    /**
     * Refreshes MC Group information.
     *
     * @param id device id
     */
    void refresh(DeviceId id) {
        // get state and get memory
        fetchGroupState(id);
        // Queues two independent background tasks. Either may finish first, and each notifies on
        // its own.
        fetchGroupMemory(id);
    }
}
