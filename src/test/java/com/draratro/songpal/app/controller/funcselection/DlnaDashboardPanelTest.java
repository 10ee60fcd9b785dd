package com.draratro.songpal.app.controller.funcselection;

import static org.junit.Assert.assertEquals;

import com.draratro.songpal.app.protocol.upnp.UpnpSource;
import com.draratro.songpal.upnp.meta.MetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A UPnP speaker's source, as its dashboard panel is built from the source's metadata: the panel's
 * source carries the number that ends the source's name.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaDashboardPanelTest {

    @Test
    public void aSourceNumberedPastNineKeepsItsWholeNumber() {
        MetaData usb = new MetaData();
        usb.title = "USB 12";

        UpnpSource source = (UpnpSource) DlnaDashboardPanel.create(usb).getFunctionSource();

        assertEquals(12, source.getIndex());
    }
}
