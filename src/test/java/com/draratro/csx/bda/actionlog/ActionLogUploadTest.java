/*
 * Drives the action log end to end against a loopback receiver through four stages: upload
 * switched off, then a refused upload, then an accepted one, then a repeat flush. The single test
 * builds a logger with an endpoint and an API key authenticator, gives it service info and sends
 * one Launch action. After each flush it waits for the logger's pending work before asserting what
 * the server recorded. The client comes from getInstance, so the test sets the upload switch
 * itself rather than relying on earlier state.
 */
package com.draratro.csx.bda.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.CsxTestContext;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The action log job: a logger from CSXActionLogClient builds each action into a JSON log, queues
 * and stores it, and uploads it to its endpoint only while the client's upload is enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogUploadTest {

    /**
     * A service's information, as a service defines it on the format.
     */
    static final class TestServiceInfo extends ActionLog.ServiceInfo<TestServiceInfo> {
        /**
         * Key names are the enum constant names, so deviceId is written as "deviceId", which the
         * test reads back from the uploaded JSON.
         */
        enum Key implements CSXActionLogField.Key {
            deviceId;

            @Override
            public String getKeyName() {
                return name();
            }
        }

        /**
         * deviceId is declared required, with no pattern and a length of 1 to 64, in the same
         * argument order the restriction test uses.
         */
        TestServiceInfo() {
            super(new CSXActionLogField.Restriction[] {
                    new CSXActionLogField.RestrictionString(Key.deviceId, true, null, 1, 64)});
        }

        TestServiceInfo setDeviceId(String id) {
            return setString(Key.deviceId, id);
        }
    }

    /**
     * Polls hasPending every 25 ms for at most 200 rounds, giving up silently after about 5
     * seconds; a later assertion then catches a logger that never went idle.
     */
    private static void awaitIdle(CSXActionLogger logger) throws InterruptedException {
        for (int i = 0; i < 200 && logger.hasPending(); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void logsAreKeptWhileUploadIsOffAndSentWithTheApiKeyOnceItIsOnAndTheServerTakesThem() throws Exception {
        try (LoopbackLogServer server = new LoopbackLogServer()) {
            CSXActionLogClient client = CSXActionLogClient.getInstance();
            client.initialize(CsxTestContext.get());
            // Upload is off before the logger is made, so the first action can only be queued and
            // stored.
            client.setUploadEnabled(false);

            CSXActionLogger logger = client.getLogger(new CSXActionLoggerConfig()
                    .setEndpoint(server.url("/actionlog"))
                    .setAuthenticator(new CSXApiKeyAuthenticator("key-123")));
            logger.setServiceInfo(new TestServiceInfo().setDeviceId("device-1"));
            logger.start();

            // The first awaitIdle lets the action be stored before the flush; next(1) then waits
            // one second for an upload that must not arrive.
            logger.sendAction(new CSXActionLog.Launch());
            awaitIdle(logger);
            logger.flush();
            awaitIdle(logger);
            assertNull("nothing is uploaded while the user has not opted in", server.next(1));

            client.setUploadEnabled(true);
            // With 500 the server records the answer but queues no Upload, so answered counts the
            // attempt while uploads stays empty.
            server.status = 500;
            logger.flush();
            awaitIdle(logger);
            // Exactly one request reached the server by the time the logger went idle.
            assertEquals(1, server.answered.size());
            assertNull(server.next(0));

            // There is no awaitIdle here, so next(10) itself waits up to ten seconds for the batch
            // that was refused earlier and must still be stored.
            server.status = 200;
            logger.flush();
            LoopbackLogServer.Upload upload = server.next(10);
            assertNotNull("the refused batch stays stored and goes with the next upload", upload);
            assertEquals("key-123", upload.apiKey);
            JSONArray logs = new JSONArray(upload.body);
            assertEquals(1, logs.length());
            JSONObject log = logs.getJSONObject(0);
            // These values are what the library writes for a Launch action; localTime must look
            // like yyyy-MM-dd HH:mm:ss.SSS.
            assertEquals(43, log.getInt("actionTypeId"));
            assertEquals("1.5", log.getString("formatVersion"));
            assertEquals("device-1", log.getJSONObject("serviceInfo").getString("deviceId"));
            assertTrue(log.getString("localTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}"));

            // A flush after a 200 must send nothing, so the accepted batch has left the store.
            logger.flush();
            awaitIdle(logger);
            assertNull("an uploaded log is not sent twice", server.next(1));
            logger.stop();
        }
    }
}
