/*
 * Robolectric tests of the refresh item on the main screen's device list. Each test opens the main
 * screen, then sets permissions, Bluetooth or Wi-Fi through Android's shadows and triggers the
 * item. It then reads what the screen did from the shadow activity's records of permission
 * requests and started activities, from the latest dialog, or from a fragment found by its tag.
 * The first test reaches the item by touch through the toolbar's overflow; the others click it
 * directly through the shadow activity.
 */
package com.draratro.songpal.app.view.overview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.group.GroupSpeakerStandIn;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The refresh item of the main screen's device list: without the Bluetooth permissions it first
 * explains why it needs them and then asks Android for them; with them but Bluetooth off, it asks
 * to switch Bluetooth on, and the answer refreshes the list, which keeps the phone; with Wi-Fi off,
 * it offers to switch Wi-Fi on and opens the Wi-Fi picker. The refresh forgets the speakers and
 * their groups, and ends the events the app had from a speaker's multi-channel service.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListRefreshTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    /** From the start, a finger on the app's toolbar reaches the refresh item through its overflow. */
    @Test
    public void withoutPermissionTheRefreshExplainsAndAsksForTheBluetoothPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        // The denial comes after the main screen opened, so it is in force when the item is
        // tapped.
        shadowOf(app).denyPermissions(PermGroup.BLUETOOTH.getPermissions());

        ActionMenuView menu = StartFlow.find(main.findViewById(R.id.toolbar), ActionMenuView.class);
        assertNotNull("the toolbar has no menu", menu);
        // The overflow button is taken as the menu view's last child, after any action items.
        StartFlow.tap(menu.getChildAt(menu.getChildCount() - 1));
        // The overflow popup is a window of its own, so it is searched for in the last window view
        // Android added.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView overflow = StartFlow.find(windows.get(windows.size() - 1), ListView.class);
        assertNotNull("the overflow did not open", overflow);
        // A linear search over the popup's adapter: with three items and the wanted id at position
        // 1, at stops at 1; with no match it ends at getCount and the next assertion fails.
        int at = 0;
        while (at < overflow.getCount() && ((MenuItem) overflow.getItemAtPosition(at)).getItemId() != R.id.P3) at++;
        assertTrue("the overflow has no refresh item", at < overflow.getCount());
        // getChildAt counts visible rows, which match adapter positions only while the popup shows
        // its list from the top.
        StartFlow.tap(overflow.getChildAt(at));
        // Lets the click's posted work run before the dialog is read.
        StartFlow.idle();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no explanation before asking for the permissions", explanation);
        TextView message = explanation.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.P6), message.getText().toString());

        // Accepting the explanation starts the request, which the shadow activity records as the
        // last one.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull("the permissions were not asked for", request);
        // The arrays are compared in order, so the request must list PermGroup.BLUETOOTH's
        // permissions in the same order.
        assertArrayEquals(PermGroup.BLUETOOTH.getPermissions(), request.requestedPermissions);
    }

    @Test
    public void withBluetoothOffTheRefreshAsksToSwitchItOnAndTheAnswerRefreshesTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        shadowOf(app).grantPermissions(PermGroup.BLUETOOTH.getPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Waits for at least one laid-out row, so the refresh does not run before the list has its
        // cards.
        StartFlow.waitFor(main, "D7", v -> ((RecyclerView) v).getChildCount() > 0);

        // clickMenuItem calls the item's handler directly, without the overflow the first test
        // drives.
        shadowOf(main).clickMenuItem(R.id.P3);
        StartFlow.idle();
        // Takes the next activity started for a result from the shadow's queue.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("Bluetooth was not asked to be switched on", enable);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // Bluetooth goes on before the answer arrives, as it does when the user agrees;
        // receiveResult then delivers RESULT_OK for the same request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        // After the refresh the first row is the phone's card again.
        RecyclerView list = (RecyclerView) StartFlow.waitFor(main, "D7", v -> ((RecyclerView) v).getChildCount() > 0);
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.ci), name.getText().toString());
    }

    @Test
    public void withWifiOffTheRefreshOffersTheWifiPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        shadowOf(app).grantPermissions(PermGroup.BLUETOOTH.getPermissions());
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        StartFlow.waitFor(main, "D7", v -> ((RecyclerView) v).getChildCount() > 0);

        shadowOf(main).clickMenuItem(R.id.P3);
        StartFlow.idle();
        // The offer is a dialog fragment tagged with its class name; null means the refresh
        // offered nothing.
        ConnectionDialog offer = (ConnectionDialog) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(ConnectionDialog.class.getName());
        assertNotNull("no offer to switch Wi-Fi on", offer);

        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.idle();
        // The positive answer starts the system's Wi-Fi network picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the Wi-Fi picker was not opened", picker);
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.intent.getAction());
    }

    @Test
    public void theRefreshEndsTheMultiChannelEventsOfTheSpeakersItForgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        shadowOf(app).grantPermissions(PermGroup.BLUETOOTH.getPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GroupSpeakerStandIn speaker = new GroupSpeakerStandIn("STANDIN-SPEAKER", "Living Room Speaker",
                "uuid:00000000-0000-1010-8000-000000000001", null);
        try {
            speaker.offerMultiChannel("STEREO", "PAIR-1");
            speaker.takeMultiChannelSubscriptions();
            StartFlow.announce(speaker.getUdn(), speaker.descriptionUrl());
            // Waits until the app has subscribed to at least one multi-channel event.
            assertTrue("the app took no multi-channel events", StartFlow.await(() -> !speaker.getMultiChannelSubscriptions().isEmpty()));
            // The later check wants none of these ids among the current subscriptions, so
            // subscriptions the app makes anew after the refresh do not fail it.
            Set<String> before = speaker.getMultiChannelSubscriptions();

            shadowOf(main).clickMenuItem(R.id.P3);
            assertTrue("the events of the speaker the refresh forgot were not ended",
                    StartFlow.await(() -> Collections.disjoint(before, speaker.getMultiChannelSubscriptions())));
        } finally {
            speaker.stop();
        }
    }
}
