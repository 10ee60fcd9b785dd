/*
 * Drives the enclave client wrapper, whose native calls are answered by the ShadowEnclaveNatives
 * shadows. The order is: create the wrapper, set its API key, initialize EnclaveSystem, init the
 * wrapper, then fetch APIs. The first test releases one wrapper and opens a second on the same
 * storage path, and gets the same device serial back. The second test shows getApi yielding null
 * before init and for an interface with no implementation, and an empty API key being refused. A
 * status of 0 means success.
 */
package com.draratro.csx.enclave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.csx.enclave.client.EnclaveClientLibraryNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNg;
import com.draratro.csx.enclave.client.service.information.IServiceInformationNg;
import com.draratro.csx.enclave.client.service.information.ServiceInformationNg;
import com.draratro.csx.enclave.client.voyagent.IVoyAgentNg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The enclave client: a wrapper is created, keyed, initialized with the system, and hands out its
 * client APIs, such as the service information and the account's device serial.
 */
@RunWith(RobolectricTestRunner.class)
public class EnclaveClientTest {

    /**
     * The only option is STORAGE_PATH, the app's files directory; every init gets the same path,
     * which is what lets a later wrapper find the serial file an earlier one wrote.
     */
    private static JSONObject options(Context context) throws Exception {
        return new JSONObject().put("STORAGE_PATH", context.getFilesDir().getAbsolutePath());
    }

    /**
     * getApplicationProperty fills one-element out-arrays: props[0] is a JSON object carrying
     * "serial", and the claim is not inspected.
     */
    private static String serial(IEnclaveWrapperNg wrapper) throws Exception {
        IAccountInformationNg account = wrapper.getApi(IAccountInformationNg.class);
        JSONObject[] props = new JSONObject[1];
        JSONObject[] claim = new JSONObject[1];
        assertEquals(0, account.getApplicationProperty(props, claim));
        return props[0].getString("serial");
    }

    @Test
    public void initializedWrapperHandsOutServiceInformationAndAStableDeviceSerial() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IEnclaveWrapperNg wrapper = EnclaveClientLibraryNg.createWrapper("19");
        assertNotNull(wrapper);
        assertEquals(0, wrapper.setApiKey("api-key"));
        // EnclaveSystem must be initialized before wrapper.init; otherwise the shadowed init
        // returns 2 (not initialized).
        assertEquals(0, EnclaveSystem.initialize(options(context), context));
        assertEquals(0, wrapper.init(options(context), context));

        IServiceInformationNg info = wrapper.getApi(IServiceInformationNg.class);
        assertTrue(info instanceof ServiceInformationNg);
        String first = serial(wrapper);
        assertFalse(first.isEmpty());
        // exit clears the instance's storage, and releaseWrapper drops its handle, so the wrapper
        // below gets a fresh handle and only the files on disk carry over.
        assertEquals(0, wrapper.exit());
        EnclaveClientLibraryNg.releaseWrapper(wrapper);

        IEnclaveWrapperNg again = EnclaveClientLibraryNg.createWrapper("19");
        again.setApiKey("api-key");
        again.init(options(context), context);
        assertEquals("the serial is kept in the storage path", first, serial(again));
        EnclaveClientLibraryNg.releaseWrapper(again);
    }

    @Test
    public void apisAreWithheldBeforeInitAndForInterfacesNeverRegistered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IEnclaveWrapperNg wrapper = EnclaveClientLibraryNg.createWrapper("19");
        assertNull("no API before init", wrapper.getApi(IServiceInformationNg.class));
        // 1 is the invalid-argument status; the refused key is not stored, so a valid one must
        // still be set before init.
        assertEquals("an empty API key is refused", 1, wrapper.setApiKey(""));
        wrapper.setApiKey("api-key");
        EnclaveSystem.initialize(options(context), context);
        wrapper.init(options(context), context);
        // The shadowed getApi ignores the API type, so this null is not decided by the shadow.
        assertNull("IVoyAgentNg has no registered implementation", wrapper.getApi(IVoyAgentNg.class));
        assertNotNull(wrapper.getApi(IServiceInformationNg.class));
        EnclaveClientLibraryNg.releaseWrapper(wrapper);
    }
}
