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
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone serves its own music: the media server provider of FoundationService (which the local
 * player screens start) starts and binds the DLNA media server service (its engine is the stand-in
 * of the native library), the server runs, and stops again.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileContentsProviderTest {

    private Application app;
    private ServiceController<DlnaDmsService> service;
    private ServiceController<FoundationService> foundation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DlnaDmsService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, DlnaDmsService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DlnaDmsService.class), binder);
        foundation = Robolectric.buildService(FoundationService.class).create();
    }

    @After
    public void tearDown() {
        foundation.destroy();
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
        MobileContentsProvider provider = foundation.get().getContentsProvider();
        assertFalse(provider.isDmsRunning());

        provider.startDms();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DlnaDmsService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.s6), started.getStringExtra(DlnaDmsService.MUSIC_ARTISTS));
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(waitFor(provider, true));

        provider.stopDms();
        assertFalse(provider.isDmsRunning());
        assertNull(provider.createCdsClient());
    }
}
