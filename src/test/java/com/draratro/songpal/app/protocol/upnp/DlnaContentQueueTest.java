/*
 * Checks that a shuffled DLNA queue whose current track disappears from an updated folder restarts
 * on the new contents.
 */
package com.draratro.songpal.app.protocol.upnp;

import static org.junit.Assert.assertEquals;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The play queue of a home-network folder played on a speaker: the folder's tracks change while
 * the queue shuffles them.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaContentQueueTest {

    /**
     * The key serves as both identifiers; a fresh object with the same key is expected to equal
     * the one held in the queue.
     */
    private static DlnaContent track(String key) {
        return new DlnaContent(key, key, false, null);
    }

    @Test
    public void shuffledQueueStartsOverWhenTheFolderNoLongerHoldsTheCurrentTrack() {
        DlnaContentQueue queue = new DlnaContentQueue(UpnpUuid.parse("uuid:00000000-0000-1010-8000-0a0b0c0d0e0f"));
        // Index 1 makes "b" the current track before the update.
        queue.setContents(Arrays.asList(track("a"), track("b"), track("c")), 1);
        queue.setPlayMode(PlayMode.SHUFFLE);

        // Neither "d" nor "e" is "b", so the queue keeps only the two new tracks and its current
        // track becomes the first one, "d".
        queue.updateContents(Arrays.asList(track("d"), track("e")));

        assertEquals(2, queue.size());
        assertEquals(track("d"), queue.getCurrent());
    }
}
