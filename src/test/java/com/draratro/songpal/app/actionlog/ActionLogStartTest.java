package com.draratro.songpal.app.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.draratro.csx.standin.CsxServerStandIn;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.start.StartFlow;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's action log from the program's start: once the user has agreed to the privacy policy
 * and its usage part on the welcome screen, the logger runs, the opting manager registers the
 * opt-in with the agreement service, and the screens shown from then on are logged and sent to the
 * log server. An opt-in the service refuses takes the usage agreement back and stops the logger.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActionLogStartTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
    private CsxServerStandIn csxServer;

    /**
     * The agreements and the preferences kept in memory outlive an application: a clean install
     * before the test, and nothing of it left after (the logger, one per process, stopped as
     * before the user agreed). The opting manager is set up by this test's Application, as in a
     * new process.
     */
    @Before
    public void setUp() throws Exception {
        FreshProcess.forgetOptingManager();
        RuntimeEnvironment.getApplication();
        AppSettingsPreference.reset();
        EulaPpInfo.resetAgreements();
        agreementServer.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        FreshProcess.awaitOptingManager();
        LoggerWrapper.setLoggerEnabled(false);
        ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
        EulaPpInfo.resetAgreements();
        AppSettingsPreference.reset();
        if (csxServer != null) csxServer.stop();
        agreementServer.stop();
        StartFlow.closeScreens();
    }

    /** Starts the app and agrees to everything on the welcome screen; returns the screen in front. */
    private Activity startAndAgree(String issuedApiKey) throws Exception {
        csxServer = new CsxServerStandIn(issuedApiKey);
        csxServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        FreshProcess.awaitOptingManager();
        Activity welcome = StartFlow.start(app, StartFlow.launcherIntent(app));
        return StartFlow.accept(app, welcome);
    }

    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T value = what.get();
            if (value != null) {
                return value;
            }
            StartFlow.idle();
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void afterAgreeingTheOptInIsRegisteredAndTheMainScreenIsLoggedAndSent() throws Exception {
        Activity main = startAndAgree(CsxConfig.getKey());
        assertEquals(DeviceAndGroupActivity.class, main.getClass());

        JSONObject optIn = waitFor(() -> csxServer.getAgreement(EulaPpConfLoader.getAgreementId()));
        assertNotNull("the opt-in was not registered", optIn);
        assertTrue(optIn.getJSONObject("agreement").getBoolean("is_agreed"));
        assertEquals(LoggerWrapper.getSessionId(), optIn.getJSONObject("ids").getString("ClientId"));
        assertTrue("the logger was switched off again", LoggerWrapper.getActionLogger().isRunning());

        String mainScreen = AlScreen.DEVICE_AND_GROUP.getLogName();
        JSONObject view = waitFor(() -> {
            LoggerWrapper.getActionLogger().flush();
            for (JSONObject record : csxServer.getLogs()) {
                // A log whose fields broke their restrictions comes wrapped with its errors.
                JSONObject log = record.has("actionLog") ? record.optJSONObject("actionLog") : record;
                JSONObject info = log.optJSONObject("serviceInfo");
                if (log.optInt("actionTypeId") == 1005 && info != null && mainScreen.equals(info.optString("currentScreenId"))) {
                    return record;
                }
            }
            return null;
        });
        assertNotNull("the main screen's view was not sent: " + csxServer.getLogs(), view);
        assertFalse("the log broke its format: " + view, view.has("errorInfo"));
        assertEquals("11003", view.getJSONObject("serviceInfo").getString("eventId"));
    }

    @Test
    public void anOptInTheServiceRefusesTakesTheUsageAgreementBackAndStopsTheLogger() throws Exception {
        startAndAgree("a-key-the-app-does-not-have");

        Boolean withdrawn = waitFor(() -> !EulaPpInfo.getPpUsage().isUsageAccepted()
                && !LoggerWrapper.getActionLogger().isRunning() ? Boolean.TRUE : null);
        assertNotNull("the usage agreement and the logger stayed on", withdrawn);
        assertNull(csxServer.getAgreement(EulaPpConfLoader.getAgreementId()));
    }
}
