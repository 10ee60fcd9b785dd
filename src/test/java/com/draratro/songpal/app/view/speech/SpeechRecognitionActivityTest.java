package com.draratro.songpal.app.view.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.functions.WifiSpeakerScreens;
import com.draratro.songpal.start.StartFlow;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * The voice command of a car unit's screen opens the speech recognition screen, which listens
 * through Android's speech recognizer; the words heard go back to the car's screen, which shows
 * the voice search result for them: the functions that the words name (among them the contacts
 * app, which opens the contact chosen among those the words name).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionActivityTest {

    @Rule
    public final TestRule cleanStart = StartFlow.cleanStart();

    private SppSpeakerOnFoundation car;
    private ActivityController<AutomotiveControlActivity> carScreenController;

    @After
    public void disconnect() {
        StartFlow.closeScreen(carScreenController, () -> {
            if (car != null) car.close();
        });
    }

    @Test
    public void theCarsVoiceCommandSearchesForTheWordsHeard() throws Exception {
        ListView list = searchByVoice("jazz", "chess").getView().findViewById(R.id.Me);
        assertTrue("the voice search result lists nothing", StartFlow.await(() -> list.getChildCount() > 0));
        TextView found = list.getChildAt(0).findViewById(android.R.id.title);
        assertEquals(((DashboardPanel) list.getAdapter().getItem(0)).getTitle().getText(), found.getText().toString());
    }

    /**
     * Contacts, chosen in the voice search result when several of the phone's contacts hold the
     * words heard, lists those contacts by name; the one chosen opens in the contacts app.
     */
    @Test
    public void aContactChosenAmongThoseHoldingTheWordsHeardOpensInTheContactsApp() throws Exception {
        ContactsStandIn.install("Ann Lee", "Joanna Ray", "Bob Stone");
        Fragment result = searchByVoice("Ann");
        ListView list = result.getView().findViewById(R.id.Me);
        int[] row = {-1};
        assertTrue("no Contacts in the voice search result", StartFlow.await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if ("Contacts".contentEquals(((DashboardPanel) list.getItemAtPosition(i)).getTitle().getText())) row[0] = i;
            }
            return row[0] >= 0;
        }));
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);

        AlertDialog dialog = (AlertDialog) WifiSpeakerScreens.awaitDialog(result.getChildFragmentManager(),
                MatchedSpeechKeywordCandidateListDialogFragment.class::isInstance);
        ListView names = dialog.getListView();
        assertTrue("the dialog does not list the two contacts", StartFlow.await(() -> names.getChildCount() == 2));
        assertTrue("the row does not show the contact's name", StartFlow.hasText(names.getChildAt(1), "Joanna Ray"));
        names.performItemClick(names.getChildAt(1), 1, 1);

        Application app = RuntimeEnvironment.getApplication();
        Intent[] opened = new Intent[1];
        assertTrue("no contact opened", StartFlow.await(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) opened[0] = next;
            }
            return opened[0] != null;
        }));
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2), opened[0].getData());
    }

    /**
     * Android's speech recognizer is refused the microphone although the app may record (it is
     * blocked in the phone's privacy settings): the speech screen asks to open those settings, and
     * asks still once Android has recreated it, the phone turned.
     */
    @Test
    public void theBlockedMicrophonesDialogOutlivesTheScreensRecreation() throws Exception {
        ActivityController<SpeechRecognitionActivity> speech = Robolectric.buildActivity(
                SpeechRecognitionActivity.class, askByVoice().intent).setup();
        carScreenController.stop();
        shadowOf(waitForListening()).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        StartFlow.idle();
        WifiSpeakerScreens.awaitDialog(speech.get().getSupportFragmentManager(),
                MicrophoneAccessBlockConfirmationDialogFragment.class::isInstance);

        RuntimeEnvironment.setQualifiers("+land");
        speech.recreate();
        StartFlow.idle();
        AlertDialog dialog = (AlertDialog) WifiSpeakerScreens.awaitDialog(speech.get().getSupportFragmentManager(),
                MicrophoneAccessBlockConfirmationDialogFragment.class::isInstance);
        assertTrue(StartFlow.hasText(dialog.getWindow().getDecorView(),
                speech.get().getString(R.string.microphone_access_blocked_message)));
    }

    /**
     * A speech screen opened without a device closes at once; the main screen keeps its services.
     */
    @Test
    public void aSpeechScreenOpenedWithoutADeviceLeavesTheMainScreensServicesBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainScreen.open(app);
        ActivityController<SpeechRecognitionActivity> speech = Robolectric.buildActivity(
                SpeechRecognitionActivity.class, new Intent(app, SpeechRecognitionActivity.class)).create();
        assertTrue("the speech screen without a device stayed open", speech.get().isFinishing());
        speech.destroy();
        StartFlow.idle();
        assertTrue("the services were unbound under the main screen", ((SongPal) app).isServiceBound());
    }

    /**
     * The words heard, asked for by the car screen's voice command, go back to the car's screen,
     * which shows the voice search result for them; returns that result.
     */
    private Fragment searchByVoice(String... words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult request = askByVoice();
        FragmentActivity carScreen = carScreenController.get();
        Activity speech = StartFlow.launch(request.intent);
        carScreenController.stop();

        SpeechRecognizer recognizer = waitForListening();
        // A tap on the screen's words keeps it open; only a tap outside them closes it.
        StartFlow.tap(speech.findViewById(R.id.h0));
        assertFalse("a tap on its words closed the speech screen", speech.isFinishing());
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(heard);
        StartFlow.idle();

        assertTrue("the speech screen stayed open", speech.isFinishing());
        assertEquals(1, shadowOf(speech).getResultCode());
        assertEquals(words[0], shadowOf(speech).getResultIntent().getStringExtra("VOICE_SEARCH_KEYWORD"));

        // Back on the car's screen, as Android returns to it: restarted, given the result, resumed
        // (its fragments with it).
        carScreenController.restart();
        shadowOf(carScreen).receiveResult(request.intent, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
        carScreenController.resume();
        StartFlow.waitFor(carScreen, "Oe", v -> words[0].equals(((EditText) v).getText().toString()));
        Fragment result = carScreen.getSupportFragmentManager().findFragmentByTag(VoiceSearchResultFragment.class.getName());
        assertNotNull("no voice search result", result);
        return result;
    }

    /**
     * The car screen's voice command, the app allowed to record and to read the contacts; returns
     * the request of the speech recognition screen it opens, the car screen paused under it.
     */
    private ShadowActivity.IntentForResult askByVoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        MainScreen.open(app);

        TandemSpeakerStandIn unit = new TandemSpeakerStandIn("1.00", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        unit.setModelInfo(ModelInfo.SMART_PHONE_CENTRIC_CAR_AUDIO.getCode());
        car = new SppSpeakerOnFoundation(unit, ((SongPal) app).notifyServiceConnected().getService());
        DeviceModel model = car.connectAndLink();
        carScreenController = Robolectric.buildActivity(AutomotiveControlActivity.class, new Intent(app, AutomotiveControlActivity.class)
                .putExtra("TARGET_DEVICE_UUID", model.getDevice().getId().getUuid())).setup();
        FragmentActivity carScreen = carScreenController.get();
        shadowOf(app).clearNextStartedActivities();

        shadowOf(carScreen).clickMenuItem(R.id.menu_voice_search);
        StartFlow.idle();
        ShadowActivity.IntentForResult request = shadowOf(carScreen).getNextStartedActivityForResult();
        assertNotNull("the voice command opened no screen", request);
        assertEquals(SpeechRecognitionActivity.class.getName(), request.intent.getComponent().getClassName());
        carScreenController.pause();
        return request;
    }

    /** Waits until the app has asked Android's speech recognizer to listen; returns it. */
    private static SpeechRecognizer waitForListening() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            StartFlow.idle();
            SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            if (recognizer != null && shadowOf(recognizer).getLastRecognizerIntent() != null) {
                return recognizer;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the speech screen did not start listening");
            }
            Thread.sleep(50);
        }
    }
}
