/*
 * Checks where the action logger's device id comes from on a start of the app. Because the
 * Application is created lazily, forgetting the logger's one-time set-up before each test means
 * the test's own Application sets it up again. One test compares the kept id with the serial that
 * a separate enclave wrapper reads for the same files directory. The other keeps an id first,
 * forgets the set-up and calls init again, so that this id is used.
 */
package com.draratro.songpal.app.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.draratro.csx.enclave.EnclaveSystem;
import com.draratro.csx.enclave.client.EnclaveClientLibraryNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNg;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.storage.CalDeviceIdPreference;
import com.draratro.songpal.start.StartFlow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The device id of the action log: on the app's start the logger asks the enclave client for the
 * phone's serial (the account's application property), keeps it, and every log carries it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalDeviceIdStartTest {

    @Before
    public void newProcess() {
        // Runs before the lazy Application exists, so its start finds the logger not yet set up.
        FreshProcess.forgetActionLogger();
    }

    @After
    public void tearDown() {
        // Forgetting again afterwards lets the next test's Application set the logger up for
        // itself.
        StartFlow.forgetEarlierRuns();
        FreshProcess.forgetActionLogger();
    }

    /**
     * The device id as the logger puts it into every log's service information.
     */
    private static String loggedDeviceId() {
        return (String) LoggerWrapper.getActionLogger().getServiceInfo().get("deviceId");
    }

    /** The serial the enclave gives for the app's storage. */
    private static String enclaveSerial(Application app) throws Exception {
        // Uses the same files directory as the app, so the enclave reads the storage the app's
        // start used.
        JSONObject options = new JSONObject().put("STORAGE_PATH", app.getFilesDir().getAbsolutePath());
        IEnclaveWrapperNg enclave = EnclaveClientLibraryNg.createWrapper("19");
        try {
            enclave.setApiKey(CsxConfig.getKey());
            EnclaveSystem.initialize(options, app);
            enclave.init(options, app);
            // One-element arrays act as out parameters; the call fills the first slot with the
            // property object.
            JSONObject[] property = new JSONObject[1];
            enclave.getApi(IAccountInformationNg.class).getApplicationProperty(property, new JSONObject[1]);
            return property[0].getString("serial");
        } finally {
            // The wrapper is released even if reading the serial fails.
            EnclaveClientLibraryNg.releaseWrapper(enclave);
        }
    }

    @Test
    public void theFirstStartReadsThePhonesSerialFromTheEnclaveAndLogsWithIt() throws Exception {
        // Getting the Application creates it, and its start reads and keeps the device id.
        Application app = RuntimeEnvironment.getApplication();

        String deviceId = CalDeviceIdPreference.getCalDeviceId();
        assertFalse("no device id was kept", deviceId.isEmpty());
        assertEquals(enclaveSerial(app), deviceId);
        assertEquals(deviceId, loggedDeviceId());
    }

    @Test
    public void anIdKeptFromAnEarlierStartIsUsedWithoutAskingTheEnclave() {
        // Creates the Application first, so the preferences are those of this test's app.
        RuntimeEnvironment.getApplication();
        CalDeviceIdPreference.setCalDeviceId("kept-0001");

        // the next start of the app
        FreshProcess.forgetActionLogger();
        LoggerWrapper.init();

        assertEquals("kept-0001", CalDeviceIdPreference.getCalDeviceId());
        assertEquals("kept-0001", loggedDeviceId());
    }
}
