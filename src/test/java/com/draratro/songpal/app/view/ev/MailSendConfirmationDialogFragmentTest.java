/*
 * Checks that MailSendConfirmationDialogFragment, made with newInstance(target), reports a
 * positive-button click to its target fragment and ignores a negative one. setUp attaches the
 * target, shows the dialog and takes its AlertDialog. Each test clicks one button, runs the main
 * looper and then reads the target's counter.
 */
package com.draratro.songpal.app.view.ev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailSendConfirmationDialogFragmentTest {

    /** Stands where ReplyCandidateSelectionFragment stands: the fragment the dialog reports to. */
    public static class TargetFragment extends Fragment
            implements MailSendConfirmationDialogFragment.OnPositiveButtonClickedListener {
        /**
         * Counts calls to onPositiveButtonClicked; setUp makes a fresh target for each test, so
         * every test starts at 0.
         */
        int positiveClicks;

        @Override
        public void onPositiveButtonClicked() {
            positiveClicks++;
        }
    }

    private TargetFragment target;
    private AlertDialog dialog;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        target = new TargetFragment();
        // commitNow attaches the target at once, so it is in the fragment manager before
        // newInstance(target) refers to it.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        MailSendConfirmationDialogFragment fragment = MailSendConfirmationDialogFragment.newInstance(target);
        fragment.show(activity.getSupportFragmentManager(), MailSendConfirmationDialogFragment.class.getName());
        // show() commits its transaction later; running the main looper creates the dialog, so
        // getDialog() does not return null.
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) fragment.getDialog();
    }

    @Test
    public void sendAsksThenReportsOnlyThePositiveButton() {
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any callback the click posted, so a report of the negative button would already
        // show in the count.
        ShadowLooper.idleMainLooper();
        assertEquals(0, target.positiveClicks);
    }

    @Test
    public void positiveButtonReachesTheTargetFragment() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly 1: one click gives one report.
        assertEquals(1, target.positiveClicks);
    }
}
