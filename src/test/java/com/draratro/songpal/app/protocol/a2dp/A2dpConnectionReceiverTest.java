/*
 * Checks that an A2DP connection-state broadcast binds the app's services only when every
 * agreement has been accepted. Each test starts from reset settings and agreements. It sends the
 * broadcast for one remote device, runs the queued start work with StartFlow.idle and then reads
 * the app's bound flag. In the waking test, the listener then waits on the bus for an event that
 * carries both services. Teardown unbinds, destroys any services it received and resets the
 * stores, so the next test starts from the same empty state.
 */
package com.draratro.songpal.app.protocol.a2dp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.start.StartFlow;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SongPal listens for A2DP connection changes from its start: a headset or speaker that begins to
 * connect over A2DP wakes the app's services, once the user has agreed to the EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class A2dpConnectionReceiverTest {

    /**
     * Collects the services events; it is registered on the bus only inside the waking test.
     */
    private final Listener listener = new Listener();
    private SongPal app;
    /**
     * Set only when a complete services event arrives; it stays null otherwise, and teardown then
     * skips destroying services.
     */
    private SongPalServicesConnectionEvent services;

    @Before
    public void setUp() {
        // Robolectric supplies the application for each test; the cast needs the test application
        // to be SongPal.
        app = (SongPal) RuntimeEnvironment.getApplication();
        // Both stores are reset before the test, so an acceptance left by an earlier test cannot
        // let the broadcast through.
        AppSettingsPreference.reset();
        EulaPpInfo.resetAgreements();
    }

    /** The bus, the agreements and the bound services outlive the test: nothing of this one stays. */
    @After
    public void tearDown() {
        BusProvider.getBus().unregister(listener);
        app.unbindAll();
        if (services != null) {
            services.getFoundationService().onDestroy();
            services.getPlaybackService().onDestroy();
        }
        AppSettingsPreference.reset();
        EulaPpInfo.resetAgreements();
    }

    /**
     * Each of the three agreements gets a required version of 1 and is then marked accepted; the
     * waking test expects the receiver to act once all three are set.
     */
    private static void agreeToAll() {
        EulaPpInfo.getEula().saveRequiredVersion(1);
        EulaPpInfo.getPp().saveRequiredVersion(1);
        EulaPpInfo.getPpUsage().saveRequiredVersion(1);
        EulaPpInfo.getEula().updateAccepted(true);
        EulaPpInfo.getPp().updateAccepted(true);
        EulaPpInfo.getPpUsage().updateAccepted(true);
    }

    private void a2dpState(int state) {
        // getRemoteDevice builds a device object from the address alone, with no pairing or
        // discovery.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device and the new state travel as extras, which is the shape the receiver reads
        // from a connection-state change.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        // Broadcast delivery and any binding it starts are queued; without this step the
        // assertions would run before the receiver does.
        StartFlow.idle();
    }

    @Test
    public void aDeviceConnectingOverA2dpWakesTheServices() throws Exception {
        // Registering the services and accepting first, then checking that nothing is bound yet,
        // shows that the broadcast caused the binding.
        StartFlow.registerServices(app);
        agreeToAll();
        assertFalse(app.isServiceBound());

        a2dpState(BluetoothProfile.STATE_CONNECTING);

        assertTrue(app.isServiceBound());
        BusProvider.getBus().register(listener);
        // poll waits up to 5 seconds and returns null on timeout, which assertNotNull then
        // reports.
        services = listener.services.poll(5, TimeUnit.SECONDS);
        assertNotNull(services);
        assertTrue(app.isInitialized());
    }

    @Test
    public void beforeTheEulaIsAcceptedA2dpChangesAreIgnored() {
        // No agreement is saved and registerServices is not called: a connecting state alone must
        // not bind anything.
        a2dpState(BluetoothProfile.STATE_CONNECTING);

        assertFalse(app.isServiceBound());
    }

    /**
     * Keeps only events in which both services are non-null, so the test's poll waits for a
     * complete connection rather than a partial one.
     */
    public static class Listener {
        final BlockingQueue<SongPalServicesConnectionEvent> services = new LinkedBlockingQueue<>();

        @Subscribe
        public void onServices(SongPalServicesConnectionEvent event) {
            if (event.getFoundationService() != null && event.getPlaybackService() != null) {
                services.add(event);
            }
        }
    }
}
