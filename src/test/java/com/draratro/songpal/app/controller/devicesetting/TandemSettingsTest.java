/*
 * Drives a Bluetooth speaker through SppSpeakerOnFoundation. Before each test the speaker is given
 * settings and two paired devices and connected, and the test waits until the initial link ends
 * and TANDEM_BT reports connected. Tests build a settings browser, find leaf items by assortment
 * and apply on/off presenters, then check both the speaker's state and the value the item shows.
 * Other tests change state on the speaker and watch the item follow, check the pairing list on the
 * model, check the settings after the speaker announces itself again, and check the command that a
 * hardware key change sends.
 */
package com.draratro.songpal.app.controller.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.missions.tandem.ChangeSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.MultiPointDeviceInformation;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier.Assortment;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.SppSpeakerOnFoundation;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.standin.TandemSpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Bluetooth speaker that describes its settings: the setting screen's tree (the device's own
 * settings browser) changes its sound mode and its display dimmer, and the speaker's answers come
 * back into the tree, also after the tree was rebuilt from the stored exchange; a change made on
 * the speaker itself reaches the tree; the pairing list the speaker keeps reaches the device model at connect;
 * a hardware key assignment change is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TandemSettingsTest {

    /**
     * These two bytes are matched as the start of a command the speaker receives in the restore
     * test.
     */
    private static final byte CONNECT_INITIAL_LINK = 0x0f;
    private static final byte OMIT_RECEIVING_ACC_INFO = 0x03;

    private SppSpeakerOnFoundation link;
    private TandemSpeakerStandIn speaker;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        speaker = new TandemSpeakerStandIn("1.02", new byte[] {SourceId.TUNER.byteCode()}, 10, 30);
        speaker.offerSettings();
        // One paired device is given 1 and the other 0 in the middle argument; the pairing-list
        // test expects them to end up one in each list.
        speaker.addPairedDevice("AA:BB:CC:DD:EE:01", 1, "Phone A");
        speaker.addPairedDevice("AA:BB:CC:DD:EE:02", 0, "Tablet");
        link = new SppSpeakerOnFoundation(speaker);
        model = link.connect();
        assertNotNull("not connected", model);
        // Both the end of the initial link and the connected protocol are awaited, so each test
        // starts on a fully linked speaker.
        assertTrue("initial link not ended", speaker.awaitLinkComplete(30_000));
        assertTrue("protocol not ready", SppSpeakerOnFoundation.await(
                () -> model.isProtocolConnected(Protocol.TANDEM_BT), 10_000));
    }

    @After
    public void close() {
        link.close();
    }

    /** The item of this assortment in the settings screen's tree, searched depth first. */
    private static TandemTreeItem find(TreeItem<?, ?> item, Assortment assortment) {
        for (Object child : item.getChildren()) {
            TandemTreeItem c = (TandemTreeItem) child;
            // Leaves only: a group node with the same assortment is searched into, not returned.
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

    /** The choice the screen offers for this on/off state. */
    private static TandemSettingPresenter choice(TandemTreeItem item, boolean on) {
        for (TandemSettingPresenter presenter : item.getPresenters()) {
            // Takes the first presenter whose boolean matches; null when the item offers none.
            if (presenter.getBooleanValue() == on) {
                return presenter;
            }
        }
        return null;
    }

    private static boolean shows(TandemTreeItem item, boolean on) {
        Presenter value = item.getValuePresenter();
        // instanceof is false for null, so an item with no value presenter yet counts as showing
        // neither state.
        return value instanceof TandemSettingPresenter && ((TandemSettingPresenter) value).getBooleanValue() == on;
    }

    @Test
    public void soundModeIsSwitchedOnThroughTheSettingsTree() throws Exception {
        TandemTreeItem soundMode = find(model.getControllers().createSettingsBrowser().getRootItem(),
                Assortment.SOUND_SOUND_MODE);
        assertNotNull("no sound mode item", soundMode);
        // The speaker starts with sound mode off, so the on state polled for below has to come
        // from the applied change.
        assertFalse(speaker.isSoundModeOn());

        soundMode.applyPresenter(choice(soundMode, true));

        assertTrue("sound mode not set", SppSpeakerOnFoundation.await(speaker::isSoundModeOn, 10_000));
        // There are two separate waits: first for the speaker to change, then for its answer to
        // reach the item built before the change.
        assertTrue("answer not shown", SppSpeakerOnFoundation.await(() -> shows(soundMode, true), 10_000));
    }

    @Test
    public void dimmerIsSwitchedOffThroughTheSettingsTree() throws Exception {
        TandemTreeItem dimmer = find(model.getControllers().createSettingsBrowser().getRootItem(),
                Assortment.SYSTEM_DISPLAY);
        assertNotNull("no dimmer item", dimmer);
        assertTrue(speaker.isDimmerOn());

        dimmer.applyPresenter(choice(dimmer, false));

        assertTrue("dimmer not set", SppSpeakerOnFoundation.await(() -> !speaker.isDimmerOn(), 10_000));
        assertTrue("answer not shown", SppSpeakerOnFoundation.await(() -> shows(dimmer, false), 10_000));
    }

    @Test
    public void aDimmerSwitchedOnTheSpeakerIsShownInTheTree() throws Exception {
        TandemTreeItem dimmer = find(model.getControllers().createSettingsBrowser().getRootItem(),
                Assortment.SYSTEM_DISPLAY);
        assertNotNull("no dimmer item", dimmer);

        // The change starts on the speaker, not in the tree, so the item can only learn of it from
        // the speaker's side.
        speaker.switchDimmerOnTheSpeaker(false);

        assertTrue("change not shown", SppSpeakerOnFoundation.await(() -> shows(dimmer, false), 10_000));
    }

    @Test
    public void settingsAreRestoredFromTheStoredExchangeWhenTheSpeakerStartsOver() throws Exception {
        // The speaker announces itself again; what is awaited next is a command that starts with
        // CONNECT_INITIAL_LINK and OMIT_RECEIVING_ACC_INFO.
        speaker.announce();

        assertNotNull("the exchange was not omitted",
                speaker.awaitCommand(new byte[] {CONNECT_INITIAL_LINK, OMIT_RECEIVING_ACC_INFO}, 10_000));
        assertTrue("restored link not ended", speaker.awaitLinkComplete(10_000));
        // Each poll builds a new browser, so the check sees the tree as it stands after the
        // restore.
        assertTrue("settings not restored", SppSpeakerOnFoundation.await(() -> {
            TreeItem<?, ?> root = model.getControllers().createSettingsBrowser().getRootItem();
            return find(root, Assortment.SOUND_SOUND_MODE) != null && find(root, Assortment.SYSTEM_DISPLAY) != null;
        }, 10_000));
        TandemTreeItem dimmer = find(model.getControllers().createSettingsBrowser().getRootItem(),
                Assortment.SYSTEM_DISPLAY);

        // Applying a change after the restore checks that the restored items still reach the
        // speaker.
        dimmer.applyPresenter(choice(dimmer, false));

        assertTrue("dimmer not set", SppSpeakerOnFoundation.await(() -> !speaker.isDimmerOn(), 10_000));
    }

    @Test
    public void pairingListIsReadAtConnect() throws Exception {
        // devices is fetched once, and the poll reads its lists each time until the two paired
        // devices are counted.
        MultiPointDeviceInformation devices = model.getMultiPointInformation().getDeviceInformation();

        assertTrue("pairing list not read", SppSpeakerOnFoundation.await(
                () -> devices.getConnectingDevices().size() + devices.getHistoryDevices().size() == 2, 10_000));
        // The two devices added in connect() end up one in each list.
        assertEquals(1, devices.getConnectingDevices().size());
        assertEquals(1, devices.getHistoryDevices().size());
    }

    @Test
    public void aHardwareKeyAssignmentChangeIsSent() throws Exception {
        // ChangeSetting is called directly on the device's tandem object, without the settings
        // tree; the identifier carries the assortment, 0 and 2.
        new ChangeSetting(model.getDevice().getTandem()).changeOnOffSystemSetting(
                new TdmSettingItemIdentifier(Assortment.SYSTEM_HARDWARE_KEY_ASSIGNMENT, (byte) 0, 2), true);

        // awaitCommand gives null when no command starting with these bytes arrives within 10 s.
        assertNotNull("no change sent", speaker.awaitCommand(new byte[] {(byte) 0xf4, 0x35, 0, 2}, 10_000));
    }
}
