package com.draratro.songpal.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.start.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * From the program's start: the main screen starts the BLE scan when Bluetooth is turned on, and a
 * speaker that advertises nearby becomes a device of the app with its BLE capability and BLE device.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceFoundFromStartTest {

    private static final String ADDRESS = "00:11:22:33:44:77";

    /**
     * Version 1 audio data: header 4 0 1, a speaker model, category 1, black, device id 0x0A0B0C0D,
     * broadcast and audio-output flags, level -60 dBm, single, powered, stereo, not muted.
     */
    private static final byte[] AUDIO_V1 = {
            0x04, 0x00, 0x01, 0x12, 0x01, 0x01, 0x0A, 0x0B, 0x0C, 0x0D,
            0x00, 0x03, (byte) 0xC4, 0x01, 0x00, 0x00, 0x00, 0x01, 0x05};

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BleSteps.phoneWithBle(app);
    }

    /** Whether the phone has BLE is kept for the process: the next test asks its own phone. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
    }

    /**
     * The user turns Bluetooth on: the main screen starts the scan, and the platform reports the
     * speaker's advertisement. It reaches the registry at once, and its model comes with the
     * registry's local broadcast, on the main looper: nothing of it runs on another thread.
     */
    private void turnBluetoothOnAndAdvertise(byte[] audioData) throws Exception {
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertFalse(BleSteps.turnBluetoothOnAndAdvertise(app, adapter, ADDRESS, audioData).isEmpty());
    }

    @Test
    public void theMainScreensScanFindsAnAdvertisingSpeaker() throws Exception {
        Activity main = MainScreen.open(app);
        assertEquals(DeviceAndGroupActivity.class, main.getClass());
        FoundationService service = ReflectionHelpers.getField(app, "foundationService");
        assertNotNull("the main screen has no FoundationService bound", service);

        turnBluetoothOnAndAdvertise(AUDIO_V1);

        DeviceModel found = null;
        for (DeviceModel model : service.getDeviceModels().values()) {
            if (model.getDevice().getBleDevice() != null && ADDRESS.equals(model.getDevice().getBleDevice().getAddress())) {
                found = model;
            }
        }
        assertNotNull("no device model for the advertising speaker", found);
        BleCapability capability = found.getDevice().getCapability().getBleCapability();
        assertEquals(ModelId.HAS_SRS, capability.getModelId());
        assertEquals(MergedGroupStatus.SINGLE, capability.getGroupStatus());
        assertTrue(capability.getBroadcastCapable());
        assertTrue(capability.getHasAudioOutput());
    }

    /** The main screen shows a card for the speaker, under the name of its model and variant. */
    @Test
    public void anAdvertisingSpeakerGetsACardUnderItsModelsName() throws Exception {
        Activity main = MainScreen.open(app);
        byte[] portable = AUDIO_V1.clone();
        portable[3] = ModelId.PAS_SRS.getValue();
        turnBluetoothOnAndAdvertise(portable);

        String name = app.getString(R.string.model_id_0x01_0x01);
        RecyclerView list = main.findViewById(R.id.D7);
        // The card list is rebuilt on its updater thread and handed to the main thread.
        long end = System.currentTimeMillis() + 30_000;
        while (!hasCardNamed(list, name)) {
            if (System.currentTimeMillis() > end) {
                fail("no card named " + name);
            }
            Thread.sleep(50);
        }
    }

    /** The user scrolls through the cards, each one laid out on the next frame. */
    private static boolean hasCardNamed(RecyclerView list, String name) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.device_name);
                if (text != null && name.contentEquals(text.getText())) {
                    return true;
                }
            }
        }
        return false;
    }
}
