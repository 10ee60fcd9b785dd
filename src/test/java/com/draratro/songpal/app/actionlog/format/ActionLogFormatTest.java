/*
 * Checks how action-log entries turn their inputs into the key/value pairs they are logged under,
 * read back through get(key). Two tests feed an ECIA holder as JSON text into
 * SongPalReceivedHasEciaLogAction and check the map and list it becomes. The others check the key
 * a content info stores a package under, and the service info that Utils builds from a Capability.
 * Each test builds its own objects, so no state is shared between tests.
 */
package com.draratro.songpal.app.actionlog.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.draratro.songpal.app.actionlog.format.action.SongPalReceivedHasEciaLogAction;
import com.draratro.songpal.app.actionlog.format.content.SongPalApplicationInfoContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.util.Utils;
import com.draratro.songpal.foundation.j2objc.Capability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * The SongPal action log formats: the keys values are logged under and the ECIA holder that
 * arrives from the device as JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionLogFormatTest {

    @Test
    public void eciaHolderJsonBecomesDictionaryAndSkipsEntriesThatAreNoObjects() {
        // The constructor argument is what is read back under the eventId key below.
        SongPalReceivedHasEciaLogAction action = new SongPalReceivedHasEciaLogAction("30010");
        // The logs array mixes two objects with the bare number 7, so the list the holder keeps is
        // expected to shrink from three entries to two.
        action.setHolder("{\"v\":\"1\",\"did\":\"dev-1\",\"m\":\"SRS\",\"fwv\":\"2.0\","
                + "\"logs\":[{\"key\":\"k1\",\"val\":\"a\",\"ts\":5},7,{\"key\":\"k2\",\"val\":\"b\"}]}");

        assertEquals(8017, action.getActionTypeId());
        assertEquals("30010", action.get("eventId"));
        Map<?, ?> holder = (Map<?, ?>) action.get("holder");
        assertEquals("1", holder.get("v"));
        assertEquals("dev-1", holder.get("did"));
        assertEquals("SRS", holder.get("m"));
        assertEquals("2.0", holder.get("fwv"));
        List<?> logs = (List<?>) holder.get("logs");
        assertEquals(2, logs.size());
        Map<?, ?> first = (Map<?, ?>) logs.get(0);
        assertEquals("k1", first.get("key"));
        assertEquals("a", first.get("val"));
        // A JSON integer comes back as a Long, so the expectation is 5L; an Integer 5 would not be
        // equal to it.
        assertEquals(5L, first.get("ts"));
        assertEquals("k2", ((Map<?, ?>) logs.get(1)).get("key"));
        // The second entry had no ts, and none is made up for it: the lookup gives null.
        assertNull(((Map<?, ?>) logs.get(1)).get("ts"));
    }

    @Test
    public void malformedEciaHolderIsDroppedAndLogsThatAreNoArrayAreLeftOut() {
        SongPalReceivedHasEciaLogAction malformed = new SongPalReceivedHasEciaLogAction("30010");
        // Text that does not parse leaves no holder at all, not an empty map.
        malformed.setHolder("not json");
        SongPalReceivedHasEciaLogAction noLogs = new SongPalReceivedHasEciaLogAction("30010");
        // Here logs is a string instead of an array.
        noLogs.setHolder("{\"v\":\"1\",\"logs\":\"none\"}");

        assertNull(malformed.get("holder"));
        Map<?, ?> holder = (Map<?, ?>) noLogs.get("holder");
        assertEquals("1", holder.get("v"));
        // The other holder fields are kept while logs alone is left out.
        assertNull(holder.get("logs"));
    }

    @Test
    public void applicationPackageIsLoggedUnderThePackageKey() {
        SongPalApplicationInfoContentInfo info = new SongPalApplicationInfoContentInfo()
                .setName("Music").setPackageKey("com.example.music");

        assertEquals(9005, info.getContentTypeId());
        // The value given to setPackageKey is stored under package, and nothing is stored under
        // the setter's own name.
        assertEquals("com.example.music", info.get("package"));
        assertNull(info.get("packageKey"));
        assertEquals("Music", info.get("name"));
    }

    @Test
    public void aCapabilitysDisplayNameIsLoggedAsTheDeviceNameNotAsItsSoftwareVersion() {
        Capability capa = new Capability();
        capa.setDisplayName("Living room");
        SongPalServiceInfo info = Utils.createServiceInfoFromCapability(capa);

        // The display name lands under targetDeviceName, and the software-version key stays empty,
        // so the two values are not mixed up.
        assertEquals("Living room", info.get("targetDeviceName"));
        assertNull(info.get("targetDeviceSoftwareVersion"));
    }
}
