package com.draratro.songpal.app.view.functions.devicesetting;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.chooseSetting;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.settingTicked;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Bluetooth speaker's settings (the stand-in at the far end of the app's SPP link, describing
 * its sound mode and display dimmer), changed as the user changes them from Settings in its
 * control screen's function list: the dimmer unticked there is switched off on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class BtSpeakerSettingsScreenTest extends SppSpeakerScreenTestBase {

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerSettings();
        connectAndLink();
    }

    @Test
    public void theDimmerUntickedInTheSettingsIsSwitchedOffOnTheSpeaker() throws Exception {
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.SETTINGS);
        chooseSetting(screen, screen.getString(R.string.category_display));
        assertTrue("its box is not ticked", StartFlow.await(() -> settingTicked(screen, "Dimmer"), WAIT_MS));

        chooseSetting(screen, "Dimmer");

        assertTrue("not switched off", StartFlow.await(() -> !speaker.isDimmerOn(), WAIT_MS));
        assertTrue("its box is still ticked", StartFlow.await(() -> !settingTicked(screen, "Dimmer"), WAIT_MS));
    }
}
