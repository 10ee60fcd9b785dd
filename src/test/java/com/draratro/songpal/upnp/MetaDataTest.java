package com.draratro.songpal.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.draratro.songpal.upnp.client.avt.model.ProtocolInfo;
import com.draratro.songpal.upnp.client.avt.model.ProtocolInfoUtil;
import com.draratro.songpal.upnp.meta.MetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIDL-Lite rules the players and browsers rest on: what parse gives for bad input, the time
 * formats of AVTransport, and metadata sent to a renderer reading back the same.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaDataTest {

    @Test
    public void unreadableOrEmptyDocumentsGiveEmpty() {
        assertSame(MetaData.EMPTY, MetaData.parse(null));
        assertSame(MetaData.EMPTY, MetaData.parse("NOT_IMPLEMENTED"));
        assertSame(MetaData.EMPTY, MetaData.parse("<DIDL-Lite></DIDL-Lite>"));
        assertEquals(0, MetaData.parseList("").size());
    }

    @Test
    public void timesFollowTheAvTransportFormat() {
        assertEquals(205500, MetaData.parseTime("0:03:25.500"));
        assertEquals(3723000, MetaData.parseTime("1:02:03"));
        assertEquals(-1, MetaData.parseTime("NOT_IMPLEMENTED"));
        assertEquals(-1, MetaData.parseTime("0:61:00"));
        assertEquals(-1, MetaData.parseTime(null));
        assertEquals("0:01:05", MetaData.formatTime(65999));
        assertEquals("0:02:05.999", MetaData.formatDuration(125999));
    }

    @Test
    public void metadataSentToARendererReadsBack() {
        MetaData m = new MetaData();
        m.objectId = "abc12";
        m.parentId = "0";
        m.title = "Song & Dance";
        m.upnpClass = "object.item.audioItem";
        m.artist = "Someone";
        m.duration = 125;
        List<MetaData.ResInfo> res = new ArrayList<>();
        res.add(new MetaData.ResInfo("http://127.0.0.1:1/a.mp3", "http-get:*:audio/mpeg:*"));
        m.setResInfoList(res);

        MetaData back = MetaData.parse(m.toMetaDataString());
        assertEquals("abc12", back.objectId);
        assertEquals("Song & Dance", back.title);
        assertEquals("Someone", back.artist);
        assertEquals(Integer.valueOf(125), back.duration);
        assertEquals("http://127.0.0.1:1/a.mp3", back.getResUri());
        assertEquals("http://127.0.0.1:1/a.mp3", back.getResources().get("http-get:*:audio/mpeg:*"));
        assertNull(back.album);
    }

    /** A title longer than 256 UTF-8 bytes reaches the renderer cut to 256 bytes, not dropped. */
    @Test
    public void aLongTitleIsCutTo256Bytes() {
        MetaData m = new MetaData();
        m.objectId = "1";
        m.parentId = "0";
        m.title = "\u3042".repeat(200);
        m.upnpClass = "object.item.audioItem";
        assertEquals("\u3042".repeat(85), MetaData.parse(m.toMetaDataString()).title);
    }

    /**
     * A track offered in two formats: the renderer is handed the URL of the one it can play, and
     * none when it plays neither.
     */
    @Test
    public void theResourceChosenIsTheOneTheRendererPlays() {
        MetaData m = new MetaData();
        List<MetaData.ResInfo> res = new ArrayList<>();
        res.add(new MetaData.ResInfo("http://127.0.0.1:1/a.flac", "http-get:*:audio/x-flac:*"));
        res.add(new MetaData.ResInfo("http://127.0.0.1:1/a.mp3", "http-get:*:audio/mpeg:*"));
        m.setResInfoList(res);

        assertEquals("http://127.0.0.1:1/a.mp3",
                ProtocolInfoUtil.selectBestUrl(m.getResources(), ProtocolInfo.parseList("http-get:*:audio/mpeg:*")));
        assertNull(ProtocolInfoUtil.selectBestUrl(m.getResources(), ProtocolInfo.parseList("http-get:*:audio/L16:*")));
    }

    /** A format offered without the fourth protocol-info field is still handed to the renderer. */
    @Test
    public void aResourceWithoutAdditionalInfoIsStillChosen() {
        MetaData m = new MetaData();
        List<MetaData.ResInfo> res = new ArrayList<>();
        res.add(new MetaData.ResInfo("http://127.0.0.1:1/a.mp3", "http-get:*:audio/mpeg:"));
        m.setResInfoList(res);

        assertEquals("http://127.0.0.1:1/a.mp3",
                ProtocolInfoUtil.selectBestUrl(m.getResources(), ProtocolInfo.parseList("http-get:*:audio/mpeg:*")));
    }
}
