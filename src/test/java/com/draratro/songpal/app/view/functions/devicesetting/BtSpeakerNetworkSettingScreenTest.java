package com.draratro.songpal.app.view.functions.devicesetting;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.chooseSetting;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.shownFragment;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.SppSpeakerScreenTestBase;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.ConnectNetworkSettingFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.InformGhaSettingFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingApDisconnectedFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingCompletionFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingExplanationFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingPasswordInputFragment;
import com.draratro.songpal.app.view.oobe.BtWlanSpeakerSetupTest;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo.SupportedNetworkSettingType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.stubs.speaker.SpeakerStandIn;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Bluetooth speaker's network setting (the stand-in at the far end of the app's SPP link telling
 * the ways its network can be set), opened from Settings in its control screen's function list on
 * a phone that lets the app see where it is: a speaker set up through Google Home or the app shows
 * the Google Home notice, whose button leads to the network connection screen and its Wi-Fi setup,
 * which sends the phone's network to the speaker and, once the speaker is found there, completes;
 * one set up through the app alone, while the phone is on no Wi-Fi, shows the no-Wi-Fi screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BtSpeakerNetworkSettingScreenTest extends SppSpeakerScreenTestBase {

    /** The UUID of the speaker's renderer, which it names over Bluetooth: the Wi-Fi stand-in's. */
    private static final String RENDERER = "00000000-0000-1010-8000-000000000001";

    /** The speaker on the network, once it joined it. */
    private SpeakerStandIn onNetwork;

    @Before
    public void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void leaveNetwork() {
        if (onNetwork != null) {
            onNetwork.stop();
        }
    }

    /** The speaker telling these network setting types, linked, its control screen's Settings open. */
    private DeviceControlActivity openSettings(SupportedNetworkSettingType... types) throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerNetworkSettingTypes(types);
        speaker.offerNetworkSetup(RENDERER);
        connectAndLink();
        control = link.openControlScreen();
        DeviceControlActivity screen = control.get();
        link.chooseFunction(screen, DashboardPanelType.SETTINGS);
        return screen;
    }

    /** The screen's fragment of this class, once it is shown. */
    private static <T extends Fragment> T awaitShown(DeviceControlActivity screen, Class<T> type) throws InterruptedException {
        assertTrue(type.getSimpleName() + " is not shown", StartFlow.await(() -> {
            Fragment shown = shownFragment(screen, type);
            return shown != null && shown.getView().isShown();
        }, WAIT_MS));
        return shownFragment(screen, type);
    }

    @Test
    public void theGoogleHomeNoticeLeadsToTheNetworkConnectionAndItsWifiSetup() throws Exception {
        BtWlanSpeakerSetupTest.onPhoneNetwork(RuntimeEnvironment.getApplication());
        DeviceControlActivity screen = openSettings(
                SupportedNetworkSettingType.GOOGLE_HOME_APP, SupportedNetworkSettingType.WIFI_OSUSOWAKE);
        chooseSetting(screen, screen.getString(R.string.network_setting));

        InformGhaSettingFragment notice = awaitShown(screen, InformGhaSettingFragment.class);
        StartFlow.tap(notice.getView().findViewById(R.id.z9));

        ConnectNetworkSettingFragment connection = awaitShown(screen, ConnectNetworkSettingFragment.class);
        assertTrue("no Wi-Fi card", StartFlow.await(() -> connection.getView().findViewById(R.id.n5).isShown(), WAIT_MS));
        StartFlow.tap(connection.getView().findViewById(R.id.n5));

        WlanSettingExplanationFragment explanation = awaitShown(screen, WlanSettingExplanationFragment.class);
        StartFlow.tap(explanation.getView().findViewById(R.id.next_button_layout));
        WlanSettingPasswordInputFragment input = awaitShown(screen, WlanSettingPasswordInputFragment.class);
        ((EditText) input.getView().findViewById(R.id.password_input)).setText("secret-42");
        AtomicBoolean completed = new AtomicBoolean();
        screen.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof WlanSettingCompletionFragment) completed.set(true);
            }
        }, false);
        StartFlow.tap(input.getView().findViewById(R.id.ok_button_layout));
        assertNotNull("no Wi-Fi setting", speaker.awaitCommand(new byte[] {(byte) 0xf1, 0x00, 0x02}, WAIT_MS));

        // on the network the speaker answers UPnP's search: the setting completes, and the control
        // screen goes over to the speaker on the network, whose input its function list shows
        onNetwork = SpeakerStandIn.start();
        StartFlow.announce("uuid:" + RENDERER, onNetwork.getDescriptionUrl());
        assertTrue("no Wi-Fi completion", StartFlow.await(completed::get, 60_000));
        assertTrue(StartFlow.listedFunction(screen, "Audio In").isShown());
    }

    @Test
    public void withThePhoneOnNoWifiTheNoWifiScreenShowsAndItsCancelReturnsToTheSettings() throws Exception {
        DeviceControlActivity screen = openSettings(SupportedNetworkSettingType.WIFI_OSUSOWAKE);
        chooseSetting(screen, screen.getString(R.string.network_setting));

        WlanSettingApDisconnectedFragment noWifi = awaitShown(screen, WlanSettingApDisconnectedFragment.class);
        assertTrue("its message does not show", noWifi.getView().findViewById(R.id.no_ap_message).isShown());
        StartFlow.tap(noWifi.getView().findViewById(R.id.cancel_button_layout));

        awaitShown(screen, SettingsBrowseFragment.class);
    }
}
