/*
 * Tests the caution fragment for a cast app, hosted in a bare activity. setUp adds the fragment
 * with a back stack entry and idles the main looper so the commit runs. Each test clicks a button
 * through the layout's view binding, idles the looper again, and then inspects two things: the
 * intent the shadow application recorded as started, and the fragment's child fragments, where the
 * store dialog is added. Whether the cast app counts as installed depends only on whether the test
 * registered its activity with the shadow package manager.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.view.functions.GoogleCastStoreJumpDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Google Cast caution screen the dashboard opens for a cast app: its texts name the app, and
 * its button opens the cast app on its device tab when installed, or the store dialog otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCastAppCautionFragmentTest {

    private FragmentActivity activity;
    private GoogleCastAppCautionFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app name passed here must appear in both formatted texts.
        fragment = GoogleCastAppCautionFragment.newInstance("Radio X");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
        // commit is asynchronous, so the looper is idled to attach the fragment and create its
        // view.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void textsNameTheApp() {
        // Both strings are formatted with the app name, so these checks fail if the fragment drops
        // the argument.
        assertNotNull(findText(fragment.getView(), activity.getString(R.string.L7, "Radio X")));
        assertNotNull(findText(fragment.getView(), activity.getString(R.string.O7, "Radio X")));
    }

    @Test
    public void castAppMissingShowsStoreDialog() {
        clickCastButton();

        // An empty child list yields null, so the instanceof check fails instead of get(0)
        // throwing.
        Fragment dialog = fragment.getChildFragmentManager().getFragments().isEmpty()
                ? null : fragment.getChildFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof GoogleCastStoreJumpDialogFragment);
        // Without the cast app registered, the button shows the dialog and starts no activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    /** On a device with no store app the store button opens nothing and the screen stays. */
    @Test
    public void storeButtonWithoutAStoreAppKeepsTheScreen() {
        // With checkActivities on, Robolectric throws for an intent that no registered activity
        // resolves instead of recording it, so the store button finds no store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        clickCastButton();

        GoogleCastStoreJumpDialogFragment dialog =
                (GoogleCastStoreJumpDialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // The fragment must survive the failed start and stay resumed.
        assertTrue(fragment.isResumed());
    }

    @Test
    public void castAppInstalledOpensItsDeviceTab() {
        // Registers an activity whose package is AddAppsUtil.firstPartyAppName and whose class is
        // AddAppsUtil.secondPartyAppName, so the cast app counts as installed.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(
                activityInfo(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName));

        clickCastButton();

        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // The started intent must carry AddAppsUtil.thirdPartyAppName as its action and target the
        // registered component exactly.
        assertEquals(AddAppsUtil.thirdPartyAppName, started.getAction());
        assertEquals(new ComponentName(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName),
                started.getComponent());
        // When the app is installed, no store dialog is added.
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void closeLeavesTheScreen() {
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The close button's click must pop the entry setUp pushed, taking the count from 1 to 0.
        fragmentBinding().closeButton.getRoot().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private void clickCastButton() {
        fragmentBinding().googleCastButton.getRoot().performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Binds a fresh binding to the fragment's current view on each call, so it needs the view to
     * exist.
     */
    private com.draratro.songpal.databinding.GoogleCastAppCautionLayoutBinding fragmentBinding() {
        return com.draratro.songpal.databinding.GoogleCastAppCautionLayoutBinding.bind(fragment.getView());
    }

    /**
     * The application info carries the same package name as the activity, so the registered entry
     * is complete for the package manager lookup.
     */
    private static android.content.pm.ActivityInfo activityInfo(String pkg, String cls) {
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = pkg;
        info.name = cls;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; contentEquals
     * compares any CharSequence, styled or not, by its characters.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
