/*
 * Runs the device registry end to end under Robolectric. A JDK HttpServer on a free loopback port
 * serves a fixed UPnP description at /dd.xml, announce() passes an announcement to StartFlow, and
 * waitFor() polls while the registry works on its own threads. The handler counts every request
 * and answers 404 until a test sets serving, so one test sees a failed fetch before a good one.
 * Network loss is simulated by calling the registered ConnectivityManager callbacks directly. A
 * memory-backed storage seeds ten remembered devices to test the record limit.
 */
package com.draratro.songpal.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The foundation finds a speaker announced on the local network: it fetches the device
 * description from the announced location and registers a device with the description's data,
 * and drops it again when the network goes away. The description is served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistryTest {

    /**
     * Appears in the UDN inside DESCRIPTION and in the id announce() sends, so the announced
     * device and the described device carry the same id.
     */
    private static final String UUID = "00000000-0000-1010-8000-aabbccddeeff";

    /**
     * The manufacturer and modelName values here are the ones the first test reads back from the
     * registered device's capability.
     */
    private static final String DESCRIPTION = "<?xml version=\"1.0\"?>"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>"
            + "<device>"
            + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
            + "<friendlyName>Kitchen</friendlyName>"
            + "<manufacturer>Maker</manufacturer>"
            + "<modelName>SPK-1</modelName>"
            + "<UDN>uuid:" + UUID + "</UDN>"
            + "</device>"
            + "</root>";

    /**
     * Recreated for each test with a new port, so every location is built from
     * server.getAddress().
     */
    private HttpServer server;
    /**
     * Counts every hit on /dd.xml, including refused ones; it is atomic because the server's own
     * thread increments it.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the handler thread reads it while the test thread sets it. Its default of
     * false turns every request into a 404.
     */
    private volatile boolean serving;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dd.xml", exchange -> {
            requests.incrementAndGet();
            byte[] body = DESCRIPTION.getBytes(StandardCharsets.UTF_8);
            if (!serving) {
                // A length of -1 means no response body, so the exchange is closed without writing
                // anything.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            // The declared length is the byte count of the UTF-8 body, which must match what is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void speakerAnnouncedOnTheNetworkIsRegisteredAfterAFailedFetchIsRetried() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Foundation foundation = new Foundation.Builder(context)
                .setProtocols(EnumSet.of(Protocol.UPNP))
                .build();
        DeviceRegistry registry = foundation.getDeviceRegistry();
        String location = "http://127.0.0.1:" + server.getAddress().getPort() + "/dd.xml";

        // The first fetch fails (HTTP 404): nothing is registered and the announcement may come again.
        announce(location);
        // Waits only for the request to arrive. The sleep gives the registry time to handle the
        // 404 before the test asserts that nothing was registered.
        waitFor(() -> requests.get() >= 1);
        Thread.sleep(300);
        assertTrue(registry.getAllDevices().isEmpty());

        serving = true;
        // The same announcement comes again and must cause a fresh fetch, which now gets a 200.
        announce(location);
        waitFor(() -> !registry.getAllDevices().isEmpty());

        // Copied so that the size check and the iteration see one snapshot.
        Collection<Device> devices = new ArrayList<>(registry.getAllDevices());
        assertEquals(1, devices.size());
        Device device = devices.iterator().next();
        assertTrue(device.hasProtocol(Protocol.UPNP));
        assertNotNull(device.getUpnp());
        assertEquals("SPK-1", device.getCapability().getVendorName());
        assertEquals("Maker", device.getCapability().getModelCode());
        assertEquals(device, registry.getDevice(device.getId()));
    }

    @Test
    public void speakersFoundOverTheNetworkAreDroppedWhenTheNetworkGoesAway() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Foundation foundation = new Foundation.Builder(context)
                .setProtocols(EnumSet.of(Protocol.UPNP))
                .build();
        DeviceRegistry registry = foundation.getDeviceRegistry();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = ShadowNetwork.newInstance(7);
        // The shadow holds the callbacks the foundation registered. Each one is called by hand to
        // report the network available before any device is found, and the same Network instance
        // is later passed to onLost.
        for (ConnectivityManager.NetworkCallback callback
                : Shadows.shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }

        serving = true;
        announce("http://127.0.0.1:" + server.getAddress().getPort() + "/dd.xml");
        waitFor(() -> !registry.getAllDevices().isEmpty());

        for (ConnectivityManager.NetworkCallback callback
                : Shadows.shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onLost(wifi);
        }
        // Runs the main-looper work posted by onLost so the devices are gone before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(registry.getAllDevices().isEmpty());
    }

    /**
     * Opening a device records it; the record keeps ten devices: recording one more forgets the
     * one recorded first (it is handed back, its stored record cleared). A device recorded already
     * is not recorded again.
     */
    @Test
    public void recordingAnEleventhDeviceForgetsTheOldest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecordStorage storage = new RecordStorage();
        Capability remembered = new Capability();
        remembered.addProtocol(Protocol.SCALAR);
        // Ten random ids are stored as remembered SCALAR devices. keys keeps insertion order, so
        // keys.get(0) is the oldest.
        for (int i = 0; i < 10; i++) {
            storage.record(java.util.UUID.randomUUID().toString(), RecognitionManagerSingle.toJson(remembered));
        }
        String oldest = storage.keys.get(0);
        Foundation foundation = new Foundation.Builder(context)
                .setProtocols(EnumSet.of(Protocol.UPNP))
                .setStorage(storage)
                .build();
        DeviceRegistry registry = foundation.getDeviceRegistry();
        // The registry loads all ten stored records when it is built, filling the record to its
        // limit.
        assertEquals(10, registry.getDeviceIds().size());

        serving = true;
        announce("http://127.0.0.1:" + server.getAddress().getPort() + "/dd.xml");
        waitFor(() -> !registry.getAllDevices().isEmpty());
        DeviceId speaker = registry.getAllDevices().iterator().next().getId();
        // A device found on the network is registered but not yet in the record.
        assertFalse(registry.isRecognized(speaker));

        // Recording the speaker as the eleventh device returns exactly the oldest id, converted
        // from its stored string to a DeviceId.
        List<DeviceId> dropped = registry.reregisterDevice(speaker);
        assertEquals(Collections.singletonList(DeviceId.of(java.util.UUID.fromString(oldest))), dropped);
        assertTrue(registry.isRecognized(speaker));
        assertEquals(10, registry.getDeviceIds().size());
        // Storage is written asynchronously, so the test polls until the oldest entry is cleared
        // and the speaker's entry is saved under its string id.
        waitFor(() -> !storage.entries.containsKey(oldest) && storage.entries.containsKey(speaker.toString()));

        // Recording an already recorded device drops nothing and leaves the count at 10.
        assertTrue(registry.reregisterDevice(speaker).isEmpty());
        assertEquals(10, registry.getDeviceIds().size());
    }

    /** The device records kept in memory, oldest first, as the app's database keeps them. */
    private static final class RecordStorage extends NullStorage {
        /**
         * Concurrent collections, because the foundation writes storage from its own threads while
         * the test reads it.
         */
        final Map<String, String> entries = new ConcurrentHashMap<>();
        final List<String> keys = new CopyOnWriteArrayList<>();

        void record(String id, String capability) {
            entries.put(id, capability);
            keys.add(id);
        }

        @Override
        public Map<String, String> getLatestMap() {
            // Returns a copy in ConcurrentHashMap order; age order comes only from getKeys().
            return new LinkedHashMap<>(entries);
        }

        @Override
        public Map<String, String> getEntryMap() {
            return new LinkedHashMap<>(entries);
        }

        @Override
        public List<String> getKeys() {
            return new ArrayList<>(keys);
        }

        @Override
        public void saveEntry(String id, String capability) {
            // Only new ids are appended, so saving an existing id again keeps its age position and
            // adds no duplicate key.
            if (!entries.containsKey(id)) keys.add(id);
            entries.put(id, capability);
        }

        @Override
        public void clearEntry(String id) {
            // Removes the id from both collections so the keys and the entries stay in step.
            entries.remove(id);
            keys.remove(id);
        }
    }

    private static void announce(String location) {
        StartFlow.announce("uuid:" + UUID, location);
        // Runs whatever the announcement posted to the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls every 50 ms for up to 15 s and idles the main looper each round. The condition is
     * checked one last time so that a timeout fails the test with "timed out".
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.met());
    }
}
