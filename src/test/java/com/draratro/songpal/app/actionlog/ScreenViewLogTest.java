package com.draratro.songpal.app.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.standin.CsxServerStandIn;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.start.StartFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen-view logs the screens write through LoggerWrapper while the user's agreement lets
 * the logger run: each view names the screen and the one before it with the time spent there, and
 * a screen shown again within a moment (a flicker) is not logged twice.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenViewLogTest {

    private final CsxServerStandIn server = new CsxServerStandIn(CsxConfig.getKey());

    @Before
    public void setUp() throws Exception {
        server.start();
        LoggerWrapper.setLoggerEnabled(true);
    }

    /** The logger is one per process: leave it stopped, as before the user agreed. */
    @After
    public void tearDown() {
        LoggerWrapper.setLoggerEnabled(false);
        server.stop();
    }

    private static LoggableScreen screen(AlScreen alScreen) {
        return () -> alScreen;
    }

    /** The screen-view logs the server received for the screen, once the last one has arrived. */
    private List<JSONObject> viewsUntil(AlScreen last, AlScreen of) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            LoggerWrapper.getActionLogger().flush();
            List<JSONObject> lastViews = views(last);
            if (!lastViews.isEmpty()) {
                return views(of);
            }
            StartFlow.idle();
            Thread.sleep(50);
        }
        return null;
    }

    private List<JSONObject> views(AlScreen alScreen) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject log : server.getLogs()) {
            JSONObject info = log.optJSONObject("serviceInfo");
            if (log.optInt("actionTypeId") == 1005 && info != null
                    && alScreen.getLogName().equals(info.optString("currentScreenId"))) {
                found.add(log);
            }
        }
        return found;
    }

    @Test
    public void aViewNamesTheScreenBeforeAndAScreenShownAgainAtOnceIsLoggedOnce() throws Exception {
        LoggableScreen guide = screen(AlScreen.OOBE_BLE_WIFI_SETUP_GUIDE);
        LoggerWrapper.logScreenEntered(guide);
        LoggerWrapper.logScreenLeft(guide);
        LoggerWrapper.logScreenEntered(guide);
        LoggerWrapper.logScreenEntered(screen(AlScreen.OOBE_BLE_WIFI_SETUP_EXECUTION));

        List<JSONObject> guideViews = viewsUntil(AlScreen.OOBE_BLE_WIFI_SETUP_EXECUTION, AlScreen.OOBE_BLE_WIFI_SETUP_GUIDE);
        assertNotNull("the last view was not sent: " + server.getLogs(), guideViews);
        assertEquals("the guide shown again at once is one view: " + guideViews, 1, guideViews.size());

        JSONObject execution = views(AlScreen.OOBE_BLE_WIFI_SETUP_EXECUTION).get(0);
        assertFalse("the log broke its format: " + execution, execution.has("errorInfo"));
        JSONObject info = execution.getJSONObject("serviceInfo");
        assertEquals(AlScreen.OOBE_BLE_WIFI_SETUP_GUIDE.getLogName(), info.getString("previousScreenId"));
        assertEquals("11003", info.getString("eventId"));
        long viewingTime = execution.getJSONObject("action").getLong("previousViewingTime");
        assertTrue("time on the guide: " + viewingTime, viewingTime >= 0 && viewingTime < 60_000);
    }
}
