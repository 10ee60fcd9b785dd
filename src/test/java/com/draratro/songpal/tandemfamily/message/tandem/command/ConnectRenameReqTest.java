/*
 * Decodes a rename request with two source slots, an unused one and a tuner named "FM1". Only the
 * tuner must come back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.draratro.songpal.tandemfamily.message.tandem.param.RenamingSource;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Reading the source names a speaker gives in its rename request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectRenameReqTest {

    @Test
    public void anEmptySourceSlotIsSkippedAndTheNextSourceIsRead() {
        ConnectRenameReq req = new ConnectRenameReq();
        // After the two leading bytes, 2 matches the two slots that follow. Each slot is a source
        // id, a second byte, a name length and that many characters, so the NO_USE slot has a name
        // of length 0.
        req.decode(new byte[] {0x0e, 0x00, 2,
                SourceId.NO_USE.byteCode(), 0x00, 0,
                SourceId.TUNER.byteCode(), 0x01, 3, 'F', 'M', '1'});

        List<RenamingSource> sources = req.getSources();
        // A correct decode has to step over the empty slot's zero-length name to land on the
        // tuner's id.
        assertEquals(1, sources.size());
        assertEquals(SourceId.TUNER, sources.get(0).sourceId);
        assertEquals("FM1", sources.get(0).name);
    }
}
