package com.draratro.scalar.webapi.client;

import static org.junit.Assert.assertEquals;

import com.draratro.stubs.speaker.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web API calls to a speaker, numbered and answered one by one.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void manySynchronousCallsAreAllAnswered() throws Exception {
        SpeakerStandIn speaker = SpeakerStandIn.start();
        try {
            RequestManager manager = new RequestManager(RuntimeEnvironment.getApplication(), CallbackReceiver.WORKER);
            // Each executeSynchronously call blocks until its own answer arrives, so the 110 calls
            // go out one after another on the same manager.
            for (int i = 0; i < 110; i++) {
                RequestInfo info = new RequestInfo(speaker.getBaseUrl() + "/system", "getPowerStatus", "1.1",
                        10000, AuthLevel.NONE, null);
                // The status sits in the first object of the response's "result" array.
                assertEquals("active", manager.executeSynchronously(info)
                        .getJSONArray("result").getJSONObject(0).getString("status"));
            }
        } finally {
            speaker.stop();
        }
    }
}
