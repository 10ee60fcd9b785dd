package com.draratro.songpal.app.view.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.missions.connection.spp.InstantMcSppConnection;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.functionlist.TobFunctionListFragment;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.InitiatorMcSppDevBV2;
import com.draratro.songpal.util.ThreadProvider;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * A headset that speaks only the MC protocol over SPP, connected by the app's own MC connection
 * mission, is listed on the main screen; its card opens the Tob dashboard with the headset's
 * function list.
 */
@RunWith(RobolectricTestRunner.class)
public class TobDashboardActivityTest {

    private static final String ADDRESS = "00:11:22:33:44:77";

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private TandemSpeakerStandIn headset;
    private DeviceEntry entry;

    @After
    public void disconnect() {
        if (headset != null) {
            headset.stop();
        }
        if (entry != null) {
            Mc mc = TobDeviceUtil.getDevice(entry).getMc();
            if (mc != null) {
                mc.stopCore();
            }
            String id = entry.getSpec().getDeviceId().toString();
            FoundationDatabase db = new FoundationDatabase(PackageUtil.getVersionCode());
            db.clearEntry(id);
            db.removeEntry(id);
        }
    }

    @Test
    public void theMcHeadsetsCardOpensTheTobDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        FoundationService service = ((SongPal) app).notifyServiceConnected().getService();

        headset = new TandemSpeakerStandIn(0x01000000);
        headset.describeMc(ADDRESS, "WH-MC1", "My headset", FunctionType.BT_AUDIO_CLASSIC, FunctionType.DEVICE_SETTINGS);
        // The Robolectric device hands out one socket; the headset sits at its far end.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(new InitiatorMcSppDevBV2().getRemoteUuid());
        // Robolectric builds the socket without its device; a real RFCOMM socket knows it.
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        final DeviceEntry[] connected = new DeviceEntry[1];
        final InstantMcSppConnection.FailedCause[] failed = new InstantMcSppConnection.FailedCause[1];
        new InstantMcSppConnection(new BdAddress(ADDRESS), service, new InstantMcSppConnection.Callback() {
            @Override
            public void onConnected(DeviceEntry deviceEntry) {
                connected[0] = deviceEntry;
            }

            @Override
            public void onFailed(InstantMcSppConnection.FailedCause cause) {
                failed[0] = cause;
            }
        }).start(30, TimeUnit.SECONDS);
        headset.start(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        assertTrue("the headset did not connect: " + failed[0], StartFlow.await(() -> connected[0] != null || failed[0] != null));
        entry = connected[0];
        assertNotNull("the headset did not connect: " + failed[0], entry);

        shadowOf(app).clearNextStartedActivities();
        MainScreen.tapCard(main, entry.getSpec().getDeviceId());
        final Intent[] next = new Intent[1];
        StartFlow.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the headset's card started no screen", next[0]);
        assertEquals(TobDashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(entry.getSpec().getDeviceId().getUuid(), next[0].getSerializableExtra("TARGET_DEVICE_UUID"));

        FragmentActivity dashboard = (FragmentActivity) StartFlow.launch(next[0]);
        StartFlow.await(() -> dashboard.getSupportFragmentManager()
                .findFragmentByTag(TobFunctionListFragment.class.getName()) != null);
        Fragment functions = dashboard.getSupportFragmentManager().findFragmentByTag(TobFunctionListFragment.class.getName());
        assertNotNull("no function list", functions);
        assertTrue(functions.isVisible());
        // The dashboard, as every screen coming to the front, asks for the agreements in the
        // background; the answer is awaited, so that it does not land in the next test's app.
        ThreadPoolExecutor background = (ThreadPoolExecutor) ThreadProvider.getNormalExecutor();
        assertTrue(StartFlow.await(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
    }
}
