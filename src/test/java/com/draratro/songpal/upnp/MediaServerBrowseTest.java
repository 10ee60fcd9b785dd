/*
 * Builds a Dms from the description that a loopback media server serves and checks its
 * ContentDirectory browsing: paged results, the UDN and icon taken from the description, UPnP
 * error codes, a device with no ContentDirectory, and a server that has gone away. setUp fills the
 * server with one Music container under the root and three tracks inside it, and tearDown stops
 * it. discover fetches and parses the description on every call, so each test gets its own Dms.
 * Two tests also hand the Dms to the app's DlnaContentBrowser and wait on its callbacks with a
 * latch.
 */
package com.draratro.songpal.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.model.device.Controllers;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.cds.BrowseResponse;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.device.DeviceType;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.meta.ObjectType;
import com.draratro.songpal.upnp.standin.MediaServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A media server found on the network (a stand-in on loopback) is described by its device
 * description, becomes a Dms, and its content is browsed through the ContentDirectory SOAP client.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerBrowseTest {

    private MediaServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new MediaServerStandIn("Living Room NAS", "NAS-100", "uuid:0000-nas-1");
        server.addContainer("1", "0", "Music");
        server.addTrack("11", "1", "First Song", "Band A");
        server.addTrack("12", "1", "Second Song", "Band B");
        server.addTrack("13", "1", "Third Song", "Band C");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the whole body as UTF-8; the finally block disconnects even when reading fails, and an
     * error status makes getInputStream throw an IOException.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private Dms discover() throws Exception {
        String url = server.descriptionUrl();
        DescriptionContent content = DescriptionContent.parseString(url, get(url));
        // createIfSupported gives null for a device whose description offers no ContentDirectory,
        // as deviceWithoutContentDirectoryIsNoServer shows.
        return Dms.createIfSupported(content);
    }

    @Test
    public void discoveredServerIsBrowsedPageByPage() throws Exception {
        Dms dms = discover();
        assertNotNull(dms);
        // The UDN is kept without its uuid: prefix, so uuid:0000-nas-1 gives 0000-nas-1.
        assertEquals("0000-nas-1", dms.getUdn());
        assertEquals(DeviceType.DeviceClass.MEDIA_SERVER, dms.getContent().deviceType.deviceClass);
        assertEquals(1, dms.getIcons().size());
        // The icon's URL ends up under the server's base URL.
        assertEquals(server.baseUrl() + "/icon48.png", dms.getIcons().get(0).url);

        // The arguments are object ID, browse flag, filter, starting index, requested count and
        // sort criteria; the root holds only the Music container, so there is one match.
        BrowseResponse root = dms.getCdsClient().browse("0", "BrowseDirectChildren", "*", 0, 10, "");
        assertFalse(root.isError());
        assertEquals(1, root.getTotalMatches());
        assertTrue(root.getResult().contains("Music"));

        // Starting at index 1 with a count of 2 skips First Song and returns Second Song and Third
        // Song, while TotalMatches still counts all three.
        BrowseResponse page = dms.getCdsClient().browse("1", "BrowseDirectChildren", "*", 1, 2, "");
        assertEquals(2, page.getNumberReturned());
        assertEquals(3, page.getTotalMatches());
        // The starting index 1 is passed so each item's index is its position in the whole
        // container: the second returned track gets 1 + 1 = 2.
        List<MetaData> tracks = MetaData.parseIndexedList(page.getResult(), dms.getUdn(), 1);
        assertEquals(2, tracks.size());
        assertEquals("Second Song", tracks.get(0).title);
        assertEquals("Band C", tracks.get(1).artist);
        assertEquals("12", tracks.get(0).objectId);
        assertEquals(2, tracks.get(1).index);
        assertEquals(ObjectType.ITEM_AUDIO, ObjectType.fromClassName(tracks.get(0).upnpClass));
        // The res URL of track 12 points at the server's media path for that object.
        assertEquals(server.baseUrl() + "/media/12.mp3", tracks.get(0).getResUri());
    }

    @Test
    public void browseOfUnknownObjectReportsUpnpError() throws Exception {
        // Object 99 does not exist on the server, which refuses with UPnP error 701 instead of
        // giving an empty result.
        BrowseResponse response = discover().getCdsClient().browse("99", "BrowseDirectChildren", "*", 0, 10, "");
        assertTrue(response.isError());
        assertEquals(701, response.getUpnpErrorCode());
    }

    /** The app's browser hands the server's error code to the screen through the browsed item. */
    @Test
    public void browserReportsTheServersErrorCodeOnTheItem() throws Exception {
        DlnaContentBrowser browser = Controllers.createDlnaContentBrowser(discover());
        // An item for the unknown object 99, placed under the root start item, so browsing it
        // fails on the server.
        DlnaContent gone = new DlnaContent("99", "Gone", true, browser.getStartItem(FileBrowser.StartDirectory.Root));
        CountDownLatch loaded = new CountDownLatch(1);
        browser.browse(gone, new FileBrowser.BrowseCallback() {
            @Override public void onItemChanged(StorageItem item, int total) { }
            @Override public void onFinished() { }
            @Override public void onStartError(StartBrowsingErrorType errorType) { }
            @Override public boolean shouldContinue(int i) { return true; }
            @Override public void onLoaded() { loaded.countDown(); }
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The browser stores the server's error code in the item's start index, and the item gets
        // no children.
        assertEquals(701, gone.getStartIndex());
        assertTrue(gone.getChildren().isEmpty());
    }

    @Test
    public void deviceWithoutContentDirectoryIsNoServer() throws Exception {
        // A MediaRenderer description with a UDN but no service list.
        String xml = "<root><specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><UDN>uuid:r</UDN>"
                + "</device></root>";
        assertNull(Dms.createIfSupported(DescriptionContent.parseString("http://127.0.0.1:1/dd.xml", xml)));
    }

    /**
     * A server that went away fails with an action exception; the app's browser then tells the
     * screen once that loading ended, and stops asking.
     */
    @Test
    public void unreachableServerFailsAndTheBrowserStops() throws Exception {
        Dms dms = discover();
        // Stopping the server after discovery leaves the Dms with the URLs of a closed port, so
        // every later SOAP call fails.
        server.stop();
        try {
            dms.getCdsClient().browse("0", "BrowseDirectChildren", "*", 0, 10, "");
            // Reaching this line means browse returned instead of throwing UpnpActionException.
            fail();
        } catch (UpnpActionException expected) {
        }

        DlnaContentBrowser browser = Controllers.createDlnaContentBrowser(dms);
        DlnaContent root = browser.getStartItem(FileBrowser.StartDirectory.Root);
        AtomicInteger loaded = new AtomicInteger();
        CountDownLatch first = new CountDownLatch(1);
        browser.browse(root, new FileBrowser.BrowseCallback() {
            @Override public void onItemChanged(StorageItem item, int total) { }
            @Override public void onFinished() { }
            @Override public void onStartError(StartBrowsingErrorType errorType) { }
            @Override public boolean shouldContinue(int i) { return true; }
            @Override public void onLoaded() { loaded.incrementAndGet(); first.countDown(); }
        });
        assertTrue(first.await(10, TimeUnit.SECONDS));
        // The pause gives the browser time to call onLoaded again if it kept retrying; the count
        // must still be one afterwards.
        Thread.sleep(500);
        assertEquals(1, loaded.get());
        assertTrue(root.getChildren().isEmpty());
    }
}
