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

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaGetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaRetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoSetReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.PairingDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevB;
import com.draratro.songpal.tandemfamily.tandem.LinkRefreshTask;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.tandemfamily.util.DevBCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth speaker jobs over SPP: a real connect through DevBCreator and the Robolectric
 * Bluetooth socket to the speaker stand-in, the link opened by its ConnectReq, then controls sent
 * and the speaker's answers received through Tandem.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TandemSppSpeakerTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private TandemSpeakerStandIn speaker;
    private Tandem tandem;
    /**
     * Payloads arrive on whichever thread delivers them, and the blocking queue lets the test
     * thread wait for them in arrival order.
     */
    private final BlockingQueue<Payload> received = new LinkedBlockingQueue<>();

    /**
     * Only Tandem payloads are queued. Common payloads and ConnectReq callbacks are dropped.
     */
    private final CommandHandler handler = new CommandHandler() {
        @Override
        public void onCommonPayload(PayloadCommon payloadCommon) {
        }

        @Override
        public void onPayload(Payload payload) {
            received.add(payload);
        }

        @Override
        public void onConnectReq(ConnectReq req, boolean isRep) {
        }
    };

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These runtime permissions are granted so the Bluetooth calls below pass their permission
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        speaker = new TandemSpeakerStandIn("1.02",
                new byte[] {SourceId.TUNER.byteCode(), SourceId.USB.byteCode(), SourceId.BT_AUDIO.byteCode()},
                10, 30);
        // The two paired devices are kept in the order added, and the pairing test reads the
        // second one.
        speaker.addPairedDevice("AA:BB:CC:DD:EE:01", 1, "Phone A");
        speaker.addPairedDevice("AA:BB:CC:DD:EE:02", 2, "Tablet");
        InitiatorMcSppDevB initiator = new InitiatorMcSppDevB();
        // The Robolectric device hands out one socket; the speaker sits at its far end.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Speaker");
        // The socket uses the initiator's remote UUID, the same initiator later given to
        // DevBCreator.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(initiator.getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);

        // The latch and the one-element array carry the Tandem from the handler's thread to the
        // test thread.
        final CountDownLatch linked = new CountDownLatch(1);
        final Tandem[] linkedTandem = new Tandem[1];
        SessionHandler<Tandem> sessionHandler = new SessionHandler<Tandem>() {
            @Override
            public void onEntryPointCreated(Tandem entryPoint) {
            }

            @Override
            public void onEntryPointClosed(Tandem entryPoint) {
                // Called once the speaker's first ConnectReq has arrived.
                linkedTandem[0] = entryPoint;
                linked.countDown();
            }
        };
        // createSession returns at once. The linked Tandem arrives later through
        // onEntryPointClosed.
        EntryPoint entryPoint = DevBCreator.createSession(ADDRESS, initiator, sessionHandler, app);
        assertNotNull(entryPoint);
        speaker.start(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());

        assertTrue("link not established", linked.await(5, TimeUnit.SECONDS));
        tandem = linkedTandem[0];
        // The handler is added only after the link is up, so payloads delivered before this point
        // never reach received.
        tandem.addCommandHandler(handler);
    }

    @After
    public void close() {
        if (tandem != null) {
            tandem.shutdown();
        }
    }

    @Test
    public void connectReadsTheSpeakersCapability() {
        assertTrue(tandem.isConnected());
        assertEquals(Transport.SPP, tandem.getTransport());
        assertEquals("1.02", tandem.getCapability().firmwareVersion);
        assertEquals(20480, tandem.getCapability().protocolVersion);
        // The serial number checked is the Bluetooth address, and the model name is the shadow
        // device's name set in the setup.
        assertEquals(ADDRESS, tandem.getCapability().serialNumber);
        assertEquals("Speaker", tandem.getCapability().modelName);
        assertEquals(3, tandem.getCapability().sources.size());
        assertEquals(SourceId.USB, tandem.getCapability().sources.get(1).sourceId);
        assertEquals(1, tandem.getCapability().sources.get(1).sourceNumber);
    }

    @Test
    public void volumeIsReadAndSetOnTheSpeaker() throws Exception {
        tandem.sendPayload(new SoundInfoReq(SoundInfoDataType.VOL_CONTROL));
        assertEquals(10, nextVolume());

        SoundInfoSetReq set = new SoundInfoSetReq(SoundInfoDataType.VOL_CONTROL);
        set.setVolume(SoundInfoSetReq.Type1Type2Control.VOLUME_CONTROL_DEPENDS_ON_VALUE, 17);
        tandem.sendPayload(set);
        assertEquals(17, nextVolume());
        assertEquals(17, speaker.getVolume());
    }

    @Test
    public void tunerKeyReachesTheSpeaker() throws Exception {
        TunerKeyEvent key = new TunerKeyEvent();
        key.setOperation(TunerKeyOperation.PRESET_P);
        tandem.sendPayload(key);

        assertNotNull(speaker.awaitCommand((byte) 0x42, 2000));
        assertEquals(TunerKeyOperation.PRESET_P.getCode(), speaker.getLastTunerKey());
    }

    @Test
    public void sourceIsSwitchedOnTheSpeaker() throws Exception {
        AppInfo appInfo = new AppInfo();
        appInfo.setBufferSize(tandem.getCapability().protocolVersion);
        appInfo.setOnOffStatus(AppInfo.AppOnOffStatus.ON);
        appInfo.setSourceId(SourceId.BT_AUDIO);
        appInfo.setExtraOne(1);
        tandem.sendPayload(appInfo);

        // The first queued answer must be an AppNotify that echoes the chosen source and the extra
        // value 1.
        Payload payload = received.poll(3, TimeUnit.SECONDS);
        assertTrue("no AppNotify: " + payload, payload instanceof AppNotify);
        assertEquals(SourceId.BT_AUDIO, ((AppNotify) payload).getSourceId());
        assertEquals(1, ((AppNotify) payload).getParamOne());
        assertEquals(SourceId.BT_AUDIO.byteCode(), speaker.getCurrentSource());
    }

    @Test
    public void pairingListIsReadFromTheSpeaker() throws Exception {
        BtaGetParam get = new BtaGetParam();
        get.setInquiredType(InquiredTypeParam.PAIRING_DEVICE_MANAGEMENT);
        tandem.sendPayload(get);

        Payload payload = received.poll(3, TimeUnit.SECONDS);
        assertTrue("no BtaRetParam: " + payload, payload instanceof BtaRetParam);
        List<PairingDeviceInfo> devices = ((BtaRetParam) payload).getPairingDeviceManagement().getDevices();
        // Both paired devices come back in the order they were added, with address, type and name
        // intact.
        assertEquals(2, devices.size());
        assertEquals("AA:BB:CC:DD:EE:02", devices.get(1).getAddress());
        assertEquals(2, devices.get(1).getDeviceType());
        assertEquals("Tablet", devices.get(1).getDeviceName());
    }

    @Test
    public void linkRestartIsAnsweredWithANewConnectReq() throws Exception {
        // call runs the refresh on the test thread. The checks after it show the link reconnected
        // with the capability read again.
        new LinkRefreshTask(tandem).call();

        assertTrue(tandem.isConnected());
        assertEquals("1.02", tandem.getCapability().firmwareVersion);
        // the link carries commands again
        tandem.sendPayload(new SoundInfoReq(SoundInfoDataType.VOL_CONTROL));
        assertEquals(10, nextVolume());
    }

    /**
     * The next queued payload must be a VOL_CONTROL SoundInfo, or the test fails, including when
     * some other payload arrives first.
     */
    private int nextVolume() throws InterruptedException {
        Payload payload = received.poll(3, TimeUnit.SECONDS);
        assertTrue("no SoundInfo: " + payload, payload instanceof SoundInfo);
        SoundInfo info = (SoundInfo) payload;
        assertEquals(SoundInfoDataType.VOL_CONTROL, info.getType());
        return ((SoundInfo.SoundInfoVolumeControl) info.getData()).getVolume();
    }
}
