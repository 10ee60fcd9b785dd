/*
 * Starts FoundationService under Robolectric, announces a loopback media server to it through
 * StartFlow, and waits until the server shows up in the service's Dms list. The listed Dms is then
 * handed to the app's DlnaContentBrowser, which browses the root and then the Music folder it
 * finds there. Each browse blocks on a latch until the browser reports the end. tearDown destroys
 * the service before stopping the server.
 */
package com.draratro.songpal.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.model.device.Controllers;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.upnp.standin.MediaServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A media server announced on the network (the stand-in on loopback) is taken into
 * FoundationService's server list, and the app's content browser walks its folders.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerDiscoveryTest {

    private MediaServerStandIn server;
    private ServiceController<FoundationService> controller;

    @Before
    public void setUp() throws Exception {
        // The UDN is given in full uuid: form, and the listed Dms reports it without that prefix.
        server = new MediaServerStandIn("Living Room NAS", "NAS-100", "uuid:00000000-0000-1010-8000-0000000a5001");
        server.addContainer("1", "0", "Music");
        server.addTrack("11", "1", "First Song", "Band A");
        server.addTrack("12", "1", "Second Song", "Band B");
        controller = Robolectric.buildService(FoundationService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /** Browses the item and waits until the browser reports it finished. */
    private static List<String> browse(DlnaContentBrowser browser, DlnaContent item) throws InterruptedException {
        // Either onFinished or onLoaded ends the wait, whichever comes first; the latch counts
        // only one.
        CountDownLatch finished = new CountDownLatch(1);
        browser.browse(item, new FileBrowser.BrowseCallback() {
            @Override public void onItemChanged(StorageItem item, int total) { }
            @Override public void onFinished() { finished.countDown(); }
            @Override public void onStartError(StartBrowsingErrorType errorType) { }
            @Override public boolean shouldContinue(int i) { return true; }
            @Override public void onLoaded() { finished.countDown(); }
        });
        // Titles are read only after the callback, from the children the browser attached to the
        // item.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        List<String> titles = new ArrayList<>();
        for (DlnaContent child : item.getChildren()) {
            titles.add(child.getTitle());
        }
        return titles;
    }

    @Test
    public void announcedServerIsListedAndBrowsed() throws Exception {
        FoundationService service = controller.get();
        StartFlow.announce("uuid:00000000-0000-1010-8000-0000000a5001", server.descriptionUrl());

        // The loop idles the main looper so work posted to it runs, and it polls the list every 50
        // ms for up to 15 seconds; the size check below fails if nothing arrived.
        long end = System.currentTimeMillis() + 15000;
        while (service.getDmsList().isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, service.getDmsList().size());
        Dms dms = service.getDmsList().get(0);
        assertEquals("00000000-0000-1010-8000-0000000a5001", dms.getUdn());
        assertEquals("Living Room NAS", dms.getFriendlyName());

        DlnaContentBrowser browser = Controllers.createDlnaContentBrowser(dms);
        assertNotNull(browser);
        DlnaContent root = browser.getStartItem(FileBrowser.StartDirectory.Root);
        assertEquals(List.of("Music"), browse(browser, root));
        // The root's only child is the Music container, browsed in turn below.
        DlnaContent music = root.getChildren().get(0);
        assertTrue(music.isDirectory());
        // The Music folder's two tracks come back in the server's order, and the second keeps
        // object ID 12.
        assertEquals(List.of("First Song", "Second Song"), browse(browser, music));
        assertEquals("12", music.getChildren().get(1).getMetaData().objectId);
    }
}
