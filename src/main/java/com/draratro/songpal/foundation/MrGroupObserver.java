/*
 * Tracks multi-room group state for the devices it is subscribed to and reports changes to one
 * MrGroupHandler. subscribe registers a listener with the device's group client and stores a
 * context for it. GENA events that carry LastChange, and refresh calls that fetch the state inside
 * a ThreadProvider task, both end in applyGroupInfo. That method reports singing transitions,
 * merges the new info into GroupInfoHolder, and rebuilds the groups before and after to decide
 * whether to call onAliveGroupsChanged. Groups are never stored: each query rebuilds them from the
 * held infos, resolving slave UDNs only against subscribed devices and reusing a per-master UUID
 * from groupUuids.
 */
package com.draratro.songpal.foundation;

import com.draratro.songpal.foundation.group.MrGroupInfo;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.EventListener;
import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SubscribeException;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.group.GroupClient;
import com.draratro.songpal.upnp.client.group.X_GetStateResponse;
import com.draratro.songpal.upnp.gena.GenaEvent;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class MrGroupObserver {
    private static final String logTag = MrGroupObserver.class.getSimpleName();

    /**
     * One entry per subscribed device; subscribe, unsubscribe and unsubscribeAll change it inside
     * synchronized (contexts).
     */
    private final Map<DeviceId, MrGroupContext> contexts = new ConcurrentHashMap<>();

    /**
     * One group UUID per master, so a rebuilt group keeps the same uuid from one query to the
     * next; entries are added in buildGroup and pruned in GroupInfoHolder.buildGroups.
     */
    private final Map<DeviceId, java.util.UUID> groupUuids = new ConcurrentHashMap<>();

    private final GroupInfoHolder infoHolder = new GroupInfoHolder();

    private final MrGroupHandler handler;

    interface MrGroupHandler {
        void onSingingChanged(DeviceId masterId, boolean isSinging);
        void onAliveGroupsChanged(Set<MrGroup> groups);
    }

    MrGroupObserver(MrGroupHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns null unless the info is SINGING and at least one slave UDN matches a subscribed
     * device. Slaves that match no device are left out of slaveIds but kept in memberUpnpUuids:
     * slaves [u1, u2] with only u1 subscribed give slaveIds {D1} and two member UUIDs.
     */
    private MrGroup buildGroup(DeviceId masterId, MrGroupInfo groupInfo) {
        if (groupInfo.state != MrGroupInfo.GroupState.SINGING) {
            // Not in group -- no group
            return null;
        }

        if (groupInfo.slaves == null || groupInfo.slaves.length == 0) {
            SpLog.warn(logTag, "Single device group!");
            return null;
        }

        Set<DeviceId> slaveIds = new HashSet<>();
        for (String uuid : groupInfo.slaves) {
            DeviceId slaveId = findDeviceId(uuid);
            if (slaveId != null) {
                slaveIds.add(slaveId);
            }
        }
        if (slaveIds.isEmpty()) {
            SpLog.warn(logTag, "SpeakerDevice not discovered yet");
            return null;
        }

        // Building also writes groupUuids: the first build for a master stores a new UUID, even
        // when a query such as getGroup triggered it.
        UUID groupUuid;
        if (groupUuids.get(masterId) != null) {
            groupUuid = groupUuids.get(masterId);
        } else {
            groupUuid = UUID.randomUUID();
            groupUuids.put(masterId, groupUuid);
        }

        String groupName = groupInfo.groupName == null ? "" : groupInfo.groupName;

        UpnpUuid upnpUuid = null;
        // Set only when the master itself has a context; a UDN that UpnpUuid rejects leaves it
        // null.
        if (contexts.get(masterId) != null) {
            String raw = contexts.get(masterId).upnp.getDescription().udn;
            try {
                upnpUuid = new UpnpUuid(raw);
            } catch (IdSyntaxException ignored) {
            }
        }

        return new MrGroup(
                groupUuid,masterId, slaveIds,
                groupName,
                MrGroup.toUpnpUuids(groupInfo.slaves),
                upnpUuid,
                null
        );
    }

    private synchronized DeviceId findDeviceId(String upnpUuid) {
        for (Map.Entry<DeviceId, MrGroupContext> entry : contexts.entrySet()) {
            final String slaveUuid = entry.getValue().upnp.getDescription().udn;
            if (TextUtils.equals(upnpUuid, slaveUuid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Only the LastChange variable is used; when it is missing or cannot be parsed, the event is
     * logged and nothing is stored or reported.
     */
    private void onGenaEvent(DeviceId masterId, GenaEvent event) {

        String lastChange = event.getValue("LastChange");
        if (lastChange != null) {
            MrGroupInfo info = MrGroupInfo.parse(lastChange);
            if (info != null) {
                applyGroupInfo(masterId, info);
            } else {
                SpLog.warn(logTag, "Unrecognized LastChange Element");
            }
        } else {
            SpLog.warn(logTag, "Got empty Group GENA: LastChange missing");
        }
    }

    /**
     * Reports only moves into SINGING or IDLE. If info is stored, it stays silent when that info's
     * state is LISTENING, NOT_READY or already the new state; if none is stored (a pending or
     * unknown device), only SINGING is reported. So null to SINGING sends true, SINGING to IDLE
     * sends false, and IDLE to IDLE or LISTENING to SINGING send nothing.
     */
    private void dispatchStateChange(DeviceId masterId, MrGroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }

        if (groupInfo.state == MrGroupInfo.GroupState.SINGING
                || groupInfo.state == MrGroupInfo.GroupState.IDLE) {

            MrGroupInfo lastState = infoHolder.getInfo(masterId);
            if (lastState != null) {
                if (lastState.state == MrGroupInfo.GroupState.LISTENING
                        || lastState.state == MrGroupInfo.GroupState.NOT_READY
                        || lastState.state == groupInfo.state) {

                    return;
                }
            } else {
                if (groupInfo.state != MrGroupInfo.GroupState.SINGING) {
                    return;
                }
            }

            if (handler != null) {
                handler.onSingingChanged(
                        masterId, groupInfo.state == MrGroupInfo.GroupState.SINGING);
            }
        }
    }

    /**
     * Runs dispatchStateChange before update so it compares against the old stored state, and
     * takes a snapshot of the groups before the update. The sets are compared with MrGroup.equals,
     * so a change only in member UUIDs or the master UDN sends nothing.
     */
    private void applyGroupInfo(DeviceId masterId, MrGroupInfo newInfo) {
        dispatchStateChange(masterId, newInfo);

        Set<MrGroup> previous = infoHolder.buildGroups();

        infoHolder.update(masterId, newInfo);

        // Check if group state is dispatchable
        Set<MrGroup> current = infoHolder.buildGroups();
        if (!current.equals(previous) && handler != null) {
            handler.onAliveGroupsChanged(current);
        }
    }

    /**
     * Unlike unsubscribe, this sends no onAliveGroupsChanged even though each context's info is
     * removed; stale groupUuids entries go on the next buildGroups.
     */
    void unsubscribeAll() {
        synchronized (contexts) {
            for (MrGroupContext context : contexts.values()) {
                SoapClient client = context.upnp.getGroupClient();
                if (client != null) {
                    client.unsubscribe(context.listener);
                } else {
                    SpLog.error(logTag, "Null GroupClient");
                }

                infoHolder.remove(context.deviceId);
            }
            contexts.clear();
        }
    }

    /**
     * Despite the parameter name, this returns the first built group whose master or slaves
     * include the id, or null.
     */
    MrGroup getGroup(DeviceId masterId) {
        return infoHolder.findGroupContaining(masterId);
    }

    Set<MrGroup> getGroups() {
        return infoHolder.buildGroups();
    }

    /**
     * A failed subscription is only logged. The context is still stored and the device marked
     * pending, so refresh can still fill in its info through getState.
     */
    void subscribe(DeviceId deviceId, Upnp upnp) {
        synchronized (contexts) {
            if (contexts.containsKey(deviceId)) {
                // Already subscribed.
                return;
            }

            SoapClient client = upnp.getGroupClient();
            if (client == null) {
                return;
            }

            MrGroupContext context = new MrGroupContext(this, deviceId, upnp);
            try {
                client.subscribe(context.listener);
            } catch (SubscribeException e) {
                SpLog.logException(logTag, e);
            }

            // The snapshot is taken before the context is added, because a new context makes its
            // UDN resolvable as a slave in other masters' infos. Groups can therefore change while
            // this device's own info is still pending.
            Set<MrGroup> previous = infoHolder.buildGroups();

            contexts.put(deviceId, context);
            infoHolder.markPending(deviceId);

            Set<MrGroup> current = infoHolder.buildGroups();

            if (!current.equals(previous) && handler != null) {
                // Group might change
                handler.onAliveGroupsChanged(current);
            }
        }
    }

    /**
     * Removing the context also makes its UDN unresolvable as a slave, so other groups can shrink
     * or vanish; hence the comparison before and after.
     */
    void unsubscribe(DeviceId deviceId, Upnp upnp) {
        synchronized (contexts) {
            Set<MrGroup> previous = infoHolder.buildGroups();

            MrGroupContext context = contexts.remove(deviceId);
            if (context != null) {
                SoapClient client = context.upnp.getGroupClient();
                if (client != null) {
                    client.unsubscribe(context.listener);
                }
            }

            infoHolder.remove(deviceId);

            Set<MrGroup> current = infoHolder.buildGroups();
            if (!current.equals(previous) && handler != null) {
                // Group might change
                handler.onAliveGroupsChanged(current);
            }
        }
    }

    /**
     * The context and client are looked up on the calling thread. getState runs inside the
     * Runnable given to ThreadProvider.execute, so applyGroupInfo and any handler call from this
     * refresh happen there. A failed action is logged and leaves the stored info unchanged.
     */
    void refresh(final DeviceId deviceId) {
        final MrGroupContext context = contexts.get(deviceId);
        if (context == null) {
            SpLog.warn(logTag, "Group refresh: SpeakerDevice may be offline. " + deviceId);
            return;
        }

        final GroupClient groupClient = context.upnp.getGroupClient();
        if (groupClient == null) {
            SpLog.warn(logTag, "Not a group device");
            return;
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    X_GetStateResponse res = groupClient.getState();
                    MrGroupInfo info = MrGroupInfo.fromResponse(res);

                    applyGroupInfo(deviceId, info);

                } catch (UpnpActionException e) {
                    SpLog.logException(logTag, e);
                }
            }
        });
    }

    /**
     * The listener reaches the observer only through a weak reference, so holding the listener
     * does not keep the observer reachable; once the observer is collected, events are logged and
     * dropped.
     */
    private static class MrGroupContext {
        final WeakReference<MrGroupObserver> observerRef;
        final DeviceId deviceId;
        final Upnp upnp;

        final EventListener listener = new EventListener() {
            @Override
            public void onEvent(GenaEvent event) {
                MrGroupObserver observer = observerRef.get();
                if (observer != null) {
                    observer.onGenaEvent(deviceId, event);
                } else {
                    SpLog.warn(logTag, "Group Context has leaked");
                }
            }
        };

        private MrGroupContext(MrGroupObserver observer, DeviceId deviceId, Upnp upnp) {
            this.observerRef = new WeakReference<>(observer);
            this.deviceId = deviceId;
            this.upnp = upnp;
        }
    }

    /**
     * In infos, a key mapped to null marks a subscribed device with no info yet; a missing key
     * means the device is not tracked. Every method synchronizes on the holder.
     */
    private class GroupInfoHolder {

        Map<DeviceId, MrGroupInfo> infos = new HashMap<>();

        synchronized MrGroup findGroupContaining(DeviceId id) {
            for (Map.Entry<DeviceId, MrGroupInfo> entry : infos.entrySet()) {
                MrGroupInfo groupInfo = entry.getValue();
                if (groupInfo != null) {
                    MrGroup group = buildGroup(entry.getKey(), groupInfo);
                    if (group != null) {
                        if (group.containsDevice(id)) return group;
                    }
                }
            }

            return null;
        }

        /**
         * Also prunes groupUuids of masters that built no group this round, so a master that stops
         * singing and later sings again gets a fresh UUID.
         */
        synchronized Set<MrGroup> buildGroups() {
            Set<MrGroup> groups = new HashSet<>();
            Set<DeviceId> builtMasterIds = new HashSet<>();
            for (Map.Entry<DeviceId, MrGroupInfo> entry : infos.entrySet()) {
                MrGroupInfo groupInfo = entry.getValue();
                if (groupInfo != null) {
                    MrGroup group = buildGroup(entry.getKey(), groupInfo);
                    if (group != null) {
                        groups.add(group);
                        builtMasterIds.add(entry.getKey());
                    }
                }
            }

            // delete orphan groupUuid
            Set<DeviceId> keep = new HashSet<>(groupUuids.keySet());
            // After this, keep holds the masters that have a stored UUID but no group this round:
            // groupUuids {A, B} with built {A} leaves {B}, which is then removed.
            keep.removeAll(builtMasterIds);
            groupUuids.keySet().removeAll(keep);

            return groups;
        }

        synchronized MrGroupInfo getInfo(DeviceId deviceId) {
            return infos.get(deviceId);
        }

        synchronized void remove(DeviceId deviceId) {
            infos.remove(deviceId);
        }

        synchronized void markPending(DeviceId deviceId) {
            infos.put(deviceId, null);
        }

        /**
         * Ids not in the map are ignored, so a late event or refresh for an unsubscribed device
         * cannot bring its info back. A pending null entry is replaced outright; otherwise the new
         * info is merged into the old.
         */
        synchronized void update(DeviceId deviceId, MrGroupInfo newInfo) {
            if (!infos.containsKey(deviceId)) {
                return;
            }
            MrGroupInfo previous = infos.get(deviceId);
            if (previous != null) {
                infos.put(deviceId, MrGroupInfo.merge(previous, newInfo));
            } else {
                infos.put(deviceId, newInfo);
            }
        }
    }
}
