/*
 * Checks AddAppsFragment against launcher entries registered in the shadow PackageManager: the
 * app's own entry is left out, a tapped row becomes checked, and a second opening of the screen
 * shows that row checked again. openList adds the fragment to a new activity and polls until the
 * list has an adapter, because the entries are read on a worker thread. It then lays the list out
 * so that its rows exist as child views.
 */
package com.draratro.songpal.app.view.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddAppsFragmentTest {

    /**
     * Fills in a package, an activity name made from it by adding ".MainActivity", a non-localized
     * label and the application's package name.
     */
    private static ResolveInfo launcher(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /** Opens the screen and waits for the list, which is read on a worker thread. */
    private static RecyclerView openList() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddAppsFragment fragment = new AddAppsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Up to 100 rounds of 50 ms, about 5 s in all: the sleep gives the worker time to finish,
        // and idling the main looper runs whatever it posted to set the adapter.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(list.getAdapter());
        // Measuring and laying out the list creates the row views that getChildAt reads in the
        // test.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void listsOtherLauncherAppsAndRemembersTheTappedOne() throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String ownPackage = RuntimeEnvironment.getApplication().getPackageName();
        // Both entries answer the same MAIN/LAUNCHER intent, and one of them is the app's own
        // package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(main, launcher(ownPackage, "Own"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(main, launcher("com.example.radio", "Radio"));

        // The app itself is never offered.
        RecyclerView list = openList();
        // One item out of two registered entries: only the app's own entry is dropped.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Radio", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
        CheckBox box = list.getChildAt(0).findViewById(R.id.check_box);
        assertFalse(box.isChecked());

        // The click goes to the row, not to the box, so it is the row's click handler that sets
        // the check.
        list.getChildAt(0).performClick();
        assertTrue(box.isChecked());

        // Opening the screen again reads the registration back.
        RecyclerView again = openList();
        assertTrue(((CheckBox) again.getChildAt(0).findViewById(R.id.check_box)).isChecked());
    }
}
