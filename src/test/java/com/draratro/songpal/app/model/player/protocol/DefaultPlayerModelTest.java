/*
 * Creates a DsappliPlayerModel with a null first argument and a listener that counts
 * onPlayerChanged calls. It sets the artist once and expects exactly one call. The thumbnail and
 * lap time callbacks stay empty.
 */
package com.draratro.songpal.app.model.player.protocol;

import static org.junit.Assert.assertEquals;

import com.draratro.songpal.app.model.player.LapTime;
import com.draratro.songpal.app.model.player.ThumbnailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A player model tells its listener of each track field that changes.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerModelTest {

    @Test
    public void aNewArtistIsToldToTheListener() {
        // An AtomicInteger lets the anonymous listener increase a count the test reads, since a
        // captured local must be effectively final.
        AtomicInteger changes = new AtomicInteger();
        DsappliPlayerModel model = new DsappliPlayerModel(null, new ChangeListener() {
            @Override
            public void onPlayerChanged() {
                changes.incrementAndGet();
            }

            @Override
            public void onThumbnailChanged(ThumbnailInfo thumbnailInfo) {
            }

            @Override
            public void onLapTimeChanged(LapTime lapTime) {
            }
        });

        model.setArtist("Night Drive");

        // Exactly one call: a single changed field gives a single notification.
        assertEquals(1, changes.get());
    }
}
