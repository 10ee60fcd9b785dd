package com.draratro.songpal.app.missions.connection.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevB;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The app's own SPP connection to a speaker (the stand-in at the far end of Robolectric's
 * Bluetooth socket): the device registry of the running FoundationService takes the linked
 * Tandem, the service gives the device a DeviceModel and hands it to the Tandem initializer, and
 * the mission reports that model as connected.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantTandemSppConnectionTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private Tandem tandem;

    @After
    public void close() {
        if (tandem != null) {
            tandem.shutdown();
        }
    }

    @Test
    public void connectedSpeakerGetsADeviceModelReadyForInitialization() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        FoundationService service = Robolectric.buildService(FoundationService.class).create().get();

        // The Robolectric device hands out one socket; the speaker sits at its far end.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Speaker");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(new InitiatorMcSppDevB().getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.TUNER.byteCode(), SourceId.USB.byteCode()}, 10, 30);

        final DeviceModel[] connected = new DeviceModel[1];
        final boolean[] failed = new boolean[1];
        InstantTandemSppConnection connection = new InstantTandemSppConnection(
                new BdAddress(ADDRESS), service.getFoundation(), new InstantTandemSppConnection.Callback() {
                    @Override
                    public void onConnected(DeviceModel deviceModel) {
                        connected[0] = deviceModel;
                    }

                    @Override
                    public void onFailed() {
                        failed[0] = true;
                    }
                });
        connection.start(30, TimeUnit.SECONDS);
        speaker.start(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());

        long end = System.currentTimeMillis() + 30_000;
        while (connected[0] == null && !failed[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        DeviceModel model = connected[0];
        assertNotNull(failed[0] ? "the connection timed out" : "not connected", model);
        tandem = model.getDevice().getTandem(Transport.SPP);
        assertNotNull(tandem);
        assertEquals("1.02", tandem.getCapability().firmwareVersion);
        assertEquals(ADDRESS, model.getDevice().getCapability().getFirstBdAddress().formatColon());
        assertSame(model, service.getDeviceModel(model.getDevice().getId()));
        // handed to the Tandem initializer, which listens to the speaker for this model
        assertNotNull(model.getNotificationListeners().getTandemListener());
    }
}
