/*
 * Finds the devices that belong to alive MC groups or observed MR groups, sends UPnP abort
 * requests to them, and blocks until group-update events from the event bus show that none of them
 * is still in a group, or until a timeout. The constructor registers the instance on the bus, and
 * the three @Subscribe methods pass each event to whatever handlers a waiting call has added to
 * the concurrent handler sets. A wait therefore sees only the events posted while its handler is
 * in a set. waitForDevicesOnline uses the same pattern with device-update events and a periodic
 * registry refresh to wait until given UUIDs have a connected device again. shutdown is the only
 * place that unregisters from the bus.
 */
package com.draratro.songpal.app.missions.group;

import com.google.common.collect.Sets;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.McGroupLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.McAliveGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.group.GroupClient;
import com.draratro.songpal.upnp.client.group.X_GetStateResponse;
import com.draratro.songpal.upnp.client.multichannel.McClient;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * GroupDisbander is helper class to disband groups.
 */
public class GroupDisbander {
    private static final String TAG = GroupDisbander.class.getSimpleName();

    private boolean disbanded = false;
    /**
     * Handle of the periodic refresh started by startRefreshTimer. It is null whenever no timer is
     * running, and at most one timer is kept.
     */
    private ScheduledFuture refreshTask;

    private final Set<MrEventHandler> mrEventHandlers = Sets.newConcurrentHashSet();
    private final Set<McEventHandler> mcEventHandlers = Sets.newConcurrentHashSet();
    private final Set<DeviceUpdateHandler> deviceUpdateHandlers = Sets.newConcurrentHashSet();


    /**
     * Each wait call creates one anonymous instance of these callbacks, which captures that call's
     * latch and target devices.
     */
    private interface MrEventHandler {
        void handleMrGroupUpdated(MrGroupUpdatedEvent event);
    }
    private interface McEventHandler {
        void handleMcGroupUpdated(McAliveGroupUpdatedEvent event);
    }
    private interface DeviceUpdateHandler {
        void handleDeviceUpdate(DeviceUpdateEvent event);
    }

    public GroupDisbander() {
        BusProvider.getBus().register(this);
    }


    /**
     * For each alive MC group whose device is in the registry, adds that device if any non-null
     * UUID equals the device's first UPnP UUID, the group UUID or the group master UUID. The break
     * stops at the first match, so each group is checked at most once. The result is the devices
     * hosting the groups, so a UUID that equals a group's master UUID yields the device hosting
     * that group.
     */
    static public Set<Device> findMcGroupDevicesByUuid(FoundationService service, Set<UpnpUuid> uuids) {
        Set<Device> devices = new HashSet<>();
        for (McGroup group : service.getFoundation().getMcGroupRegistry().getAliveGroups()) {
            Device device = service.getFoundation().getDeviceRegistry().getDevice(group.getDeviceId());
            // Groups whose device is not in the device registry are skipped.
            if (device == null) {
                continue;
            }
            for (UpnpUuid uuid : uuids) {
                if (uuid != null && (uuid.equals(device.getCapability().getFirstUpnpUuid()) ||
                        uuid.equals(group.getUuid()) ||
                        uuid.equals(group.getMasterUuid()))) {
                    devices.add(device);
                    break;
                }
            }
        }
        return devices;
    }

    /**
     * Keeps only those given devices that host an alive MC group. Null entries are skipped, and
     * the result is empty if no device matches.
     */
    static public Set<Device> findMcGroupDevices(FoundationService service, Device... devices) {
        Set<Device> mcDevices = new HashSet<>();
        for (McGroup group : service.getFoundation().getMcGroupRegistry().getAliveGroups()) {
            for (Device device : devices) {
                if (device != null) {
                    if (group.getDeviceId().equals(device.getId())) {
                        mcDevices.add(device);
                    }
                }
            }
        }
        return mcDevices;
    }

