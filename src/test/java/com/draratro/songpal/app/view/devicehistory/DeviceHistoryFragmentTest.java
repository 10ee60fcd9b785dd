package com.draratro.songpal.app.view.devicehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

/**
 * The device history: a Bluetooth speaker the user opened from its card is recorded in the device
 * database; after the app has ended and started again, with the speaker switched off, the device
 * history (app settings, opened from the phone's control screen) lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryFragmentTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private SppSpeakerOnFoundation link;
    private String forgotten;

    /** What this test recorded is forgotten again: the database is one per process. */
    @After
    public void forget() {
        try {
            if (link != null) link.close();
            if (forgotten != null) new FoundationDatabase(PackageUtil.getVersionCode()).clearEntry(forgotten);
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
        }
    }

    @Test
    public void aSpeakerOpenedOnceIsListedInTheDeviceHistoryAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);

        // The speaker is paired with the phone: the app forgets Bluetooth devices that are not.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(SppSpeakerOnFoundation.ADDRESS)));
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        link = new SppSpeakerOnFoundation(speaker, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = link.connectAndLink();
        DeviceId id = model.getDevice().getId();
        String name = DeviceUtil.getCapabilityName(model.getDevice().getCapability());
        assertFalse("the speaker has no name", name.isEmpty());

        // The user opens the speaker from its card: its dashboard is started, and it is recorded.
        MainScreen.tapCard(main, id);
        Intent dashboard = awaitStartedScreen(app);
        assertEquals(DeviceControlActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue("the speaker was not recorded", StartFlow.await(
                () -> new FoundationDatabase(PackageUtil.getVersionCode()).getEntryMap().containsKey(id.toString())));

        // The speaker is switched off, and the app ends (its screens and services go).
        speaker.stop();
        Tandem tandem = model.getDevice().getTandem(Transport.SPP);
        if (tandem != null) tandem.shutdown();
        StartFlow.closeScreens();
        ((SongPal) app).unbindAll();
        StartFlow.stopServices();

        // The next start: the phone's control screen, its app settings, the device history.
        StartFlow.registerServices(app);
        Activity next = StartFlow.start(app, StartFlow.launcherIntent(app));
        FragmentActivity control = openHistory(app, next);
        assertTrue("the device history does not list the speaker", StartFlow.await(() -> lists(control, name)));
        assertFalse(control.findViewById(android.R.id.empty).isShown());
    }

    /**
     * A remembered Wi-Fi speaker that is not on the network is listed; chosen and removed (the
     * dialog confirmed), it is forgotten: its record leaves the database and the history closes.
     */
    @Test
    public void aDeviceRemovedFromTheHistoryIsForgotten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Capability capability = new Capability();
        capability.setModelName("Kitchen speaker");
        capability.addProtocol(Protocol.SCALAR);
        forgotten = UUID.randomUUID().toString();
        new FoundationDatabase(PackageUtil.getVersionCode()).saveEntry(forgotten, RecognitionManagerSingle.toJson(capability));

        FragmentActivity control = openHistory(app, MainScreen.open(app));
        assertTrue("the device history does not list the speaker", StartFlow.await(() -> lists(control, "Kitchen speaker")));
        View remove = control.findViewById(R.id.lb);
        assertFalse("remove is enabled with nothing chosen", remove.isEnabled());
        row(control, "Kitchen speaker").performClick();
        assertTrue(remove.isEnabled());
        remove.performClick();
        StartFlow.idle();

        DeviceHistoryFragment history = (DeviceHistoryFragment) control.getSupportFragmentManager().findFragmentById(R.id.Q2);
        DialogFragment confirm = (DialogFragment) history.getChildFragmentManager().findFragmentByTag("DEVICE_HISTORY_DELETE");
        assertNotNull("no confirmation", confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the speaker's record was kept", StartFlow.await(() ->
                !new FoundationDatabase(PackageUtil.getVersionCode()).getEntryMap().containsKey(forgotten)));
        assertTrue("the history did not close", StartFlow.await(() ->
                !(control.getSupportFragmentManager().findFragmentById(R.id.Q2) instanceof DeviceHistoryFragment)));
        FoundationService service = ((SongPal) app).notifyServiceConnected().getService();
        assertFalse(service.getFoundation().getDeviceRegistry().isRecognized(DeviceId.of(UUID.fromString(forgotten))));
    }

    /**
     * From the main screen: the phone's control screen, its menu's app settings, and there the
     * device history; returns the control screen, which shows the history.
     */
    private static FragmentActivity openHistory(Application app, Activity main) throws Exception {
        FragmentActivity control = (FragmentActivity) StartFlow.launch(MainScreen.tapPhoneCard(app, main));
        shadowOf(control).clickMenuItem(R.id.i);
        StartFlow.idle();
        String historyTitle = app.getString(R.string.e3);
        ListView settings = (ListView) StartFlow.waitFor(control, "D7", v -> positionOf((ListView) v, historyTitle) >= 0);
        int position = positionOf(settings, historyTitle);
        settings.setSelection(position);
        StartFlow.waitFor(control, "D7", v -> {
            v.requestLayout();
            return ((ListView) v).getFirstVisiblePosition() <= position && position <= ((ListView) v).getLastVisiblePosition();
        });
        View row = settings.getChildAt(position - settings.getFirstVisiblePosition());
        settings.performItemClick(row, position, settings.getItemIdAtPosition(position));
        StartFlow.idle();
        assertTrue("the device history is not shown", StartFlow.await(() ->
                control.getSupportFragmentManager().findFragmentById(R.id.Q2) instanceof DeviceHistoryFragment));
        return control;
    }

    /** The next screen the app starts (the dashboard is started from a worker thread). */
    private static Intent awaitStartedScreen(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        StartFlow.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30_000);
        assertNotNull("the card started no screen", next[0]);
        return next[0];
    }

    /** The position of the settings row with the title, or -1 (rows out of sight too). */
    private static int positionOf(ListView list, String title) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) return i;
        }
        return -1;
    }

    /** Whether the history's list shows a row with the name. */
    private static boolean lists(Activity screen, String name) {
        return row(screen, name) != null;
    }

    /** The history's row that shows the name, or null. */
    private static View row(Activity screen, String name) {
        RecyclerView history = screen.findViewById(android.R.id.list);
        if (history == null || !history.isShown()) return null;
        history.requestLayout();
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            TextView text = row.findViewById(R.id.text_view);
            if (text != null && name.contentEquals(text.getText())) return row;
        }
        return null;
    }
}
