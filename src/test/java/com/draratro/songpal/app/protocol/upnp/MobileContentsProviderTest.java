package com.draratro.songpal.app.protocol.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.draratro.huey.dlna.DlnaDmsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone serves its own music: MobileContentsProvider starts and binds the DLNA media server
 * service (its engine is the stand-in of the native library), the server runs, and stops again.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileContentsProviderTest {

    private static final MobileContentsProvider.CdsTitleProvider TITLES =
            new MobileContentsProvider.CdsTitleProvider() {
                @Override
                public String getArtistsTitle() {
                    return "Artists";
                }

                @Override
                public String getAllTracksTitle() {
                    return "All tracks";
                }

                @Override
                public String getGenresTitle() {
                    return "Genres";
                }

                @Override
                public String getAlbumsTitle() {
                    return "Albums";
                }
            };

    private Application app;
    private ServiceController<DlnaDmsService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DlnaDmsService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, DlnaDmsService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DlnaDmsService.class), binder);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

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
        MobileContentsProvider provider = new MobileContentsProvider(app, TITLES);
        assertFalse(provider.isDmsRunning());

        provider.startDms();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DlnaDmsService.class.getName(), started.getComponent().getClassName());
        assertEquals("Artists", started.getStringExtra(DlnaDmsService.MUSIC_ARTISTS));
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(waitFor(provider, true));

        provider.stopDms();
        assertFalse(provider.isDmsRunning());
        assertNull(provider.createCdsClient());
    }
}