    /**
     * Collects the master ids of observed MR groups that contain any given UUID, then resolves
     * those ids to devices. A member's UUID therefore yields its group's master, and masters
     * missing from the registry are dropped.
     */
    static public Set<Device> findMrGroupDevicesByUuid(FoundationService service, Set<UpnpUuid> uuids) {
        Set<DeviceId> mrMasterDevices = new HashSet<>();
        for (MrGroup group : service.getFoundation().getMrGroupRegistry().getObservedGroups()) {
            for (UpnpUuid uuid : uuids) {
                if (uuid != null && group.containsUuid(uuid)) {
                    mrMasterDevices.add(group.masterId);
                }
            }
        }
        Set<Device> mrDevices = new HashSet<>();
        for (DeviceId deviceId : mrMasterDevices) {
            Device device = service.getFoundation().getDeviceRegistry().getDevice(deviceId);
            if (device != null) {
                mrDevices.add(device);
            }
        }
        return mrDevices;
    }

    /**
     * Same as the UUID variant but matches groups by device id. Any member device maps to its
     * group's master.
     */
    static public Set<Device> findMrGroupDevices(FoundationService service, Device... devices) {
        Set<DeviceId> mrMasterDeviceIds = new HashSet<>();
        for (MrGroup group : service.getFoundation().getMrGroupRegistry().getObservedGroups()) {
            for (Device device : devices) {
                if (device != null) {
                    if (group.containsDevice(device.getId())) {
                        mrMasterDeviceIds.add(group.masterId);
                    }
                }
            }
        }

        Set<Device> mrDevices = new HashSet<>();
        for (DeviceId deviceId : mrMasterDeviceIds) {
            Device device = service.getFoundation().getDeviceRegistry().getDevice(deviceId);
            if (device != null) {
                mrDevices.add(device);
            }
        }
        return mrDevices;
    }

    /**
     * Returns null when either argument is null or when the device hosts no MC group.
     */
    private McGroup findMcGroup(FoundationService service, Device mcDevice) {
        McGroup ret = null;
        if (service != null && mcDevice != null) {
            ret = service.getFoundation().getMcGroupRegistry().getGroup(mcDevice.getId());
        }
        return ret;
    }

    /**
     * A UUID counts as available only if some registry device whose first UPnP UUID equals it has
     * an active connection. UUIDs unknown to the registry are returned as unavailable.
     */
    private Set<UpnpUuid> getUnAvailableUuids(final FoundationService service, Set<UpnpUuid> uuids) {
        Set<UpnpUuid> unAvailableUuids = new HashSet<>();

        Collection<Device> devices = service.getFoundation().getDeviceRegistry().getAllDevices();

        nextUuid:
        for (UpnpUuid uuid : uuids) {
            for (Device device : devices) {
                if (uuid.equals(device.getCapability().getFirstUpnpUuid())) {
                    if (device.hasActiveConnection()) {
                        SpLog.debug(TAG, "getUnAvailableDevices() online device: " + uuid + ", " + device.getName());
                        // The labelled continue skips the add for this UUID as soon as one
                        // connected match is found.
                        continue nextUuid;
                    }
                }
            }
            // No online device found
            unAvailableUuids.add(uuid);
        }

        return unAvailableUuids;
    }

