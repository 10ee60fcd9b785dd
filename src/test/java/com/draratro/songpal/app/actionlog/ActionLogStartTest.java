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
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.start.StartFlow;

import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's action log from the program's start: once the user has agreed to the privacy policy
 * and its usage part on the welcome screen, the logger runs, the opting manager fetches its remote
 * configuration and registers the opt-in with the agreement service the configuration names, and
 * the screens shown from then on are logged and sent to the log server. An opt-in the service
 * refuses takes the usage agreement back and stops the logger.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActionLogStartTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
    private CsxServerStandIn csxServer;
    private Application app;

    /**
     * A new start of the app, as on a phone, where it starts in a new process: its Application
     * sets the opting manager up (see {@link FreshProcess}); the agreements and preferences kept in
     * memory by earlier tests are forgotten.
     */
    @Before
    public void setUp() throws Exception {
        app = FreshProcess.startWithNewOptingManager();
        StartFlow.forgetEarlierRuns();
        agreementServer.start();
    }

    /** Nothing of it left after: the logger, one per process, stopped as before the user agreed. */
    @After
    public void tearDown() {
        LoggerWrapper.setLoggerEnabled(false);
        try {
            StartFlow.closeScreens();
        } finally {
            if (app != null) ((SongPal) app).unbindAll();
            StartFlow.forgetEarlierRuns();
            if (csxServer != null) csxServer.stop();
            agreementServer.stop();
        }
    }

    /** Starts the app and agrees to everything on the welcome screen; returns the screen in front. */
    private Activity startAndAgree(String issuedApiKey) throws Exception {
        csxServer = new CsxServerStandIn(issuedApiKey);
        csxServer.start();
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        Activity welcome = StartFlow.start(app, StartFlow.launcherIntent(app));
        return StartFlow.accept(app, welcome);
    }

    /**
     * Runs the main looper until there is what is asked for; null if there is none after a minute
     * (the app's requests go through several of its threads and the stand-in's).
     */
    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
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
    public void afterAgreeingTheOptInIsRegisteredWhereTheFetchedConfigurationSaysAndTheMainScreenIsLogged() throws Exception {
        Activity main = startAndAgree(CsxConfig.getKey());
        assertEquals(DeviceAndGroupActivity.class, main.getClass());

        // Looked up by the logger's session: an earlier test's manager, whose client may be another
        // session, can still register its opt-in on this server.
        JSONObject optIn = waitFor(() -> csxServer.getAgreement(EulaPpConfLoader.getAgreementId(),
                LoggerWrapper.getSessionId()));
        assertNotNull("no opt-in was registered for the logger's session: "
                + csxServer.getAgreement(EulaPpConfLoader.getAgreementId()), optIn);
        assertTrue(optIn.getJSONObject("agreement").getBoolean("is_agreed"));
        assertTrue("the logger was switched off again", LoggerWrapper.getActionLogger().isRunning());
        // The agreement service's address came with the configuration: its list, then the file it names.
        List<String> fetched = csxServer.getConfigRequests();
        assertTrue(fetched.toString(), fetched.size() >= 2);
        assertTrue(fetched.toString(), fetched.get(0).endsWith("/OptingManagerConfig"));
        assertTrue(fetched.toString(), fetched.get(1).endsWith("/optingmanager-1.json"));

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
