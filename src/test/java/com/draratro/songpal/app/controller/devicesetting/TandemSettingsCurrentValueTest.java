/*
 * Connects a Bluetooth speaker that offers settings through SppSpeakerOnFoundation. It then builds
 * a settings browser and checks that the dimmer item shows the speaker's current on state, without
 * any change being applied. The speaker is set up before the link is made, so the link reads the
 * settings it offers. The @After method closes the link when one was made.
 */
package com.draratro.songpal.app.controller.devicesetting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier.Assortment;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Bluetooth speaker that describes its settings links; the tree the settings screen builds
 * (Controllers.createSettingsBrowser) shows the speaker's current value before anything is changed.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemSettingsCurrentValueTest {

    private SppSpeakerOnFoundation link;

    @After
    public void close() {
        if (link != null) {
            link.close();
        }
    }

    /**
     * Depth-first search that returns the first leaf whose identifier has the wanted assortment.
     */
    private static TandemTreeItem find(TreeItem<?, ?> item, Assortment assortment) {
        for (Object child : item.getChildren()) {
            TandemTreeItem c = (TandemTreeItem) child;
            // The !hasChildren check skips group nodes of the same assortment and searches into
            // them instead, so the match is a settable item.
            if (c.getSettingItem().getIdentifier().getAssortment() == assortment && !c.hasChildren()) {
                return c;
            }
            TandemTreeItem found = find(c, assortment);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theScreensTreeShowsTheDimmerTheSpeakerHasOn() throws Exception {
        // The speaker offers the tuner as its one source.
        TandemSpeakerStandIn speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerSettings();
        link = new SppSpeakerOnFoundation(speaker);
        DeviceModel model = link.connectAndLink();
        // The dimmer is on before the tree is built, so the true value expected below is the
        // speaker's own state.
        assertTrue(speaker.isDimmerOn());

        TandemTreeItem dimmer = find(model.getControllers().createSettingsBrowser().getRootItem(),
                Assortment.SYSTEM_DISPLAY);

        assertNotNull("no dimmer item", dimmer);
        // The instanceof check, false for null, keeps the poll from throwing while the value
        // presenter is missing or of another type.
        assertTrue("current value not shown", SppSpeakerOnFoundation.await(() ->
                dimmer.getValuePresenter() instanceof TandemSettingPresenter
                        && ((TandemSettingPresenter) dimmer.getValuePresenter()).getBooleanValue(), 10_000));
    }
}
