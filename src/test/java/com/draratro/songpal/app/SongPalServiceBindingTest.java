package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.start.StartFlow;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A screen takes the services with acquireService(): SongPal binds FoundationService and tells
 * the bus once it is connected; the release of the last reference unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPalServiceBindingTest {

    private final Listener listener = new Listener();
    private SongPalServicesConnectionEvent services;

    /** The bus and the services' statics outlive the test: nothing of this one stays. */
    @After
    public void tearDown() {
        BusProvider.getBus().unregister(listener);
        if (services != null) {
            services.getFoundationService().onDestroy();
            services.getPlaybackService().onDestroy();
        }
    }

    @Test
    public void aScreenBindsFoundationServiceAndTheLastReleaseUnbindsIt() throws Exception {
        SongPal app = (SongPal) RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        BusProvider.getBus().register(listener);
        // Registered while nothing is bound, the subscriber is told so at once.
        assertNull(listener.foundation.poll(5, TimeUnit.SECONDS).getService());

        assertTrue(app.acquireService());
        StartFlow.idle();
        FoundationServiceConnectionEvent connected = listener.foundation.poll(5, TimeUnit.SECONDS);
        services = listener.services.poll(5, TimeUnit.SECONDS);
        assertNotNull(connected.getService());
        assertSame(connected.getService(), services.getFoundationService());
        assertTrue(app.isInitialized());

        // A second screen shares the binding; the services stay bound until both have released.
        assertTrue(app.acquireService());
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        app.releaseServiceRef();
        assertTrue(app.isServiceBound());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        app.releaseServiceRef();
        assertFalse(app.isServiceBound());
        assertFalse(app.isInitialized());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * A foreground job (a firmware update, the car audio) started while nothing is bound binds the
     * services itself; when its last owner goes, that reference goes too.
     */
    @Test
    public void aForegroundOwnerThatBoundTheServicesUnbindsThemWhenRemoved() throws Exception {
        SongPal app = (SongPal) RuntimeEnvironment.getApplication();
        StartFlow.registerServices(app);
        BusProvider.getBus().register(listener);

        app.addForegroundOwner(SongPal.FgServiceOwner.CAR_AUDIO);
        StartFlow.idle();
        services = listener.services.poll(5, TimeUnit.SECONDS);
        assertNotNull(services);
        assertTrue(app.isServiceBound());

        app.removeForegroundOwner(SongPal.FgServiceOwner.CAR_AUDIO);
        assertFalse(app.isServiceBound());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    public static class Listener {
        final BlockingQueue<FoundationServiceConnectionEvent> foundation = new LinkedBlockingQueue<>();
        final BlockingQueue<SongPalServicesConnectionEvent> services = new LinkedBlockingQueue<>();

        @Subscribe
        public void onFoundationService(FoundationServiceConnectionEvent event) {
            foundation.add(event);
        }

        @Subscribe
        public void onServices(SongPalServicesConnectionEvent event) {
            if (event.getFoundationService() != null && event.getPlaybackService() != null) {
                services.add(event);
            }
        }
    }
}
