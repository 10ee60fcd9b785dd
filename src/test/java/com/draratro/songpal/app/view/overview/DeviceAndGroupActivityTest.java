package com.draratro.songpal.app.view.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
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
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The main screen after the EULA was accepted: the phone itself is listed as the first card, and
 * tapping it starts the phone's control screen for the phone. A Wi-Fi speaker's card, back from its
 * control screen, shows the source chosen there.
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
            StartFlow.announce("uuid:00000000-0000-1010-8000-000000000001", speaker.getDescriptionUrl());
            AtomicReference<DeviceModel> model = new AtomicReference<>();
            assertTrue("the speaker was not connected", StartFlow.await(() -> {
                ((SongPal) app).notifyServiceConnected().getService().getDeviceModels().values().stream()
                        .filter(m -> m.isProtocolConnected(Protocol.SCALAR)).forEach(model::set);
                return model.get() != null;
            }));
            MainScreen.tapCard(main, model.get().getDevice().getId());
            AtomicReference<Intent> next = new AtomicReference<>();
            assertTrue(StartFlow.await(() -> next.updateAndGet(i -> i != null ? i
                    : WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null));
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
}
