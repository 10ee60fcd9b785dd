package com.draratro.songpal.app.view.functions.functionlist;

import static com.draratro.songpal.app.view.functions.WifiSpeakerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.app.view.functions.ia.IASetupActivity;
import com.draratro.songpal.app.view.functions.ia.IASetupWelcomeFragment;
import com.draratro.songpal.databinding.AlexaInitialSetupNotificationLayoutBinding;
import com.draratro.songpal.databinding.IaSetupWelcomeLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.start.StartFlow;
import com.draratro.stubs.speaker.SpeakerStandIn;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.PackageUtil;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The "Don't show again" box of the offers the control screen makes once per run of the app, the
 * Alexa setup (to an unregistered Alexa speaker) and then the 360 Reality Audio setup: ticked, the
 * offer does not come back for the speaker when the app runs again; unticked, it does.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupOffersDontShowAgainTest {

    private static final String ALEXA_OFFER = AlexaInitialSetupEnabledNotificationFragment.class.getName();
    private static final String IA_WELCOME = IASetupWelcomeFragment.class.getName();

    private WifiSpeakerScreens speaker;

    /** Alexa built in, not registered, an app for 360 Reality Audio; its settings menu comes late. */
    private static void alexaAnd360(SpeakerStandIn s) {
        s.declareFeature("alexaMaster");
        s.declareFeature("360ra");
        s.holdSettingsMenu();
        try {
            s.addProviderApp("Spatial Music", "com.example.spatialmusic", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void close() {
        if (speaker != null) speaker.close();
    }

    @Test
    public void aTickedOfferStaysAwayWhenTheAppRunsAgainAndAnUntickedOneComesBack() throws Exception {
        speaker = new WifiSpeakerScreens(SetupOffersDontShowAgainTest::alexaAnd360);
        DeviceControlActivity control = openControlScreen();
        assertTrue("no offer to set up Alexa", StartFlow.await(() -> shown(control, ALEXA_OFFER)));
        AlexaInitialSetupNotificationLayoutBinding alexa = AlexaInitialSetupNotificationLayoutBinding.bind(
                control.getSupportFragmentManager().findFragmentByTag(ALEXA_OFFER).getView());
        alexa.checkBox.performClick();
        alexa.button.performClick();
        welcomePage(openIASetup()).button.performClick();

        speaker = speaker.restart(SetupOffersDontShowAgainTest::alexaAnd360);
        DeviceControlActivity again = openControlScreen();
        IaSetupWelcomeLayoutBinding welcome = welcomePage(openIASetup());
        assertNull("the Alexa offer came back", again.getSupportFragmentManager().findFragmentByTag(ALEXA_OFFER));
        assertEquals(AlexaStatus.RegistrationStatus.UNREGISTERED, speaker.model.getAlexaRegistrationStatus());
        welcome.checkBox.performClick();
        welcome.button.performClick();

        speaker = speaker.restart(SetupOffersDontShowAgainTest::alexaAnd360);
        DeviceControlActivity third = openControlScreen();
        // Skipping the 360 Reality Audio setup leaves nothing on the screens; the app logs it.
        assertTrue("the 360 Reality Audio choice was not read", StartFlow.await(() -> ShadowLog.getLogsForTag("FLBaseFragment")
                .stream().anyMatch(item -> "isShowSony360RASetupDeclined".equals(item.msg))));
        assertNull(third.getSupportFragmentManager().findFragmentByTag(ALEXA_OFFER));
        assertFalse(speaker.model.isDashboardLoaded());
        assertNull(WifiSpeakerScreens.startedScreen(IASetupActivity.class));
    }

    /**
     * The control screen as the speaker's card opens it: its task (MoveToDashboardTask) first
     * records the speaker as known, the row the choices are written to. The speaker gives its
     * settings menu once it has given its apps.
     */
    private DeviceControlActivity openControlScreen() throws Exception {
        DeviceId id = speaker.model.getDevice().getId();
        speaker.link.service.getFoundation().getDeviceRegistry().reregisterDevice(id);
        assertTrue("the speaker was not recorded as known", StartFlow.await(() ->
                new FoundationDatabase(PackageUtil.getVersionCode()).getLatestMap().containsKey(id.toString())));
        DeviceControlActivity control = speaker.openControlScreen();
        assertTrue("the apps were not read", StartFlow.await(() -> speaker.model.getDevice().getScalar() != null
                && !speaker.model.getDevice().getScalar().getServiceProviderApps().isEmpty()));
        speaker.link.speaker.releaseSettingsMenu();
        return control;
    }

    private IASetupActivity openIASetup() throws Exception {
        assertTrue("the 360 Reality Audio setup did not start", StartFlow.await(() -> speaker.model.isDashboardLoaded()));
        Intent next = WifiSpeakerScreens.startedScreen(IASetupActivity.class);
        assertNotNull("the 360 Reality Audio setup did not start", next);
        IASetupActivity setup = speaker.open(IASetupActivity.class, next);
        assertTrue("no welcome page", StartFlow.await(() -> shown(setup, IA_WELCOME)));
        return setup;
    }

    private static IaSetupWelcomeLayoutBinding welcomePage(IASetupActivity setup) {
        return IaSetupWelcomeLayoutBinding.bind(setup.getSupportFragmentManager().findFragmentByTag(IA_WELCOME).getView());
    }
}
