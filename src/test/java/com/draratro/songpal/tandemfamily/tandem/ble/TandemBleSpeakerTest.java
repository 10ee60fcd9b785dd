package com.draratro.songpal.tandemfamily.tandem.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.GattSwitcher;
import com.draratro.songpal.ble.client.GattSwitcherAndroidFactory;
import com.draratro.songpal.ble.client.ServiceUuid;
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
import com.draratro.songpal.util.ThreadProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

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
 * Tandem link with its ConnectReq over the notifications and answers a volume request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TandemBleSpeakerTest {

    private static final String ADDRESS = "00:11:22:33:44:88";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch linked = new CountDownLatch(1);
    private final BlockingQueue<Payload> received = new LinkedBlockingQueue<>();
    private volatile Tandem tandem;

    private final BleEntryPointTandemProviderEventListener listener = new BleEntryPointTandemProviderEventListener() {
        @Override
        public void onEntryPointCreated(Tandem entryPoint) {
        }

        @Override
        public void onEntryPointClosed(Tandem entryPoint) {
            // Called once the speaker's first ConnectReq has arrived.
            tandem = entryPoint;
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
        if (tandem != null) {
            tandem.shutdown();
        }
    }

    @Test
    public void speakerIsConnectedAndControlledOverBle() throws Exception {
        // The app's Application starts the shared thread pools; this test runs without it.
        ThreadProvider.init(2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("2.10",
                new byte[] {SourceId.BT_AUDIO.byteCode(), SourceId.USB.byteCode()}, 12, 40);

        GattSwitcher switcher = GattSwitcherAndroidFactory.create(app, adapter, false);
        final BleEntryPointTandemProviderIdentifier provider = new BleEntryPointTandemProviderIdentifier(listener, switcher);
        provider.addPendingId(LeAudioType.SINGLE, ADDRESS);
        // processPendingIds holds its thread until the attempt succeeds or fails.
        Thread connecting = new Thread(provider::processPendingIds, "connect");
        connecting.setDaemon(true);
        connecting.start();

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        long end = System.currentTimeMillis() + 5000;
        while ((shadowOf(device).getBluetoothGatts().isEmpty()
                || ReflectionHelpers.getField(provider, "gattDevice") == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        assertTrue("no GATT connection opened", !gatts.isEmpty());
        new TandemGattPeer(gatts.get(gatts.size() - 1), ADDRESS, ServiceUuid.TANDEM_V1_MC_SERVICE, true, speaker).attach();

        assertTrue("link not established: " + events, linked.await(10, TimeUnit.SECONDS));
        connecting.join(5000);
        assertTrue(events.toString(), events.contains("prepared " + ADDRESS));
        assertTrue(events.toString(), events.contains("readyToStart " + ADDRESS));
        assertEquals(Transport.BLE, tandem.getTransport());
        assertEquals(ADDRESS, tandem.getCapability().address);
        assertEquals("2.10", tandem.getCapability().firmwareVersion);
        assertEquals(2, tandem.getCapability().sources.size());
        // The frame size is the writable value length the speaker announced.
        assertEquals(256, tandem.getSession().getFrameSize());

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
        Payload payload = received.poll(3, TimeUnit.SECONDS);
        assertTrue("no SoundInfo: " + payload, payload instanceof SoundInfo);
        assertEquals(12, ((SoundInfo.SoundInfoVolumeControl) ((SoundInfo) payload).getData()).getVolume());
    }
}
