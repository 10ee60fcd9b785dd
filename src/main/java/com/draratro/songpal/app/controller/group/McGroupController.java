/*
 * Coordinates multichannel speaker groups over UPnP. It creates stereo and surround groups,
 * restarts saved groups, swaps stereo channels, renames and disbands groups, and plays reaction
 * sounds. Public entry points hand the work to ThreadProvider and report through ResultCallback
 * from that background work. Creating a group first disbands any groups the chosen devices already
 * belong to, then sends the start action through the master's McClient. It then waits for an
 * McAliveGroupUpdatedEvent naming the master while a polling task refreshes the group registry.
 * Bus events reach waiting code only through handlers placed briefly in mcEventHandlers, so the
 * instance must stay registered on the bus until unregisterBus is called.
 */
package com.draratro.songpal.app.controller.group;

import com.google.common.collect.Sets;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.McGroupLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.McAliveGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.missions.group.GroupDisbander;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.group.McAliveGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.McClient;
import com.draratro.songpal.upnp.client.multichannel.ReactionSound;
import com.draratro.songpal.upnp.client.multichannel.X_StartByGroupMemoryResponse;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class McGroupController {

    private static final String TAG = McGroupController.class.getSimpleName();
    private final FoundationService foundationService;
    /**
     * Both handler sets are concurrent because bus subscribers iterate them while worker threads
     * add and remove their own handlers.
     */
    private final Set<MrEventHandler> mrEventHandlers = Sets.newConcurrentHashSet();
    private final Set<McEventHandler> mcEventHandlers = Sets.newConcurrentHashSet();
    /**
     * Holds the single repeating registry refresh made by startPolling; starting a new one cancels
     * the previous one, so at most one runs at a time.
     */
    ScheduledFuture pollingTask;


    public McGroupController(FoundationService foundationService) {
        this.foundationService = foundationService;
        // Otto registration makes onMcGroupUpdated and onMrGroupUpdated receive bus events;
        // without it waitForGroup and setStereoPair could only time out.
        BusProvider.getBus().register(this);
    }

    /**
     * Renames the group stored at the client's current group-memory index. Success passes null to
     * the callback, a SOAP error passes its error code, and a UpnpActionException passes -1.
     */
    public static void renameGroup(final Device group, final String name, final ResultCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if (group.getUpnp() == null) {
                    callback.onError(-1);
                }
                McClient mcClient = getMcClientFromDevice(group);
                if (mcClient == null) {
                    return;
                }

                try {
                    SoapResponse response = mcClient.setGroupName(mcClient.getState().getGroupMemoryCurrentIndex(), name);
                    if (!response.isError()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(response.getErrorCode());
                    }
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                    callback.onError(-1);
                }

            }
        });
    }

    /**
     * Fire-and-forget with no callback: a device without a client is ignored and action failures
     * are only logged.
     */
    public static void setReactionSound(final Device group, final ReactionSound sound) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    McClient mcClient = getMcClientFromDevice(group);
                    if (mcClient == null) {
                        return;
                    }

                    mcClient.playReactionSound(sound);
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    /**
     * After this, pending waits receive no events and end only by timeout.
     */
    public void unregisterBus() {
        BusProvider.getBus().unregister(this);
    }

    /**
     * Collects the MR and MC groups that contain any of the three devices and disbands them within
     * 60 s. A failed disband is only logged, so false is returned only when the 5 s pause is
     * interrupted.
     */
    private boolean disbandExistingGroups(Device masterCandidate, Device member1, Device member2) {
        // Disband groups these devices are grouped
        Set<Device> mrGroupingDevices = GroupDisbander.findMrGroupDevices(foundationService, masterCandidate, member1, member2);
        Set<Device> mcGroupingDevices = GroupDisbander.findMcGroupDevices(foundationService, masterCandidate, member1, member2);
        GroupDisbander groupDisbander = null;
        boolean disbanded = false;
        try {
            groupDisbander = new GroupDisbander();
            disbanded = groupDisbander.disbandGroups(foundationService, mcGroupingDevices, mrGroupingDevices, 60000L);
            if (!disbanded) {
                SpLog.warn(TAG, "Failed disbanding existing groups");
            }
        } finally {
            // shutdown sits in finally so the disbander is released even when disbandGroups
            // throws.
            if (groupDisbander != null) {
                groupDisbander.shutdown();
            }
        }


        // The pause is skipped when none of the devices was grouped, so ungrouped devices start
        // without delay.
        if (!mrGroupingDevices.isEmpty() || !mcGroupingDevices.isEmpty()) {
            // Give the devices some time after the previous group was disbanded
            try {
                SpLog.debug(TAG, "Sleep 5s after previous group disbanded");
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works on UUIDs instead of devices: the slave's first UUID plus the non-null left and right
     * UUIDs, deduplicated by the set. A failed disband or an interrupted pause returns false.
     * Otherwise the result is true once the members are reported online, or at once when no MC
     * group had to be disbanded.
     */
    private boolean disbandConflictingGroups(Device slave, UpnpUuid leftUuid, UpnpUuid rightUuid) {

        Set<UpnpUuid> allMembers = new HashSet<>();
        allMembers.add(slave.getCapability().getFirstUpnpUuid());
        if (leftUuid != null) {
            allMembers.add(leftUuid);
        }
        if (rightUuid != null) {
            allMembers.add(rightUuid);
        }

        // Disband groups these devices are grouped
        Set<Device> mrGroupingDevices = GroupDisbander.findMrGroupDevicesByUuid(foundationService, allMembers);
        Set<Device> mcGroupingDevices = GroupDisbander.findMcGroupDevicesByUuid(foundationService, allMembers);

        GroupDisbander groupDisbander = null;
        boolean disbanded = false;
        boolean onlined = false;
        try {
            groupDisbander = new GroupDisbander();
            disbanded = groupDisbander.disbandGroups(foundationService, mcGroupingDevices, mrGroupingDevices, 60000L);
            if (!disbanded) {
                SpLog.warn(TAG, "Failed disbanding existing groups");
                return false;
            }
            if (!mrGroupingDevices.isEmpty() || !mcGroupingDevices.isEmpty()) {
                // Give the devices some time after the previous group was disbanded
                try {
                    SpLog.debug(TAG, "Sleep 5s after previous group disbanded");
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            // Only disbanding an MC group requires waiting for the devices to come back online;
            // with MR-only groups or no groups the members are taken as ready.
            if (!mcGroupingDevices.isEmpty()) {
                // Wait for group device ready
                onlined = groupDisbander.waitForDevicesOnline(foundationService, allMembers);
            } else {
                onlined = true;
            }
        } finally {
            if (groupDisbander != null) {
                groupDisbander.shutdown();
            }
        }

        return onlined;
    }

    private interface MrEventHandler {
        void handle(MrGroupUpdatedEvent event);
    }

    private interface McEventHandler {
        void handle(McAliveGroupUpdatedEvent event);
    }


    /**
     * Success is marked by a non-null group with code 0. Failures carry the code passed to
     * ResultCallback.onError: -1, -2 and -3 come from this class, and other codes come from SOAP
     * responses.
     */
    private static class GroupingResult {

        final McGroup group;
        final int errorCode;

        GroupingResult(McGroup group, int errorCode) {
            this.group = group;
            this.errorCode = errorCode;
        }

        static GroupingResult failure(int errorCode) {
            return new GroupingResult(null, errorCode);
        }

        static GroupingResult success(McGroup group) {
            return new GroupingResult(group, 0);
        }
    }

    /**
     * Blocks the calling worker until an McAliveGroupUpdatedEvent lists a group whose device id
     * equals startedDevice's id, or until timeout ms pass. A timeout or an interrupt yields -3.
     */
    private GroupingResult waitForGroup(final Device startedDevice, long timeout) {

        final CountDownLatch latch = new CountDownLatch(1);

        McEventHandler handler = new McEventHandler() {
            @Override
            public void handle(McAliveGroupUpdatedEvent event) {
                Set<McGroup> groups = new HashSet<>(event.getGroups());
                for (McGroup group : groups) {
                    if (group.getDeviceId().equals(startedDevice.getId())) {
                        latch.countDown();
                    }
                }
            }
        };
        try {
            // The handler is added before polling starts so that no event caused by the refreshes
            // can be missed.
            this.mcEventHandlers.add(handler);
            // Refreshes the registry entry for this device every 5 s, first after 5 s, for as long
            // as the wait lasts.
            startPolling(startedDevice.getId());
            if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                return GroupingResult.failure(-3);
            }
            // After the latch opens, the group is read back from the MC group registry rather than
            // taken from the event.
            McGroup group = foundationService.getFoundation().getMcGroupRegistry().getGroup(startedDevice.getId());
            return GroupingResult.success(group);
        } catch (InterruptedException e) {
            SpLog.logException(TAG, e);
            return GroupingResult.failure(-3);
        } finally {
            // Removing the handler and cancelling polling in finally keeps a finished wait from
            // reacting to later events or refreshing without end.
            this.mcEventHandlers.remove(handler);
            stopPolling();
        }
    }

    /**
     * member1 is sent as the left UUID and member2 as the right UUID; either may be null, but not
     * both. Error -1 covers no members, an interrupted disband pause, and action exceptions. Error
     * -2 covers a missing client or no UUID on either member.
     */
    private GroupingResult startGroup(final GroupType type, final Device master, final Device member1, final Device member2, String name) {
        if (member1 == null && member2 == null) {
            return GroupingResult.failure(-1);
        }

        if (!disbandExistingGroups(master, member1, member2)) {
            return GroupingResult.failure(-1);
        }

        McClient mcClient = getMcClientFromDevice(master);
        if (mcClient == null) {
            return GroupingResult.failure(-2);
        }

        final UpnpUuid leftUuid = (member1 != null) ? member1.getCapability().getFirstUpnpUuid() : null;
        final UpnpUuid rightUuid = (member2 != null) ? member2.getCapability().getFirstUpnpUuid() : null;

        if (leftUuid == null && rightUuid == null) {
            return GroupingResult.failure(-2);
        }

        LoggerWrapper.logTryCreateWifiGroup(master, member1, member2, foundationService.getFoundation(), name, type);

        try {
            //Group作成処理開始
            //更新系レスポンスが返ってくるまでの時間
            SpLog.debug("MCPerf", "Create02 " + System.currentTimeMillis());
            // A missing side is sent as an empty string, so a stereo pair with only a left member
            // sends (leftUrn, "").
            String leftStr = leftUuid != null ? leftUuid.toUrn() : "";
            String rightStr = rightUuid != null ? rightUuid.toUrn() : "";
            SoapResponse response = mcClient.start(type, name, leftStr, rightStr);
            // UPnP error 814 gets exactly one retry after a 5 s pause. The retry runs even if the
            // pause is interrupted, and its response replaces the first one.
            if (response.getUpnpErrorCode() == 814) {
                SpLog.debug("MCPerf", "Create03-1 " + System.currentTimeMillis());
                SpLog.debug(TAG, "Retry X_Start caused by 814 error");
                DebugToast.logDebugMessage(SongPal.getContext(), "Retry X_Start caused by 814 error");

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    SpLog.logException(TAG, e);
                }
                SpLog.debug("MCPerf", "Create02 " + System.currentTimeMillis());

                leftStr = leftUuid != null ? leftUuid.toUrn() : "";
                rightStr = rightUuid != null ? rightUuid.toUrn() : "";
                response = mcClient.start(type, name, leftStr, rightStr);
            }
            
            // Only the final response is checked, and its SOAP error code, not the UPnP code,
            // becomes the failure code.
            if (response.isError()) {
                DebugToast.logDebugMessage(SongPal.getContext(), "X_Start errorCode: " + response.getUpnpErrorCode());
                return GroupingResult.failure(response.getErrorCode());
            }
        } catch (UpnpActionException e) {
            SpLog.logException(TAG, e);
            return GroupingResult.failure(-1);
        }
        //Group作成処理終了
        SpLog.debug("MCPerf", "Create03 " + System.currentTimeMillis());
        //Groupの出来上がり待ち処理(Event待ち)
        return waitForGroup(master, 20000);
    }

    /**
     * Restarts a saved group on the device that owns it, after clearing any groups that contain
     * that device, its slave UUID or its master UUID. The member count is used as the memory
     * index.
     */
    private GroupingResult executeGroupMemory(final McGroup group) {
        DeviceRegistry registry = foundationService.getFoundation().getDeviceRegistry();
        SpeakerDevice speakerDevice = registry.getDevice(group.getDeviceId());

        if (!disbandConflictingGroups(speakerDevice, group.getUuid(), group.getMasterUuid())) {
            return GroupingResult.failure(-1);
        }

        McClient mcClient = getMcClientFromDevice(speakerDevice);
        if (mcClient == null) {
            return GroupingResult.failure(-2);
        }

        Collection<Device> devices = registry.getAllDevices();
        LoggerWrapper.logTryCreateWifiGroup(speakerDevice, findDeviceByUuid(group.getUuid(), devices), findDeviceByUuid(group.getMasterUuid(), devices), foundationService.getFoundation(), group.getName(), group.getGroupType());

        try {
            // For example, a group with 2 members starts memory slot 2.
            int index = group.getMemberCount();
            //上で取得したIndex(記憶位置)を指定しStartByMemoryをCall
            X_StartByGroupMemoryResponse response = mcClient.startByGroupMemory(index);
            // shouldRetry is false both for success and for UPnP error 501, so both go on to wait
            // for the group. Any other error gets one retry after 5 s; if the retry fails with a
            // code other than 501, its SOAP error code is returned.
            if (shouldRetry(response)) {
                DebugToast.logDebugMessage(SongPal.getContext(), "X_StartByGroupMemory index: " + index + ", errorCode: " + response.getUpnpErrorCode());
                // Wait before retrying
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    SpLog.logException(TAG, e);
                }
                //Retry実行
                response = mcClient.startByGroupMemory(index);
                if (shouldRetry(response)) {
                    DebugToast.logDebugMessage(SongPal.getContext(), "(Retry) X_StartByGroupMemory index: " + index + ", errorCode: " + response.getUpnpErrorCode());
                    return GroupingResult.failure(response.getErrorCode());
                }
            }
        } catch (UpnpActionException e) {
            SpLog.logException(TAG, e);
            return GroupingResult.failure(-1);
        }
        // Saved groups get 30 s to appear, 10 s more than newly created ones.
        return waitForGroup(speakerDevice, 30000);
    }

    /**
     * Returns null both for a missing device and for one without a UPnP connection, so callers
     * treat null as having no client.
     */
    private static McClient getMcClientFromDevice(Device d) {
        if (d == null) {
            return null;
        }

        Upnp upnp = d.getUpnp();
        if (upnp == null) {
            return null;
        }

        return upnp.getMcClient();
    }

    /**
     * Linear scan that compares only each device's first UPnP UUID; a null uuid or no match yields
     * null.
     */
    private Device findDeviceByUuid(UpnpUuid uuid, Collection<Device> devices) {
        if (uuid == null) {
            return null;
        }
        for (Device device : devices) {
            if (uuid.equals(device.getCapability().getFirstUpnpUuid())) {
                return device;
            }
        }
        return null;
    }

    private boolean shouldRetry(X_StartByGroupMemoryResponse response) {
        return response.isError() && response.getUpnpErrorCode() != 501;
    }

    /**
     * Refreshes the registry for deviceId every 5 s, starting 5 s from now. cancel(true) on the
     * previous task may interrupt a refresh already in progress.
     */
    private void startPolling(final DeviceId deviceId) {
        if (pollingTask != null) {
            pollingTask.cancel(true);
        }
        pollingTask = ThreadProvider.getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (foundationService == null) {
                    return;
                }
                foundationService.getFoundation().getMcGroupRegistry().updateGroup(deviceId);
            }
        }, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    private void stopPolling() {
        if (pollingTask != null) {
            pollingTask.cancel(true);
        }
    }

    /**
     * A device no longer in the registry counts as already disbanded, and the callback fires at
     * once on the caller's thread. Otherwise a worker waits up to 60 s for the device's MC group
     * to be reported disbanded.
     */
    public void disbandGroup(final McGroup group, final ResultCallback callback) {
        DeviceRegistry deviceRegistrt = foundationService.getFoundation().getDeviceRegistry();
        final Device device = deviceRegistrt.getDevice(group.getDeviceId());
        if (device == null) {
            //すでに存在していないためSuccess
            callback.onSuccess(null);
            return;
        }

        //解除コマンド実行処理
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                GroupDisbander groupDisbander = null;
                try {
                    Set<Device> deviceSet = new HashSet<>();
                    deviceSet.add(device);
                    groupDisbander = new GroupDisbander();
                    if (groupDisbander.waitForMcGroupDisbanded(foundationService, deviceSet, 60000L)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(-1);
                    }
                } finally {
                    if (groupDisbander != null) {
                        groupDisbander.shutdown();
                    }
                }
            }
        });

        // 8秒後にMcPollingを実行
        ThreadProvider.getScheduledExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                foundationService.getFoundation().getMcGroupRegistry().updateGroup(device.getId());
            }
        }, 8000, TimeUnit.MILLISECONDS);
    }

    /**
     * reversed chooses the master. With false, right is the master and left is sent as the left
     * member. With true, left is the master and right is sent as the right member.
     */
    public void createStereoGroup(final Device left, final Device right, final boolean reversed, final String name, final ResultCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                GroupingResult groupingResult = startGroup(GroupType.STEREO,
                        reversed ? left : right,
                        reversed ? null : left,
                        reversed ? right : null,
                        name);

                if (groupingResult.group != null) {
                    new McGroupLog(groupingResult.group, foundationService.getFoundation()).groupCreated();
                    callback.onSuccess(groupingResult.group);
                } else {
                    callback.onError(groupingResult.errorCode);
                }
            }
        });
    }

    /**
     * Every failure is reported as -1, whatever code startGroup produced.
     */
    public void createSurroundDoubleRearGroup(final Device master, final Device left, final Device right, final String name, final ResultCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                GroupingResult groupingResult = startGroup(GroupType.SURROUND_DOUBLE_REAR, master, left, right, name);

                if (groupingResult.group != null) {
                    new McGroupLog(groupingResult.group, foundationService.getFoundation()).groupCreated();
                    callback.onSuccess(groupingResult.group);
                } else {
                    callback.onError(-1);
                }
            }
        });
    }

    /**
     * Runs on the bus thread; iterating the concurrent set tolerates a waiter removing its handler
     * during dispatch.
     */
    @Subscribe
    public void onMcGroupUpdated(final McAliveGroupUpdatedEvent event) {
        Set<McEventHandler> handlers = mcEventHandlers;
        for (McEventHandler handler : handlers) {
            handler.handle(event);
        }
    }

    @Subscribe
    public void onMrGroupUpdated(final MrGroupUpdatedEvent event) {
        Set<MrEventHandler> handlers = mrEventHandlers;
        for (MrEventHandler handler : handlers) {
            handler.handle(event);
        }
    }

    /**
     * Every failure is reported as -1; on success the creation is logged and the registry's group
     * is passed on.
     */
    public void startGroupByMemory(final McGroup group, final ResultCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                GroupingResult groupingResult = executeGroupMemory(group);
                if (groupingResult.group != null) {
                    new McGroupLog(groupingResult.group, foundationService.getFoundation()).groupCreated();
                    callback.onSuccess(groupingResult.group);
                } else {
                    callback.onError(-1);
                }
            }
        });
    }

    /**
     * Swaps the left and right speakers of the group and waits for the updated group.
     */
    public void setStereoPair(final McAliveGroup group, final ResultCallback callback) {
        // An unknown device or a missing UUID fails at once on the caller's thread; the swap
        // request itself and the wait run in a worker.
        DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
        final Device device = deviceRegistry.getDevice(group.getDeviceId());

        if (device == null) {
            callback.onError(-1);
            return;
        }

        // Swap Left and Right
        final UpnpUuid masterUuid;
        final UpnpUuid slaveUuid;

        // For STEREO, a null group UUID means this device is the slave. With group master M and
        // own UUID D, masterUuid is M and slaveUuid is D; with own UUID D and group UUID S, they
        // are D and S. SURROUND_DOUBLE_REAR takes both values straight from the group.
        switch (group.getGroupType()) {
            case STEREO:
                UpnpUuid myUuid = device.getCapability().getFirstUpnpUuid(); //自機UUID
                masterUuid = (group.getUuid() == null) ? group.getMasterUuid() : myUuid;
                slaveUuid = (group.getUuid() == null) ? myUuid : group.getUuid();
                break;
            case SURROUND_DOUBLE_REAR:
                masterUuid = group.getMasterUuid();
                slaveUuid = group.getUuid();
                break;
            default:
                return;
        }

        if (masterUuid == null || slaveUuid == null) {
            SpLog.error(TAG, "Null Left UUID or Right UUID");
            callback.onError(-1);
            return;
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if (device.getUpnp() != null && device.getUpnp().getMcClient() != null) {
                    final UpnpUuid left = masterUuid;
                    final UpnpUuid right = slaveUuid;

                    try {
                        //リクエスト処理
                        SoapResponse response = device.getUpnp().getMcClient().changeLeftRight(left.toUrn(), right.toUrn());
                        if (response.isError()) {
                            callback.onError(response.getErrorCode());
                            return;
                        }
                    } catch (UpnpActionException e) {
                        SpLog.logException(TAG, e);
                    }

                    //リクエストに対するレスポンス待ち

                    final CountDownLatch latch = new CountDownLatch(1);
                    // Matches the swapped arrangement: a group whose own UUID equals the old
                    // master and whose master UUID equals the old slave. For STEREO a missing UUID
                    // stands for this device, so with left M and right D, an updated group with
                    // uuid M and a null master matches.
                    McEventHandler handler = new McEventHandler() {
                        @Override
                        public void handle(McAliveGroupUpdatedEvent event) {
                            Set<McGroup> groups = new HashSet<McGroup>(event.getGroups());
                            for (McGroup group : groups) {
                                UpnpUuid l = group.getUuid();
                                UpnpUuid r = group.getMasterUuid();
                                if (group.getGroupType() == GroupType.STEREO) {
                                    l = (l == null) ? device.getCapability().getFirstUpnpUuid() : l;
                                    r = (r == null) ? device.getCapability().getFirstUpnpUuid() : r;
                                }
                                if (left.equals(l) && right.equals(r)) {
                                    latch.countDown();
                                }
                            }

                        }
                    };
                    try {
                        //マルチセット操作のリクエスト同様イベント受信待ち
                        McGroupController.this.mcEventHandlers.add(handler);
                        // Makes a single registry refresh with no polling, then waits up to 5 s
                        // for the matching event.
                        foundationService.getFoundation().getMcGroupRegistry().updateGroup(device.getId());
                        if (!latch.await(5000, TimeUnit.MILLISECONDS)) {
                            callback.onError(-1);
                        } else {
                            McGroup group = foundationService.getFoundation().getMcGroupRegistry().getGroup(device.getId());
                            callback.onSuccess(group);
                        }
                    } catch (InterruptedException e) {
                        SpLog.logException(TAG, e);
                        callback.onError(-1);
                    } finally {
                        McGroupController.this.mcEventHandlers.remove(handler);
                    }
                    return;
                }
                callback.onError(-1);
            }
        });
    }

    /**
     * onSuccess may receive null, as renameGroup and disbandGroup pass. onError receives either a
     * SOAP error code or a negative code from this class.
     */
    public interface ResultCallback {
        void onSuccess(McGroup group);

        void onError(int errorCode);
    }

}
