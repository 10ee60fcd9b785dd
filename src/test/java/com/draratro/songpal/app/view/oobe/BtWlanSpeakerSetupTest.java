package com.draratro.songpal.app.view.oobe;

import static com.draratro.songpal.app.view.oobe.BtSetupSteps.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/**
 * Adding a Bluetooth speaker with network: the speaker connects over SPP during the guide to the
 * phone's Bluetooth settings and reports that it is on no network; the setup goes on to the Wi-Fi
 * explanation and the password input, which shows the phone's network; the password the user
 * enters goes to the speaker with that network's name; the speaker joins the network, the
 * app finds its renderer over UPnP; the Wi-Fi completion step leads to the setup's end.
 */
@RunWith(RobolectricTestRunner.class)
public class BtWlanSpeakerSetupTest {

    private static final String NETWORK = "HomeNet";
    private static final String PASSWORD = "secret-42";

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    /** The UUID the speaker names over SPP: its renderer's, as the Wi-Fi stand-in describes it. */
    private static final String RENDERER = "00000000-0000-1010-8000-000000000001";

    private SppSpeakerOnFoundation speaker;
    private SpeakerStandIn onNetwork;

    @After
    public void disconnect() {
        if (speaker != null) {
            speaker.close();
        }
        if (onNetwork != null) {
            onNetwork.stop();
        }
    }

    @Test
    public void theNetworkEnteredGoesToTheSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onPhoneNetwork(app);
        FragmentActivity setup = BtSetupSteps.open(app);

        TandemSpeakerStandIn withNetwork = new TandemSpeakerStandIn("1.00", new byte[] {0x01}, 10, 30);
        withNetwork.offerNetworkSetup(RENDERER);
        speaker = new SppSpeakerOnFoundation(withNetwork, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = speaker.connectAndLink();

        assertTrue("no Wi-Fi explanation",
                StartFlow.await(() -> current(setup) instanceof WlanSetupExplanationFragment));
        current(setup).getView().findViewById(R.id.next_button_layout).performClick();
        StartFlow.idle();
        assertTrue("no password input",
                StartFlow.await(() -> current(setup) instanceof WlanSetupPasswordInputFragment));
        StartFlow.idle();
        ((EditText) current(setup).getView().findViewById(R.id.password_input)).setText(PASSWORD);
        current(setup).getView().findViewById(R.id.ok_button_layout).performClick();
        StartFlow.idle();

        // the setting's end: start, network name, password, end
        assertNotNull("no Wi-Fi setting", withNetwork.awaitCommand(new byte[] {(byte) 0xf1, 0x00, 0x02}, 10_000));
        assertEquals(NETWORK, withNetwork.getWifiSsid());
        assertEquals(PASSWORD, withNetwork.getWifiPassword());
        assertEquals("the WPA2 network's security type", 0x30, withNetwork.getWifiSecurityType());

        // on the network, the speaker answers UPnP's search
        onNetwork = SpeakerStandIn.start();
        StartFlow.announce("uuid:" + RENDERER, onNetwork.getDescriptionUrl());
        assertTrue("no Wi-Fi completion",
                StartFlow.await(() -> current(setup) instanceof WlanSetupCompletionFragment, 60_000));
        current(setup).getView().findViewById(R.id.ok_button_layout).performClick();
        StartFlow.idle();
        assertTrue(current(setup) instanceof OobeCompletionFragment);
        BtSetupSteps.done(setup, model);
    }

    /** The phone is on a WPA2 network, and may see where it is (which Wi-Fi scans need). */
    public static void onPhoneNetwork(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + NETWORK + "\"");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = NETWORK;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
    }
}
