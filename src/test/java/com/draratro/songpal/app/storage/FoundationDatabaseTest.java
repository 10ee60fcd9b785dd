package com.draratro.songpal.app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device database keeps what the foundation learnt about devices, groups and media servers
 * across starts: what is written is read back after the database has been closed and opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationDatabaseTest {

    private static final int VERSION = 1;

    /** The database helper is one per process: what a test stores stays there for the next tests. */
    @After
    public void forgetServers() {
        FoundationDatabase db = new FoundationDatabase(VERSION);
        db.removeHistoricalDms("uuid-1");
        db.removeHistoricalDms("uuid-2");
    }

    @Test
    public void devicesGroupsAndServersSurviveReopening() {
        final List<String> added = new ArrayList<>();
        FoundationDatabase db = new FoundationDatabase(VERSION, added::add);
        db.saveEntry("dev-1", "{\"caps\":1}");
        db.saveEntry("dev-1", "{\"caps\":2}");
        db.putEntry("dev-1", "Living room");
        db.setWifiSetupDeclined("dev-1", true);
        db.addGroup("{\"name\":\"Party\"}");
        db.addDms("uuid-1", "{\"name\":\"NAS\",\"display_on_dashboard\":true}", null);
        db.addDms("uuid-2", "not json", null);
        db.close();

        db = new FoundationDatabase(VERSION);
        // The listener heard of the device once, when its row was inserted.
        assertEquals(1, added.size());
        assertEquals("Living room", db.getAllEntries().get("dev-1"));
        assertTrue(db.getEntryMap().containsKey("dev-1"));
        assertTrue(db.isWifiSetupDeclined("dev-1"));
        assertFalse(db.isInformGhaDeclined("dev-1"));
        assertTrue(db.getGroups().containsValue("{\"name\":\"Party\"}"));
        // A server whose stored information cannot be read has no friendly name.
        final Map<String, String> names = db.getFriendlyNames();
        assertEquals("NAS", names.get("uuid-1"));
        assertFalse(names.containsKey("uuid-2"));
        assertEquals(2, db.getSerializedDms().size());
    }

    @Test
    public void updatingAGroupKeepsItsKeyAndClearingADeviceForgetsIt() {
        final FoundationDatabase db = new FoundationDatabase(VERSION);
        db.addGroup("{\"name\":\"A\"}");
        String key = null;
        for (Map.Entry<String, String> group : db.getGroups().entrySet()) {
            if (group.getValue().equals("{\"name\":\"A\"}")) {
                key = group.getKey();
            }
        }
        final int count = db.getGroups().size();
        db.updateGroup(key, "{\"name\":\"B\"}");
        assertEquals("{\"name\":\"B\"}", db.getGroups().get(key));
        assertEquals(count, db.getGroups().size());

        db.saveEntry("dev-2", "{}");
        db.clearEntry("dev-2");
        assertFalse(db.getEntryMap().containsKey("dev-2"));
        assertNull(db.getLastDdUrl("dev-2"));
    }
}
