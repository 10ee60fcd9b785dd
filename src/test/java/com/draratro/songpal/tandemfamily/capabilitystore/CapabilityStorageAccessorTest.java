/*
 * Checks that capability payloads put into one accessor from eight pool threads at once all
 * survive a save and a fresh load. Each thread waits on a shared latch so that the puts overlap.
 * Each then puts 25 three-byte payloads under the same device key and table. Once the pool has
 * drained, the accessor saves. A second accessor built on the same context loads the record, which
 * must hold 8 × 25 = 200 entries.
 */
package com.draratro.songpal.tandemfamily.capabilitystore;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.draratro.songpal.app.storage.AndroidCapabilityStorageAccessorFactory;
import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A headset's capability payloads reach the store from the shared pool's threads, one thread per
 * payload (McInitializer hands each on that way), while the handshake goes on; the record saved
 * at its end holds every one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityStorageAccessorTest {

    @Test
    public void payloadsPutFromSeveralThreadsAreSavedAsOneRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CapabilityStorageAccessor accessor = AndroidCapabilityStorageAccessorFactory.createAccessor(context);
        int threads = 8;
        int payloadsEach = 25;
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        // One latch releases every worker together, so the puts run at the same time instead of
        // one thread after another.
        CountDownLatch go = new CountDownLatch(1);
        for (int t = 0; t < threads; t++) {
            final int thread = t;
            pool.execute(() -> {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                for (int i = 0; i < payloadsEach; i++) {
                    // The thread and loop indexes make every payload different from every other,
                    // so thread 3 at i = 7 puts {code, 3, 7}.
                    byte[] payload = {CommandMc1.CONNECT_RET_DEVICE_IFNO.getCode(), (byte) thread, (byte) i};
                    accessor.put("headset", 0, 1, TandemfamilyTableNumber.MC_NO1, payload);
                }
            });
        }
        go.countDown();
        pool.shutdown();
        // The result of awaitTermination is not checked: if the workers miss the 30 seconds, the
        // save still runs and the count comes out short.
        pool.awaitTermination(30, TimeUnit.SECONDS);
        accessor.saveIntoStorage();

        // A separate accessor reads only what was stored, not what the first one holds in memory.
        CapabilityStorageAccessor reread = AndroidCapabilityStorageAccessorFactory.createAccessor(context);
        assertEquals(threads * payloadsEach, reread.loadFromStorage("headset", 0, TandemfamilyTableNumber.MC_NO1).size());
    }
}
