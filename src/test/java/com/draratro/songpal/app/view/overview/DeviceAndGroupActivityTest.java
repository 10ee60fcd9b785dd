package com.draratro.songpal.app.view.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.app.view.overview.info.DisplayCategory;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The main screen after the EULA was accepted: the phone itself is listed as the first card, and
 * tapping it starts the phone's control screen for the phone. A Wi-Fi speaker's card, back from its
 * control screen, shows the source chosen there; opening one drops a linked Bluetooth speaker's A2DP.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndGroupActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void listsThePhoneAndItsCardOpensItsControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        assertEquals(DeviceAndGroupActivity.class, main.getClass());

        Intent next = MainScreen.tapPhoneCard(app, main);
        RecyclerView list = main.findViewById(R.id.D7);
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.ci), name.getText().toString());
        assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((CardAdapter) list.getAdapter()).getCard(0).getDeviceId().getUuid(),
                next.getSerializableExtra("TARGET_DEVICE_UUID"));
    }

    @Test
    public void aSpeakersCardShowsTheSourceChosenOnItsControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        SpeakerStandIn speaker = SpeakerStandIn.start();
        try {
            speaker.selectSource("extInput:btAudio");
            AtomicReference<DeviceModel> model = found(app, speaker);
            tapFoundCard(main, model.get().getDevice().getId());
            AtomicReference<Intent> next = startedControlScreen();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            DeviceControlActivity control = (DeviceControlActivity) StartFlow.launch(next.get());
            WifiSpeakerScreens.chooseFunction(control, model.get(), DashboardPanelType.AUDIO_IN);
            assertTrue(StartFlow.await(() -> "extInput:line".equals(speaker.getPlayingUri())));

            // Back on the main screen, as Android returns to it: resumed, its fragments with it.
            control.finish();
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
            String audioIn = model.get().getControllers().getPanelLoader().getPanels().stream()
                    .filter(p -> p.getPanelType() == DashboardPanelType.AUDIO_IN).findFirst()
                    .map(DashboardPanel::getTitle).get().getText();
            RecyclerView list = main.findViewById(R.id.D7);
            assertTrue("the card does not show " + audioIn, StartFlow.await(() -> {
                int at = MainScreen.cardOf(list, model.get().getDevice().getId());
                list.scrollToPosition(at);
                RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(at);
                return card != null && StartFlow.hasText(card.itemView, audioIn);
            }));
        } finally {
            speaker.stop();
        }
    }

    /**
     * A Bluetooth speaker linked (its Tandem session, its A2DP link on the phone), then a Wi-Fi
     * speaker's card tapped: its control screen opens, and 3 s later the app drops the Bluetooth
     * speaker's A2DP link, off the main thread, which may not wait for Bluetooth.
     */
    @Test
    public void openingAWifiSpeakerDropsTheLinkedBluetoothSpeakersA2dp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btSpeaker = adapter.getRemoteDevice(SppSpeakerOnFoundation.ADDRESS);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(btSpeaker, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        SppSpeakerOnFoundation bt = new SppSpeakerOnFoundation(new TandemSpeakerStandIn("1.00", new byte[] {0x01}, 10, 30),
                ((SongPal) app).notifyServiceConnected().getService());
        SpeakerStandIn speaker = SpeakerStandIn.start();
        try {
            bt.connectAndLink();
            DeviceModel wifi = found(app, speaker).get();
            tapFoundCard(main, wifi.getDevice().getId());
            Activity control = StartFlow.launch(startedControlScreen().get());
            assertEquals(wifi.getDevice().getId().getUuid(), control.getIntent().getSerializableExtra("TARGET_DEVICE_UUID"));

            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue("the Bluetooth speaker's A2DP link stayed", StartFlow.await(
                    () -> a2dp.getConnectionState(btSpeaker) == BluetoothProfile.STATE_DISCONNECTED));
            assertFalse(control.isFinishing());
        } finally {
            speaker.stop();
            bt.close();
        }
    }

    /** The Wi-Fi speaker as UPnP announces it, once the app has connected its web API. */
    private static AtomicReference<DeviceModel> found(Application app, SpeakerStandIn speaker) throws InterruptedException {
        StartFlow.announce("uuid:00000000-0000-1010-8000-000000000001", speaker.getDescriptionUrl());
        AtomicReference<DeviceModel> model = new AtomicReference<>();
        assertTrue("the speaker was not connected", StartFlow.await(() -> {
            ((SongPal) app).notifyServiceConnected().getService().getDeviceModels().values().stream()
                    .filter(m -> m.isProtocolConnected(Protocol.SCALAR)).forEach(model::set);
            return model.get() != null;
        }));
        return model;
    }

    /**
     * Taps the speaker's card once the main screen shows it as found: the list refreshes on its own
     * thread, and until then it may show the speaker as remembered, whose card opens the connecting
     * screen instead of the speaker's control screen.
     */
    private static void tapFoundCard(Activity main, DeviceId id) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.D7);
        assertTrue("the speaker's card does not show it found", StartFlow.await(() -> {
            int at = MainScreen.cardOf(list, id);
            return at >= 0 && ((CardAdapter) list.getAdapter()).getCard(at).getCategory() == DisplayCategory.ONLINE_SINGLE_DEVICE;
        }));
        MainScreen.tapCard(main, id);
    }

    /** The request of the control screen that a tapped card started. */
    private static AtomicReference<Intent> startedControlScreen() throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        assertTrue(StartFlow.await(() -> next.updateAndGet(i -> i != null ? i
                : WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null));
        return next;
    }
}
