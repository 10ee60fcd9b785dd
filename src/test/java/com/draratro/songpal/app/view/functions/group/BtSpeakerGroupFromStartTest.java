package com.draratro.songpal.app.view.functions.group;

import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.positive;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.press;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.row;
import static com.draratro.songpal.app.view.functions.group.GroupSpeakers.speakerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.functionlist.BtMcGroupFunctionListFragment;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcCreationFragment;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcDetectionFragment;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.ble.BleSteps;
import com.draratro.songpal.ble.standin.GroupedSpeakerGattStandIn;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * A Bluetooth speaker's own group, from the program's start: the speaker (the Tandem stand-in on
 * the app's SPP link, its GATT server a grouped-speaker stand-in) is connected and its card tapped;
 * its group button and the BT multi-channel kind list the other speaker advertising nearby, which
 * the app tells from the speaker's own advertisement by the BLE hash the speaker's Bluetooth
 * address gives. The two form the group over Bluetooth LE; the leading speaker connects to the
 * phone again as the group's leader, and the group's control screen ends the group.
 */
@RunWith(RobolectricTestRunner.class)
public class BtSpeakerGroupFromStartTest {

    private static final String PLAYER_ADDRESS = "00:11:22:33:44:A2";
    private static final String OTHER_ADDRESS = "00:11:22:33:44:A3";
    private static final String PHONE_ADDRESS = "00:11:22:33:44:F0";
    /** The leading speaker's advertised id: the last four bytes of its address (SppSpeakerOnFoundation.ADDRESS). */
    private static final int LEADER_ID = 0x22334455;
    private static final int PLAYER_ID = 0x01020304;
    private static final int OTHER_ID = 0x01020305;
    private static final int MULTICAST = 0x04;
    private static final byte FEATURE_BT_MULTI_CHANNEL = 0x10;

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private final GroupedSpeakerGattStandIn leader = new GroupedSpeakerGattStandIn(false);
    private final GroupedSpeakerGattStandIn player = new GroupedSpeakerGattStandIn(false);
    private BluetoothAdapter adapter;
    private SppSpeakerOnFoundation link;
    private Activity main;
    private FoundationService service;
    private DeviceId id;

    @After
    public void close() {
        try {
            StartFlow.closeScreens();
            if (link != null) link.close();
        } finally {
            ReflectionHelpers.setStaticField(SystemFeature.class, "isBleSupported", null);
        }
    }

    /** The speaker on its Tandem link: it groups with others over Bluetooth LE as the leader's GATT server. */
    private TandemSpeakerStandIn speaker() {
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.declareFeatures(FEATURE_BT_MULTI_CHANNEL);
        speaker.groupsOver(leader);
        return speaker;
    }

    private void advertise(String address, int deviceId) throws Exception {
        BleSteps.advertise(adapter, address, BleSteps.audio(deviceId, MULTICAST));
    }

    /**
     * The speaker's card on the main screen, once it shows the speaker connected over Bluetooth,
     * tapped: its control screen.
     */
    private static DeviceControlActivity openControlScreen(Activity main, DeviceId id) throws Exception {
        assertTrue("the speaker's card does not show it connected", StartFlow.await(() -> {
            CardAdapter cards = (CardAdapter) ((RecyclerView) main.findViewById(R.id.D7)).getAdapter();
            for (int i = 0; cards != null && i < cards.getItemCount(); i++) {
                if (id.equals(cards.getCard(i).getDeviceId())) {
                    return cards.getCard(i).isOnline() && cards.getCard(i).getCapability().hasProtocol(Protocol.TANDEM_BT);
                }
            }
            return false;
        }));
        MainScreen.tapCard(main, id);
        Intent[] next = new Intent[1];
        assertTrue("the card opened no control screen",
                StartFlow.await(() -> (next[0] = WifiSpeakerScreens.startedScreen(DeviceControlActivity.class)) != null));
        return (DeviceControlActivity) StartFlow.launch(next[0]);
    }

    private static <T extends Fragment> T shown(DeviceControlActivity screen, Class<T> type) throws InterruptedException {
        assertTrue(type.getSimpleName() + " is not shown", StartFlow.await(() -> WifiSpeakerScreens.shown(screen, type.getName())));
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /**
     * From the start, the speaker connected and its card tapped: its control screen's group button
     * and the BT multi-channel kind, the search for speakers nearby.
     */
    private DeviceControlActivity openSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        adapter = BleSteps.phoneWithBle(app);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(SppSpeakerOnFoundation.ADDRESS)));
        main = MainScreen.open(app);
        BtAddressPreference.storeMobileBtAddress(PHONE_ADDRESS);
        player.reach(leader);
        service = ((SongPal) app).notifyServiceConnected().getService();
        link = new SppSpeakerOnFoundation(speaker(), service);
        id = link.connectAndLink().getDevice().getId();

        DeviceControlActivity screen = openControlScreen(main, id);
        StartFlow.waitFor(screen, "z1", View::isShown).performClick();
        assertTrue("the group kinds are not listed", StartFlow.await(() -> {
            RecyclerView kinds = screen.findViewById(R.id.nb);
            return kinds != null && kinds.getChildCount() > 0;
        }));
        row(screen.findViewById(R.id.nb), R.id.me, screen.getString(R.string.a1)).performClick();
        return screen;
    }

    /**
     * The other speaker brought near the phone, the group's creation confirmed: the two speakers
     * form the group over Bluetooth LE, and the leader is asked to connect to the phone.
     */
    private void makeGroup(BtMcCreationFragment creation) throws Exception {
        for (int i = 0; i < 5; i++) {
            advertise(PLAYER_ADDRESS, PLAYER_ID);
        }
        View confirm = creation.getView().findViewById(R.id.confirm_button);
        assertTrue("the speaker near the phone did not enable the creation", StartFlow.await(confirm::isEnabled));
        confirm.performClick();
        StartFlow.idle();
        positive(creation.getChildFragmentManager(), "create_group_confirm");
        ShadowBluetoothGatt leaderLink = BleSteps.attach(adapter, SppSpeakerOnFoundation.ADDRESS, leader, 0);
        BleSteps.attach(adapter, PLAYER_ADDRESS, player, 0);
        assertTrue("the leader was not asked to connect to the phone",
                StartFlow.await(() -> PHONE_ADDRESS.equals(leader.getBluetoothConnection())));
        assertFalse(leader.isSingle());
        assertFalse(player.isSingle());
        assertTrue("the leader's link was kept", StartFlow.await(() -> !leaderLink.isConnected()));
    }

    /** The search's rows of speakers to choose (those with a check box), in their order. */
    private static List<View> speakerRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.n2) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The group's creation screen covers the search it comes from: a finger below the creation's
     * rows, where the search lists a second speaker nearby, reaches nothing of the search, and the
     * group is made with the speaker chosen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCreationScreenCoversTheSearchAndTheGroupIsMade() throws Exception {
        DeviceControlActivity screen = openSearch();
        BtMcDetectionFragment search = shown(screen, BtMcDetectionFragment.class);
        advertise(PLAYER_ADDRESS, PLAYER_ID);
        advertise(OTHER_ADDRESS, OTHER_ID);
        advertise(SppSpeakerOnFoundation.ADDRESS, LEADER_ID);
        RecyclerView speakers = search.getView().findViewById(R.id.D7);
        assertTrue("the two speakers nearby are not listed", StartFlow.await(() -> speakerRows(speakers).size() == 2));
        speakerRows(speakers).get(0).performClick();
        StartFlow.idle();
        search.getView().findViewById(R.id.next_button).performClick();
        BtMcCreationFragment creation = shown(screen, BtMcCreationFragment.class);
        StartFlow.idle();

        StartFlow.tap(speakerRows(speakers).get(1));
        StartFlow.idle();
        // Reached beneath, the search says that the group takes no more speakers.
        assertNull("a finger on the creation screen reached the search beneath it",
                search.getChildFragmentManager().findFragmentByTag("dialog_max_devices"));
        makeGroup(creation);
    }

    @Test
    public void theSpeakerGroupsWithTheOneNearbyAndEndsTheGroup() throws Exception {
        DeviceControlActivity screen = openSearch();
        BtMcDetectionFragment search = shown(screen, BtMcDetectionFragment.class);
        advertise(PLAYER_ADDRESS, PLAYER_ID);
        advertise(SppSpeakerOnFoundation.ADDRESS, LEADER_ID);
        assertTrue("the other speaker is not listed", StartFlow.await(() -> speakerRow(screen.findViewById(R.id.D7)) != null));
        speakerRow(screen.findViewById(R.id.D7)).performClick();
        StartFlow.idle();
        search.getView().findViewById(R.id.next_button).performClick();
        makeGroup(shown(screen, BtMcCreationFragment.class));

        // The leader connects to the phone again, now leading the group: its card opens the
        // group's control screen, whose group button leads to the group's end.
        link.hangUp();
        link = new SppSpeakerOnFoundation(speaker(), service);
        link.connectAndLink();
        DeviceControlActivity group = openControlScreen(main, id);
        shown(group, BtMcGroupFunctionListFragment.class);
        // The two play in stereo each (neither takes a left or right channel): the header shows
        // the group's double image, not its stereo one.
        View header = group.findViewById(R.id.o6);
        assertTrue(StartFlow.await(() -> header.findViewById(R.id.y1).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, header.findViewById(R.id.x1).getVisibility());
        StartFlow.waitFor(group, "z1", View::isShown).performClick();
        BtMcEditSelectionFragment edit = shown(group, BtMcEditSelectionFragment.class);
        ListView items = (ListView) StartFlow.waitFor(group, "D7", v -> v instanceof ListView && ((ListView) v).getCount() > 1);
        items.performItemClick(items.getChildAt(1), 1, 1);
        StartFlow.idle();
        // The separation is the dialog's left (negative) button.
        press(edit.getChildFragmentManager(), "dialogSeparateAll", DialogInterface.BUTTON_NEGATIVE);

        // The app finds the leader's advertisement and ends the group over Bluetooth LE.
        int known = shadowOf(adapter.getRemoteDevice(SppSpeakerOnFoundation.ADDRESS)).getBluetoothGatts().size();
        advertise(SppSpeakerOnFoundation.ADDRESS, LEADER_ID);
        ShadowBluetoothGatt ending = BleSteps.attach(adapter, SppSpeakerOnFoundation.ADDRESS, leader, known);
        assertTrue("the group was not ended", StartFlow.await(() -> leader.isSingle() && player.isSingle()));
        assertTrue("the leader's link was kept", StartFlow.await(() -> !ending.isConnected()));
        assertTrue(StartFlow.await(group::isFinishing));
    }
}
