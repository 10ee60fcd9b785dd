/*
 * Walks the real start flow. StartFlow.cleanStart resets the state around the test,
 * MainScreen.open gets past the welcome screen, and the intent from tapping the phone's card is
 * launched as the control screen. From that screen's menu the test opens AboutFragment, scans the
 * list rows by title to check the version summary and find the licence row, then clicks that row.
 * Last, it checks that LicenseInformationFragment was added with its class name as its tag.
 */
package com.draratro.songpal.app.view.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "About this app", opened from the phone's control screen menu: it shows the app's version, and
 * its licence row opens the licence information.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void controlScreenMenuOpensAboutWhoseLicenceRowOpensTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        FragmentActivity control = (FragmentActivity) StartFlow.launch(MainScreen.tapPhoneCard(app, main));

        // R.id.g is the menu item as it stands; StartFlow.idle lets the fragment change it causes
        // finish before the fragment in R.id.Q2 is checked.
        shadowOf(control).clickMenuItem(R.id.g);
        StartFlow.idle();
        assertEquals(AboutFragment.class, control.getSupportFragmentManager().findFragmentById(R.id.Q2).getClass());

        // Waits until the D7 view has an adapter; the rows are then built straight from that
        // adapter, not read from the views on screen.
        ListView list = (ListView) StartFlow.waitFor(control, "D7", v -> ((ListView) v).getAdapter() != null);
        // The versionName from the package manager is what the version row's summary must show.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        int licence = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(android.R.id.title);
            // Rows without a title view are skipped, so only titled rows are matched against the
            // two strings.
            if (title == null) continue;
            if (app.getString(R.string.version_title).contentEquals(title.getText())) {
                assertEquals(version, ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
            }
            // Holds the index of the last row titled with the licence string; it stays -1 if there
            // is none, and the assertion below reports that.
            if (app.getString(R.string.license_info_title).contentEquals(title.getText())) licence = i;
        }
        assertNotEquals("no licence row", -1, licence);

        // A null view is enough here; the position and item id are what pick the row.
        list.performItemClick(null, licence, list.getItemIdAtPosition(licence));
        StartFlow.idle();
        assertEquals(LicenseInformationFragment.class,
                control.getSupportFragmentManager().findFragmentByTag(LicenseInformationFragment.class.getName()).getClass());
    }
}
