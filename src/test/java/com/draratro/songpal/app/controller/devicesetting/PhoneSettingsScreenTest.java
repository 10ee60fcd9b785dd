/*
 * Drives the phone's own settings screen through DeviceControlActivity as a user would. The main
 * screen is opened and the phone card tapped, and the intent this gives starts the activity. Rows
 * are found by their text, first in the function list and then in the SettingsBrowseFragment's
 * ListView. StartFlow.await polls until the expected view appears, because the lists fill in after
 * the clicks. tearDown stops the activity and, in a finally block, unbinds the application's
 * services.
 */
package com.draratro.songpal.app.controller.devicesetting;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.chooseSetting;
import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.shownFragment;
import static com.draratro.songpal.start.StartFlow.find;
import static com.draratro.songpal.start.StartFlow.functionRow;
import static com.draratro.songpal.start.StartFlow.hasText;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.SelectionListFragment;
import com.draratro.songpal.start.StartFlow;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone's own settings screen, opened as the user opens it: the phone's card on the main
 * screen, then Settings in its function list. The screen's browser is built from the phone's player
 * (the playback service the screen hands to the controllers), so it lists the phone's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsScreenTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    /**
     * Null until a test builds the activity, so tearDown skips the lifecycle calls when building
     * failed.
     */
    private ActivityController<DeviceControlActivity> control;

    @After
    public void tearDown() {
        try {
            if (control != null) {
                // The activity is taken through pause and stop before destroy, the order Android
                // uses.
                control.pause().stop().destroy();
            }
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
        }
    }

    @Test
    public void thePhonesSettingsScreenListsItsOutputSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // tapPhoneCard gives the intent the activity is built with; setup() takes the activity
        // through its lifecycle up to visible.
        control = Robolectric.buildActivity(DeviceControlActivity.class,
                MainScreen.tapPhoneCard(app, MainScreen.open(app))).setup();
        DeviceControlActivity screen = control.get();
        // Waits until the RecyclerView that StartFlow.waitFor finds under mb has at least one
        // child.
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        View settings = functionRow(functions, app.getString(R.string.settings_title));
        // functionRow gives null when no row has the text, which produces the clearer failure
        // message here.
        assertTrue("no Settings in the function list", settings != null);

        settings.performClick();

        // The row with the jc string is expected once the settings browser has been built from the
        // phone's player.
        String output = app.getString(R.string.jc);
        assertTrue("the settings screen does not list the phone's output settings",
                StartFlow.await(() -> listedRow(settingsList(screen), output) != null));
    }

    /** Back from the choices of the phone's DSD filter shows its DSD playback settings again, the filter's row among them. */
    @Test
    public void backFromTheDsdFilterChoicesShowsTheDsdPlaybackSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        control = Robolectric.buildActivity(DeviceControlActivity.class,
                MainScreen.tapPhoneCard(app, MainScreen.open(app))).setup();
        DeviceControlActivity screen = control.get();
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(screen, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        // There is no null check here: a missing Settings row throws NullPointerException, which
        // the first test reports more clearly.
        functionRow(functions, app.getString(R.string.settings_title)).performClick();
        // Each chooseSetting goes one level deeper: jc, then Yb, then the filter row ac.
        chooseSetting(screen, app.getString(R.string.jc));
        chooseSetting(screen, app.getString(R.string.Yb));
        String filter = app.getString(R.string.ac);
        chooseSetting(screen, filter);
        // The SelectionListFragment appearing is the sign that the filter row opened its choices.
        assertTrue("the filter's choices did not open", StartFlow.await(() -> shownFragment(screen, SelectionListFragment.class) != null));

        // Back must close the choice list and return to the list that holds the filter row.
        screen.onBackPressed();

        assertTrue("the DSD playback settings do not list the filter's row again",
                StartFlow.await(() -> shownFragment(screen, SelectionListFragment.class) == null && listedRow(settingsList(screen), filter) != null));
    }

    private static ListView settingsList(DeviceControlActivity screen) {
        // The first SettingsBrowseFragment with a view is used; a fragment whose view is null is
        // not being shown, so it is skipped.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsBrowseFragment && fragment.getView() != null) {
                return find(fragment.getView(), ListView.class);
            }
        }
        return null;
    }

    /** The row of the list that shows this text, as its adapter draws it (the list shows only the rows it has room for). */
    private static View listedRow(ListView list, String text) {
        // A null list or adapter means the screen is not ready yet; returning null lets await keep
        // polling.
        if (list == null || list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is asked for every position with no view to recycle, so rows outside the
            // visible area are drawn and can be found too.
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, text)) return row;
        }
        return null;
    }
}
