/*
 * Checks that an LE Audio connection-state broadcast wakes the app's services once every agreement
 * is accepted. The test resets the settings and agreements, registers the services and saves a
 * required version of 1 with acceptance for each of the three agreements. It then sends the
 * broadcast for one device in the connecting state and runs the queued start work. Finally it
 * expects the service to be bound and a bus event that carries both services. Teardown undoes the
 * bus registration, the binding, the services and the stores.
 */
package com.draratro.songpal.app.protocol.leaudio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
 * The LE Audio receiver is registered in the manifest: an LE Audio device that begins to connect
 * wakes the app's services, once the user has agreed to the EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class LeAudioConnectionReceiverTest {

    /**
     * Registered only after the broadcast, and unregistered in teardown.
     */
    private final Listener listener = new Listener();
    private SongPal app;
    /**
     * Stays null unless a complete event arrives; teardown destroys the services only when it is
     * set.
     */
    private SongPalServicesConnectionEvent services;

    @Before
    public void setUp() {
        app = (SongPal) RuntimeEnvironment.getApplication();
        // Reset first, so that no agreement from an earlier test counts here.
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

    @Test
    public void anLeAudioDeviceConnectingWakesTheServices() throws Exception {
        StartFlow.registerServices(app);
        // Versions are saved before acceptance for all three agreements; leaving any one out means
        // the waking condition is not fully met.
        EulaPpInfo.getEula().saveRequiredVersion(1);
        EulaPpInfo.getPp().saveRequiredVersion(1);
        EulaPpInfo.getPpUsage().saveRequiredVersion(1);
        EulaPpInfo.getEula().updateAccepted(true);
        EulaPpInfo.getPp().updateAccepted(true);
        EulaPpInfo.getPpUsage().updateAccepted(true);

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A device object built from the address alone; no pairing is involved.
        BluetoothDevice earbuds = adapter.getRemoteDevice("00:11:22:33:44:66");
        // The action is given as a literal string that the receiver is expected to match; the
        // device and state extras follow the usual Bluetooth profile keys.
        app.sendBroadcast(new Intent("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, earbuds)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        // Runs the queued delivery and binding before the assertions read the bound flag.
        StartFlow.idle();

        assertTrue(app.isServiceBound());
        BusProvider.getBus().register(listener);
        // Waits up to 5 seconds; null on timeout fails the next assertion.
        services = listener.services.poll(5, TimeUnit.SECONDS);
        assertNotNull(services);
    }

    /**
     * Adds an event only when the foundation and playback services are both present, so a partial
     * event never satisfies the poll.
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
