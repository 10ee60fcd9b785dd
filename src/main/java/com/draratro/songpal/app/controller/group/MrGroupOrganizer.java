/*
 * Builds, reshapes, renames and dissolves multi-room groups by sending UPnP group actions to a
 * master device and then waiting for MrGroupUpdatedEvent notifications that show the change took
 * effect. The public entry points run on background threads: an outer task submits the real work
 * and bounds it with the caller's timeout, while the object stays registered on the event bus so
 * onGroupUpdated can pass events on. Each step installs its own waiter in the shared eventHandler
 * slot before sending its request, and clears the slot when done. Results travel back through a
 * GroupingProgress holder, whose last seen group is what the callback receives.
 */
package com.draratro.songpal.app.controller.group;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.MrGroupLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.missions.group.GroupDisbander;
import com.draratro.songpal.app.missions.group.MasterPriorityLoader;
import com.draratro.songpal.app.protocol.upnp.MrGroupUtils;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.group.GroupClient;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MrGroupOrganizer {
    private static final String TAG = MrGroupOrganizer.class.getSimpleName();

    /**
     * Source of the device, Mr and Mc group registries; every lookup and refresh goes through its
     * foundation.
     */
    private final FoundationService foundationService;
    /**
     * One slot shared by all steps: each step replaces it with its own waiter and sets it to null
     * when done, so only one wait can be served at a time per instance.
     */
    private EventHandler eventHandler;
    /**
     * Used only by setGroupName, which reports to this callback instead of taking one as a
     * parameter.
     */
    private ResultCallback callback;
    /**
     * The repeating refresh that startGroup runs while it waits; scheduleRefresh cancels any
     * earlier one before replacing it.
     */
    ScheduledFuture scheduledFuture;

    /**
     * Must be called before setGroupName, because that method's result goes only to this field.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {
        void onResult(MrGroup mrGroup);
    }

    private interface EventHandler {
        void onUpdated(MrGroupUpdatedEvent e);
    }

    public MrGroupOrganizer(FoundationService foundationService) {
        this.foundationService = foundationService;
    }

    /**
     * グループを作成する。
     * master が null の場合はマスターを自動で決定する。
     */
    public void createGroup(final DeviceId master, final Set<DeviceId> devices, final String groupName,
                            final ResultCallback callback, final long timeoutMillis) {

        final Set<Device> groupDevices = new HashSet<>();

        // Checks every device on the caller's thread before any work starts. One unknown device,
        // or one without UPnP or group support, makes the callback get null at once, and nothing
        // is registered or scheduled.
        for (DeviceId id : devices) {
            final Device device = findDevice(id);
            if (device == null ||
                    device.getUpnp() == null ||
                    device.getUpnp().getGroupClient() == null) {
                SpLog.warn(TAG, "Device is null or Group not supported");
                callback.onResult(null);
                return;
            }
            groupDevices.add(device);
        }

        // Registered before the work starts so no group event from the master is missed; the
        // finally below always unregisters.
        BusProvider.getBus().register(this);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Filled in by the event waiters on the bus thread and read here after the worker
                // ends or times out.
                final GroupingProgress progress = new GroupingProgress();

                Future future = ThreadProvider.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        createGroupInternal(master, groupDevices, groupName, progress);
                        return null;
                    }
                });

                try {
                    // A timeout only stops this wait, not the submitted task. The callback then
                    // gets whatever group was last seen, possibly null or incomplete, and later
                    // events no longer arrive once unregistered.
                    future.get(timeoutMillis, TimeUnit.MILLISECONDS);

                } catch (InterruptedException | TimeoutException | ExecutionException e) {
                    SpLog.error(TAG, e);

                } finally {
                    BusProvider.getBus().unregister(MrGroupOrganizer.this);
                    // Runs on a pool thread, not the caller's. Null means no matching group event
                    // was ever seen.
                    callback.onResult(progress.group);
                }
            }
        });
    }

    /**
     * Dissolves the group whose master is masterId and reports the group still registered
     * afterwards, so null in the callback means success.
     */
    public void disbandGroup(final DeviceId masterId, final ResultCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                final MrGroup group = findGroup(masterId);
                MrGroupLog log = new MrGroupLog(group, foundationService.getFoundation());
                // The attempt is logged only if a group was found; the disband is tried either
                // way.
                if (group != null) {
                    log.tryDissolveGroup();
                }

                GroupDisbander disbander = new GroupDisbander();
                try {
                    Set<Device> masters = new HashSet<>();
                    masters.add(findDevice(masterId));
                    // Waits up to 30 s for the master's Mr group to vanish. The logged result is
                    // only informative, because the registry lookup below decides what the
                    // callback receives.
                    boolean result = disbander.waitForMrGroupDisbanded(foundationService, masters, 30 * 1000);
                    SpLog.debug(TAG, "MrGroup disband: " + result);
                    final MrGroup mrGroup = foundationService.getFoundation().getMrGroupRegistry().findGroupByDeviceId(masterId);
                    if (mrGroup == null) {
                        log.groupDissolved();
                    }
                    callback.onResult(mrGroup);
                } finally {
                    // Shuts the disbander down even if the wait throws, so its resources are not
                    // left running.
                    disbander.shutdown();
                }
            }
        });
    }

    /**
     * master のグループを devices に合わせて更新する。
     * master がグループを持たない場合は新しくグループを作成する。
     */
    public void joinGroup(final DeviceId master, final Set<DeviceId> devices, final ResultCallback callback, final long timeoutMillis) {
        // Looked up before validation, but not checked. With no group for it yet, updateGroup adds
        // it to the device set and lets a master be chosen again.
        final Device masterDevice = master != null ? findDevice(master) : null;

        final Set<Device> groupDevices = new HashSet<>();

        // Same rule as createGroup: any unusable device ends the call with a null result. No
        // warning is logged here.
        for (DeviceId id : devices) {
            final Device device = findDevice(id);
            if (device == null ||
                    device.getUpnp() == null ||
                    device.getUpnp().getGroupClient() == null) {
                callback.onResult(null);
                return;
            }
            groupDevices.add(device);
        }

        BusProvider.getBus().register(this);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                final GroupingProgress progress = new GroupingProgress();

                Future future = ThreadProvider.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // updateGroup either creates a group, empties it, or adds and removes
                        // slaves so the group matches the given devices.
                        updateGroup(masterDevice, groupDevices, progress);
                        return null;
                    }
                });

                try {
                    future.get(timeoutMillis, TimeUnit.MILLISECONDS);

                } catch (InterruptedException | TimeoutException | ExecutionException e) {
                    SpLog.error(TAG, e);

                } finally {
                    BusProvider.getBus().unregister(MrGroupOrganizer.this);
                    callback.onResult(progress.group);
                }
            }
        });
    }

    /**
     * Called by the otto bus only while this object is registered during one of the operations.
     */
    @Subscribe
    public void onGroupUpdated(MrGroupUpdatedEvent e) {
        // Reads the field once, so a step clearing it between the check and the call cannot cause
        // a null call.
        EventHandler handler = eventHandler;
        if (handler != null) {
            handler.onUpdated(e);
        }
    }

    /**
     * Renames the group led by groupMaster, waiting at most timeoutMillis. The outcome goes to the
     * callback set through setCallback.
     */
    public void setGroupName(final Device groupMaster, final String groupName, final long timeoutMillis) {
        // Registered as in joinGroup, so the master's group events reach the waiter in applyGroupName.
        BusProvider.getBus().register(this);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                final GroupingProgress progress = new GroupingProgress();

                Future future = ThreadProvider.submit(new Callable<Void>() {
                    @Override
                    public Void call() {
                        applyGroupName(groupMaster, groupName, progress);
                        return null;
                    }
                });

                try {
                    future.get(timeoutMillis, TimeUnit.MILLISECONDS);

                } catch (ExecutionException | TimeoutException | InterruptedException e) {
                    SpLog.error(TAG, e);

                } finally {
                    BusProvider.getBus().unregister(MrGroupOrganizer.this);
                    // Gets the master's group as last seen, whether or not the new name appeared.
                    callback.onResult(progress.group);
                }
            }
        });
    }

    /**
     * Refreshes the master's group in the registry every 5 s, starting 5 s from now, until
     * cancelRefresh is called.
     */
    private void scheduleRefresh(final DeviceId id) {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        ScheduledExecutorService scheduler = ThreadProvider.getScheduledExecutor();
        // cancel(true) on the previous future stops repeats, so at most one refresh loop exists
        // per instance.
        scheduledFuture = scheduler.scheduleAtFixedRate( new Runnable() {
            @Override
            public void run() {
                if (foundationService == null) {
                    return;
                }

                foundationService.getFoundation().getMrGroupRegistry().updateGroupForDevice(id);

            }
        }, 5000, 5000, TimeUnit.MILLISECONDS );
    }

    private void cancelRefresh() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * Gives devices time to settle after a disband. It skips the 5 s sleep when both sets are
     * empty, because nothing was dissolved. If interrupted, it logs and goes on.
     */
    private void waitForSettle(final Set<Device> mcDevices, final Set<Device> mrDevices ) {
        if (mcDevices.size() > 0 || mrDevices.size() > 0) {
            try {
                // 解散後、少し待ってから次の操作を行う。
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                SpLog.error(TAG, e);
            }
        }
    }

    /**
     * Asks the master to take devices into its existing group, then waits up to 7 s for an event
     * that shows the master's group holding every added id.
     */
    private void addDevices(final Device master, Set<Device> devices, final GroupingProgress progress) {
        final Set<DeviceId> deviceIds = new HashSet<>();
        for (Device device : devices) {
            deviceIds.add(device.getId());
        }

        // Each device from joinGroup was checked for a group client, but the master itself was
        // not. This is that master's own check, and it returns without a result.
        GroupClient groupClient = master.getUpnp().getGroupClient();
        if (groupClient == null) {
            return;
        }

        // The waiter is in place before the entry is sent: the master may tell of its new group
        // before its answer arrives.
        final CountDownLatch latch = new CountDownLatch(1);
        eventHandler = new EventHandler() {
            @Override
            public void onUpdated(MrGroupUpdatedEvent e) {
                // Copied into a new set before iterating, so the loop does not walk the event's
                // own collection.
                Set<MrGroup> groups = new HashSet<>(e.getMrGroups());
                for (MrGroup group : groups) {
                    if (master.getId().equals(group.masterId)) {
                        // Every event for this master updates the progress, even a partial one.
                        // After a timeout, the callback still reflects the newest state.
                        progress.group = group;
                        if (group.containsAllDevices(deviceIds)) {
                            latch.countDown();
                        }
                    }
                }
            }
        };
        try {
            // Joins the devices through the master's current session, using the comma-separated
            // UUID list from joinDeviceIds.
            SoapResponse response = groupClient.enterGroup(groupClient.getState().getMasterSessionID(), joinDeviceIds(devices));
            if (response.isError()) {
                SpLog.warn(TAG, "X_EntryResponse " + response.getErrorCode() + response.getUpnpDescription());
                // On a failed request the waiter is cleared before returning, so later events are
                // not captured by a step that has ended.
                eventHandler = null;
                return;
            }
        } catch (UpnpActionException e) {
            SpLog.error(TAG, e);
            eventHandler = null;
            return;
        }

        ScheduledExecutorService scheduler = ThreadProvider.getScheduledExecutor();
        // A single refresh after 5 s; the waiter above is installed long before it runs.
        scheduler.schedule( new Runnable() {
            @Override
            public void run() {
                if (foundationService == null) {
                    return;
                }

                foundationService.getFoundation().getMrGroupRegistry().updateGroupForDevice(master.getId());
            }
        }, 5000, TimeUnit.MILLISECONDS );

        try {
            // Waits 7 s, 2 s past the 5 s refresh. A timeout or interrupt just ends the wait, and
            // progress keeps its last group.
            latch.await(7 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.error(TAG, e);
        } finally {
            eventHandler = null;
        }
    }

    /**
     * Sends the start request that makes a new group and waits up to 30 s for it to show all
     * slaves. With no master given, MasterPriorityLoader picks one among the devices within 5 s.
     * If none comes back, nothing is sent.
     */
    private void startGroup(DeviceId master,
                            final Set<Device> devices,
                            final String groupName,
                            final GroupingProgress progress) {
        if (master == null) {
            master = MasterPriorityLoader.findMasterDevice(devices, 5000, TimeUnit.MILLISECONDS);

            if (master == null) {
                SpLog.warn(TAG, "No master determined.");
                return;
            }
        }

        final DeviceId masterId = master;

        final Set<DeviceId> deviceIds = new HashSet<>();
        final StringBuilder deviceIdString = new StringBuilder();
        Device masterDevice = null;
        // Splits the devices into the master and the slaves. Only slave UUIDs go into the request
        // string: with master B among A, B and C, the ids are {A, C} and the string becomes
        // "a,c,".
        for (Device device : devices) {
            if (masterId.equals(device.getId())) {
                masterDevice = device;
            } else {
                deviceIds.add(device.getId());
                deviceIdString.append(device.getCapability().getFirstUpnpUuid().getRaw()).append(",");
            }

        }

        // The chosen master must be one of the devices, and a group needs at least one slave.
        if (masterDevice == null || deviceIds.isEmpty()) {
            return;
        }

        // Copies the set so removing the master for the log leaves the caller's devices untouched.
        Set<Device> slaveDevices = new HashSet<Device>(devices);
        slaveDevices.remove(masterDevice);
        LoggerWrapper.logTryCreateMusicGroup(masterDevice,slaveDevices,groupName);

        GroupClient groupClient = masterDevice.getUpnp().getGroupClient();
        if (groupClient == null) {
            SpLog.warn(TAG, "GroupClient null");
            return;
        }

        // The waiter is in place before the request is sent, as in addDevices.
        final CountDownLatch latch = new CountDownLatch(1);
        eventHandler = new EventHandler() {
            @Override
            public void onUpdated(MrGroupUpdatedEvent e) {
                Set<MrGroup> groups = new HashSet<>(e.getMrGroups());
                for (MrGroup group : groups) {
                    if (masterId.equals(group.masterId)) {
                        progress.group = group;
                        if (group.containsAllDevices(deviceIds)) {
                            latch.countDown();
                        }
                    }
                }
            }
        };
        // Drops the trailing comma, so "a,c," becomes "a,c". The empty check above guarantees the
        // builder is not empty, so the length never drops below zero.
        String deviceIdsStr = deviceIdString.substring(0, deviceIdString.length() - 1);
        try {
            SoapResponse response = groupClient.start("GROUP", groupName, deviceIdsStr);
            if (response.isError()) {
                SpLog.warn(TAG, "X_StartResponse " + response.getErrorCode() + response.getUpnpDescription());
                eventHandler = null;
                return;
            }
        } catch (UpnpActionException e) {
            SpLog.error(TAG, e);
            eventHandler = null;
            return;
        }
        // Started only after a successful request; the finally below cancels the loop whether the
        // wait succeeds, times out or is interrupted.
        scheduleRefresh(masterId);

        try {
            latch.await(30 * 1000, TimeUnit.MILLISECONDS);
            // Judged by progress.group, not by the latch. A group seen only in part also counts as
            // created here.
            if (progress.group != null) {
                MrGroupLog log = new MrGroupLog(progress.group, foundationService.getFoundation());
                log.groupCreated();
            } else {
                SpLog.warn(TAG, "createNew  timeout");
            }
        } catch (InterruptedException e) {
            SpLog.error(TAG, e);
        } finally {
            cancelRefresh();
            eventHandler = null;
        }
    }
    /**
     * @return devices にある端末のうち、Mc グループを構成しているもの
     */
    private Set<Device> filterDevicesInMcGroups(Set<Device> devices) {
        // Marks a device as in an Mc group when an alive group's device id equals its id. Each
        // matching device is added once, because ret is a set.
        Set<McGroup> mcGroups = new HashSet<>(foundationService.getFoundation().getMcGroupRegistry().getAliveGroups());
        Set<Device> ret = new HashSet<>();
        for (McGroup group: mcGroups){
            for (Device device : devices) {
                if(group.getDeviceId().equals(device.getId())){
                    ret.add(device);
                }
            }
        }
        return ret;
    }
    /**
     * @return devices にある端末を含む Mr グループのマスター端末
     */
    private Set<Device> filterDevicesInMrGroups(Set<Device> devices) {
        // Looks at the observed groups. For a device that is the master or a slave of a group, it
        // gives that group's master, since the master is the one the disbander acts on.
        Set<MrGroup> mrGroups = new HashSet<>(foundationService.getFoundation().getMrGroupRegistry().getObservedGroups());
        Set<Device> ret = new HashSet<>();
        for (MrGroup group: mrGroups){
            for(Device device : devices){
                if(group.containsDevice(device.getId())){
                    // Returns masters, not the given devices. A master shared by several devices
                    // appears once, and one missing from the registry is left out.
                    Device master = findDevice(group.masterId);
                    if (master != null) {
                        ret.add(master);
                    }
                }
            }
        }

        return ret;
    }
    /**
     * @return グループ解散が成功したかどうか
     */
    private boolean disbandGroups(Set<Device> mcGroupDevices, Set<Device> mrGroupDevices, long timeoutMills) {

        // Nothing to dissolve counts as success, and no disbander is created.
        if (mrGroupDevices.size() == 0 && mcGroupDevices.size() == 0) {
            return true;
        }

        GroupDisbander disbander = new GroupDisbander();
        try {
            // The disbander is shut down in the finally whether it succeeds, fails or throws.
            return disbander.disbandGroups(foundationService, mcGroupDevices, mrGroupDevices, timeoutMills);

        } finally {
            disbander.shutdown();
        }
    }

    /**
     * Frees the chosen devices from any current Mc or Mr groups, pauses so they can settle, then
     * starts the new group. If the disband fails, nothing is started and progress stays empty.
     */
    private void createGroupInternal(DeviceId master,
                                     Set<Device> groupDevices,
                                     final String groupName,
                                     final GroupingProgress progress) {

        Set<Device> mrGroupDevices = filterDevicesInMrGroups(groupDevices);
        Set<Device> mcGroupDevices = filterDevicesInMcGroups(groupDevices);

        if (!disbandGroups(mcGroupDevices, mrGroupDevices, 60 * 1000)) {
            return;
        }

        waitForSettle(mcGroupDevices, mrGroupDevices);

        startGroup(master, groupDevices, groupName, progress);
    }

    /**
     * Always lets startGroup choose the master, even when the caller named one.
     */
    private void createNewGroup(Set<Device> devices,
                                final String groupName,
                                final GroupingProgress progress) {
        createGroupInternal(null, devices, groupName, progress);
    }

    /**
     * Brings the master's group in line with devices. With no group, a group of the devices plus
     * the master is created. With no devices, the group is dissolved. Otherwise the new slaves are
     * added first and the dropped slaves removed after.
     */
    private void updateGroup(final Device master, Set<Device> devices, final GroupingProgress progress) {
        MrGroup group = findGroup(master.getId());

        if (group == null) {
            // The name is made from the master's UPnP name, or "" if it has none, together with
            // the names of existing groups.
            String groupName = MrGroupUtils.generateGroupName( master.getUpnp() != null ? master.getUpnp().getDeviceName() : "", foundationService.getFoundation().getMrGroupRegistry().getGroups() );
            createNewGroup(new HashSet<Device>(devices) {{ add(master); }}, groupName, progress);
            return;
        }

        // The disband result is not kept in progress, so joinGroup's callback then receives null.
        if (devices.size() < 1) {
            disbandGroups(new HashSet<Device>(), new HashSet<Device>() {{ add(master); }}, 30 * 1000);
            return;
        }

        // Current slaves are taken out by matching ids, leaving only devices to add. With slaves
        // {X, Y} and devices {Y, Z}, newSlaves is {Z}. An id with no match removes null, which
        // changes nothing.
        Set<Device> newSlaves = new HashSet<>(devices);
        for (DeviceId deviceId : group.slaveIds) {
            Device s = null;
            for (Device d : newSlaves) {
                if (d.getId().equals(deviceId)) {
                    s = d;
                    break;
                }
            }
            newSlaves.remove(s);
        }

        // Only the devices being added are freed from their old groups, so current members are not
        // disturbed.
        Set<Device> mrGroupDevices = filterDevicesInMrGroups(newSlaves);
        Set<Device> mcGroupDevices = filterDevicesInMcGroups(newSlaves);

        mrGroupDevices.remove(master); // 自身の Disband は行わない。

        if (!disbandGroups(mcGroupDevices, mrGroupDevices, 60 * 1000)) {
            return;
        }

        waitForSettle(mcGroupDevices, mrGroupDevices);

        if (newSlaves.size() > 0) {
            addDevices(master, newSlaves, progress);
        }

        // Slaves of the group that are not in devices are the ones to drop. In the example above
        // this is {X}. Each one is looked up in the device registry by id.
        Set<Device> removedSlaves = new HashSet<>();
        for (DeviceId deviceId : group.slaveIds) {
            boolean found = false;
            for (Device d : devices) {
                if (d.getId().equals(deviceId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removedSlaves.add(findDevice(deviceId));
            }
        }

        if (removedSlaves.size() > 0) {
            removeDevicesFromGroup(master, removedSlaves, progress);
        }
    }

    /**
     * Builds the comma-separated UUID list that the enter and leave requests expect. An empty
     * collection returns "" at once, because trimming an empty builder would fail.
     */
    private static String joinDeviceIds(Collection<Device> devices) {
        if (devices.size() == 0) {
            return "";
        }

        final StringBuilder deviceIdStr = new StringBuilder();
        for (Device device : devices) {
            deviceIdStr.append(device.getCapability().getFirstUpnpUuid().getRaw()).append(",");
        }
        return deviceIdStr.substring(0, deviceIdStr.length() - 1);
    }

    /**
     * Looks the id up in the device registry. A null here is treated by callers as an unknown
     * device.
     */
    private Device findDevice(DeviceId deviceId) {
        return foundationService.getFoundation().getDeviceRegistry().getDevice(deviceId);
    }

    /**
     * Despite the parameter name, finds the group that contains this device id, which callers use
     * as the master's group.
     */
    private MrGroup findGroup(DeviceId master) {
        return foundationService.getFoundation().getMrGroupRegistry().findGroupByDeviceId(master);
    }

    /**
     * Asks the master to drop the given slaves, then waits up to 7 s for an event that shows none
     * of their ids left in the master's group.
     */
    private void removeDevicesFromGroup(final Device master, final Set<Device> slaves, final GroupingProgress progress) {
        final Set<DeviceId> deviceIds = new HashSet<>();
        for (Device device : slaves) {
            deviceIds.add(device.getId());
        }

        GroupClient groupClient = master.getUpnp().getGroupClient();
        if (groupClient == null) {
            return;
        }

        // The waiter is in place before the request is sent, as in addDevices.
        final CountDownLatch latch = new CountDownLatch(1);
        eventHandler = new EventHandler() {
            @Override
            public void onUpdated(MrGroupUpdatedEvent e) {
                Set<MrGroup> groups = new HashSet<>(e.getMrGroups());
                for (MrGroup group : groups) {
                    if (master.getId().equals(group.masterId)) {
                        progress.group = group;
                        // The check is the reverse of addDevices: the wait ends once no removed id
                        // remains, not when all ids are present.
                        if (!group.intersectsDevices(deviceIds)) {
                            latch.countDown();
                        }
                    }
                }
            }
        };
        try {
            SoapResponse response = groupClient.leaveGroup(groupClient.getState().getMasterSessionID(), joinDeviceIds(slaves));
            if (response.isError()) {
                SpLog.warn(TAG, "X_LeaveResponse " + response.getErrorCode() + response.getUpnpDescription());
                eventHandler = null;
                return;
            }
        } catch (UpnpActionException e) {
            SpLog.error(TAG, e);
            eventHandler = null;
            return;
        }

        // One refresh after 5 s, within the 7 s wait, in case no event follows the leave.
        ScheduledExecutorService scheduler = ThreadProvider.getScheduledExecutor();
        scheduler.schedule( new Runnable() {
            @Override
            public void run() {
                if (foundationService == null) {
                    return;
                }

                foundationService.getFoundation().getMrGroupRegistry().updateGroupForDevice(master.getId());
            }
        }, 5000, TimeUnit.MILLISECONDS );

        try {
            latch.await(7 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.error(TAG, e);
        } finally {
            eventHandler = null;
        }
    }

    /**
     * Sets a new group name on the master and waits up to 5 s for an event that carries that exact
     * name. Failed requests are logged but not returned on, so the full wait still runs.
     */
    private void applyGroupName(final Device master, final String groupName, final GroupingProgress progress) {
        GroupClient groupClient = master.getUpnp().getGroupClient();
        if (groupClient == null) {
            return;
        }

        // The waiter is in place before the name is sent, as in addDevices.
        final CountDownLatch latch = new CountDownLatch(1);
        eventHandler = new EventHandler() {
            @Override
            public void onUpdated(MrGroupUpdatedEvent e) {
                Set<MrGroup> groups = new HashSet<>(e.getMrGroups());
                for (MrGroup group : groups) {
                    if (master.getId().equals(group.masterId)) {
                        progress.group = group;
                        if (groupName.equals(group.groupName)) {
                            latch.countDown();
                        }
                    }
                }
            }
        };
        try {
            // Reads the master's state first, and sends the name only if that read succeeds.
            SoapResponse getStateResponse = groupClient.getState();
            if (getStateResponse.isError()) {
                SpLog.warn(TAG, "Error: " + getStateResponse.getErrorCode() + ", " + getStateResponse.getUpnpDescription());
            } else {
                SoapResponse response = groupClient.setGroupName(groupName);
                if (response.isError()) {
                    SpLog.warn(TAG, "Error: " + response.getErrorCode() + ", " + response.getUpnpDescription());
                }
            }
        } catch (UpnpActionException e) {
            SpLog.error(TAG, e);
        }

        try {
            latch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.error(TAG, e);
        } finally {
            eventHandler = null;
        }
    }

    /**
     * Holds the latest group seen for one operation. The event thread writes it, and the waiting
     * thread reads it when reporting.
     */
    class GroupingProgress {
        MrGroup group;
    }
}
