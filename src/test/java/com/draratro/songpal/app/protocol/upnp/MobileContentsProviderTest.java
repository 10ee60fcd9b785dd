/*
 * Tests the phone's DLNA media server as the FoundationService contents provider drives it. Setup
 * creates the DlnaDmsService and registers its binder with the shadow application, so the
 * provider's binding receives it; it then creates FoundationService. Robolectric only records
 * services that are started, so each test takes the recorded intent and delivers startCommand
 * itself. After running the main looper, the test polls the provider's running flag. The last test
 * fills the media store, gives Wi-Fi a loopback address, browses the server through the app's own
 * content browser and downloads one track over HTTP.
 */
package com.draratro.songpal.app.protocol.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.draratro.huey.dlna.DlnaDmsService;
import com.draratro.huey.dlna.MediaStoreStandIn;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.model.device.Controllers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone serves its own music: the media server provider of FoundationService (which the local
 * player screens start) starts and binds the DLNA media server service (its engine is the stand-in
 * of the native library), the server runs, a control point browses it, and it stops again.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileContentsProviderTest {

    private Application app;
    /**
     * Created and bound in setUp; the tests start it themselves with the recorded intent.
     */
    private ServiceController<DlnaDmsService> service;
    /**
     * Created after the binder is registered, so its provider's bindService finds the
     * DlnaDmsService binder.
     */
    private ServiceController<FoundationService> foundation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DlnaDmsService.class).create();
        // The binder comes straight from onBind, so a bind for this component name receives this
        // instance.
        IBinder binder = service.get().onBind(new Intent(app, DlnaDmsService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DlnaDmsService.class), binder);
        foundation = Robolectric.buildService(FoundationService.class).create();
    }

    @After
    public void tearDown() {
        // The provider's owner is destroyed before the server it binds to.
        foundation.destroy();
        service.destroy();
    }

    /**
     * Polls the running flag up to 100 times at 20 ms intervals, about 2 seconds, and returns
     * whether the wanted state was reached.
     */
    private static boolean waitFor(MobileContentsProvider provider, boolean running) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (provider.isDmsRunning() == running) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void serverStartsWhenBoundAndStopsOnRequest() throws Exception {
        MobileContentsProvider provider = foundation.get().getContentsProvider();
        assertFalse(provider.isDmsRunning());

        provider.startDms();
        // getNextStartedService removes the recorded intent from the shadow's list; null would
        // mean that startDms started nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DlnaDmsService.class.getName(), started.getComponent().getClassName());
        // Checks that the MUSIC_ARTISTS extra holds the text of a string resource in the app.
        assertEquals(app.getString(R.string.s6), started.getStringExtra(DlnaDmsService.MUSIC_ARTISTS));
        // The recorded intent is delivered with start id 1; this is the step in which the server
        // is expected to come up.
        service.withIntent(started).startCommand(0, 1);
        // Runs queued main-looper work, such as the provider's binding callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(waitFor(provider, true));

        provider.stopDms();
        // Checked right after stopDms, without waiting, so the flag must already be false when
        // stopDms returns.
        assertFalse(provider.isDmsRunning());
        // With the server stopped, the provider hands out no ContentDirectory client.
        assertNull(provider.createCdsClient());
    }

    @Test
    public void aStopBeforeTheBindingArrivesLeavesTheServerStopped() throws Exception {
        MobileContentsProvider provider = foundation.get().getContentsProvider();

        provider.startDms();
        // The stop comes before the server has received its start command or been bound.
        provider.stopDms();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The server must not be seen running for the whole 2 seconds that waitFor polls.
        assertFalse(waitFor(provider, true));
    }

    /**
     * Started again while the engine is still held from before (as while the previous instance's
     * teardown is pending), the new instance sets itself up and keeps the settings it is given.
     */
    @Test
    public void aServerStartedWhileTheEngineIsStillHeldTakesItsSettings() throws Exception {
        // The first instance is started and not destroyed, so it still holds the engine while the
        // second starts.
        service.withIntent(new Intent(app, DlnaDmsService.class)).startCommand(0, 1);
        ServiceController<DlnaDmsService> again = Robolectric.buildService(DlnaDmsService.class).create();
        try {
            // Start id 2 gives the second instance its own start command, carrying the friendly
            // name "Den".
            again.withIntent(new Intent(app, DlnaDmsService.class).putExtra(DlnaDmsService.FRIENDLY_NAME, "Den"))
                    .startCommand(0, 2);
            // The settings are written to a private preferences file named after the service; the
            // loop waits up to about 2 seconds for the key to appear, because the write is not
            // done when startCommand returns.
            SharedPreferences settings = app.getSharedPreferences("DlnaDmsService", Context.MODE_PRIVATE);
            for (int i = 0; i < 100 && !settings.contains(DlnaDmsService.FRIENDLY_NAME); i++) {
                Thread.sleep(20);
            }
            assertEquals("Den", settings.getString(DlnaDmsService.FRIENDLY_NAME, null));
        } finally {
            // Only the second instance is destroyed here; teardown destroys the first.
            again.destroy();
        }
    }

    /** Browses the item and waits until the browser reports it finished. */
    private static List<String> browse(DlnaContentBrowser browser, DlnaContent item) throws InterruptedException {
        // Either onFinished or onLoaded releases the wait; a second countDown at zero has no
        // effect.
        CountDownLatch finished = new CountDownLatch(1);
        browser.browse(item, new FileBrowser.BrowseCallback() {
            @Override public void onItemChanged(StorageItem item, int total) { }
            @Override public void onFinished() { finished.countDown(); }
            @Override public void onStartError(StartBrowsingErrorType errorType) { }
            @Override public boolean shouldContinue(int i) { return true; }
            @Override public void onLoaded() { finished.countDown(); }
        });
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        List<String> titles = new ArrayList<>();
        // The titles are read from the item's children, which the browse is expected to fill in.
        for (DlnaContent child : item.getChildren()) {
            titles.add(child.getTitle());
        }
        return titles;
    }

    /**
     * With Wi-Fi up (on this machine's loopback), the phone's running server answers a control
     * point: the app's own ContentDirectory client lists its music folders, named as the app asks,
     * and in all music the phone's tracks (Android's media store lists them), whose files it serves.
     */
    @Test
    public void controlPointBrowsesThePhonesServer() throws Exception {
        // Installs the media store that the server reads tracks from.
        MediaStoreStandIn.install();
        File red = new File(app.getFilesDir(), "Red.mp3");
        // Only Red.mp3 gets a file, holding three bytes; Blue has a media store row and no file.
        Files.write(red.toPath(), new byte[] {1, 2, 3});
        for (String title : List.of("Red", "Blue")) {
            ContentValues track = new ContentValues();
            track.put(MediaStore.Audio.Media.TITLE, title);
            track.put(MediaStore.Audio.Media.ARTIST, "Ana");
            track.put(MediaStore.Audio.Media.ALBUM, "Album");
            track.put(MediaStore.Audio.Media.DATA, new File(app.getFilesDir(), title + ".mp3").getPath());
            track.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        }
        // The loopback address stands in for the Wi-Fi address, so the server can be reached from
        // this same process.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        MobileContentsProvider provider = foundation.get().getContentsProvider();

        provider.startDms();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(provider, true));
        SharedPreferences settings = app.getSharedPreferences("DlnaDmsService", Context.MODE_PRIVATE);
        // Waits up to about 2 seconds for the server to save the network interface it uses, before
        // browsing begins.
        for (int i = 0; i < 100 && !settings.contains(DlnaDmsService.NETWORK_INTERFACE); i++) {
            Thread.sleep(20);
        }

        DlnaContentBrowser browser = Controllers.createContentBrowser(provider);
        // The root item uses the local address and an empty key, starting from the browser's Root
        // start item.
        DlnaContent music = new DlnaContent(MobileContentsProvider.getLocalAddress(), "",
                true, browser.getStartItem(FileBrowser.StartDirectory.Root));
        // The root must list four folders, titled from string resources in this order.
        assertEquals(List.of(app.getString(R.string.s6), app.getString(R.string.q6),
                app.getString(R.string.t6), app.getString(R.string.r6)), browse(browser, music));
        // Index 3 is the fourth folder, the one holding all the tracks.
        DlnaContent allMusic = music.getChildren().get(3);
        assertTrue(allMusic.isDirectory());
        // The tracks were inserted as Red and then Blue, but must be listed as Blue and then Red.
        assertEquals(List.of("Blue", "Red"), browse(browser, allMusic));
        // Index 1 is Red, the only track with a file, so the server must serve its three bytes at
        // the resource URI.
        try (InputStream in = new URL(allMusic.getChildren().get(1).getMetaData().getResUri()).openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        // Stops the server that this test started.
        provider.stopDms();
    }
}
