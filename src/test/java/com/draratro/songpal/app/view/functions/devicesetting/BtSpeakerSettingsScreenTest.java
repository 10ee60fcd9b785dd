/*
 * Each test begins with a Bluetooth speaker that reports a single source, the tuner, and offers
 * its settings, linked before the test body runs. Each then opens the control screen and enters
 * Settings from the function list. The dimmer test changes a setting and awaits both the speaker
 * and the row, while the device-management test reads only the intent for the screen that was
 * started.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.chooseSetting;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.settingRow;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.settingTicked;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.startedScreen;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.app.view.multipoint.MultipointActivity;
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
 * control screen's function list: the dimmer unticked there is switched off on the speaker, and
 * pairing device management opens its device connections.
 */
@RunWith(RobolectricTestRunner.class)
public class BtSpeakerSettingsScreenTest extends SppSpeakerScreenTestBase {

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        // The settings are offered before connectAndLink, so they are already in place when the
        // link is made.
        speaker.offerSettings();
        connectAndLink();
    }

    @Test
    public void theDimmerUntickedInTheSettingsIsSwitchedOffOnTheSpeaker() throws Exception {
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.SETTINGS);
        chooseSetting(screen, screen.getString(R.string.category_display));
        // The dimmer has to start ticked, so the single choice below is expected to switch it off.
        assertTrue("its box is not ticked", StartFlow.await(() -> settingTicked(screen, "Dimmer"), WAIT_MS));

        chooseSetting(screen, "Dimmer");

        // The speaker and the row are awaited separately, so a change seen on only one side fails
        // the test.
        assertTrue("not switched off", StartFlow.await(() -> !speaker.isDimmerOn(), WAIT_MS));
        assertTrue("its box is still ticked", StartFlow.await(() -> !settingTicked(screen, "Dimmer"), WAIT_MS));
    }

    @Test
    public void pairingDeviceManagementOpensTheSpeakersDeviceConnections() throws Exception {
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.SETTINGS);
        String title = screen.getString(R.string.pairing_device_management);
        // The row has to exist and not be clickable itself, so the tap goes through the list
        // rather than being taken by the row view.
        assertTrue("the row takes the tap itself", StartFlow.await(() -> {
            View row = settingRow(screen, title);
            return row != null && !row.isClickable();
        }, WAIT_MS));

        chooseSetting(screen, title);
        // No further screen is driven here; the check rests on the intent being started with the
        // target device's id.
        Intent next = startedScreen(MultipointActivity.class);
        assertNotNull("the device connections were not opened", next);
        assertTrue(next.hasExtra(MultipointActivity.EXTRA_TARGET_DEVICE_ID_UUID));
    }
}
