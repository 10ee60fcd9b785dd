package com.draratro.songpal.adsdkfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.standin.CsxServerStandIn;
import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireResponseInfo;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.view.questionnaire.QuestionnaireController;
import com.draratro.songpal.app.view.questionnaire.QuestionnaireRedisplayAnnounceDialog;
import com.draratro.songpal.start.StartFlow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * With the user's usage agreement, the questionnaire controller asks the ad server (loopback here)
 * for a questionnaire and its dialog shows it; "later" holds questionnaires back for seven days,
 * announces once how to find it again, and logs the close with the questionnaire's URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class,
        instrumentedPackages = "com.google.android.gms.ads.identifier")
public class QuestionnaireScreenTest {

    /**
     * The dialog takes the controller from its screen (QuestionnaireController.Accessor); no screen
     * of the program offers it, so the test's own screen does.
     */
    public static class HostActivity extends FragmentActivity implements QuestionnaireController.Accessor {
        @Override
        public QuestionnaireController getQuestionnaireController() {
            return QuestionnaireController.getInstance();
        }
    }

    private static final String URL = "https://survey.invalid/q1";

    private LoopbackAdServer server;
    private final CsxServerStandIn logServer = new CsxServerStandIn(CsxConfig.getKey());
    private ServiceController<FoundationService> service;
    private ActivityController<HostActivity> host;
    private QuestionnaireResponseInfo received;
    private AdErrorParams error;

    @Before
    public void setUp() throws Exception {
        AppSettingsPreference.reset();
        EulaPpInfo.resetAgreements();
        server = new LoopbackAdServer();
        System.setProperty("songpal.ad.server", server.url());
        logServer.start();
        LoggerWrapper.setLoggerEnabled(true);
    }

    /** The controller, the logger, the agreements and the preference cache are one per process. */
    @After
    public void tearDown() {
        if (host != null) host.pause().stop().destroy();
        if (service != null) service.destroy();
        LoggerWrapper.setLoggerEnabled(false);
        logServer.stop();
        System.clearProperty("songpal.ad.server");
        server.close();
        ReflectionHelpers.setStaticField(QuestionnaireController.class, "instance", null);
        EulaPpInfo.resetAgreements();
        AppSettingsPreference.reset();
    }

    @Test
    public void laterHoldsTheQuestionnaireBackForAWeekAndIsLogged() throws Exception {
        server.body = "{\"ads\":[{\"url\":\"" + URL + "\",\"title\":\"Tell us\",\"body\":\"Two minutes\","
                + "\"extras\":{\"item_count_max\":\"5\",\"item_count_min\":\"2\"}}]}";
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.connectNetwork(app);
        EulaPpInfo.getPpUsage().saveRequiredVersion(1);
        EulaPpInfo.getPpUsage().updateAccepted(true);
        AppSettingsPreference.setSelectedCountryCode("us");
        service = Robolectric.buildService(FoundationService.class).create();
        host = Robolectric.buildActivity(HostActivity.class).setup();
        FragmentActivity activity = host.get();

        QuestionnaireController controller = QuestionnaireController.getInstance();
        controller.requestQuestionnaire(service.get(), false, new QuestionnaireController.RequestCallback() {
            @Override
            public void onResponse(QuestionnaireResponseInfo questionnaireInfo) {
                received = questionnaireInfo;
            }

            @Override
            public void onError(AdErrorParams adError) {
                error = adError;
            }
        });
        MainLooperWait.until(() -> received != null || error != null);
        assertNull(error);

        controller.createDialog(received).show(activity.getSupportFragmentManager(), QuestionnaireController.DIALOG_TAG);
        StartFlow.idle();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(QuestionnaireController.DIALOG_TAG);
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertEquals("Tell us", ((TextView) dialog.findViewById(R.id.questionnaire_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.number_of_questions).getVisibility());
        // no distribution period in the answer: its row is hidden
        assertEquals(View.GONE, dialog.findViewById(R.id.questionnaire_distribution_period).getVisibility());

        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartFlow.idle();

        long limit = app.getSharedPreferences("questionnaire_shared_pref", Context.MODE_PRIVATE)
                .getLong("questionnaire_limited_date", 0L);
        assertTrue("re-display date " + limit, limit >= before + TimeUnit.DAYS.toMillis(7)
                && limit <= System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
        boolean announced = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            announced |= fragment instanceof QuestionnaireRedisplayAnnounceDialog;
        }
        assertTrue("the announcement of how to find it again was not shown", announced);

        JSONObject close = null;
        for (int i = 0; i < 300 && close == null; i++) {
            // the logger keeps its batch until flushed (its accessor is the log package's own)
            ReflectionHelpers.<CSXActionLogger>callStaticMethod(LoggerWrapper.class, "getActionLogger").flush();
            for (JSONObject record : logServer.getLogs()) {
                if (record.optInt("actionTypeId") == 8016) close = record;
            }
            StartFlow.idle();
            Thread.sleep(50);
        }
        assertNotNull("the close was not logged: " + logServer.getLogs(), close);
        assertEquals(URL, close.getJSONObject("action").getString("displayedMessageUrl"));
        assertEquals("close_questionnaire", close.getJSONObject("action").getString("eventId"));
    }
}
