package com.draratro.scalar.log.activitylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import com.draratro.scalar.lib.log.logcollector.LogCollector;
import com.draratro.scalar.log.activitylog.util.LogStringConverter;
import com.draratro.stubs.activitylog.LogServerStandIn;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity log: a log added through ActivityLogClient is stored, and uploaded to the target
 * the log configuration names, unless the configuration denies it. The servers are the stand-in
 * on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogClientTest {

    private LogServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The installed app has a version name; the log carries it.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // The shadowed package manager returns this PackageInfo only after installPackage below
        // re-registers it with the new version name.
        info.versionName = "1.0";
        shadowOf(context.getPackageManager()).installPackage(info);
        server = LogServerStandIn.start();
        System.setProperty(LogServerStandIn.CONFIG_URL_SETTING, server.getConfigUrl());
    }

    @After
    public void tearDown() {
        // getInstance returns the same client to every test, so turning it off here stops it from
        // uploading into the next test's server.
        ActivityLogClient.getInstance().setLogMode(com.draratro.scalar.lib.log.logcollector.LogMode.OFF);
        System.clearProperty(LogServerStandIn.CONFIG_URL_SETTING);
        server.stop();
    }

    /**
     * Polls every 50 ms until at least count uploads have arrived or 15 s have passed. It returns
     * the list either way, so the caller's size assertion is what reports a shortfall.
     */
    private List<String> awaitUploads(int count) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (server.getUploads().size() < count && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        return server.getUploads();
    }

    @Test
    public void aLogIsStoredAndUploaded() throws Exception {
        ActivityLogClient client = ActivityLogClient.getInstance();
        assertTrue(client.init(context, "client-1", PlatformID.ANDROID_PHONE));

        assertTrue(client.addApplicationStartLog());

        List<String> uploads = awaitUploads(1);
        assertEquals(1, uploads.size());
        String log = uploads.get(0);
        // Each upload is a query string, so the fields are checked as key=value fragments.
        assertTrue(log, log.contains("e=" + EventID.APPLICATION_START.getCode()));
        assertTrue(log, log.contains("cid=client-1"));
        assertTrue(log, log.contains("p=" + PlatformID.ANDROID_PHONE.getCode()));
    }

    @Test
    public void theConfigurationDecidesWhatIsSent() throws Exception {
        ActivityLogClient client = ActivityLogClient.getInstance();

        assertTrue(client.init(context, "client-2", PlatformID.ANDROID_TABLET));

        // A denied event id is dropped, not sent and not kept for later.
        server.setDeniedEventIds(EventID.APPLICATION_START.getCode());
        assertTrue(client.addApplicationStartLog());
        // This gives a wrongly sent upload time to arrive before the check that there is none.
        Thread.sleep(1000);
        assertEquals(0, server.getUploads().size());

        // Another event is sent; the denied one does not come back with it.
        assertTrue(client.addApplicationStopLog());
        awaitUploads(1);
        // After the first upload arrives, the extra 500 ms lets a late upload of the denied log
        // show up too.
        Thread.sleep(500);
        List<String> uploads = server.getUploads();
        assertFalse(uploads.isEmpty());
        for (String log : uploads) {
            // The trailing "&" keeps a longer event code that merely starts with the denied one
            // from matching.
            assertFalse(log, log.contains("e=" + EventID.APPLICATION_START.getCode() + "&"));
        }
        assertTrue(uploads.get(uploads.size() - 1).contains("e=" + EventID.APPLICATION_STOP.getCode()));
    }

    @Test
    public void logsOfTheSameMillisecondAreAllUploaded() throws Exception {
        // A fixed getTime of 5000 gives all three logs the same millisecond timestamp. The test
        // then checks that none of them is lost or merged because of it.
        LogCollector collector = new LogCollector(7, new AndroidImplements(context) {
            @Override
            public long getTime() {
                return 5000L;
            }
        }, new AppImplements(), null);
        for (int i = 0; i < 3; i++) {
            collector.addLog(new JSONObject().put("e", "x" + i));
        }
        // flush pushes the collected logs out now instead of waiting for the collector's own
        // trigger.
        collector.flush();

        List<String> uploads = awaitUploads(3);
        assertEquals(3, uploads.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(uploads.toString(), uploads.toString().contains("e=x" + i));
        }
    }

    @Test
    public void aNameOutsideTheBasicPlaneIsEncodedWhole() {
        // The space becomes "+", and the surrogate pair is percent-encoded as its UTF-8 bytes
        // together rather than split. The 20-character result is far below 127, so no "..." is
        // added.
        assertEquals("Speaker+%F0%9F%8E%B5",
                LogStringConverter.encodeUrlTruncated("Speaker \uD83C\uDFB5", 127, "..."));
    }
}
