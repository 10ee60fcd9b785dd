/*
 * Picks a group master by fetching each device's group state over UPnP in parallel, scoring each
 * response, and returning the id of the highest-scoring device. findMasterDevice starts one task
 * per device that offers group service. Each task updates the shared PriorityPair under its lock
 * and counts down a latch, which the caller awaits with a timeout. Devices without group service
 * count down immediately and cannot be chosen.
 */
package com.draratro.songpal.app.missions.group;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.group.GroupClient;
import com.draratro.songpal.upnp.client.group.X_GetStateResponse;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Obtain priority value of each device.
 */
public class MasterPriorityLoader {
    private static final String TAG = MasterPriorityLoader.class.getSimpleName();

    private static int getMasterPriority(X_GetStateResponse state) {
        return computePriority(state);
    }

    /**
     * Only a device in the IDLE group state scores above zero, and an UP wired state takes
     * precedence over an UP wireless state. Being discoverable multiplies the score by 100. A
     * discoverable wired device at link speed 100 scores 100 × 100 = 10000. A discoverable
     * wireless device with RSSI -40 at link speed 300 scores 0.6 × 100 × 0.3 × 300 = 5400.
     */
    private static int computePriority(X_GetStateResponse state) {

        int priority = 0;

        if ("IDLE".equals(state.getGroupState())) {
            boolean isDiscoverable = "YES".equals(state.getDiscoverable());
            boolean isWiredUpDevice = "UP".equals(state.getWiredState());

            if (isWiredUpDevice) {
                priority = 1 * (isDiscoverable ? 100 : 1) *
                        TextUtils.parseInt(state.getWiredLinkSpeed());

            } else if ("UP".equals(state.getWirelessState())) {
                int rssi = 0;
                try {
                    // An RSSI that is not a number stays 0, which gives a factor of 1.0 below.
                    rssi = Integer.parseInt(state.getRssiValue());

                } catch (NumberFormatException e) {
                    // do nothing
                }

                float f = (rssi + 100.0F) / 100.0F;
                // The product is computed in double and truncated toward zero by the cast.
                priority = (int) (f * (isDiscoverable ? 100 : 1) * 0.3 * (
                        TextUtils.parseInt(state.getWirelessLinkSpeed())));

            }
        }

        return priority;
    }

    /**
     * Throws when fewer than two devices are given. Returns null when no reply scored above zero
     * or when the wait is interrupted. After a timeout it returns the best score received so far.
     */
    public static DeviceId findMasterDevice(Collection<Device> groupDevices, int timeout, TimeUnit timeUnit) {

        if (groupDevices.size() <= 1) {
            throw new IllegalArgumentException("At least two devices is needed, given: " + groupDevices.size());
        }

        final CountDownLatch latch = new CountDownLatch(groupDevices.size());
        final PriorityPair pair = new PriorityPair();

        // GroupClient may be unavailable.
        for (final Device device : groupDevices) {
            if (device.getUpnp() != null &&
                    device.getUpnp().hasGroup()) {
                final GroupClient client = device.getUpnp().getGroupClient();
                ThreadProvider.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            X_GetStateResponse resp = client.getState();
                            final int priority = MasterPriorityLoader.getMasterPriority(resp);
                            synchronized (pair) {
                                // The check and the set sit in one synchronized block so that
                                // concurrent replies cannot overwrite a higher score. Because the
                                // comparison is strict, the first reply wins a tie.
                                if (priority > pair.getPriority()) {
                                    pair.set(device.getId(), priority);
                                }
                            }
                        } catch (UpnpActionException e) {
                            SpLog.logException(TAG, e);
                        } finally {
                            // Counting down in finally means a failed request does not make the
                            // caller wait for the full timeout.
                            latch.countDown();
                        }
                    }
                });

            } else {
                // GroupClient unavailable
                latch.countDown();
            }
        }

        try {
            // The await result is ignored. On timeout the method uses whatever has arrived, and
            // late tasks may still update the pair afterwards.
            latch.await(timeout, timeUnit);
            if (pair.getPriority() > 0) {
                return pair.getDeviceId();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and then falls through to return null.
            Thread.currentThread().interrupt();
            SpLog.error(TAG, "Get master priority timeout");
        }

        return null;
    }

    /**
     * Holds the current best device and its score, with synchronized accessors. The initial score
     * of -1 lets a reply scoring 0 be recorded, while the check for a score above zero still
     * rejects it.
     */
    private static class PriorityPair {
        DeviceId deviceId;
        int priority;

        PriorityPair() {
            deviceId = null;
            priority = -1;
        }

        synchronized DeviceId getDeviceId() {
            return deviceId;
        }

        synchronized int getPriority() {
            return priority;
        }

        synchronized void set(DeviceId deviceId, int priority) {
            this.deviceId = deviceId;
            this.priority = priority;
        }

    }


}
