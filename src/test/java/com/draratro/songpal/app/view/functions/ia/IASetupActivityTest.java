package com.draratro.songpal.app.view.functions.ia;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.databinding.IaSetupWelcomeLayoutBinding;
import com.draratro.songpal.start.StartFlow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 360 Reality Audio setup of a Wi-Fi speaker that names apps for it: its control screen
 * opens the setup on its welcome page, whose next step lists the apps the speaker named; opened
 * from the settings, the page only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class IASetupActivityTest {

    private static final String WELCOME = IASetupWelcomeFragment.class.getName();
    private static final String APPS = IASetupIntroSpAppFragment.class.getName();

    private WifiSpeakerScreens speaker;

    @Before
    public void connect() throws Exception {
        speaker = new WifiSpeakerScreens(s -> {
            s.declareFeature("360ra");
            s.holdSettingsMenu();
            try {
                s.addProviderApp("Spatial Music", "com.example.spatialmusic", "");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @After
    public void close() {
        speaker.close();
    }

    @Test
    public void theControlScreenOpensTheSetupWhoseNextStepListsTheSpeakersApps() throws Exception {
        IASetupActivity setup = openFromControlScreen();
        IaSetupWelcomeLayoutBinding welcome = welcomePage(setup);
        assertTrue("no next step", welcome.secondButton.isShown());
        welcome.secondButton.performClick();
        assertTrue("no list of apps", StartFlow.await(() -> shown(setup, APPS) && apps(setup).getChildCount() > 0));
        TextView name = apps(setup).getChildAt(0).findViewById(R.id.spapp_item_name);
        assertEquals("Spatial Music", name.getText().toString());
        assertTrue(speaker.link.speaker.getCalls().contains("appControl/getApplicationList"));
    }

    /** An app that the phone does not have, tapped with a finger in the list, offers its store. */
    @Test
    public void anAppTappedInTheListOffersItsStore() throws Exception {
        IASetupActivity setup = openFromControlScreen();
        welcomePage(setup).secondButton.performClick();
        assertTrue("no list of apps", StartFlow.await(() -> shown(setup, APPS) && apps(setup).getChildCount() > 0));
        StartFlow.tap(apps(setup).getChildAt(0).findViewById(R.id.spapp_item));
        Fragment list = setup.getSupportFragmentManager().findFragmentByTag(APPS);
        assertTrue("the store was not offered", StartFlow.await(() -> list.getChildFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof IAStoreJumpDialogFragment)));
    }

    /** Opened from the speaker's settings (as its settings row opens it), the page only closes. */
    @Test
    public void openedFromTheSettingsTheWelcomePageHasNoNextStep() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IASetupActivity.class)
                .putExtra("target_device_id_uuid", speaker.model.getDevice().getId().getUuid())
                .putExtra("transition_from_setting", true);
        IASetupActivity setup = speaker.open(IASetupActivity.class, intent);
        assertTrue("no welcome page", StartFlow.await(() -> shown(setup, WELCOME)));
        IaSetupWelcomeLayoutBinding welcome = welcomePage(setup);
        assertFalse(welcome.secondButton.isShown());
        assertTrue(welcome.button.isShown());
    }

    /** The control screen opens the setup by itself once it has read the speaker's apps. */
    private IASetupActivity openFromControlScreen() throws Exception {
        DeviceControlActivity control = speaker.openControlScreen();
        // The dashboard asks for the apps before the settings; the setup checks happen after the
        // settings are read, so a speaker slow with its settings menu has given its apps by then.
        assertTrue("the apps were not read", StartFlow.await(() -> speaker.model.getDevice().getScalar() != null
                && !speaker.model.getDevice().getScalar().getServiceProviderApps().isEmpty()));
        speaker.link.speaker.releaseSettingsMenu();
        assertTrue("the setup did not start", StartFlow.await(() -> speaker.model.isDashboardLoaded()));
        Intent next = WifiSpeakerScreens.startedScreen(IASetupActivity.class);
        assertNotNull("the setup did not start", next);
        assertFalse(next.getBooleanExtra("transition_from_setting", true));
        IASetupActivity setup = speaker.open(IASetupActivity.class, next);
        assertTrue("no welcome page", StartFlow.await(() -> shown(setup, WELCOME)));
        assertFalse(control.isFinishing());
        return setup;
    }

    private static IaSetupWelcomeLayoutBinding welcomePage(IASetupActivity setup) {
        return IaSetupWelcomeLayoutBinding.bind(setup.getSupportFragmentManager().findFragmentByTag(WELCOME).getView());
    }

    private static RecyclerView apps(IASetupActivity setup) {
        return setup.getSupportFragmentManager().findFragmentByTag(APPS).getView().findViewById(R.id.wc);
    }
}
