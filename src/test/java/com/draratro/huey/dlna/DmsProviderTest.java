/*
 * Registers DmsProvider at its authority and queries it through the application's ContentResolver.
 * Device lists are pushed either through DeviceListCallback or straight into
 * DmsCursor.notifyDeviceListChanged. setUp pushes a zero-device list first, so each test starts
 * from no devices. The search and video tests first call MediaStoreStandIn.install(), insert rows
 * under the MediaStore content URIs, and then run HueySearchMediator or HueyMediaHandler over
 * them. The last test shows that inserts, updates and deletes are all refused.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device list the engine reports (through DeviceListCallback) is read back through the
 * manifest's DmsProvider, filtered by type kind; the provider is read-only. The phone's own
 * server answers searches over its tracks (HueySearchMediator) and lists its videos, newest first
 * (HueyMediaHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class DmsProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Without this registration, resolver queries on DmsProvider.CONTENT_URI would not reach
        // the provider.
        Robolectric.setupContentProvider(DmsProvider.class, DmsProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A count of 0 with null arrays replaces whatever list the previous test left behind.
        DmsCursor.notifyDeviceListChanged(0, null, null, null, null, null);
    }

    @Test
    public void reportedDevicesAreListedByKind() {
        // The arrays run in parallel, one entry per device, and their length matches the count of
        // 3; a return of 0 means the report was accepted.
        int res = new DeviceListCallback().notifyDeviceListChanged(3,
                new String[] {"uuid:a", "uuid:b", "uuid:c"},
                new String[] {"MediaServer", "MediaRenderer", "MediaServer"},
                new String[] {"NAS", "Speaker", "PC"},
                new int[] {1, 1, 1}, new int[] {0, 0, 0});
        assertEquals(0, res);

        try (Cursor all = resolver.query(DmsProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(3, all.getCount());
        }
        // The selection is a device type: only entries 0 and 2 are MediaServer, and they come back
        // in reported order, NAS then PC.
        try (Cursor servers = resolver.query(DmsProvider.CONTENT_URI, null, "MediaServer", null, null)) {
            assertEquals(2, servers.getCount());
            int name = servers.getColumnIndex(DmsProvider.FRIENDLY_NAME);
            assertTrue(servers.moveToFirst());
            assertEquals("NAS", servers.getString(name));
            assertTrue(servers.moveToNext());
            assertEquals("PC", servers.getString(name));
        }
    }

    @Test
    public void shortReportIsRefusedAndKeepsTheList() {
        DmsCursor.notifyDeviceListChanged(1, new String[] {"uuid:a"}, new String[] {"MediaServer"},
                new String[] {"NAS"}, new int[] {1}, new int[] {0});
        // The count of 2 exceeds the one-element arrays, so the report is refused with -1 and the
        // one-device list from just before stays.
        assertEquals(-1, DmsCursor.notifyDeviceListChanged(2, new String[] {"uuid:a"},
                new String[] {"MediaServer"}, new String[] {"NAS"}, new int[] {1}, new int[] {0}));
        try (Cursor c = resolver.query(DmsProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * Arguments alternate title, artist, so an even count is needed; an odd one would read past
     * the end at i + 1.
     */
    private static HueySearchMediator searchOverTracks(String... titlesAndArtists) {
        MediaStoreStandIn.install();
        for (int i = 0; i < titlesAndArtists.length; i += 2) {
            ContentValues track = new ContentValues();
            track.put(MediaStore.Audio.Media.TITLE, titlesAndArtists[i]);
            track.put(MediaStore.Audio.Media.ARTIST, titlesAndArtists[i + 1]);
            track.put(MediaStore.Audio.Media.ALBUM, "Album");
            track.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        }
        return new HueySearchMediator(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newSearchIsNotAnsweredFromThePreviousOne() {
        HueySearchMediator search = searchOverTracks("A", "X", "B", "Y");
        assertEquals("A", search.execute(new int[7], "dc:title = \"A\"", 0, 10, "")
                .getHueyMusicObjects()[0].getTitle());
        // A different criterion with a "+dc:title" sort must return only B, so nothing from the
        // previous "A" search may leak into this result.
        HueyCdsSearchResult b = search.execute(new int[7], "dc:title = \"B\"", 0, 10, "+dc:title");
        assertEquals(1, b.getTotalMatches());
        assertEquals("B", b.getHueyMusicObjects()[0].getTitle());
    }

    @Test
    public void searchKeepsItsParentheses() {
        // With the grouping kept, only B (artist X) matches; read as A or (B and X), A would match
        // too and the total would be 2.
        HueyCdsSearchResult r = searchOverTracks("A", "Y", "B", "X").execute(new int[7],
                "(dc:title = \"A\" or dc:title = \"B\") and dc:creator = \"X\"", 0, 10, "");
        assertEquals(1, r.getTotalMatches());
        assertEquals("B", r.getHueyMusicObjects()[0].getTitle());
    }

    @Test
    public void allVideosAreListedNewestFirst() {
        MediaStoreStandIn.install();
        // DATE_TAKEN is 1000 for Clip 1 and 2000 for Clip 2, so newest first puts Clip 2 at index
        // 0.
        for (int i = 1; i <= 2; i++) {
            ContentValues video = new ContentValues();
            video.put(MediaStore.Video.Media.TITLE, "Clip " + i);
            video.put(MediaStore.Video.Media.DATE_TAKEN, i * 1000L);
            video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            video.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera");
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        }
        HueyVideoBrowseResult all = new HueyMediaHandler(RuntimeEnvironment.getApplication())
                .getHueyVideoObjectsPriv(new int[] {3, 0, 4, 0, 0, 0, 0}, 0, 10);
        assertNotNull("all videos not listed", all);
        assertEquals(2, all.getTotalMatches());
        assertEquals("Clip 2", all.getHueyObjects()[0].getTitle());
    }

    @Test
    public void providerRefusesWrites() {
        // Each write is refused in its own way: insert returns null, update reports 0 rows, and
        // delete throws SQLException.
        assertNull(resolver.insert(DmsProvider.CONTENT_URI, new ContentValues()));
        assertEquals(0, resolver.update(DmsProvider.CONTENT_URI, new ContentValues(), null, null));
        try {
            resolver.delete(DmsProvider.CONTENT_URI, null, null);
            fail();
        } catch (SQLException expected) {
        }
        assertEquals(DmsProvider.TYPE_UPNP_LIST, resolver.getType(DmsProvider.CONTENT_URI));
    }
}
