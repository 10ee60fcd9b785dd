/*
 * Drives the auto-launch path end to end under Robolectric. setUp writes a preferences file the
 * way an earlier run would have left it and loads it through StartFlow. The test then marks the
 * agreements accepted and auto-launch on, broadcasts an A2DP connection for the speaker's address
 * and connects an SppSpeakerOnFoundation link. It waits for the notification with the auto-launch
 * id, sends its first action and follows the started intents through the trampoline activity to
 * the overlay permission settings. tearDown closes the link and the screens and clears the kept
 * run state, so each test starts from the same point.
 */
package com.draratro.songpal.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;

import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The auto-launch notification: a user who has used the app before and turned auto-launch on
 * connects a speaker over Bluetooth. The app may not draw over other apps, so instead of opening
 * the speaker's screen it tells the user in a notification; its first action goes through the
 * trampoline screen (Android 12 and later) to the system's overlay permission settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoLaunchNotificationTest {

    /**
     * A new folder for each test, which JUnit deletes afterwards, so the preference file written
     * in setUp never carries over to another test.
     */
    @Rule
    public final TemporaryFolder earlierRun = new TemporaryFolder();

    /**
     * Set only once the test creates the link, which is why tearDown checks for null before
     * closing it, for a test that fails earlier.
     */
    private SppSpeakerOnFoundation link;

    /** What an earlier run of the app kept: the welcome screen was passed. */
    @Before
    public void setUp() throws Exception {
        // The folder is named shared_prefs and holds an XML map in the form SharedPreferences
        // writes, with the single boolean has_passed_welcome set to true.
        File prefs = earlierRun.newFolder("shared_prefs");
        Files.write(new File(prefs, "songpal-app-settings-preferences.xml").toPath(),
                ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                        + "    <boolean name=\"has_passed_welcome\" value=\"true\" />\n</map>\n")
                        .getBytes(StandardCharsets.UTF_8));
        // Resets the static preferences field of AppSettingsPreference before the restore, so it
        // does not keep an object from an earlier test in place of the file restored next.
        ReflectionHelpers.setStaticField(AppSettingsPreference.class, "preferences", null);
        StartFlow.restorePrefs(prefs);
    }

    @After
    public void tearDown() {
        if (link != null) link.close();
        StartFlow.closeScreens();
        StartFlow.forgetEarlierRuns();
    }

    /** The user agreed to everything on the earlier run. */
    private static void agreedBefore() {
        // For each of getEula, getPp and getPpUsage, the required version is saved as 1 before
        // that entry is marked accepted.
        EulaPpInfo.getEula().saveRequiredVersion(1);
        EulaPpInfo.getPp().saveRequiredVersion(1);
        EulaPpInfo.getPpUsage().saveRequiredVersion(1);
        EulaPpInfo.getEula().updateAccepted(true);
        EulaPpInfo.getPp().updateAccepted(true);
        EulaPpInfo.getPpUsage().updateAccepted(true);
    }

    @Test
    public void aSpeakerConnectingNotifiesAndTheActionOpensTheOverlaySettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        agreedBefore();
        AppSettingsPreference.setAutoLaunchEnabled(true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The device uses the same address as the SppSpeakerOnFoundation link, so the broadcast
        // and the later link name the same speaker.
        BluetoothDevice speakerDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SppSpeakerOnFoundation.ADDRESS);
        // The A2DP STATE_CONNECTED broadcast for that device is the trigger; StartFlow.idle then
        // runs the work it queued on the main looper before the SPP link is opened.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speakerDevice)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        StartFlow.idle();
        link = new SppSpeakerOnFoundation(new TandemSpeakerStandIn("1.02", new byte[] {SourceId.USB.byteCode()}, 5, 20));
        // connect returns null when the link could not be made, and the message names that case.
        assertNotNull("the speaker did not connect", link.connect());

        int id = NotificationUtil.NotificationId.AUTO_LAUNCH.getId();
        // The notification is not posted at once, so the test polls for up to 15 000 ms instead of
        // reading it a single time.
        assertTrue("no auto-launch notification", SppSpeakerOnFoundation.await(
                () -> shadowOf(notifications).getNotification(id) != null, 15_000));
        // The first action is the overlay one; sending its pending intent starts the trampoline
        // activity, which shows up as the app's next started activity.
        Notification.Action overlay = shadowOf(notifications).getNotification(id).actions[0];
        overlay.actionIntent.send();
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationUtil.TrampolineActivity.class.getName(), trampoline.getComponent().getClassName());

        // Launching the trampoline does its work at once: it finishes itself, cancels the
        // notification and starts the settings screen, whose data is "package:" followed by the
        // app's package name.
        Activity screen = StartFlow.launch(trampoline);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(id));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
