package com.draratro.songpal.app.view.functions.functionlist;

import static com.draratro.songpal.start.StartFlow.functionRow;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The function list of a Wi-Fi speaker's control screen, which follows what the speaker tells
 * after the list is built: a speaker that gives its settings menu late gets its Settings row on
 * the screen already open.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionListFragmentTest {

    private WifiSpeakerScreens speaker;

    @After
    public void close() {
        if (speaker != null) speaker.close();
    }

    @Test
    public void settingsGivenAfterTheListIsBuiltJoinItOnTheFirstVisit() throws Exception {
        speaker = new WifiSpeakerScreens(SpeakerStandIn::holdSettingsMenu);
        DeviceControlActivity control = speaker.openControlScreen();
        RecyclerView functions = (RecyclerView) StartFlow.waitFor(control, "mb", v -> ((RecyclerView) v).getChildCount() > 0);
        // The list has read the speaker's functions (the same load asks for its settings menu).
        assertTrue("the speaker's functions were not read", StartFlow.await(() -> speaker.link.speaker.getCalls()
                .stream().anyMatch(call -> call.endsWith("/getSupportedPlaybackFunction"))));
        String title = control.getString(R.string.settings_title);
        assertNull("Settings listed before the speaker gave its menu", functionRow(functions, title));

        speaker.link.speaker.releaseSettingsMenu();

        assertTrue("no Settings in the function list", StartFlow.await(() -> {
            try {
                return functionRow(functions, title) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
