/*
 * Checks how RecognitionManagerSingle persists registered devices through the real
 * FoundationDatabase. Tests write either with register() or directly with saveEntry(). They read
 * back through a fresh manager, which plays the next start, or straight from getLatestMap().
 * Writes made through the manager land on a worker thread, so storage checks after them go through
 * await(). The constructor's loading and its dropping of bad entries are checked at once without
 * waiting. Every id used is cleared after each test because the database outlives them.
 */
package com.draratro.songpal.foundation.j2objc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.modelinfo.ModelColor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The device registry's list of known devices as the app's device database keeps it: what is
 * registered comes back whole on the next start, entries that cannot be read are dropped from
 * storage, and a device with no protocol the app can reach again is forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionManagerSingleTest {

    private static final DeviceId SPEAKER = DeviceId.of(UUID.fromString("00000000-0000-1010-8000-0000000000a1"));
    private static final DeviceId BLE_ONLY = DeviceId.of(UUID.fromString("00000000-0000-1010-8000-0000000000a2"));
    /**
     * These three ids are saved with content the manager must reject: a different db_version, text
     * that is not JSON, and, for NOT_A_UUID, a key that is not a UUID.
     */
    private static final String OLD_VERSION = "00000000-0000-1010-8000-0000000000a3";
    private static final String NOT_JSON = "00000000-0000-1010-8000-0000000000a4";
    private static final String NOT_A_UUID = "speaker-1";

    /** The database helper is one per process: the entries of a test are removed after it. */
    @After
    public void forgetEntries() {
        FoundationDatabase db = database();
        for (String id : new String[]{SPEAKER.toString(), BLE_ONLY.toString(), OLD_VERSION, NOT_JSON, NOT_A_UUID}) {
            db.clearEntry(id);
        }
    }

    @Test
    public void aRegisteredDeviceComesBackWholeOnTheNextStart() throws Exception {
        // Every field set here must survive the store-and-load round trip, because the final check
        // compares whole Capability objects with equals.
        Capability capability = new Capability();
        capability.addUpnpUuid(new UpnpUuid("uuid:00000000-0000-1010-8000-0000000000a1"));
        capability.addBdAddress(new BdAddress("00:11:22:33:44:55"));
        capability.addSecondaryBdAddress(new BdAddress("00:11:22:33:44:56"));
        capability.addMacAddress(new MacAddress("AA:BB:CC:DD:EE:FF"));
        capability.setModelName("SPK-1");
        capability.setVendorName("SPK-1 series");
        capability.setModelCode("CODE1");
        capability.setModelSeries("SERIES1");
        capability.setBleHash(BleHash.of(4660));
        capability.setModelColor(ModelColor.SILVER);
        capability.addProtocol(Protocol.SCALAR);
        capability.addProtocol(Protocol.TANDEM_BT);
        capability.setDisplayName("Living room");
        capability.markReady();

        new RecognitionManagerSingle(database(), AndroidThread.getInstance()).register(SPEAKER, capability);
        // A manager built before this write lands would not see the device.
        assertTrue("the device was not stored", await(() -> database().getLatestMap().containsKey(SPEAKER.toString())));

        // A new manager on the same database sees only what was persisted.
        RecognitionManagerSingle next = new RecognitionManagerSingle(database(), AndroidThread.getInstance());
        assertTrue(next.isRegistered(SPEAKER));
        assertEquals(capability, next.getCapability(SPEAKER));
    }

    @Test
    public void entriesThatCannotBeReadAreDroppedFromStorage() {
        FoundationDatabase db = database();
        db.saveEntry(NOT_A_UUID, "{\"db_version\":\"1.0\"}");
        db.saveEntry(OLD_VERSION, "{\"db_version\":\"2.0\"}");
        db.saveEntry(NOT_JSON, "capabilities");
        // Only this entry has a UUID key and a 1.0 record. The other three must already be removed
        // when the constructor returns, since the checks follow it without waiting.
        db.saveEntry(SPEAKER.toString(), "{\"db_version\":\"1.0\",\"protocols\":[\"scalar\"]}");

        RecognitionManagerSingle manager = new RecognitionManagerSingle(db, AndroidThread.getInstance());

        assertTrue(manager.getCapability(SPEAKER).hasProtocol(Protocol.SCALAR));
        Map<String, String> stored = database().getLatestMap();
        assertTrue(stored.containsKey(SPEAKER.toString()));
        assertFalse(stored.containsKey(NOT_A_UUID));
        assertFalse(stored.containsKey(OLD_VERSION));
        assertFalse(stored.containsKey(NOT_JSON));
    }

    @Test
    public void aDeviceReachableByNoKnownProtocolIsForgotten() throws Exception {
        Capability speaker = new Capability();
        speaker.addProtocol(Protocol.UPNP);
        Capability bleOnly = new Capability();
        bleOnly.addProtocol(Protocol.SP_BLE);
        RecognitionManagerSingle manager = new RecognitionManagerSingle(database(), AndroidThread.getInstance());
        manager.register(SPEAKER, speaker);
        manager.register(BLE_ONLY, bleOnly);
        assertTrue(await(() -> database().getLatestMap().keySet().containsAll(
                Arrays.asList(SPEAKER.toString(), BLE_ONLY.toString()))));

        // UPNP counts as reachable and SP_BLE alone does not, so only BLE_ONLY is forgotten, both
        // in memory and, after an asynchronous write, in storage.
        manager.removeUnrecognized();

        assertTrue(manager.isRegistered(SPEAKER));
        assertFalse(manager.isRegistered(BLE_ONLY));
        assertTrue("the forgotten device stayed in storage",
                await(() -> !database().getLatestMap().containsKey(BLE_ONLY.toString())));
        assertTrue(database().getLatestMap().containsKey(SPEAKER.toString()));
    }

    private static FoundationDatabase database() {
        // Each call builds a new helper with the app's version code, and the tests rely on every
        // helper reaching the same stored entries.
        return new FoundationDatabase(PackageUtil.getVersionCode());
    }

    /** Storage is written on a worker thread: waits up to 10 s for the condition. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms without idling any looper. It returns false rather than failing so
        // that each caller supplies its own assertion message.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
