package com.draratro.songpal.tandemfamily;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.ListView;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.missions.connection.spp.InstantTandemSppConnection;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevB;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's running FoundationService and a speaker stand-in at the far end of Robolectric's
 * RFCOMM socket, joined by the app's own SPP connection mission (InstantTandemSppConnection).
 * close() stops the speaker and the service it started and forgets the device the foundation stored.
 */
public final class SppSpeakerOnFoundation {

    public static final String ADDRESS = "00:11:22:33:44:55";

    public final TandemSpeakerStandIn speaker;
    public final FoundationService service;
    private final ServiceController<FoundationService> controller;
    private DeviceModel model;
    private boolean failed;
    /** Where the speaker writes to the app on the link it has. */
    private PipedOutputStream toApp;

    public SppSpeakerOnFoundation(TandemSpeakerStandIn speaker) {
        this.speaker = speaker;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        controller = Robolectric.buildService(FoundationService.class).create();
        service = controller.get();
    }

    /**
     * The speaker on a FoundationService already running (the one the app's screens are bound
     * to); close() leaves that service running.
     */
    public SppSpeakerOnFoundation(TandemSpeakerStandIn speaker, FoundationService service) {
        this.speaker = speaker;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        this.controller = null;
        this.service = service;
    }

    /**
     * The speaker on the app's services ({@link StartFlow#registerServices}), on the FoundationService
     * the app binds: the only one, as on a phone (a second one would find the same speaker on the
     * network as a device of its own and post its updates on the app's event bus too).
     */
    public static SppSpeakerOnFoundation onAppServices(TandemSpeakerStandIn speaker) {
        StartFlow.registerServices(RuntimeEnvironment.getApplication());
        return new SppSpeakerOnFoundation(speaker, StartFlow.registered(FoundationService.class));
    }

    /**
     * Runs the connection mission and waits until it reports the speaker's device model; null
     * when it failed or 30 s went by.
     */
    public DeviceModel connect() throws Exception {
        // The Robolectric device hands out one socket; the speaker sits at its far end.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Speaker");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(new InitiatorMcSppDevB().getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);

        InstantTandemSppConnection connection = new InstantTandemSppConnection(
                new BdAddress(ADDRESS), service.getFoundation(), new InstantTandemSppConnection.Callback() {
                    @Override
                    public void onConnected(DeviceModel deviceModel) {
                        model = deviceModel;
                    }

                    @Override
                    public void onFailed() {
                        failed = true;
                    }
                });
        connection.start(30, TimeUnit.SECONDS);
        // A real speaker may answer after a garbage collection: the link must outlive one.
        System.gc();
        toApp = shadowSocket.getInputStreamFeeder();
        speaker.start(shadowSocket.getOutputStreamSink(), toApp);
        await(() -> model != null || failed, 30_000);
        if (model == null) {
            // what the app logged on its way, for the failure report
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        return model;
    }

    /**
     * Connects as {@link #connect()} does, then waits until the initial link has ended and the
     * device model's Tandem protocol is ready; fails when either does not come.
     */
    public DeviceModel connectAndLink() throws Exception {
        DeviceModel connected = connect();
        if (connected == null) throw new AssertionError("not connected");
        if (!speaker.awaitLinkComplete(30_000)) throw new AssertionError("initial link not ended");
        if (!await(() -> connected.isProtocolConnected(Protocol.TANDEM_BT), 10_000)) {
            throw new AssertionError("protocol not ready");
        }
        return connected;
    }

    /** The speaker's control screen, opened for its device as the app opens it. */
    public ActivityController<DeviceControlActivity> openControlScreen() {
        return Robolectric.buildActivity(DeviceControlActivity.class, WifiSpeakerScreens.controlScreenIntent(model)).setup();
    }

    /** Chooses the speaker's function of this panel type in the control screen's function list. */
    public void chooseFunction(DeviceControlActivity screen, DashboardPanelType type) throws InterruptedException {
        WifiSpeakerScreens.chooseFunction(screen, model, type);
    }

    /** The screen's browse list (list_view), once it holds this many items. */
    public static ListView browseList(DeviceControlActivity screen, int count) throws InterruptedException {
        return (ListView) StartFlow.waitFor(screen, "list_view", v -> ((ListView) v).getCount() == count);
    }

    /** The titles of the items a browse list holds. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((StorageItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Runs the main looper (broadcasts, bus events, posted work) until the condition holds or the
     * time is up.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * The speaker ends its link, as one that restarts its Bluetooth does: it stops and the app reads
     * the end of its stream and lets the speaker's protocol go (waited for); Robolectric's device
     * hands out a new socket to the next link.
     */
    public void hangUp() throws IOException, InterruptedException {
        speaker.stop();
        toApp.close();
        if (!await(() -> {
            DeviceModel current = service.getDeviceModel(model.getDevice().getId());
            return current == null || !current.isProtocolConnected(Protocol.TANDEM_BT);
        }, 10_000)) {
            throw new AssertionError("the app kept the link");
        }
        ShadowBluetoothDevice.reset();
    }

    public void close() {
        speaker.stop();
        if (model != null) {
            Tandem tandem = model.getDevice().getTandem(Transport.SPP);
            if (tandem != null) {
                tandem.shutdown();
            }
            String id = model.getDevice().getId().toString();
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            db.clearEntry(id);
            db.removeEntry(id);
        }
        if (controller != null) {
            controller.destroy();
        }
    }
}
