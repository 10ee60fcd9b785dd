package com.draratro.songpal.app.view.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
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
 * The information list, opened from the phone's control screen menu. A phone held upright closes
 * it at once; held sideways it asks for the information, which needs the advertising id of Play
 * services: this host has none, so the screen shows its "information cannot be got" section.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationListActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    @Test
    public void controlScreenMenuOpensTheListWhichShowsWhyItIsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = MainScreen.open(app);
        Activity control = StartFlow.launch(MainScreen.tapPhoneCard(app, main));

        shadowOf(control).clickMenuItem(R.id.p);
        StartFlow.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationListActivity.class.getName(), next.getComponent().getClassName());

        assertTrue("a phone held upright closes the list", StartFlow.launch(next).isFinishing());

        RuntimeEnvironment.setQualifiers("+land");
        Activity info = StartFlow.launch(next);
        View error = StartFlow.waitFor(info, "I6", View::isShown);
        assertEquals(View.GONE, info.findViewById(R.id.H6).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.we).getVisibility());
        assertTrue(error.isShown());
    }
}
