package com.draratro.songpal.tandemfamily.tandem.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.central.ScanManager;
import com.draratro.songpal.ble.central.ScanManagerBaseCreator;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattSwitcher;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.foundation.NullStorage;
import com.draratro.songpal.foundation.j2objc.TandemOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.TandemHandler;
import com.draratro.songpal.tandemfamily.TandemGattPeer;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.ble.LeAudioType;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.ThreadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Connecting to a Bluetooth speaker over BLE: the identifier provider opens GATT through the app's
 * GattSwitcher, BleSessionV1 determines the MTU, reads the writable value length, turns on the
 * from-accessory notifications and writes READY_TO_START; the speaker stand-in then opens the
 * Tandem link with its ConnectReq over the notifications and answers a volume request. The BLE
 * hash provider finds the speaker among the advertisements by its device id first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TandemBleSpeakerTest {

    private static final String ADDRESS = "00:11:22:33:44:88";
    /**
     * In the scan test this second device advertises a different device id and must end with no
     * GATT connection.
     */
    private static final String OTHER_ADDRESS = "00:11:22:33:44:89";

    /**
     * Step and failure lines, appended from callback threads and polled by awaitEvent.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Starts at one and is released by onEntryPointClosed; the tests wait on it for up to 10
     * seconds.
     */
    private final CountDownLatch linked = new CountDownLatch(1);
    private final BlockingQueue<Payload> received = new LinkedBlockingQueue<>();
    /**
     * Set from callback threads and read by the test thread and close().
     */
    private volatile Tandem tandem;

    /**
     * Step callbacks record the id with the text, so awaitEvent can match the address; failure
     * callbacks record only their kind, apart from the GattError.
     */
    private final BleEntryPointTandemProviderEventListener listener = new BleEntryPointTandemProviderEventListener() {
        @Override
        public void onEntryPointCreated(Tandem entryPoint) {
        }

        @Override
        public void onEntryPointClosed(Tandem entryPoint) {
            // Called once the speaker's first ConnectReq has arrived.
            tandem = entryPoint;
            // Counted down after the assignment, so a thread returning from await is guaranteed to
            // see the Tandem.
            linked.countDown();
        }

        @Override
        public void onPreparationSucceeded(String id) {
            events.add("prepared " + id);
        }

        @Override
        public void onConnectionCancelled(String bd) {
            events.add("cancelled");
        }

        @Override
        public void onWriteReadyToStartFailed(String id) {
            events.add("readyToStart failed");
        }

        @Override
        public void onMtuFailed(String id) {
            events.add("mtu failed");
        }

        @Override
        public void onTandemFromAccFailed(String id) {
            events.add("fromAcc failed");
        }

        @Override
        public void onConnectionFailed(String id, GattError gattError) {
            events.add("connection failed " + gattError);
        }

        @Override
        public void onBadConditionFailed(String id) {
            events.add("bad condition");
        }

        @Override
        public void onWriteReadyToStartSucceeded(String id) {
            events.add("readyToStart " + id);
        }
    };

    @After
    public void close() {
        // Null when no link came up, and then there is nothing to shut down.
        if (tandem != null) {
            tandem.shutdown();
        }
    }

    private BluetoothAdapter adapter;
    private GattSwitcher switcher;
    private TandemSpeakerStandIn speaker;
    /** The first to-accessory write's callback never reaches the app. */
    private boolean loseFirstWriteCallback;

    @Before
    public void setUp() {
        // The app's Application starts the shared thread pools; these tests run without it.
        ThreadProvider.init(2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // A switcher over the enabled adapter; its false flag is passed as it stands.
        switcher = GattSwitcherAndroidFactory.create(app, adapter, false);
        // The firmware version and the two sources are checked against the capability. The 12 is
        // the volume the SoundInfo answer reports in the control test.
        speaker = new TandemSpeakerStandIn("2.10",
                new byte[] {SourceId.BT_AUDIO.byteCode(), SourceId.USB.byteCode()}, 12, 40);
    }

    /** Puts the speaker behind the GATT connection the provider opens to it, once it is open. */
    private void serveSpeaker(Object provider) throws InterruptedException {
        // The wait has a 5-second budget; after it the loop falls through to the assertion below.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        long end = System.currentTimeMillis() + 5000;
        while ((shadowOf(device).getBluetoothGatts().isEmpty()
                || ReflectionHelpers.getField(provider, "gattDevice") == null)
                && System.currentTimeMillis() < end) {
            // Scan results arrive through the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The last GATT in the list is the newest, the one the provider opened.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        assertTrue("no GATT connection opened", !gatts.isEmpty());
        // Only writesGoOnAfterAWriteCallbackIsLost sets the flag; the other tests attach the peer
        // to the untouched callback.
        if (loseFirstWriteCallback) {
            BluetoothGatt gatt = gatts.get(gatts.size() - 1);
            // The shadow's callback is replaced with a forwarding wrapper around the one the app
            // registered.
            shadowOf(gatt).setGattCallback(new BleSteps.ForwardingGattCallback(shadowOf(gatt).getGattCallback()) {
                // One wrapper per GATT, so only the first matching write on this connection is
                // swallowed.
                private boolean lost;

                @Override
                @SuppressWarnings("deprecation")
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // Only writes to the to-accessory characteristic count. The first is dropped
                    // without forwarding and every later one is forwarded, as are writes to other
                    // characteristics.
                    if (!lost && CharacteristicUuid.TANDEM_MC_TO_ACC.getUuid().equals(c.getUuid())) {
                        lost = true;
                        return;
                    }
                    super.onCharacteristicWrite(g, c, status);
                }

                @Override
                @SuppressWarnings("deprecation")
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                    app.onCharacteristicChanged(g, c);
                }
            });
        }
        // The peer serves the V1 MC service, with its true flag, on the newest GATT and answers as
        // the speaker.
        new TandemGattPeer(gatts.get(gatts.size() - 1), ADDRESS, ServiceUuid.TANDEM_V1_MC_SERVICE, true, speaker).attach();
    }

    /**
     * Unlike serveSpeaker, this does not idle the main looper, since these events come from the
     * shared pool.
     */
    private boolean awaitEvent(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return events.contains(event);
    }

    /** A Tandem-over-BLE advertisement of the given device id, with the connectable flag. */
    private static ScanRecord advertisement(int deviceId) throws Exception {
        // The device id goes in big-endian at offsets 6 to 9, so 0x12345678 becomes 0x12, 0x34,
        // 0x56, 0x78. The other bytes are fixed.
        byte[] data = new byte[23];
        data[0] = 4;
        data[2] = 1;
        data[3] = 0x01;
        data[6] = (byte) (deviceId >> 24);
        data[7] = (byte) (deviceId >> 16);
        data[8] = (byte) (deviceId >> 8);
        data[9] = (byte) deviceId;
        data[10] = 0x40; // status flag 16384
        data[19] = 0x02;
        data[20] = 0x02;
        // Wraps the data in one manufacturer-specific AD structure. The length byte counts the
        // type byte, the two company-id bytes and the data, 3 + 23 = 26.
        byte[] bytes = new byte[4 + data.length];
        bytes[0] = (byte) (3 + data.length);
        // 0xFF is the manufacturer-specific data AD type; the two bytes after it are the company
        // identifier, low byte first.
        bytes[1] = (byte) 0xFF;
        bytes[2] = (byte) 0x2D;
        bytes[3] = (byte) 0x01;
        System.arraycopy(data, 0, bytes, 4, data.length);
        // parseFromBytes is not public in the SDK, so it is reached by reflection to build a real
        // ScanRecord from the raw bytes.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        return (ScanRecord) parse.invoke(null, (Object) bytes);
    }

    @Test
    public void advertisedSpeakerIsConnectedByItsDeviceId() throws Exception {
        // The scan manager is built from the base its creator makes for the application.
        ScanManager scanManager = new ScanManager(ScanManagerBaseCreator.getInstance().create(RuntimeEnvironment.getApplication()));
        // Two speakers advertise; only the one with the wanted device id is connected.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(OTHER_ADDRESS), advertisement(0x0BADCAFE), -50, 0L));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(ADDRESS), advertisement(0x12345678), -50, 0L));
        BleEntryPointTandemProviderBleHash provider = new BleEntryPointTandemProviderBleHash(scanManager, switcher, listener);
        // The provider is given the speaker's id, 0x12345678, not the other device's.
        provider.startScan(0x12345678);
        serveSpeaker(provider);

        assertTrue("link not established: " + events, linked.await(10, TimeUnit.SECONDS));
        assertEquals(ADDRESS, tandem.getCapability().address);
        assertEquals("2.10", tandem.getCapability().firmwareVersion);
        // No GATT was ever opened to the device with the other id.
        assertTrue(shadowOf(adapter.getRemoteDevice(OTHER_ADDRESS)).getBluetoothGatts().isEmpty());
    }

    @Test
    public void speakerIsConnectedAndControlledOverBle() throws Exception {
        final BleEntryPointTandemProviderIdentifier provider = new BleEntryPointTandemProviderIdentifier(listener, switcher);
        // Adding the id only queues the address; processPendingIds makes the attempt.
        provider.addPendingId(LeAudioType.SINGLE, ADDRESS);
        // processPendingIds holds its thread until the attempt succeeds or fails.
        Thread connecting = new Thread(provider::processPendingIds, "connect");
        // Daemon, so a stuck attempt does not outlive the test.
        connecting.setDaemon(true);
        connecting.start();
        serveSpeaker(provider);

        assertTrue("link not established: " + events, linked.await(10, TimeUnit.SECONDS));
        // The provider reports its steps from the shared pool, after the link is up.
        assertTrue(events.toString(), awaitEvent("prepared " + ADDRESS));
        // Both step events must appear within awaitEvent's 5 seconds, after the link.
        assertTrue(events.toString(), awaitEvent("readyToStart " + ADDRESS));
        assertEquals(Transport.BLE, tandem.getTransport());
        assertEquals(ADDRESS, tandem.getCapability().address);
        assertEquals("2.10", tandem.getCapability().firmwareVersion);
        assertEquals(2, tandem.getCapability().sources.size());
        // The frame size is the writable value length the speaker announced.
        assertEquals(256, tandem.getSession().getFrameSize());

        // The handler is added after the link is up; only the onPayload payloads are kept.
        tandem.addCommandHandler(new CommandHandler() {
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
        });
        tandem.sendPayload(new SoundInfoReq(SoundInfoDataType.VOL_CONTROL));
        // poll gives null after 3 seconds, and the instanceof check below then fails with that in
        // its message.
        Payload payload = received.poll(3, TimeUnit.SECONDS);
        assertTrue("no SoundInfo: " + payload, payload instanceof SoundInfo);
        assertEquals(12, ((SoundInfo.SoundInfoVolumeControl) ((SoundInfo) payload).getData()).getVolume());
    }

    /** Connected through the app's initiator, the linked speaker reaches its handler as received. */
    @Test
    public void speakerLinkedThroughTheInitiatorIsReceivedByItsHandler() throws Exception {
        // A blocking queue, so the test can wait for the first handler call with a timeout.
        final BlockingQueue<String> handled = new LinkedBlockingQueue<>();
        TandemOverBleConnectionInitiator initiator = new TandemOverBleConnectionInitiator(new TandemHandler() {
            @Override
            public void onTandemReceived(DeviceId deviceId, Tandem received, String connectionUuid) {
                tandem = received;
                handled.add("received");
            }

            @Override
            public void onTandemLost(DeviceId deviceId) {
                handled.add("lost");
            }
        }, new DeviceIdProvider(new NullStorage(), AndroidThread.getInstance()), AndroidThread.getInstance());
        // The initiator's own callbacks are ignored; only the handler's "received" is checked.
        initiator.connectOverBleAddress(new BdAddress(ADDRESS), switcher, new TandemOverBleConnectionInitiator.Callback() {
            @Override
            public void onSucceeded() {
            }

            @Override
            public void onFailed(TandemOverBleConnectionInitiator.FailedCause failedCause) {
            }
        });
        // Waits up to 5 seconds for the initiator's private identifierProvider field to be set,
        // because serveSpeaker reads gattDevice from that object.
        long end = System.currentTimeMillis() + 5000;
        while (ReflectionHelpers.getField(initiator, "identifierProvider") == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        serveSpeaker(ReflectionHelpers.getField(initiator, "identifierProvider"));

        // poll gives null after 10 seconds, so a handler that is never called fails the equality,
        // and so does a "lost" arriving first.
        assertEquals("received", handled.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void writesGoOnAfterAWriteCallbackIsLost() throws Exception {
        // Must be set before the call, because serveSpeaker reads it when it attaches the peer.
        // The control test passing means the link and the volume exchange still work after a
        // to-accessory write callback went missing.
        loseFirstWriteCallback = true;
        speakerIsConnectedAndControlledOverBle();
    }
}
