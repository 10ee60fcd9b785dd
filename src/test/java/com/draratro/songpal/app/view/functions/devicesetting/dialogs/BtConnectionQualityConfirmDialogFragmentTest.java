package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The confirmation a Bluetooth speaker's settings ask before a setting that changes the
 * connection quality.
 */
@RunWith(RobolectricTestRunner.class)
public class BtConnectionQualityConfirmDialogFragmentTest {

    /** The confirmation showing when the screen turns is shown again by the new screen. */
    @Test
    public void theConfirmationComesBackWhenTheScreenTurns() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new BtConnectionQualityConfirmDialogFragment("SRS-XB43")
                .show(controller.get().getSupportFragmentManager(), "quality");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.recreate();

        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("quality")
                instanceof BtConnectionQualityConfirmDialogFragment);
    }
}
