package com.draratro.songpal.app.view.functions.devicesetting;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.awaitDialog;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.chooseSetting;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.settingRow;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.settingTicked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.util.TimeZoneUtil;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.SingleSelectionDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.VerticalSliderDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.widget.SliderPanelView;
import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * A Wi-Fi speaker's settings (the stand-in on loopback, its name and auto standby described in its
 * System settings, a bass level among its sound settings), changed as the user changes them from Settings in its control screen's
 * function list: a sound setting ticked in the Sound settings, a level set on its slider, a
 * choice made in a setting's selection dialog, a time zone chosen from its list, and the speaker renamed through the name dialog and
 * the notice after it; its software version shown in its System settings; the agreement to its
 * audio device action log, which it asks for, given and then refused from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerSettingsScreenTest {

    /** How long a step of the screens is waited for. */
    private static final long WAIT_MS = 15_000;

    private WifiSpeakerScreens screens;
    private SpeakerStandIn speaker;
    private DeviceControlActivity control;

    @Before
    public void openSettings() throws Exception {
        screens = new WifiSpeakerScreens(speaker -> {
            speaker.describeSystemSettings();
            speaker.addBassLevel();
            speaker.askActionLogAgreement("https://127.0.0.1/pp/");
        });
        speaker = screens.link.speaker;
        control = screens.openSettings();
    }

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void nightModeTickedInTheSoundSettingsIsSwitchedOnOnTheSpeaker() throws Exception {
        chooseSetting(control, "Sound");
        assertFalse("ticked before", settingTicked(control, "nightMode"));

        chooseSetting(control, "nightMode");

        assertTrue("not switched on", StartFlow.await(() -> "on".equals(speaker.getSetting("nightMode")), WAIT_MS));
        assertTrue("its box is not ticked", StartFlow.await(() -> settingTicked(control, "nightMode"), WAIT_MS));
    }

    /** The top of the level's slider is its highest level; each level the slider takes goes to the speaker. */
    @Test
    public void theBassLevelSetOnItsSliderReachesTheSpeakerAndItsRowShowsIt() throws Exception {
        chooseSetting(control, "Sound");
        assertTrue("its row does not show the speaker's level",
                StartFlow.await(() -> StartFlow.hasText(settingRow(control, "bassLevel"), "0"), WAIT_MS));

        chooseSetting(control, "bassLevel");

        AlertDialog dialog = (AlertDialog) awaitDialog(control.getSupportFragmentManager(), VerticalSliderDialogFragment.class::isInstance);
        SliderPanelView slider = dialog.findViewById(R.id.slider_panel);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 0, 0));
        assertTrue("not changed", StartFlow.await(() -> "10".equals(speaker.getSetting("bassLevel")), WAIT_MS));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("its row does not show it", StartFlow.await(
                () -> StartFlow.hasText(settingRow(control, "bassLevel"), "+10"), WAIT_MS));
    }

    @Test
    public void aChoiceMadeInTheSelectionDialogReachesTheSpeakerAndItsRowShowsIt() throws Exception {
        chooseSetting(control, "System");
        assertTrue("its row does not show the speaker's value",
                StartFlow.await(() -> StartFlow.hasText(settingRow(control, "Auto Standby"), "on"), WAIT_MS));

        chooseSetting(control, "Auto Standby");

        AlertDialog dialog = (AlertDialog) awaitDialog(browser().getChildFragmentManager(), SingleSelectionDialogFragment.class::isInstance);
        ListView choices = dialog.getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) {
            offered.add(choices.getItemAtPosition(i).toString());
        }
        assertEquals(Arrays.asList("on", "off"), offered);
        assertEquals("the current value is not marked", 0, choices.getCheckedItemPosition());
        choices.performItemClick(null, 1, 1);

        assertTrue("not changed", StartFlow.await(() -> "off".equals(speaker.getSetting("autoStandby")), WAIT_MS));
        assertTrue("its row does not show it", StartFlow.await(
                () -> StartFlow.hasText(settingRow(control, "Auto Standby"), "off"), WAIT_MS));
        assertFalse("the dialog stayed", dialog.isShowing());
    }

    /** The version row of its System settings shows the software version its system information tells. */
    @Test
    public void theSystemSettingsShowTheSpeakersSoftwareVersion() throws Exception {
        chooseSetting(control, "System");
        assertTrue("its row does not show the speaker's version",
                StartFlow.await(() -> StartFlow.hasText(settingRow(control, "Software Version"), "1.00"), WAIT_MS));
    }

    /**
     * The name dialog shows the speaker's name, takes no empty name, and hands the new one on to
     * the notice; the notice's change button renames the speaker and closes its screen.
     */
    @Test
    public void theSpeakerIsRenamedThroughTheNameDialog() throws Exception {
        chooseSetting(control, "System");
        String before = speaker.getSetting("deviceName");
        assertTrue("its row does not show the speaker's name",
                StartFlow.await(() -> StartFlow.hasText(settingRow(control, "Device Name"), before), WAIT_MS));

        chooseSetting(control, "Device Name");

        AlertDialog nameDialog = (AlertDialog) awaitDialog(control.getSupportFragmentManager(), f -> "dialogDeviceName".equals(f.getTag()));
        EditText name = StartFlow.find(nameDialog.getWindow().getDecorView(), EditText.class);
        assertEquals(before, name.getText().toString());
        name.setText("");
        assertFalse("an empty name is taken", nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Kitchen");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.idle();

        AlertDialog notice = (AlertDialog) awaitDialog(control.getSupportFragmentManager(), f -> "dialogDeviceNameWarning".equals(f.getTag()));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("not renamed", StartFlow.await(() -> "Kitchen".equals(speaker.getSetting("deviceName")), WAIT_MS));
        assertTrue("the screen stayed", control.isFinishing());
    }

    /** The time zone list shows each zone with its offset; the zone tapped there reaches the speaker. */
    @Test
    public void aTimeZoneChosenFromItsListReachesTheSpeaker() throws Exception {
        chooseSetting(control, "System");
        chooseSetting(control, "Time Zone");

        ListView zones = (ListView) StartFlow.waitFor(control, "Xb", v -> ((ListView) v).getChildCount() > 0);
        TimeZone zone = (TimeZone) zones.getItemAtPosition(0);
        assertTrue("its row does not show the zone's name and offset",
                StartFlow.hasText(zones.getChildAt(0), TimeZoneUtil.getDisplayNameWithRegion(zone))
                        && StartFlow.hasText(zones.getChildAt(0), TimeZoneUtil.formatGmtOffset(zone)));
        zones.performItemClick(zones.getChildAt(0), 0, 0);

        assertTrue("not changed", StartFlow.await(
                () -> TimeZoneUtil.formatIdWithOffset(zone).equals(speaker.getSetting("system-timezone")), WAIT_MS));
    }

    /**
     * The action log's own settings (named as the app names them) once the speaker has told its
     * agreement: its row takes a finger tap, and each answer given in the privacy policy dialog
     * that the tap opens is recorded on the speaker, the consent and then the refusal.
     */
    @Test
    public void theActionLogRowTakesATapAndTheSpeakerRecordsConsentAndRefusal() throws Exception {
        String title = control.getString(R.string.E9);
        assertTrue("the speaker's agreement is not read", StartFlow.await(() -> {
            TreeItem<?, ?> root = SettingsProvider.getInstance().getTreeItem();
            for (Object log : root == null ? Collections.emptyList() : root.getChildren()) {
                List<?> rows = ((TreeItem<?, ?>) log).getChildren();
                if (!rows.isEmpty() && title.equals(((TreeItem<?, ?>) rows.get(0)).getTitlePresenter().getText())) {
                    return ((TreeItem<?, ?>) rows.get(0)).getLabel() != null;
                }
            }
            return false;
        }, WAIT_MS));
        chooseSetting(control, title);
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            View[] row = new View[1];
            assertTrue("its row is not shown", StartFlow.await(() -> {
                row[0] = settingRow(control, title);
                ListView list = row[0] == null ? null : (ListView) row[0].getParent();
                return list != null && ((TreeItem<?, ?>) list.getItemAtPosition(list.getPositionForView(row[0]))).getLabel() != null;
            }, WAIT_MS));
            StartFlow.tap(row[0].findViewById(R.id.Ae));

            AlertDialog dialog = (AlertDialog) awaitDialog(control.getSupportFragmentManager(), EulaPpPpUsageDialogFragment.class::isInstance);
            dialog.getButton(button).performClick();
            String recorded = button == DialogInterface.BUTTON_POSITIVE ? "agreed" : "notAgreed";
            assertTrue("not recorded: " + recorded, StartFlow.await(() -> recorded.equals(speaker.getActionLogAgreement()), WAIT_MS));
        }
    }

    private SettingsBrowseFragment browser() {
        return WifiSpeakerScreens.shownFragment(control, SettingsBrowseFragment.class);
    }
}
