/*
 * Feeds announcements and losses straight into StatusManager and records every emitter callback,
 * in order, as a string. The tests check which announcements count as discoveries with the
 * notification filter on and off. The last test starts the manager's executor and shortens its age
 * multiplier so that a silent device expires within a few seconds.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * When an announced device counts as discovered and when as lost.
 */
public class StatusManagerTest {

    /**
     * Callbacks are appended in arrival order, so the assertions can check both the count and the
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    private final StatusManager manager = new StatusManager(new EventEmitter() {
        @Override
        public void onDeviceDiscovered(DeviceInfo device) {
            events.add("discovered " + device.uuid + " " + device.ddLocation);
        }

        @Override
        public void onDeviceLost(String id) {
            events.add("lost " + id);
        }

        @Override
        public void onSocketFailure(String id) {
            events.add("failure " + id);
        }
    });

    /**
     * Builds a root-device announcement for the given uuid and location, arriving on "lo".
     */
    private static DeviceInfo alive(String uuid, String location) {
        return new DeviceInfo("lo", "uuid:" + uuid + "::upnp:rootdevice", uuid, location, "Linux UPnP/1.0",
                "upnp:rootdevice", "NOTIFY * HTTP/1.1");
    }

    @Test
    public void aDeviceIsDiscoveredOncePerLocation() {
        // Trace: the first announcement is a discovery, the identical one is ignored, and the new
        // location counts as a discovery again. Only the first loss of "a" is reported, and a uuid
        // that was never seen reports nothing, which gives 3 events.
        manager.deviceAlive(alive("a", "http://10.0.0.2/dd.xml"), 1800, null);
        manager.deviceAlive(alive("a", "http://10.0.0.2/dd.xml"), 1800, null);
        manager.deviceAlive(alive("a", "http://10.0.0.3/dd.xml"), 1800, null);
        manager.deviceLost("a", null);
        manager.deviceLost("a", null);
        manager.deviceLost("never-seen", null);

        assertEquals(3, events.size());
        assertEquals("discovered a http://10.0.0.2/dd.xml", events.get(0));
        assertEquals("discovered a http://10.0.0.3/dd.xml", events.get(1));
        assertEquals("lost a", events.get(2));
    }

    @Test
    public void withoutTheFilterEveryAnnouncementCounts() {
        // With the filter disabled, the repeated identical announcement is reported a second time,
        // giving 2 events.
        manager.notificationFilter = NotificationFilter.DISABLED;
        manager.deviceAlive(alive("b", "http://10.0.0.4/dd.xml"), 1800, null);
        manager.deviceAlive(alive("b", "http://10.0.0.4/dd.xml"), 1800, null);
        assertEquals(2, events.size());
    }

    @Test
    public void aDeviceThatStopsAnnouncingExpires() throws Exception {
        // Expiry runs on the executor, so nothing would ever be reported lost without this call.
        manager.startExecutor();
        // The multiplier shrinks the wait before expiry, so the loss arrives inside the 5 s poll
        // below.
        manager.maxAgeMultiplier = 0.1f;
        manager.deviceAlive(alive("c", "http://10.0.0.5/dd.xml"), 1, null);
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Event 0 is the discovery of "c" and event 1 its expiry.
        assertEquals("lost c", events.get(1));
        // clear ends the tracking started by the executor, so it does not outlive the test.
        manager.clear();
    }
}
