package com.draratro.songpal.tandemfamily.mc.ble;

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
import android.os.Looper;

import com.draratro.songpal.ble.client.GattConnectorAndroid;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.foundation.NullStorage;
import com.draratro.songpal.foundation.j2objc.McOverBleConnectionInitiator;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.tandem.McHandler;
import com.draratro.songpal.tandemfamily.TandemGattPeer;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.ble.LeAudioType;
import com.draratro.songpal.tandemfamily.mc.CommandHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.GetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetProtocolInfo;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.util.AndroidThread;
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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Connecting to headphones over BLE with the MC_NO1 protocol: the identifier provider opens GATT
 * through the app's GattConnector, BleSessionV2 reads the writable value length and turns on the
 * from-accessory notifications, the Mc starts on that session and reads the headset stand-in's
 * protocol information.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McBleHeadsetTest {

    /**
     * The same address is given to the connecting code and used to find the shadow device whose
     * GATT connections are inspected, so the two must match.
     */
    private static final String ADDRESS = "00:11:22:33:44:99";

    /**
     * Each failure callback appends a line here from a callback thread. The first test requires
     * the list to be empty at its end, so any failure fails it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Filled by handleMc1 on the Mc's thread and drained by the test thread.
     */
    private final BlockingQueue<PayloadMc1> received = new LinkedBlockingQueue<>();
    /**
     * Written by a callback thread and read in the test's polling loop, hence volatile.
     */
    private volatile Mc mc;

    /**
     * Only onEntryPointClosed captures the Mc; the five failure callbacks just record what
     * happened.
     */
    private final BleEntryPointMcProviderEventListener listener = new BleEntryPointMcProviderEventListener() {
        @Override
        public void onEntryPointCreated(Mc entryPoint) {
        }

        @Override
        public void onEntryPointClosed(Mc entryPoint) {
            // Mc reports itself as soon as its session runs.
            mc = entryPoint;
        }

        @Override
        public void onConnectionCancelled(String identifier) {
            events.add("cancelled");
        }

        @Override
        public void onMtuFailed(String identifier) {
            events.add("mtu failed");
        }

        @Override
        public void onInsufficientAuthentication(String identifier) {
            events.add("insufficient authentication");
        }

        @Override
        public void onConnectFailed(String identifier, GattError gattError) {
            // The GattError is kept in the text so that a failed assertion shows which error ended
            // the attempt.
            events.add("connect failed " + gattError);
        }

        @Override
        public void onBadCondition(String identifier) {
            events.add("bad condition");
        }
    };

    @After
    public void close() {
        // Still null when a test fails before any Mc starts; stopCore runs only for a captured Mc.
        if (mc != null) {
            mc.stopCore();
        }
    }

    /** Runs the main looper (where the GATT connection is made) until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // A fixed 10-second budget; when it runs out the method returns false instead of throwing,
        // and callers assert on that.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper; the shadow GATT work happens there,
            // so without it nothing moves.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the connecting thread and the pool threads time to act between
            // rounds.
            Thread.sleep(10);
        }
        // The condition is checked once more, so a condition that became true during the last
        // round still counts.
        return condition.getAsBoolean();
    }

    @Test
    public void headsetIsConnectedAndReadOverBle() throws Exception {
        // The app's Application starts the shared thread pools; this test runs without it.
        ThreadProvider.init(2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        TandemSpeakerStandIn headset = new TandemSpeakerStandIn(0x1000);

        // The two false flags of GattConnectorAndroid are passed as they stand.
        final BleEntryPointMcProviderIdentifier provider = new BleEntryPointMcProviderIdentifier(listener,
                new GattConnectorAndroid(app, adapter, false, false));
        // Enqueuing only records the address; the attempt itself is made by processQueue.
        provider.enqueue(LeAudioType.SINGLE, ADDRESS);
        // processQueue holds its thread until the attempt succeeds or fails.
        Thread connecting = new Thread(provider::processQueue, "connect");
        // Daemon, so an attempt that never ends does not keep the JVM alive after the test.
        connecting.setDaemon(true);
        connecting.start();

        final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // Two things must hold before the peer is attached: a GATT shadow to attach it to, and the
        // provider's private tandemDevice field, read by reflection.
        assertTrue("no GATT connection opened", await(() -> !shadowOf(device).getBluetoothGatts().isEmpty()
                && ReflectionHelpers.getField(provider, "tandemDevice") != null));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        new TandemGattPeer(gatts.get(gatts.size() - 1), ADDRESS, ServiceUuid.TANDEM_V2_MC_SERVICE, false, headset).attach();

        // The Mc is set by onEntryPointClosed; the recorded events go into the message, so a
        // timeout shows which failure callback fired.
        assertTrue("Mc not started: " + events, await(() -> mc != null));
        assertEquals(Transport.BLE, mc.getTransport());
        assertEquals(ADDRESS, mc.getBleAddress());

        // The handler is added only after the Mc has started. Common payloads are ignored and
        // MC_NO1 payloads are queued.
        mc.addCommandHandler(new CommandHandler() {
            @Override
            public void handleCommon(PayloadCommon payload) {
            }

            @Override
            public void handleMc1(PayloadMc1 payload) {
                received.add(payload);
            }
        });
        mc.send(new GetProtocolInfo.Factory().create());
        assertTrue("no RetProtocolInfo: " + received, await(() -> !received.isEmpty()));
        PayloadMc1 payload = received.poll();
        assertTrue(payload.toString(), payload instanceof RetProtocolInfo);
        assertEquals(0x1000, ((RetProtocolInfo) payload).getProtocolVersion());
        // Checked last, so a failure callback fired at any point of the exchange fails the test.
        assertTrue(events.toString(), events.isEmpty());
    }

    /**
     * Connected through the app's initiator, the started Mc is reported as connected to the
     * caller and as received to its handler.
     */
    @Test
    public void headsetConnectedThroughTheInitiatorIsReceivedByItsHandler() throws Exception {
        // Each test sets up the shared pools itself, as the first test does.
        ThreadProvider.init(2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Records the initiator callback and the handler callback in the order they arrive, from
        // whichever thread they run on.
        final List<String> handled = new CopyOnWriteArrayList<>();
        final McOverBleConnectionInitiator initiator = new McOverBleConnectionInitiator(new McHandler() {
            @Override
            public void onMcReceived(DeviceId deviceId, Mc received) {
                // Kept in the field so that close() stops the Mc after the test.
                mc = received;
                handled.add("received");
            }

            @Override
            public void onDisconnected(DeviceId deviceId) {
                handled.add("disconnected");
            }
        }, new DeviceIdProvider(new NullStorage(), AndroidThread.getInstance()), AndroidThread.getInstance());
        // The test starts no thread of its own here; it only polls afterwards for the connection
        // the initiator opens.
        initiator.connectByAddress(new BdAddress(ADDRESS), new GattConnectorAndroid(app, adapter, false, false),
                new McOverBleConnectionInitiator.Callback() {
                    @Override
                    public void onFailed(McOverBleConnectionInitiator.FailedCause cause) {
                        handled.add("failed " + cause);
                    }

                    @Override
                    public void onConnected() {
                        handled.add("connected");
                    }
                });

        final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The first clause guards the second and the second guards the third: the nested
        // reflection runs only once identifierConnection is set.
        assertTrue("no GATT connection opened", await(() -> !shadowOf(device).getBluetoothGatts().isEmpty()
                && ReflectionHelpers.getField(initiator, "identifierConnection") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(initiator, "identifierConnection"), "tandemDevice") != null));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        new TandemGattPeer(gatts.get(gatts.size() - 1), ADDRESS, ServiceUuid.TANDEM_V2_MC_SERVICE, false, new TandemSpeakerStandIn(0x1000)).attach();

        // The await result is not asserted. The equality that follows fails on a missing entry, an
        // extra entry, or "received" arriving before "connected".
        await(() -> handled.size() >= 2);
        assertEquals(List.of("connected", "received"), handled);
    }
}
