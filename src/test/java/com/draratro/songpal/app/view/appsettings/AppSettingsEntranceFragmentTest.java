/*
 * Drives the app from the main screen into the phone's control screen, opens the app settings
 * through that screen's menu, and finds the row whose title is the string R.string.d0. The row's
 * check box shows the opposite of MediaLibSettings.isSyncEnabled: it is checked when sync is off.
 * One tap on the row flips the stored setting, and the box flips with it, so that relation holds
 * both before and after the tap.
 */
package com.draratro.songpal.app.view.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.start.StartFlow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app settings, opened from the phone's control screen menu: the list shows the app's own
 * settings, and tapping the video row turns the stored setting and its check box over.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsEntranceFragmentTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void controlScreenMenuOpensAppSettingsWhoseVideoRowToggles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        // The control screen is launched from the intent that tapping the phone's card yields.
        FragmentActivity control = (FragmentActivity) StartFlow.launch(MainScreen.tapPhoneCard(app, main));

        // The Robolectric shadow clicks the menu item directly, which runs the activity's menu
        // handling without the menu being drawn.
        shadowOf(control).clickMenuItem(R.id.i);
        StartFlow.idle();
        Fragment settings = control.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertEquals(AppSettingsEntranceFragment.class, settings.getClass());

        // Waits until the settings list has laid out at least three rows, so the title scan below
        // sees them.
        ListView list = (ListView) StartFlow.waitFor(control, "D7", v -> ((ListView) v).getChildCount() >= 3);
        int videoRow = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            // There is no break, so if two rows carried the title the last one would win; -1
            // remains when none matches.
            if (app.getString(R.string.d0).contentEquals(title.getText())) videoRow = i;
        }
        assertNotEquals("no video row", -1, videoRow);
        boolean hidden = MediaLibSettings.isSyncEnabled(app);
        // The check box is the first child of the row's widget frame.
        CheckBox box = (CheckBox) ((android.view.ViewGroup) list.getChildAt(videoRow).findViewById(android.R.id.widget_frame)).getChildAt(0);
        assertEquals(!hidden, box.isChecked());

        View row = list.getChildAt(videoRow);
        list.performItemClick(row, videoRow, list.getItemIdAtPosition(videoRow));
        StartFlow.idle();
        assertEquals(!hidden, MediaLibSettings.isSyncEnabled(app));
        // Looked up again from the current row so the assertion reads the view the row holds after
        // the click.
        box = (CheckBox) ((android.view.ViewGroup) list.getChildAt(videoRow).findViewById(android.R.id.widget_frame)).getChildAt(0);
        assertEquals(hidden, box.isChecked());
    }
}
