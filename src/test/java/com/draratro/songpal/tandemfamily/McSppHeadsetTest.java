package com.draratro.songpal.tandemfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.draratro.songpal.tandemfamily.mc.CommandHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.SupportTable;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevBV2;
import com.draratro.songpal.tandemfamily.util.DevBCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The headset job over SPP with the MC_NO1 protocol: a real connect through DevBCreator and the
 * Robolectric Bluetooth socket to the headset stand-in, then its protocol information read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McSppHeadsetTest {

    /**
     * The same address names the device and the session, and the test checks that the Mc reports
     * it back.
     */
    private static final String ADDRESS = "00:11:22:33:44:66";

    @Test
    public void connectsAndReadsTheProtocolInformation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any adapter or device call is made.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The test expects this same value back as the protocol version in the reply.
        TandemSpeakerStandIn headset = new TandemSpeakerStandIn(0x1000);
        InitiatorMcSppDevBV2 initiator = new InitiatorMcSppDevBV2();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(initiator.getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);

        // A one-element array lets the anonymous handler store the Mc, since a captured local must
        // be effectively final.
        final Mc[] started = new Mc[1];
        SessionHandler<Mc> sessionHandler = new SessionHandler<Mc>() {
            @Override
            public void onEntryPointCreated(Mc entryPoint) {
            }

            @Override
            public void onEntryPointClosed(Mc entryPoint) {
                // Mc reports itself as soon as its session runs.
                started[0] = entryPoint;
            }
        };
        Mc mc = (Mc) DevBCreator.createSession(ADDRESS, initiator, sessionHandler, app);
        assertNotNull(mc);
        // Passes only if onEntryPointClosed was called with this Mc before createSession returned.
        assertEquals(mc, started[0]);
        assertEquals(ADDRESS, mc.getSppAddress());
        // The sink carries what the app writes to the headset, and the feeder carries the
        // headset's replies back to the app.
        headset.start(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());

        // A blocking queue lets the test thread wait for a payload that the session delivers
        // through the handler.
        final BlockingQueue<PayloadMc1> received = new LinkedBlockingQueue<>();
        CommandHandler handler = new CommandHandler() {
            @Override
            public void handleCommon(PayloadCommon payload) {
            }

            @Override
            public void handleMc1(PayloadMc1 payload) {
                received.add(payload);
            }
        };
        // Registered before send, so a reply cannot arrive before anyone is listening.
        mc.addCommandHandler(handler);
        try {
            mc.send(new GetProtocolInfo.Factory().create());

            // poll returns null after 3 seconds. Null fails the instanceof check below, and the
            // message then shows "null".
            PayloadMc1 payload = received.poll(3, TimeUnit.SECONDS);
            assertTrue("no RetProtocolInfo: " + payload, payload instanceof RetProtocolInfo);
            assertEquals(0x1000, ((RetProtocolInfo) payload).getProtocolVersion());
            // The reply must list exactly one support table, TABLE_1.
            assertEquals(Collections.singleton(SupportTable.TABLE_1), ((RetProtocolInfo) payload).getSupportTables());
        } finally {
            // Runs even when an assertion fails, so the session does not outlive the test.
            mc.stopCore();
        }
    }
}
