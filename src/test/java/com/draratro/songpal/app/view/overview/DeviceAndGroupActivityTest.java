package com.draratro.songpal.app.view.overview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.start.StartFlow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen after the EULA was accepted: the phone itself is listed as the first card, and
 * tapping it starts the phone's control screen for the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndGroupActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void listsThePhoneAndItsCardOpensItsControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        assertEquals(DeviceAndGroupActivity.class, main.getClass());

        Intent next = MainScreen.tapPhoneCard(app, main);
        RecyclerView list = main.findViewById(R.id.D7);
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.ci), name.getText().toString());
        assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((CardAdapter) list.getAdapter()).getCard(0).getDeviceId().getUuid(),
                next.getSerializableExtra("TARGET_DEVICE_UUID"));
    }
}
