package com.draratro.songpal.app.view.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;

/**
 * The speaker setup as the main screen's add button starts it, the Bluetooth speaker chosen: the
 * way to the guide to the phone's Bluetooth settings, where a speaker may connect over SPP, and
 * the completion step's done button at its end.
 */
final class BtSetupSteps {

    private BtSetupSteps() {
    }

    /** Opens the main screen and goes through the setup to the Bluetooth settings guide. */
    static FragmentActivity open(Application app) throws Exception {
        Activity main = MainScreen.open(app);
        StartFlow.waitFor(main, "ha", v -> true).performClick();
        StartFlow.idle();
        FragmentActivity setup = (FragmentActivity) StartFlow.launch(
                shadowOf(main).getNextStartedActivityForResult().intent);
        current(setup).getView().findViewById(R.id.w9).performClick();
        StartFlow.idle();
        current(setup).getView().findViewById(R.id.next_button_layout).performClick();
        StartFlow.idle();
        assertEquals(SystemBtSettingGuideFragment.class, current(setup).getClass());
        return setup;
    }

    /** The completion step's done button: the setup ends, with the speaker's id as its result. */
    static void done(FragmentActivity setup, DeviceModel model) {
        current(setup).getView().findViewById(R.id.done_button).performClick();
        StartFlow.idle();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(model.getDevice().getId().getUuid(),
                shadowOf(setup).getResultIntent().getSerializableExtra("TARGET_DEVICE_UUID"));
    }

    /** The setup's step now shown. */
    static Fragment current(FragmentActivity setup) {
        return setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
    }
}