    /**
     * The first refresh runs after 10 s and then every 10 s. A timer that is already running is
     * cancelled first, so only one timer exists at a time.
     */
    private void startRefreshTimer(final FoundationService service) {
        if (refreshTask != null) {
            SpLog.warn(TAG, "Started M-Search Task before stopped");
            stopRefreshTimer();
        }
        refreshTask = ThreadProvider.getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                SpLog.info(TAG, "Executed timed refresh.");
                Foundation foundation = service.getFoundation();
                // A tick is skipped while the service has no foundation.
                if (foundation != null) {
                    foundation.getDeviceRegistry().refreshDevices(false);
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            // cancel(true) interrupts a refresh that is in progress. Resetting the field to null
            // lets a later start proceed without a warning.
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /**
     * Runs the MC and MR waits in parallel, and a third task waits for both results. Returns true
     * only if both report true within the timeout; timeouts, interrupts and exceptions give false.
     * A false return cancels nothing, so the submitted tasks run until their own timeouts.
     */
    public boolean disbandGroups(final FoundationService service, Set<Device> mcDevices, Set<Device> mrDevices, long timeout) {
        final Future<Boolean> mcResult = ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return waitForMcGroupDisbanded(service, mcDevices, timeout);
            }
        });
        final Future<Boolean> mrResult = ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return waitForMrGroupDisbanded(service, mrDevices, timeout);
            }
        });

        Future<Boolean> result = ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // The && short-circuits, so when the MC wait fails the MR result is never
                    // awaited.
                    if ((mcResult.get(timeout, TimeUnit.MILLISECONDS)) &&
                            mrResult.get(timeout, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                } catch (InterruptedException | TimeoutException | ExecutionException e) {
                    SpLog.logException(TAG, e);
                }
                return false;
            }
        });

        // Wait for all tasks to finish
        try {
            // This outer get caps the whole call at one timeout, even though the inner task may
            // wait up to twice that long.
            return result.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            SpLog.logException(TAG, e);
        }
        return false;
    }

    /**
     * An empty set returns true immediately. Otherwise it logs a dissolve attempt for each device
     * that hosts an MC group, sends aborts asynchronously, and waits for an MC group update that
     * lists no group hosted by a remaining target.
     */
    public boolean waitForMcGroupDisbanded(FoundationService service, Set<Device> mcDevices, long timeout) {
        if (mcDevices.size() == 0) {
            return true;
        }

        Iterator<Device> iterator = mcDevices.iterator();
        Set<McGroup> dissolvedGroups = new HashSet<>();
        // Abort MC on all devices
        while (iterator.hasNext()) {
            Device device = iterator.next();

            McGroup group = findMcGroup(service, device);
            if (group != null) {
                dissolvedGroups.add(group);
                // The group is remembered in dissolvedGroups so the finally block can log which of
                // these groups actually disappeared.
                new McGroupLog(group, service.getFoundation()).tryDissolveGroup();
            }

            final McClient client = device.getUpnp().getMcClient();
            if (client == null) {
                // Devices without an McClient are removed from the caller's set, which changes
                // that set, so the event check below does not wait on them.
                iterator.remove();
                continue;
            }

            // Aborts run on other threads so no abort waits for another. Failures are only logged,
            // and success is judged solely from later events.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.abort();
                    } catch (UpnpActionException e) {
                        SpLog.logException(TAG, e);
                    }
                }
            });
        }


        final CountDownLatch latch = new CountDownLatch(1);
        McEventHandler handler = new McEventHandler() {
            @Override
            public void handleMcGroupUpdated(McAliveGroupUpdatedEvent event) {
                Set<McGroup> currentGroups = new HashSet<>(event.getGroups());
                // Each of disband targets does not exist in update MC group info
                boolean allIsDisbanded = true;
                // Stops at the first group hosted by a target. For example, with targets {A, B},
                // an event whose groups are hosted only on C releases the latch, while an event
                // that includes a group on B keeps waiting.
                for (McGroup group : currentGroups) {
                    for (Device device : mcDevices) {
                        if (group.getDeviceId().equals(device.getId())) {
                            allIsDisbanded = false;
                            break;
                        }
                    }
                    if (!allIsDisbanded) {
                        break;
                    }
                }

                if (allIsDisbanded) {
                    latch.countDown();
                }
            }
        };

        try {
            mcEventHandlers.add(handler);
            // True if a qualifying event arrived before the timeout. A timeout returns false, and
            // an interrupt is logged before falling through to false.
            return latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.logException(TAG, e);
        } finally {
            Foundation foundation = service.getFoundation();
            if (foundation != null) {
                // Runs on every exit path. It logs groupDissolved only for attempted groups whose
                // device no longer has a group in the registry, so a wait that timed out still
                // records the groups that did dissolve.
                for (McGroup group : dissolvedGroups) {
                    if (foundation.getMcGroupRegistry().getGroup(group.getDeviceId()) == null) {
                        new McGroupLog(group, foundation).groupDissolved();
                    }
                }
            }

            mcEventHandlers.remove(handler);
        }

        return false;
    }

    /**
     * Same flow as the MC wait, except that no action log is written and the abort needs the
     * session ID from the device's current state.
     */
    public boolean waitForMrGroupDisbanded(final FoundationService service, final Set<Device> mrDevices, long timeout) {
        if (mrDevices.size() == 0) {
            return true;
        }

        // Abort MR on all devices
        Iterator<Device> iterator = mrDevices.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            final GroupClient client = device.getUpnp().getGroupClient();
            if (client == null) {
                iterator.remove();
                continue;
            }

            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The state call comes first because abort takes its session ID. A failure
                        // in either call is logged and ends that device's attempt.
                        X_GetStateResponse response = client.getState();
                        client.abort(response.getSessionID());
                    } catch (UpnpActionException e) {
                        SpLog.logException(TAG, e);
                    }
                }
            });
        }

        final CountDownLatch latch = new CountDownLatch(1);
        MrEventHandler handler = new MrEventHandler() {
            @Override
            public void handleMrGroupUpdated(MrGroupUpdatedEvent event) {
                Set<MrGroup> currentGroups = new HashSet<>(event.getMrGroups());
                // Each of disband targets does not exist in update MR group info
                boolean allIsDisbanded = true;

                for (MrGroup group : currentGroups) {
                    for (Device device : mrDevices) {
                        // containsDevice matches any member, not only the master, so the wait
                        // continues while any group in the event still includes a target.
                        if (group.containsDevice(device.getId())) {
                            allIsDisbanded = false;
                            break;
                        }
                    }
                    if (!allIsDisbanded) {
                        break;
                    }
                }

                if (allIsDisbanded) {
                    latch.countDown();
                }
            }
        };

        try {
            mrEventHandlers.add(handler);
            return latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SpLog.logException(TAG, e);
        } finally {
            mrEventHandlers.remove(handler);
        }

        return false;
    }


    /**
     * After this no handler receives events, so any wait still in progress runs until its timeout.
     */
    public void shutdown() {
        disbanded = true;
        BusProvider.getBus().unregister(this);
    }

    public boolean waitForDevicesOnline(final FoundationService service, Set<UpnpUuid> uuids) {
        // Only UUIDs that lack a connected device are waited for. For example, with three UUIDs of
        // which one is online, the latch starts at 2 and two matching update events release it.
        final Set<UpnpUuid> pendingUuids = getUnAvailableUuids(service, uuids);
        if (pendingUuids.size() == 0) {
            SpLog.debug(TAG, "waitForDeviceOnline: no device for waiting");
            return true;
        }

        SpLog.debug(TAG, "waitForDeviceOnline: Devices for waiting  " + pendingUuids);
        final CountDownLatch latch = new CountDownLatch(pendingUuids.size());
        DeviceUpdateHandler deviceUpdateHandler = new DeviceUpdateHandler() {
            @Override
            public void handleDeviceUpdate(DeviceUpdateEvent event) {
                DeviceModel deviceModel = event.getDeviceModel();
                UpnpUuid uuid = deviceModel.getDevice().getCapability().getFirstUpnpUuid();
                SpLog.debug(TAG, "onDeviceUpdateEvent: " + deviceModel.getDevice().getName() + uuid);
                // Removing the UUID on the first update makes repeated updates for the same device
                // count down only once.
                if (pendingUuids.contains(uuid)) {
                    pendingUuids.remove(uuid);
                    latch.countDown();
                }
            }
        };

        try {
            deviceUpdateHandlers.add(deviceUpdateHandler);
            // While the wait lasts, the timer asks the device registry to refresh every 10 s.
            startRefreshTimer(service);
            // The wait is a fixed 30 s and does not use a timeout parameter.
            if (latch.await(30000, TimeUnit.MILLISECONDS)) {
                return true;
            } else {
                SpLog.debug(TAG, "waitForDeviceAvailableAfterDisband[timeout]  uuids: " + pendingUuids);
            }
        } catch (InterruptedException e) {
            SpLog.logException(TAG, e);
        } finally {
            // The timer is stopped and the handler removed on every exit path.
            stopRefreshTimer();
            deviceUpdateHandlers.remove(deviceUpdateHandler);
        }

        return false;
    }

    /**
     * Each bus callback forwards the event to all handlers registered at that moment. When no call
     * is waiting, the sets are empty and the event is ignored.
     */
    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        for (DeviceUpdateHandler handler : deviceUpdateHandlers) {
            handler.handleDeviceUpdate(event);
        }
    }

    @Subscribe
    public void onMcGroupUpdated(McAliveGroupUpdatedEvent event) {
        for (McEventHandler handler : mcEventHandlers) {
            handler.handleMcGroupUpdated(event);
        }
    }

    @Subscribe
    public void onMrGroupUpdated(MrGroupUpdatedEvent event) {
        for (MrEventHandler handler : mrEventHandlers) {
            handler.handleMrGroupUpdated(event);
        }
    }

}
