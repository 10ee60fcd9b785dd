package com.draratro.songpal.app.view.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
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
 * Adding a device from the main screen: the add button opens the setup flow, which (without NFC)
 * starts at the power-on guide; its next button leads to the Bluetooth pairing guide, and that one's
 * to the guide that opens the phone's Bluetooth settings to pair there.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void addButtonOpensThePowerOnGuideWhichLeadsToPairingInTheBluetoothSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);

        StartFlow.waitFor(main, "ha", v -> true).performClick();
        StartFlow.idle();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity setup = (FragmentActivity) StartFlow.launch(next);
        Fragment first = setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertEquals(DevicePowerOnGuideManualFragment.class, first.getClass());

        first.getView().findViewById(R.id.w9).performClick();
        StartFlow.idle();
        Fragment second = setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertEquals(DeviceBtParingGuideFragment.class, second.getClass());

        // The pairing guide leads to the guide for the phone's Bluetooth settings, which opens them.
        second.getView().findViewById(R.id.next_button_layout).performClick();
        StartFlow.idle();
        Fragment third = setup.getSupportFragmentManager().findFragmentById(R.id.Q2);
        assertEquals(SystemBtSettingGuideFragment.class, third.getClass());
        third.getView().findViewById(R.id.button_layout).performClick();
        Intent settings;
        do {
            settings = shadowOf(app).getNextStartedActivity();
        } while (settings != null && !Settings.ACTION_BLUETOOTH_SETTINGS.equals(settings.getAction()));
        assertNotNull("the Bluetooth settings were not opened", settings);
    }
}
