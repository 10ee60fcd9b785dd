package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The firmware update of a Wi-Fi speaker (the stand-in on loopback, offering a newer firmware with
 * an estimated time of ten minutes), opened as the user opens it: the speaker's control screen
 * shows the update bar once it has read the speaker's update information; a tap opens the update
 * screen, whose confirmation tells the time the update takes, and its OK starts the update on the
 * speaker; back on the page that says so closes the screen. The system update row of the
 * speaker's settings leads to the same confirmation on the control screen. Later, once confirmed,
 * leaves the screen without updating. A speaker that refuses (not on AC power) leads to the failure page that says why.
 */
@RunWith(RobolectricTestRunner.class)
public class FwUpdateActivityTest {

    /** How long a step of the screens is waited for. */
    private static final long WAIT_MS = 15_000;

    private WifiSpeakerScreens screens;
    private WifiSpeakerOnFoundation link;
    private DeviceModel model;

    /** The app's services, its FoundationService being the one the speaker is found by. */
    @Before
    public void connect() throws Exception {
        screens = new WifiSpeakerScreens(speaker -> speaker.offerUpdate("1.10", 600));
        link = screens.link;
        model = screens.model;
    }

    @After
    public void close() {
        try {
            StartFlow.closeScreens();
        } finally {
            screens.close();
        }
    }

    @Test
    public void theUpdateBarOpensTheConfirmationWhoseOkStartsTheUpdate() throws Exception {
        FragmentActivity update = openUpdateScreen();
        Fragment confirmation = update.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertTrue("no confirmation: " + confirmation, confirmation instanceof FwUpdateConfirmationFragment);
        confirmTheUpdate(confirmation);
        assertTrue("the started page is not shown", StartFlow.await(() -> update.getSupportFragmentManager()
                .findFragmentById(R.id.Q2) instanceof FwUpdateStartExecutionFragment, WAIT_MS));
        // Back on the started page closes the update screen: its confirmation is not offered again.
        update.onBackPressed();
        StartFlow.idle();
        assertTrue("back went to " + update.getSupportFragmentManager().findFragmentById(R.id.Q2), update.isFinishing());
    }

    @Test
    public void aSpeakerNotOnAcPowerLeadsToTheFailurePageThatSaysSo() throws Exception {
        link.speaker.refuseUpdate(40201);
        FragmentActivity update = openUpdateScreen();
        Fragment confirmation = update.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertTrue(StartFlow.await(() -> confirmation.getView() != null, WAIT_MS));

        confirmation.getView().findViewById(R.id.J9).performClick();

        assertTrue("no failure page", StartFlow.await(() -> update.getSupportFragmentManager()
                .findFragmentById(R.id.Q2) instanceof FwUpdateStartFailureFragment, WAIT_MS));
        Fragment failure = update.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertTrue(StartFlow.await(() -> failure.getView() != null, WAIT_MS));
        assertEquals(update.getString(R.string.p5),
                ((TextView) failure.getView().findViewById(R.id.text)).getText().toString());
        assertFalse(link.speaker.isUpdateStarted());
    }

    /** Later asks once more, as its dialog says; confirming it leaves the screen and the speaker as it is. */
    @Test
    public void laterLeavesTheScreenOnceConfirmedWithoutUpdating() throws Exception {
        FragmentActivity update = openUpdateScreen();
        Fragment confirmation = update.getSupportFragmentManager().findFragmentById(R.id.Q2);

        confirmation.getView().findViewById(R.id.j7).performClick();

        AlertDialog dialog = (AlertDialog) WifiSpeakerScreens.awaitDialog(update.getSupportFragmentManager(),
                fragment -> fragment instanceof OkDialogFragment);
        assertEquals(update.getString(R.string.J7),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(update.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.idle();
        assertTrue("the screen stayed", update.isFinishing());
        assertFalse(link.speaker.isUpdateStarted());
    }

    /**
     * The other way to the update: the system update row of the speaker's settings (Settings in
     * its function list, then the System directory) opens the confirmation on the control screen,
     * and its update button starts the update on the speaker. The started page then shows alone:
     * a finger reaches nothing of the confirmation beneath, and on the page's OK closes the screen,
     * the update asked of the speaker once.
     */
    @Test
    public void theSettingsUpdateRowOpensTheConfirmationWhoseUpdateStartsIt() throws Exception {
        FragmentActivity control = screens.openSettings();

        WifiSpeakerScreens.chooseSetting(control, "System");
        WifiSpeakerScreens.chooseSetting(control, "Software Update");

        assertTrue("no confirmation", StartFlow.await(() -> shownFragment(control, FwUpdateConfirmationDevSettingFragment.class) != null, WAIT_MS));
        Fragment confirmation = shownFragment(control, FwUpdateConfirmationDevSettingFragment.class);
        confirmTheUpdate(confirmation);
        assertTrue("the started page is not shown",
                StartFlow.await(() -> shownFragment(control, FwUpdateStartExecutionFragment.class) != null, WAIT_MS));

        // A finger on the page's message, where the confirmation's Cancel lies beneath, changes nothing.
        StartFlow.tap(confirmation.getView().findViewById(R.id.Z1));
        StartFlow.idle();
        assertFalse("the confirmation's Cancel took the finger", control.isFinishing());
        StartFlow.tap(shownFragment(control, FwUpdateStartExecutionFragment.class).getView().findViewById(R.id.J9));
        StartFlow.idle();
        assertTrue("the started page's OK did not close the screen", control.isFinishing());
        assertEquals(1, link.speaker.getCalls().stream().filter("system/actSWUpdate"::equals).count());
    }

    /** The confirmation tells the update's time (ten minutes); its OK starts the update on the speaker. */
    private void confirmTheUpdate(Fragment confirmation) throws InterruptedException {
        String tenMinutes = confirmation.getString(R.string.l5, 10);
        TextView message = confirmation.getView().findViewById(R.id.i5);
        assertTrue("the time is not told: " + message.getText(),
                StartFlow.await(() -> tenMinutes.equals(message.getText().toString()), WAIT_MS));
        confirmation.getView().findViewById(R.id.J9).performClick();
        assertTrue("the update did not start on the speaker",
                StartFlow.await(() -> link.speaker.isUpdateStarted(), WAIT_MS));
    }

    /**
     * The speaker's control screen, as its card opens it; its update bar, once shown, is tapped;
     * returns the screen the tap starts.
     */
    private FragmentActivity openUpdateScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity control = screens.openControlScreen();
        try {
            StartFlow.waitFor(control, "lc", v -> true).performClick();
        } catch (IllegalStateException e) {
            throw new AssertionError("no update bar: updatable " + model.getFwUpdateInfo().isUpdatableViaNw()
                    + ", calls " + link.speaker.getCalls(), e);
        }
        StartFlow.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the bar started no screen", next);
        assertEquals(FwUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(model.getDevice().getId().getUuid(), next.getSerializableExtra("TARGET_DEVICE_UUID"));
        FragmentActivity update = (FragmentActivity) StartFlow.launch(next);
        assertTrue("no confirmation", StartFlow.await(() -> update.getSupportFragmentManager()
                .findFragmentById(R.id.Q2) instanceof FwUpdateConfirmationFragment, WAIT_MS));
        return update;
    }
}
