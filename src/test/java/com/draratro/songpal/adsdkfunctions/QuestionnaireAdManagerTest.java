/*
 * Drives QuestionnaireAdManager through its client against a local HTTP server, with one listener
 * that stores either the received info or the error. request() clears both and then pumps the main
 * looper until one is set, so each outcome belongs to the latest call. The tests check the parsed
 * questionnaire and the query sent to /ad, then how failed or empty answers map to errors. They
 * also cover a re-display date that holds requests back unless the last flag is true, and cancel()
 * after a request.
 */
package com.draratro.songpal.adsdkfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.draratro.songpal.adsdkfunctions.client.QuestionnaireClientAndroid;
import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The questionnaire is asked of the ad server (a loopback one here) through the ad SDK, and its
 * answer or error reaches the screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionnaireAdManagerTest {

    private LoopbackAdServer server;
    private QuestionnaireAdManager manager;
    /**
     * Set only by onSuccess; reset before each request so an old answer cannot end the wait.
     */
    private QuestionnaireResponseInfo received;
    private AdErrorParams error;

    private final QuestionnaireAdManager.RequestQuestionnaireListener listener =
            new QuestionnaireAdManager.RequestQuestionnaireListener() {
                @Override
                public void onSuccess(QuestionnaireResponseInfo info) {
                    received = info;
                }

                @Override
                public void onError(AdErrorParams adErrorParams) {
                    error = adErrorParams;
                }
            };

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        System.setProperty("songpal.ad.server", server.url());
        Context context = RuntimeEnvironment.getApplication();
        // The placement and space given here are expected back as query parameters.
        manager = new QuestionnaireAdManager(new QuestionnaireClientAndroid("placement-q", "space-q", context));
    }

    @After
    public void tearDown() {
        System.clearProperty("songpal.ad.server");
        server.close();
    }

    private void request() throws InterruptedException {
        received = null;
        error = null;
        // The last argument is false here; the re-display test shows true asks even when the date
        // holds requests back.
        manager.requestQuestionnaire(listener, "ja", Arrays.asList("SRS-X1", "HT-A5"), false);
        MainLooperWait.until(() -> received != null || error != null);
    }

    @Test
    public void questionnaireFromAdServerReachesListenerAndIsReported() throws Exception {
        server.body = "{\"ads\":[{\"url\":\"https://survey.invalid/q1\",\"title\":\"Tell us\",\"body\":\"Two minutes\","
                + "\"report_url\":\"" + server.url() + "/report?id=q1\",\"extras\":{\"day_start\":\"3\",\"item_count_max\":\"5\"}}]}";

        request();

        assertNull(error);
        assertEquals("https://survey.invalid/q1", received.getUrl());
        assertEquals("Tell us", received.getTitle());
        assertEquals("Two minutes", received.getBody());
        assertEquals("3", received.getDayStart());
        assertEquals("5", received.getItemCountMax());
        // day_start and item_count_max come from extras; year_end is absent and reads back as "",
        // not null.
        assertEquals("", received.getYearEnd());

        URI ad = server.requests.get(0);
        assertEquals("/ad", ad.getPath());
        // Keys are URL-decoded so they can be compared directly.
        Map<String, String> query = query(ad);
        assertEquals("placement-q", query.get("placement"));
        assertEquals("space-q", query.get("space"));
        assertEquals("true", query.get("use_ad_id"));
        // params holds a JSON object inside one query value, carrying the language and the device
        // list.
        JSONObject params = new JSONObject(query.get("params"));
        assertEquals("ja", params.getString("mc_target_display_language"));
        assertEquals(new JSONArray(Arrays.asList("SRS-X1", "HT-A5")).toString(), params.getJSONArray("mc_device_list").toString());

        // the report of the received ad is sent in the background
        MainLooperWait.until(() -> server.count("/report") == 1);
    }

    @Test
    public void serverErrorsMapToTheScreensErrors() throws Exception {
        // An HTTP 500 maps to NETWORK_ERROR.
        server.status = 500;
        request();
        assertEquals(AdErrorParams.NETWORK_ERROR, error);

        server.status = 200;
        server.body = "{\"ads\":[]}";
        request();
        assertEquals(AdErrorParams.NON_EXIST_AD, error);

        // an ad without its body is not shown
        server.body = "{\"ads\":[{\"url\":\"https://survey.invalid/q1\",\"title\":\"Tell us\"}]}";
        request();
        assertEquals(AdErrorParams.UNKNOWN_ERROR, error);

        // A body that is not JSON maps to UNKNOWN_ERROR.
        server.body = "<html>not an ad</html>";
        request();
        assertEquals(AdErrorParams.UNKNOWN_ERROR, error);

        // With the server stopped the connection itself fails, which also maps to NETWORK_ERROR;
        // received stays null because each request reset it.
        server.close();
        request();
        assertEquals(AdErrorParams.NETWORK_ERROR, error);
        assertNull(received);
    }

    @Test
    public void reDisplayDateHoldsRequestsBackUnlessDebug() throws Exception {
        // One minute ahead, so the date is still in the future.
        manager.setLimitedDate(System.currentTimeMillis() + 60_000);
        assertTrue(!manager.needDisplay());

        manager.requestQuestionnaire(listener, "en", Arrays.asList("SRS-X1"), false);
        // The decline is synchronous: the error is set with no wait and nothing reaches the
        // server.
        assertEquals(AdErrorParams.NO_DISPLAY_REQUIRED, error);
        assertEquals(0, server.requests.size());

        // debug asks anyway and clears the date for good
        server.body = "{\"ads\":[{\"url\":\"u\",\"title\":\"t\",\"body\":\"b\"}]}";
        error = null;
        manager.requestQuestionnaire(listener, "en", Arrays.asList("SRS-X1"), true);
        MainLooperWait.until(() -> received != null || error != null);
        assertEquals("t", received.getTitle());
        // After the debug request needDisplay is true again, so the date no longer holds requests
        // back.
        assertTrue(manager.needDisplay());
    }

    @Test
    public void answerAfterCancelIsReportedAsCanceled() throws Exception {
        server.body = "{\"ads\":[{\"url\":\"u\",\"title\":\"t\",\"body\":\"b\"}]}";
        manager.requestQuestionnaire(listener, "en", Arrays.asList("SRS-X1"), false);
        // Cancelled before the looper runs, so the answer arrives after the cancel.
        manager.cancel();
        MainLooperWait.until(() -> received != null || error != null);
        // The answer still comes, but as REQUEST_CANCELED, and onSuccess is not called.
        assertEquals(AdErrorParams.REQUEST_CANCELED, error);
        assertNull(received);
    }

    private static Map<String, String> query(URI uri) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        // Splits the raw query on '&' and each pair at its first '=' only, so '=' inside a value
        // survives; a pair without '=' throws, and a repeated key keeps its last value.
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), java.net.URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }
}
