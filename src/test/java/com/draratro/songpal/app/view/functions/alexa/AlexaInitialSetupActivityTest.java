package com.draratro.songpal.app.view.functions.alexa;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.functionlist.AlexaInitialSetupEnabledNotificationFragment;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.databinding.AlexaInitialSetupFriendlyNameSelectionLayoutBinding;
import com.draratro.songpal.databinding.AlexaInitialSetupLanguageSelectionLayoutBinding;
import com.draratro.songpal.databinding.AlexaInitialSetupNotificationLayoutBinding;
import com.draratro.songpal.start.StartFlow;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alexa setup of a Wi-Fi speaker that has Alexa built in and is not registered yet: its control
 * screen offers the setup once the speaker's settings are read; the setup opens on its
 * confirmation page, whose next step reads the speaker's Alexa languages and shows them; the
 * language chosen there is written to the speaker before the names page.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaInitialSetupActivityTest {

    private static final String OFFER = AlexaInitialSetupEnabledNotificationFragment.class.getName();

    private WifiSpeakerScreens speaker;

    @Before
    public void connect() throws Exception {
        speaker = new WifiSpeakerScreens(s -> s.declareFeature("alexaFollower"));
    }

    @After
    public void close() {
        speaker.close();
    }

    @Test
    public void theControlScreenOffersTheSetupWhoseNextStepReadsTheSpeakersLanguages() throws Exception {
        AlexaInitialSetupActivity setup = openLanguagePage();
        assertTrue(speaker.link.speaker.getCalls().contains("system/getDeviceMiscSettings"));
        assertEquals("en-US", speaker.model.getControllers().getAlexaController().getLanguageData().getCurrentValue());
        TextView language = languagePage(setup).label;
        assertEquals("en-US", language.getText().toString());
    }

    /** A speaker without Alexa master mode: the language, then the name Alexa calls it by. */
    @Test
    public void theChosenLanguageIsWrittenToTheSpeakerAndTheNextPageOffersItsNames() throws Exception {
        AlexaInitialSetupActivity setup = openLanguagePage();
        languagePage(setup).label.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 2, 2);
        assertEquals("de-DE", languagePage(setup).label.getText().toString());
        assertEquals("en-US", speaker.link.speaker.getSetting("alexaLanguage"));

        languagePage(setup).secondButton.performClick();
        assertTrue("no page of names", StartFlow.await(() -> shown(setup, "FRIENDLY_NAME_SELECTION")));
        assertEquals("de-DE", speaker.link.speaker.getSetting("alexaLanguage"));
        ListView names = AlexaInitialSetupFriendlyNameSelectionLayoutBinding.bind(
                setup.getSupportFragmentManager().findFragmentByTag("FRIENDLY_NAME_SELECTION").getView()).listView;
        assertEquals(3, names.getAdapter().getCount());
    }

    /** Back goes one page back; on the first page it closes the setup. */
    @Test
    public void backReturnsToTheConfirmationPageAndThenClosesTheSetup() throws Exception {
        AlexaInitialSetupActivity setup = openLanguagePage();
        setup.onBackPressed();
        assertTrue("not back on the confirmation page", StartFlow.await(() -> shown(setup, "CONFIRMATION_BEFORE_SETUP")));
        assertFalse(setup.isFinishing());
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
    }

    /** A setup for a device the app does not know has no setup to finish: it opens and closes. */
    @Test
    public void aSetupForADeviceTheAppDoesNotKnowOpensAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlexaInitialSetupActivity.class)
                .putExtra("target_device_id_uuid", UUID.randomUUID())
                .putExtra("alexa_transition_type", AlexaInitialSetupActivity.TransitionType.INITIAL_SETUP);
        ActivityController<AlexaInitialSetupActivity> setup =
                Robolectric.buildActivity(AlexaInitialSetupActivity.class, intent).setup();
        setup.pause().stop().destroy();
        assertTrue(setup.get().isDestroyed());
    }

    /**
     * The offer covers the function list: a finger where the list shows its Audio In row opens
     * nothing; after Cancel that row takes the finger again and opens the player.
     */
    @Test
    public void theOfferCoversTheFunctionListUntilCancelled() throws Exception {
        speaker.link.speaker.selectSource("extInput:btAudio");
        DeviceControlActivity control = speaker.openControlScreen();
        assertTrue("no offer to set up Alexa", StartFlow.await(() -> shown(control, OFFER)));
        StartFlow.listedFunction(control, "Audio In"); // the list scrolled to that row; a finger on the list
        StartFlow.tap(control.findViewById(R.id.mb));
        assertFalse("a finger through the offer switched the source",
                StartFlow.await(() -> "extInput:line".equals(speaker.link.speaker.getPlayingUri()), 3000));

        View offer = control.getSupportFragmentManager().findFragmentByTag(OFFER).getView();
        StartFlow.tap(AlexaInitialSetupNotificationLayoutBinding.bind(offer).button);
        StartFlow.tap(StartFlow.listedFunction(control, "Audio In"));
        assertTrue("the source was not switched", StartFlow.await(() -> "extInput:line".equals(speaker.link.speaker.getPlayingUri())));
        assertTrue("its player did not open", StartFlow.await(() -> shown(control, FullPlayerFragment.class.getName())));
    }

    /** The control screen, its offer, the setup and its confirmation page, up to the languages. */
    private AlexaInitialSetupActivity openLanguagePage() throws Exception {
        DeviceControlActivity control = speaker.openControlScreen();
        assertTrue("no offer to set up Alexa", StartFlow.await(() -> shown(control, OFFER)));
        Fragment offer = control.getSupportFragmentManager().findFragmentByTag(OFFER);
        AlexaInitialSetupNotificationLayoutBinding.bind(offer.getView()).secondButton.performClick();

        Intent next = WifiSpeakerScreens.startedScreen(AlexaInitialSetupActivity.class);
        assertNotNull("the setup did not start", next);
        assertEquals(AlexaInitialSetupActivity.TransitionType.INITIAL_SETUP, next.getSerializableExtra("alexa_transition_type"));
        AlexaInitialSetupActivity setup = speaker.open(AlexaInitialSetupActivity.class, next);
        assertTrue("no confirmation page", StartFlow.await(() -> shown(setup, "CONFIRMATION_BEFORE_SETUP")));

        setup.findViewById(R.id.next_button).performClick();
        assertTrue("the languages were not shown", StartFlow.await(() -> shown(setup, "LANGUAGE_SELECTION")));
        return setup;
    }

    private static AlexaInitialSetupLanguageSelectionLayoutBinding languagePage(AlexaInitialSetupActivity setup) {
        return AlexaInitialSetupLanguageSelectionLayoutBinding.bind(
                setup.getSupportFragmentManager().findFragmentByTag("LANGUAGE_SELECTION").getView());
    }
}
