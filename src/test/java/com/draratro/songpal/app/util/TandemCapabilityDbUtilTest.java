/*
 * Checks that TandemCapabilityDbUtil.resetCapability clears both places that hold capabilities:
 * the MC table written through a CapabilityStorageAccessor, and a TandemCapabilityDatabase passed
 * in through setDatabase. Two random device ids get the same entries in both places, one of them
 * is reset, and fresh reads show only that one gone. A second test checks that database entries
 * are keyed by zone as well as by device. tearDown sets the database back to null so the one
 * passed in here does not reach other tests.
 */
package com.draratro.songpal.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.songpal.app.storage.AndroidCapabilityStorageAccessorFactory;
import com.draratro.songpal.app.storage.TandemCapabilityDatabase;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityStorageAccessor;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Forgetting a speaker in the device history drops what the app stored about it, so the next
 * connection exchanges its capabilities afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemCapabilityDbUtilTest {

    @After
    public void tearDown() {
        TandemCapabilityDbUtil.setDatabase(null);
    }

    @Test
    public void resetDropsTheStoredMcCapabilitiesAndTheExchangedOnesOfThatSpeakerOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Random UUIDs keep these ids from matching anything another test left in storage.
        DeviceId forgotten = DeviceId.of(UUID.randomUUID());
        DeviceId kept = DeviceId.of(UUID.randomUUID());
        // A record whose first byte is the CONNECT_RET_DEVICE_IFNO command code, followed by two
        // more bytes; only the number of stored entries is checked, not their content.
        byte[] deviceInfo = {CommandMc1.CONNECT_RET_DEVICE_IFNO.getCode(), 0x01, 0x02};

        CapabilityStorageAccessor accessor = AndroidCapabilityStorageAccessorFactory.createAccessor(context);
        // Both ids get the same arguments, 0, 3, the MC_NO1 table and the bytes; saveIntoStorage
        // writes them out so that a new accessor can read them.
        accessor.put(forgotten.toString(), 0, 3, TandemfamilyTableNumber.MC_NO1, deviceInfo);
        accessor.put(kept.toString(), 0, 3, TandemfamilyTableNumber.MC_NO1, deviceInfo);
        accessor.saveIntoStorage();

        TandemCapabilityDatabase database = new TandemCapabilityDatabase(1);
        // saveCapabilities returns true when it saved; both ids get zone 0, the value 7 and the
        // same JSON text, so the ids are the only difference.
        assertTrue(database.saveCapabilities(forgotten, 0, 7, "{\"capabilities\":[]}"));
        assertTrue(database.saveCapabilities(kept, 0, 7, "{\"capabilities\":[]}"));
        TandemCapabilityDbUtil.setDatabase(database);

        TandemCapabilityDbUtil.resetCapability(forgotten, context);

        // A new accessor instead of the first one, so the check reads what was stored and not what
        // the earlier object holds in memory.
        CapabilityStorageAccessor reread = AndroidCapabilityStorageAccessorFactory.createAccessor(context);
        assertTrue(reread.loadFromStorage(forgotten.toString(), 0, TandemfamilyTableNumber.MC_NO1).isEmpty());
        assertEquals(1, reread.loadFromStorage(kept.toString(), 0, TandemfamilyTableNumber.MC_NO1).size());
        assertNull(database.getCapabilities(forgotten, 0));
        assertNotNull(database.getCapabilities(kept, 0));
    }

    /** Each zone of a speaker keeps its own exchanged capabilities. */
    @Test
    public void aSecondZoneSavedKeepsTheFirstZonesCapabilities() {
        DeviceId speaker = DeviceId.of(UUID.randomUUID());
        TandemCapabilityDatabase database = new TandemCapabilityDatabase(1);
        // One device under zones 1 and 2; if the second save replaced the first, zone 1 would not
        // return its own text.
        assertTrue(database.saveCapabilities(speaker, 1, 7, "[\"zone 1\"]"));
        assertTrue(database.saveCapabilities(speaker, 2, 7, "[\"zone 2\"]"));

        assertEquals("[\"zone 1\"]", database.getCapabilities(speaker, 1));
        // Removing zone 1 reports true and must leave zone 2's entry unchanged.
        assertTrue(database.removeCapability(speaker, 1));
        assertEquals("[\"zone 2\"]", database.getCapabilities(speaker, 2));
    }
}
