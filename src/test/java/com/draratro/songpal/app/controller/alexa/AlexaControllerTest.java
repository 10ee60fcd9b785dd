/*
 * Connects a Wi-Fi speaker to a new FoundationService through WifiSpeakerOnFoundation. The speaker
 * is set to declare a feature or not, and to report an Alexa registration state. The device's
 * AlexaController is then asked whether to show the initial-setup notification. The callback's
 * answer is turned into a string and awaited while the main looper runs. Each test makes its own
 * link, and the @After method closes whichever one was made.
 */
package com.draratro.songpal.app.controller.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the app offers a Wi-Fi speaker's Alexa setup: only to a speaker with Alexa built in that
 * is not registered yet; the status the speaker gives is kept on its model either way.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaControllerTest {

    private WifiSpeakerOnFoundation link;

    @After
    public void close() {
        // link stays null when a test never built one or when the WifiSpeakerOnFoundation
        // constructor threw.
        if (link != null) link.close();
    }

    private DeviceModel connect(String feature, String registration) throws Exception {
        link = new WifiSpeakerOnFoundation();
        // With feature null nothing is declared, which is how a speaker without Alexa is produced.
        if (feature != null) link.speaker.declareFeature(feature);
        link.speaker.setAlexaRegistration(registration);
        DeviceModel model = link.connect();
        // connect() returns null after its 30 s wait, so failing here keeps a connection problem
        // apart from a wrong answer.
        assertNotNull("web API not connected", model);
        return model;
    }

    /** The answer of shouldDisplayAlexaInitialSetupNotification: "offer", "no offer" or "failure". */
    private String offer(DeviceModel model) throws InterruptedException {
        // Set from the callback and polled by await, so an AtomicReference is used; null means no
        // answer yet.
        AtomicReference<String> answer = new AtomicReference<>();
        model.getControllers().getAlexaController().shouldDisplayAlexaInitialSetupNotification(
                new AlexaController.ShouldDisplayNotificationCallback() {
                    @Override
                    public void onResult(boolean isShouldDisplay) {
                        answer.set(isShouldDisplay ? "offer" : "no offer");
                    }

                    @Override
                    public void onFailure() {
                        answer.set("failure");
                    }
                }, link.service, model.getDevice().getId());
        // await idles the main looper between polls so callbacks posted there can run; 10 s
        // without either callback fails the test.
        assertTrue("no answer", WifiSpeakerOnFoundation.await(() -> answer.get() != null, 10_000));
        return answer.get();
    }

    @Test
    public void anUnregisteredSpeakerIsOfferedTheSetupAndARegisteredOneIsNot() throws Exception {
        DeviceModel model = connect("alexaMaster", "unregistered");
        assertEquals("offer", offer(model));
        assertEquals(AlexaStatus.RegistrationStatus.UNREGISTERED, model.getAlexaRegistrationStatus());

        // The same model is asked again after the speaker's state changed, so "no offer" can only
        // come from a fresh query, not from the status stored on the model earlier.
        link.speaker.setAlexaRegistration("registered");
        assertEquals("no offer", offer(model));
        assertEquals(AlexaStatus.RegistrationStatus.REGISTERED, model.getAlexaRegistrationStatus());
    }

    @Test
    public void aSpeakerWithoutAlexaIsNotAskedForItsRegistration() throws Exception {
        DeviceModel model = connect(null, "unregistered");
        assertEquals("no offer", offer(model));
        // getCalls records the web API methods the speaker received; the answer must come without
        // the registration status being asked for.
        assertFalse(link.speaker.getCalls().contains("system/getAlexaRegistrationStatus"));
    }
}
