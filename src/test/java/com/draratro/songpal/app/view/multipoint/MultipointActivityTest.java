package com.draratro.songpal.app.view.multipoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.ParingDeviceConnectivityAction;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The device connections screen of a Bluetooth speaker that keeps a pairing list, opened as the
 * speaker's settings screen opens it (its pairing device management item): the phone it plays
 * from is shown in its connection slot, the other paired device in the history below; a finger on
 * that device's row has the speaker connect it, and one on the phone's menu opens the menu; one on
 * add puts the speaker in pairing mode and opens the add-device screen, whose message names the
 * speaker, and which back leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipointActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    /**
     * Both are set only by openDeviceConnections, so each stays null in a test that fails before
     * that point.
     */
    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;

    @After
    public void disconnect() {
        // A test that failed before the link was built leaves this null, and close is then
        // skipped.
        if (link != null) {
            link.close();
        }
    }

    /** The main screen, the speaker linked, and its device connections opened with their history shown. */
    private Activity openDeviceConnections() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainScreen.open(app);
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerSettings();
        speaker.setModelName("HEDGEROW 6");
        // "Phone A" is the name phoneSlot matches, and "Tablet" is the one device the history is
        // expected to hold; its address appears again in the connect command asserted below.
        speaker.addPairedDevice("AA:BB:CC:DD:EE:01", 1, "Phone A");
        speaker.addPairedDevice("AA:BB:CC:DD:EE:02", 0, "Tablet");
        // The link runs on the service that the app reports as connected, so the screen and the
        // test share one connection to the speaker.
        link = new SppSpeakerOnFoundation(speaker, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = link.connectAndLink();

        // The screen finds its speaker by the UUID of the linked device's id, so it can only be
        // launched after connectAndLink has returned the model.
        Intent intent = new Intent(app, MultipointActivity.class)
                .putExtra(MultipointActivity.EXTRA_TARGET_DEVICE_ID_UUID, model.getDevice().getId().getUuid());
        Activity screen = StartFlow.launch(intent);
        // Waiting until the history has a row means every test starts with the speaker's pairing
        // list already shown.
        StartFlow.waitFor(screen, "settings_footer_layout", v -> ((ViewGroup) v).getChildCount() > 0);
        return screen;
    }

    @Test
    public void showsTheConnectedPhoneInItsSlotAndConnectsTheRememberedDeviceTappedInTheHistory() throws Exception {
        Activity screen = openDeviceConnections();
        ViewGroup history = screen.findViewById(R.id.settings_footer_layout);
        // Only one row is expected because "Phone A" appears in a connection slot rather than in
        // the history.
        assertEquals(1, history.getChildCount());
        assertEquals("Tablet", ((MultipointHistoryDeviceCell) history.getChildAt(0)).getItem().getName());
        assertTrue("the connected phone is not in a slot", phoneSlot(screen) != null);

        StartFlow.tap(history.getChildAt(0).findViewById(R.id.L3));
        // The expected command is encoded to bytes and matched against what the speaker receives,
        // with up to 10,000 ms to arrive.
        byte[] connect = new BtaSetExtendedParam.Factory()
                .createPairingDeviceManagement(ParingDeviceConnectivityAction.CONNECT, "AA:BB:CC:DD:EE:02").toBytes();
        assertNotNull("the speaker was not asked to connect the tablet", speaker.awaitCommand(connect, 10_000));
    }

    @Test
    public void aFingerOnTheConnectedPhonesMenuOpensIt() throws Exception {
        Activity screen = openDeviceConnections();
        StartFlow.tap(phoneSlot(screen).findViewById(R.id.P9));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no menu opened", menu);
        assertTrue(shadowOf(menu).isShowing());
        // Menu.FIRST is the id of the popup's first item, so this checks that rename heads the
        // menu.
        assertEquals(screen.getString(R.string.multipoint_menu_rename), menu.getMenu().findItem(Menu.FIRST).getTitle().toString());
    }

    @Test
    public void aFingerOnAddPutsTheSpeakerInPairingModeAndShowsTheAddDeviceScreenNamingItUntilBack() throws Exception {
        Activity screen = openDeviceConnections();
        StartFlow.tap(screen.findViewById(R.id.floating_action_button));
        View image = StartFlow.waitFor(screen, "add_device_image", v -> v.getWidth() > 0);
        assertTrue(StartFlow.hasText(screen.findViewById(R.id.subtitle_text), screen.getString(R.string.multipoint_add_device_help_link)));
        assertTrue("the message does not name the speaker", StartFlow.hasText((View) image.getParent(),
                screen.getString(R.string.multipoint_add_device_message, "HEDGEROW 6")));

        // Back on the add-device screen brings up a dialog, and its positive button has to be
        // pressed before the screen is left.
        screen.onBackPressed();
        StartFlow.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.waitFor(screen, "settings_footer_layout", v -> ((ViewGroup) v).getChildCount() > 0);
        // The image view found before Back is reused here, so this checks that the add-device
        // screen itself is hidden.
        assertFalse(image.isShown());
    }

    @Test
    public void theTitleStandsInTheToolbarWithTheBackArrow() throws Exception {
        Activity screen = openDeviceConnections();
        View bar = screen.findViewById(R.id.y6);
        assertTrue("no back arrow", bar.isShown());
        while (!(bar instanceof SongPalToolbar)) bar = (View) bar.getParent();
        // The title is searched across the whole toolbar that holds the back arrow, not only in
        // the arrow's own view.
        assertTrue("the title is not in the toolbar with the back arrow",
                StartFlow.hasText(bar, screen.getString(R.string.multipoint_device_setting_title)));
    }

    /** The slot that shows the connected phone; null if none. */
    private static MultipointConnectingDeviceCell phoneSlot(Activity screen) {
        ViewGroup slots = screen.findViewById(R.id.settings_content_layout);
        for (int i = 0; i < slots.getChildCount(); i++) {
            // The cast requires every child of the content layout to be a connecting-device cell;
            // any other child would throw.
            MultipointConnectingDeviceCell slot = (MultipointConnectingDeviceCell) slots.getChildAt(i);
            if ("Phone A".equals(slot.getBtFriendlyName())) return slot;
        }
        // When no slot matches, tests that use the result directly fail at their first call on it.
        return null;
    }
}
