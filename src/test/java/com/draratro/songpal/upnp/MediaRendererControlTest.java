/*
 * Reads the device description that a loopback media renderer serves, builds a Upnp from it, and
 * drives the renderer's AVTransport and RenderingControl clients over SOAP. setUp starts a fresh
 * renderer for each test and tearDown stops it, so the transport URI and volume never carry over
 * from one test to the next. One test sets a track, plays it and changes the volume. The other
 * checks that refused actions come back as UPnP error codes and leave the renderer's state as it
 * was.
 */
package com.draratro.songpal.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.avt.GetMediaInfoResponse;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.standin.MediaRendererStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A media renderer found on the network (a stand-in speaker on loopback) gets its clients from its
 * description through Upnp, is handed a track with its metadata and plays it; its volume follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRendererControlTest {

    private MediaRendererStandIn renderer;
    private Upnp upnp;

    @Before
    public void setUp() throws Exception {
        renderer = new MediaRendererStandIn("Kitchen Speaker", "uuid:0000-spk-1");
        upnp = upnpOf(renderer);
    }

    /** The renderer's Upnp, built from the description it serves, as the app builds it. */
    public static Upnp upnpOf(MediaRendererStandIn renderer) throws Exception {
        String url = renderer.descriptionUrl();
        // The description is fetched from the renderer's own description URL; try-with-resources
        // closes the stream even when parsing throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; all bytes are gathered before
            // decoding, so a multi-byte UTF-8 character split across two reads stays intact.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The description URL is passed along with the text, so the parsed content knows where
            // it came from.
            return new Upnp(DescriptionContent.parseString(url, new String(out.toByteArray(), StandardCharsets.UTF_8)));
        }
    }

    @After
    public void tearDown() {
        renderer.stop();
    }

    @Test
    public void rendererPlaysTheTrackItIsHanded() throws Exception {
        assertNotNull(upnp.getAvtClient());
        assertNotNull(upnp.getRcsClient());
        // Only services in the description get a client: this renderer offers no group or
        // ContentDirectory service, so those getters give null.
        assertNull(upnp.getGroupClient());
        assertNull(upnp.getCdsClient());

        MetaData track = new MetaData();
        track.objectId = "songpal_1";
        track.parentId = "0";
        track.title = "Morning";
        track.upnpClass = "object.item.audioItem";
        List<MetaData.ResInfo> res = new ArrayList<>();
        res.add(new MetaData.ResInfo("http://127.0.0.1:61151/m/1.mp3", "http-get:*:audio/mpeg:*"));
        track.setResInfoList(res);

        // The URI and the DIDL-Lite metadata string are sent together; the renderer keeps both,
        // and getMediaInfo reads them back below.
        assertFalse(upnp.getAvtClient().setAvTransportUri("0", track.getResUri(), track.toMetaDataString()).isError());
        assertFalse(upnp.getAvtClient().play("0", "1").isError());
        assertEquals("PLAYING", upnp.getAvtClient().getTransportInfo("0").getArgument("CurrentTransportState"));

        GetMediaInfoResponse media = upnp.getAvtClient().getMediaInfo("0");
        assertEquals("http://127.0.0.1:61151/m/1.mp3", media.getCurrentUri());
        // The metadata string read back parses to the same title that was sent.
        assertEquals("Morning", MetaData.parse(media.getArgument("CurrentURIMetaData")).title);

        assertFalse(upnp.getRcsClient().setVolume("0", "Master", 35).isError());
        // The volume comes back as the string argument CurrentVolume, so 35 is compared as "35".
        assertEquals("35", upnp.getRcsClient().getVolume("0", "Master").getArgument("CurrentVolume"));
    }

    @Test
    public void refusedActionsComeBackAsUpnpErrors() throws Exception {
        SoapResponse play = upnp.getAvtClient().play("0", "1");
        assertTrue(play.isError());
        // Play with no URI set is refused with 701, and the transport stays in NO_MEDIA_PRESENT.
        assertEquals(701, play.getUpnpErrorCode());
        assertEquals("NO_MEDIA_PRESENT", renderer.getTransportState());

        SoapResponse volume = upnp.getRcsClient().setVolume("0", "Master", 150);
        // A volume of 150 is refused with 402, and the volume keeps its starting value of 20, as
        // the next read shows.
        assertEquals(402, volume.getUpnpErrorCode());
        assertEquals("20", upnp.getRcsClient().getVolume("0", "Master").getArgument("CurrentVolume"));
    }
}
