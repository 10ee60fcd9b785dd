/*
 * Caches discovered devices by UUID and raises discovered and lost events from the alive and
 * byebye reports of the socket layer. Each alive report replaces the cached entry and reschedules
 * its expiry; when the expiry fires, a lost event is raised unless a newer report has arrived.
 * Expiry tasks run on a single-thread executor that exists only between startExecutor and clear.
 * deviceAlive, deviceLost, scheduleExpiry and the expiry task all synchronize on this instance.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class StatusManager implements StatusProxy {
    private static final String logTag = "StatusManager";
    private final EventEmitter eventEmitter;
    /**
     * Holds the pending expiry task for each device UUID; there is at most one per device, because
     * scheduling cancels the previous one.
     */
    private final Map<String, ScheduledFuture<?>> expirations =
            new ConcurrentHashMap<String, ScheduledFuture<?>>();
    private ScheduledExecutorService executor;

    final Map<String, DeviceInfo> devices = new ConcurrentHashMap<String, DeviceInfo>();
    boolean enabled = true;
    float maxAgeMultiplier = 1.0f;
    NotificationFilter notificationFilter = NotificationFilter.UUID_AND_LOCATION;

    StatusManager(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    private void expireAll() {
        for (String id : expirations.keySet()) {
            cancelExpiry(id);
        }
    }

    /**
     * A null task only removes and cancels the pending expiry.
     */
    private void cancelExpiry(String deviceId) {
        scheduleExpiry(deviceId, null, 0);
    }

    private synchronized void scheduleExpiry(String deviceId, Runnable run, int ttl) {
        if (!enabled) {
            return;
        }
        ScheduledFuture<?> sf = expirations.remove(deviceId);
        if (sf != null) {
            DFLogger.logVerbose(logTag,
                    "Remove from queue: " + deviceId);
            // Passing false lets a task that has already started finish; that task checks the
            // cache itself.
            sf.cancel(false);
        }

        // Before startExecutor or after clear the executor is null, so the device stays cached
        // with no expiry.
        if (run != null && executor != null) {
            // Example: max-age 1800 with multiplier 1.5 gives 1800 * 1000 * 1.5 = 2,700,000 ms.
            long delay = (long) (ttl * 1000 * maxAgeMultiplier);
            DFLogger.logVerbose(logTag, "Add new one into queue: "
                    + deviceId + " - " + delay);
            try {
                sf = executor.schedule(run, delay, TimeUnit.MILLISECONDS);
                expirations.put(deviceId, sf);
            } catch (RejectedExecutionException e) {
                DFLogger.logDebug(logTag, "Already released.");
            }
        }
    }

    @Override
    public synchronized void deviceLost(String uuid, String data) {
        cancelExpiry(uuid);
        // Unknown or already removed UUIDs raise no event, so repeated byebye packets report a
        // device lost only once.
        if (!devices.containsKey(uuid)) {
            return;
        }
        devices.remove(uuid);
        DFLogger.logInfo(logTag, "Notify lost event: " + uuid);
        if (data != null) {
            DFLogger.logVerbose(logTag, data);
        }
        eventEmitter.onDeviceLost(uuid);
    }

    @Override
    public synchronized void deviceAlive(final DeviceInfo info, final int maxAge, String data) {
        boolean newDevice = true;
        // UUID_AND_LOCATION reports a known device again only when its location changed; DISABLED
        // reports every alive packet.
        switch (this.notificationFilter) {
            case UUID_AND_LOCATION:
                DeviceInfo current = devices.get(info.uuid);
                if (current != null) {
                    newDevice = !current.ddLocation.equals(info.ddLocation);
                    if (newDevice) {
                        DFLogger.logInfo(logTag, "Location updated: " + info.uuid + "- " + info.ddLocation);
                    }
                }
                break;
            default:
                break;
        }
        // Stored even when not reported, so the newest info is the one the expiry task compares
        // against.
        devices.put(info.uuid, info);

        // Trigger removal action when cache expired.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The task acts only while its own info is still stored, which skips devices
                // already removed by clear or discard or refreshed by a later alive packet.
                synchronized (StatusManager.this) {
                    if (devices.get(info.uuid) == info) {
                        cancelExpiry(info.uuid);
                        DFLogger.logInfo(logTag, "Cache is out of date, remove " + info.uuid + " - "
                                + maxAge);
                        deviceLost(info.uuid, null);
                    }
                }
            }
        };
        // Replaces any earlier expiry for this UUID, so each alive packet restarts the countdown.
        scheduleExpiry(info.uuid, run, maxAge);

        if (newDevice) {
            DFLogger.logInfo(logTag, "Notify discovered event: " + info.uuid);
            eventEmitter.onDeviceDiscovered(info);
        }
    }

    void clear() {
        devices.clear();
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
                executor.shutdownNow();
                // If startExecutor is called without releasing, RejectedExecutionException happens.
                executor = null;
            }
        }
        // Runs after the executor is set to null, so the cancellations schedule nothing new.
        expireAll();
    }

    void startExecutor() {
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newScheduledThreadPool(1);
            }
        }
    }

    synchronized void applyProperties(Properties properties) {
        notificationFilter = properties.notificationFilter;
        enabled = properties.cacheControl;
        maxAgeMultiplier = properties.maxAgeMultiplier;
        // Clearing drops all devices and the executor, so search must call startExecutor again
        // before expiries resume.
        clear();
    }
}
