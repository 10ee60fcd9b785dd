package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.stubs.fwupdate.UpdatableSpeakerStandIn;
import com.draratro.stubs.fwupdate.UpdateServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The firmware update of a Bluetooth speaker (the stand-in at the far end of the app's SPP link,
 * which updates over Bluetooth; the update server stand-in offers it a newer firmware), opened as
 * the user opens it: once the app has found the update for the speaker, its control screen shows
 * the update bar; a tap opens the update screen with the new firmware's information; agreeing
 * puts the speaker into update mode, downloads the firmware from the server and transfers it to
 * the speaker in the chunks the speaker takes, and the speaker runs it for the time it tells. A phone low on battery, or a speaker that cannot
 * enter update mode, gets a dialog that says why, and nothing reaches the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class BtFwUpdateActivityTest {

    /** How long a step of the screens is waited for (the app checks for the update 2 s after the link). */
    private static final long WAIT_MS = 20_000;

    private final byte[] firmware = new byte[1000];
    private UpdateServerStandIn server;
    private UpdatableSpeakerStandIn speaker;
    private SppSpeakerOnFoundation link;
    private DeviceModel model;

    /** The app's services, its FoundationService being the one the speaker is linked to. */
    @Before
    public void connect() throws Exception {
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        server = new UpdateServerStandIn("STANDIN-SPEAKER", "2.00", "main.bin", firmware);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        setPhoneBattery(app, 80);
        speaker = new UpdatableSpeakerStandIn("1.00", new byte[] {SourceId.TUNER.byteCode()}, 10, 30, 256, 270);
        link = SppSpeakerOnFoundation.onAppServices(speaker);
        model = link.connectAndLink();
    }

    @After
    public void close() {
        try {
            StartFlow.closeScreens();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            link.close();
            StartFlow.stopServices();
            server.stop();
        }
    }

    @Test
    public void agreeingDownloadsTheFirmwareAndTransfersItToTheSpeaker() throws Exception {
        FragmentActivity update = openUpdateScreen();
        TextView version = (TextView) StartFlow.waitFor(update, "information_title", v -> true);
        assertEquals("2.00", version.getText().toString());

        StartFlow.waitFor(update, "agree_button", View::isEnabled).performClick();

        assertTrue("the speaker did not enter update mode", StartFlow.await(speaker::isInUpdateMode, WAIT_MS));
        assertTrue("the firmware was not transferred",
                StartFlow.await(() -> speaker.getReceivedData().length == firmware.length, WAIT_MS));
        assertArrayEquals(firmware, speaker.getReceivedData());
        List<int[]> chunks = speaker.getChunks();
        assertEquals(Arrays.asList(0, 256, 512, 768), Arrays.asList(chunks.get(0)[0], chunks.get(1)[0],
                chunks.get(2)[0], chunks.get(3)[0]));
        assertTrue(server.getRequests().contains("/fw/main.bin"));
        // Then the speaker runs the update, and the screen says for how long (270 s: 5 minutes).
        assertTrue("the update was not executed", StartFlow.await(speaker::isExecuted, WAIT_MS));
        TextView started = (TextView) StartFlow.waitFor(update, "y8", v -> true);
        assertEquals(update.getString(R.string.a5, 5), started.getText().toString());
    }

    @Test
    public void aPhoneLowOnBatteryIsToldSoAndTheSpeakerStaysAsItIs() throws Exception {
        FragmentActivity update = openUpdateScreen();
        setPhoneBattery(RuntimeEnvironment.getApplication(), 30);

        StartFlow.waitFor(update, "agree_button", View::isEnabled).performClick();

        assertEquals(update.getString(R.string.d7), dialogMessage(update));
        assertFalse(speaker.isInUpdateMode());
    }

    @Test
    public void aSpeakerThatNeedsItsPowerCableIsToldSoAndNothingIsTransferred() throws Exception {
        speaker.refuseEnter((byte) 0x06);
        FragmentActivity update = openUpdateScreen();

        StartFlow.waitFor(update, "agree_button", View::isEnabled).performClick();

        assertEquals(update.getString(R.string.F6), dialogMessage(update));
        assertFalse(speaker.isInUpdateMode());
        assertEquals(null, speaker.getTransferName());
    }

    @Test
    public void theUpdateShowsWhenTheServicesAreBoundAfterTheScreenStarted() throws Exception {
        assertTrue("no update found", StartFlow.await(() -> model.getFwUpdateInfo().isUpdateAvailable(), WAIT_MS));
        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        BtFwUpdateContract.View view = (BtFwUpdateContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BtFwUpdateContract.View.class}, (proxy, method, args) -> {
                    shown.add(method.getName());
                    return null;
                });
        BtFwUpdatePresenter presenter = new BtFwUpdatePresenter(view, model.getDevice().getId(), null);
        try {
            presenter.start();
            presenter.onSongPalServicesBound(new SongPalServicesConnectionEvent(link.service, null));

            assertTrue("the update information is not shown", StartFlow.await(() -> new ArrayList<>(shown).stream()
                    .anyMatch(name -> name.startsWith("showUpdateInformation")), WAIT_MS));
        } finally {
            presenter.onStop();
        }
    }

    /** The message of the update screen's error dialog, once it is shown. */
    private static String dialogMessage(FragmentActivity update) throws InterruptedException {
        TextView message = WifiSpeakerScreens.awaitDialog(update.getSupportFragmentManager(),
                fragment -> fragment instanceof BtFwOkDialogFragment).findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * The speaker's control screen, as its card opens it; its update bar, once the app has found
     * the update, is tapped; returns the screen the tap starts, with the firmware's information.
     */
    private FragmentActivity openUpdateScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity control = StartFlow.launch(new Intent(app, DeviceControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid()));
        try {
            StartFlow.waitFor(control, "lc", v -> true).performClick();
        } catch (IllegalStateException e) {
            throw new AssertionError("no update bar: available " + model.getFwUpdateInfo().isUpdateAvailable()
                    + ", server asked " + server.getRequests(), e);
        }
        StartFlow.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the bar started no screen", next);
        assertEquals(BtFwUpdateActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity update = (FragmentActivity) StartFlow.launch(next);
        StartFlow.waitFor(update, "information_title", v -> true);
        return update;
    }

    /** What the phone's battery reports (its sticky broadcast). */
    private static void setPhoneBattery(Application app, int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
