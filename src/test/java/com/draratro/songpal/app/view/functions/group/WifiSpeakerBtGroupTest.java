package com.draratro.songpal.app.view.functions.group;

import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.positive;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.press;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.row;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.speakerRow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.group.btbcgoup.BtBcCreationFragment;
import com.draratro.songpal.app.view.functions.group.btbcgoup.BtBcDetectionFragment;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcCreationFragment;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcDetectionFragment;
import com.draratro.songpal.app.view.functions.group.partyconnectgroup.PartyConnectCreationFragment;
import com.draratro.songpal.app.view.functions.group.partyconnectgroup.PartyConnectDetectionFragment;
import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.standin.GroupedSpeakerGattStandIn;
import com.draratro.songpal.start.StartFlow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Bluetooth groups led by a Wi-Fi speaker (the stand-in on loopback, which names its BLE id and
 * its Bluetooth address in its system information) on a phone with BLE: from the speaker's
 * dashboard, its group button and a Bluetooth kind, the search finds the speaker's own
 * advertisement and another speaker's nearby; the other speaker chosen and brought near the
 * phone, the creation confirmed, the two speakers (GATT stand-ins behind Robolectric's
 * BluetoothGatt) are asked over Bluetooth LE to form the group.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerBtGroupTest {

    private static final String MASTER_ADDRESS = "00:11:22:33:44:A1";
    private static final String PLAYER_ADDRESS = "00:11:22:33:44:A2";

    /** The phone's own Bluetooth address, as a Bluetooth speaker told it the app earlier. */
    private static final String PHONE_ADDRESS = "00:11:22:33:44:F0";

    /** Capabilities a speaker advertises: multicast (BT multi-channel), party (chain), group (party connect), multiroom. */
    private static final int MULTICAST = 0x04;
    private static final int PARTY = 0x08;
    private static final int GROUP = 0x10;
    private static final int MULTIROOM = 0x40;

    private final GroupedSpeakerGattStandIn master = new GroupedSpeakerGattStandIn(false);
    private final GroupedSpeakerGattStandIn player = new GroupedSpeakerGattStandIn(false);
    private WifiSpeakerScreens screens;
    private BluetoothAdapter adapter;

    @Before
    public void findSpeaker() throws Exception {
        adapter = BleSteps.phoneWithBle(RuntimeEnvironment.getApplication(), true);
        BtAddressPreference.storeMobileBtAddress(PHONE_ADDRESS);
        player.reach(master);
        screens = new WifiSpeakerScreens(speaker -> {
            speaker.reportBleId("0a0b0c0d");
            speaker.reportBdAddress(MASTER_ADDRESS);
        });
    }

    @After
    public void close() {
        try {
            if (screens != null) screens.close();
        } finally {
            // Whether the phone has BLE is kept for the process: the next test asks its own phone.
            ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
            // Nor is the phone's address stored here left to the next test.
            StartFlow.forgetEarlierRuns();
        }
    }

    /** The platform reports a speaker's advertisement to the scans the app runs. */
    private void advertise(String address, int deviceId, int capabilities) throws Exception {
        BleSteps.advertise(adapter, address, BleSteps.audio(deviceId, capabilities));
    }

    /** The speaker's dashboard, its group button pressed: the group kinds. */
    private DeviceControlActivity openGroupKinds() throws Exception {
        DeviceControlActivity screen = screens.openControlScreen();
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the group kinds are not listed", StartFlow.await(() -> {
            RecyclerView list = screen.findViewById(R.id.nb);
            return list != null && list.getChildCount() > 0;
        }));
        return screen;
    }

    /** The kind under this title chosen: its search for speakers runs. */
    private void chooseKind(DeviceControlActivity screen, int title, Class<?> search) throws InterruptedException {
        row(screen.findViewById(R.id.nb), R.id.me, screen.getString(title)).performClick();
        assertTrue("the search for speakers did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, search.getName())
                        && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
    }

    /** The other speaker, listed by the search, chosen. */
    private void chooseOtherSpeaker(DeviceControlActivity screen) throws InterruptedException {
        assertTrue("the other speaker is not listed", StartFlow.await(() -> speakerRow(screen.findViewById(R.id.D7)) != null));
        speakerRow(screen.findViewById(R.id.D7)).performClick();
        StartFlow.idle();
    }

    @Test
    public void theSpeakerFoundNearbyJoinsTheWifiSpeakersGroup() throws Exception {
        DeviceControlActivity screen = openGroupKinds();
        chooseKind(screen, R.string.a1, BtMcDetectionFragment.class);
        // The other speaker is held back until the leading speaker's own advertisement is seen.
        advertise(PLAYER_ADDRESS, 0x01020304, MULTICAST);
        advertise(MASTER_ADDRESS, 0x0A0B0C0D, MULTICAST);
        chooseOtherSpeaker(screen);
        View next = ((BtMcDetectionFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BtMcDetectionFragment.class.getName())).getView().findViewById(R.id.next_button);
        assertTrue("the chosen speaker did not enable the next step", next.isEnabled());
        next.performClick();

        assertTrue("the group's creation did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, BtMcCreationFragment.class.getName())));

        // The other speaker is brought near the phone: its advertisements come in strong.
        BtMcCreationFragment creation = (BtMcCreationFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BtMcCreationFragment.class.getName());
        View confirm = creation.getView().findViewById(R.id.confirm_button);
        for (int i = 0; i < 5; i++) {
            advertise(PLAYER_ADDRESS, 0x01020304, MULTICAST);
        }
        assertTrue("the speaker near the phone did not enable the creation", StartFlow.await(confirm::isEnabled));
        confirm.performClick();
        StartFlow.idle();
        positive(creation.getChildFragmentManager(), "create_group_confirm");

        // The two speakers are asked over Bluetooth LE to form the group, and the leading one to
        // connect to the phone.
        ShadowBluetoothGatt masterLink = attach(MASTER_ADDRESS, master);
        attach(PLAYER_ADDRESS, player);
        assertTrue("the leading speaker was not asked to connect to the phone",
                StartFlow.await(() -> PHONE_ADDRESS.equals(master.getBluetoothConnection())));
        assertFalse(master.isSingle());
        assertFalse(player.isSingle());
        // The app then lets the leading speaker go, to connect to the phone over Bluetooth.
        assertTrue("the leading speaker's link was kept", StartFlow.await(() -> !masterLink.isConnected()));
    }

    @Test
    public void theSpeakerFoundNearbyJoinsTheWifiSpeakersPartyChain() throws Exception {
        broadcastGroup(R.string.c1, MULTICAST | PARTY | MULTIROOM, MULTICAST | PARTY, ServiceUuid.BT_BROADCAST_AUDIO_SERVICE,
                BtBcDetectionFragment.class, R.id.confirm_button, BtBcCreationFragment.class, R.id.next_button);
    }

    @Test
    public void theSpeakerFoundNearbyJoinsTheWifiSpeakersPartyConnect() throws Exception {
        broadcastGroup(R.string.Z0, GROUP, GROUP, ServiceUuid.PARTY_CONNECT_SERVICE,
                PartyConnectDetectionFragment.class, R.id.create_button, PartyConnectCreationFragment.class, R.id.create_button);
    }

    /**
     * A party chain the leading speaker cannot lead (it offers no broadcast service): the app says
     * the group was not made, and that dialog's only button goes back to the speaker's dashboard.
     */
    @Test
    public void aPartyChainThatFailsGoesBackToTheDashboardFromItsDialog() throws Exception {
        DeviceControlActivity screen = openGroupKinds();
        chooseKind(screen, R.string.a1, BtMcDetectionFragment.class);
        advertise(MASTER_ADDRESS, 0x0A0B0C0D, MULTICAST | PARTY | MULTIROOM);
        screen.onBackPressed();
        assertTrue("the kind is not offered", StartFlow.await(() -> {
            RecyclerView list = screen.findViewById(R.id.nb);
            return list != null && StartFlow.hasText(list, screen.getString(R.string.c1));
        }));
        chooseKind(screen, R.string.c1, BtBcDetectionFragment.class);
        advertise(PLAYER_ADDRESS, 0x01020304, MULTICAST | PARTY);
        advertise(MASTER_ADDRESS, 0x0A0B0C0D, MULTICAST | PARTY | MULTIROOM);
        chooseOtherSpeaker(screen);
        screen.getSupportFragmentManager().findFragmentByTag(BtBcDetectionFragment.class.getName()).getView()
                .findViewById(R.id.confirm_button).performClick();
        assertTrue("the group's creation did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, BtBcCreationFragment.class.getName())));
        Fragment creation = screen.getSupportFragmentManager().findFragmentByTag(BtBcCreationFragment.class.getName());
        View create = creation.getView().findViewById(R.id.next_button);
        for (int i = 0; i < 5; i++) {
            advertise(PLAYER_ADDRESS, 0x01020304, MULTICAST | PARTY);
        }
        assertTrue("the speaker near the phone did not enable the creation", StartFlow.await(create::isEnabled));
        create.performClick();
        StartFlow.idle();
        positive(creation.getChildFragmentManager(), "create_group_confirm");
        attach(MASTER_ADDRESS, master);

        press(creation.getChildFragmentManager(), "failed_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertTrue("the dashboard did not come back", StartFlow.await(
                () -> screen.getSupportFragmentManager().getBackStackEntryCount() == 0));
    }

    /**
     * A group kind over a broadcast service (party chain, party connect), from the speaker's
     * dashboard to the group formed: the kind is offered once the app has seen the speaker's own
     * advertisement (with these capabilities), as on the speaker-add search, from which the user
     * comes back; its search finds the other speaker (with those capabilities), whose choice
     * enables the next step (this button); on the creation screen the speaker brought near the
     * phone enables the creation (that button), which the user confirms.
     */
    private void broadcastGroup(int kind, int masterCapabilities, int playerCapabilities, ServiceUuid service,
            Class<? extends Fragment> search, int searchButton, Class<? extends Fragment> creationType, int creationButton)
            throws Exception {
        master.broadcastsOver(service, 10);
        player.broadcastsOver(service, 10);
        DeviceControlActivity screen = openGroupKinds();
        chooseKind(screen, R.string.a1, BtMcDetectionFragment.class);
        advertise(MASTER_ADDRESS, 0x0A0B0C0D, masterCapabilities);
        screen.onBackPressed();
        assertTrue("the kind is not offered", StartFlow.await(() -> {
            RecyclerView list = screen.findViewById(R.id.nb);
            return list != null && StartFlow.hasText(list, screen.getString(kind));
        }));
        chooseKind(screen, kind, search);
        advertise(PLAYER_ADDRESS, 0x01020304, playerCapabilities);
        advertise(MASTER_ADDRESS, 0x0A0B0C0D, masterCapabilities);
        chooseOtherSpeaker(screen);
        View next = screen.getSupportFragmentManager().findFragmentByTag(search.getName()).getView().findViewById(searchButton);
        assertTrue("the chosen speaker did not enable the next step", next.isEnabled());
        next.performClick();

        assertTrue("the group's creation did not open", StartFlow.await(
                () -> WifiSpeakerScreens.shown(screen, creationType.getName())));
        Fragment creation = screen.getSupportFragmentManager().findFragmentByTag(creationType.getName());
        View create = creation.getView().findViewById(creationButton);
        for (int i = 0; i < 5; i++) {
            advertise(PLAYER_ADDRESS, 0x01020304, playerCapabilities);
        }
        assertTrue("the speaker near the phone did not enable the creation", StartFlow.await(create::isEnabled));
        create.performClick();
        StartFlow.idle();
        positive(creation.getChildFragmentManager(), "create_group_confirm");

        // The leading speaker is asked to form the group, the other one to join it.
        ShadowBluetoothGatt masterLink = attach(MASTER_ADDRESS, master);
        attach(PLAYER_ADDRESS, player);
        assertTrue("the group was not formed", StartFlow.await(() -> !master.isSingle() && !player.isSingle()));
        // The app lets the leading speaker go once it has counted its players, and all joined.
        assertTrue("the leading speaker's link was kept", StartFlow.await(() -> !masterLink.isConnected()));
        StartFlow.idle();
        assertNull("the app took the speaker for one that did not join",
                creation.getChildFragmentManager().findFragmentByTag("partial_complete_dialog"));
        assertNull(creation.getChildFragmentManager().findFragmentByTag("failed_dialog"));
    }

    /** Puts the stand-in behind the GATT connection the app opens to that address. */
    private ShadowBluetoothGatt attach(String address, GroupedSpeakerGattStandIn speaker) throws InterruptedException {
        return BleSteps.attach(adapter, address, speaker, 0);
    }
}
