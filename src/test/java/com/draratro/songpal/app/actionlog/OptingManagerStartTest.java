package com.draratro.songpal.app.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.csx.standin.CsxServerStandIn;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.standin.AgreementServerStandIn;
import com.draratro.songpal.app.view.MainScreen;
import com.draratro.songpal.start.StartFlow;

import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The opting manager's remote configuration, from the app's start: the app sets the manager up
 * when it starts, and when the user agrees on the welcome screen the manager fetches its
 * configuration from the configuration server (the list, then the file it names) before it
 * registers the opt-in at the endpoint the configuration gives. A configuration that turns the
 * manager off lets nothing be registered: the app takes the usage agreement back and stops the
 * logger. The manager keeps the configuration in memory for later tests of the run: the last test
 * (by name) leaves the one that turns it on.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OptingManagerStartTest {

    private final AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
    private final CsxServerStandIn csxServer = new CsxServerStandIn(CsxConfig.getKey());

    @Before
    public void setUp() throws Exception {
        FreshProcess.forgetOptingManager();
        agreementServer.start();
        csxServer.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        FreshProcess.awaitOptingManager();
        LoggerWrapper.setLoggerEnabled(false);
        try {
            StartFlow.closeScreens();
        } finally {
            ((SongPal) RuntimeEnvironment.getApplication()).unbindAll();
            StartFlow.forgetEarlierRuns();
            csxServer.stop();
            agreementServer.stop();
        }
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
    public void theOptInGoesWhereTheConfigurationFetchedOnAgreeingSays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshProcess.awaitOptingManager();
        MainScreen.open(app);

        JSONObject optIn = waitFor(() -> csxServer.getAgreement(EulaPpConfLoader.getAgreementId()));
        assertNotNull("the opt-in was not registered", optIn);
        assertTrue(optIn.getJSONObject("agreement").getBoolean("is_agreed"));
        List<String> fetched = csxServer.getConfigRequests();
        assertEquals(fetched.toString(), 2, fetched.size());
        assertTrue(fetched.get(0).endsWith("/OptingManagerConfig"));
        assertTrue(fetched.get(1).endsWith("/optingmanager-1.json"));
    }

    @Test
    public void aConfigurationThatTurnsTheManagerOffTakesTheUsageAgreementBack() throws Exception {
        csxServer.setOptingManagerActive(false);
        Application app = RuntimeEnvironment.getApplication();
        FreshProcess.awaitOptingManager();
        MainScreen.open(app);

        Boolean withdrawn = waitFor(() -> !EulaPpInfo.getPpUsage().isUsageAccepted()
                && !LoggerWrapper.getActionLogger().isRunning() ? Boolean.TRUE : null);
        assertNotNull("the usage agreement and the logger stayed on", withdrawn);
        if (csxServer.getConfigRequests().isEmpty()) {
            System.out.println("DIAG id=" + EulaPpConfLoader.getAgreementId() + " mgr=" + org.robolectric.util.ReflectionHelpers.getStaticField(OptingManagerWrapper.class, "optingManager"));
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                System.out.println("DIAG " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        assertFalse(csxServer.getConfigRequests().isEmpty());
        assertNull(csxServer.getAgreement(EulaPpConfLoader.getAgreementId()));
    }
}
