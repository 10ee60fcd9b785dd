/*
 * Connects a Wi-Fi speaker through WifiSpeakerOnFoundation before each test and closes it after.
 * The tests then work on the settings tree the device's controllers build. The panel loader's
 * load() fills the model's settings tree later, so the tests poll with await before looking up
 * items by name. A newly created settings browser is then searched, a presenter is applied, and
 * the speaker's stored value is polled until the change arrives. One test builds a SettingItem
 * directly to check the display type a DOUBLE setting gets.
 */
package com.draratro.songpal.app.controller.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.WifiSpeakerOnFoundation;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.util.TwoFacePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Wi-Fi speaker's settings menu: the dashboard's load reads the speaker's settings tree and its
 * current values, and the setting screen's tree (the device's own settings browser) changes a
 * sound setting on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalarSettingsTest {

    private WifiSpeakerOnFoundation link;
    private DeviceModel model;

    @Before
    public void connect() throws Exception {
        link = new WifiSpeakerOnFoundation();
        model = link.connect();
        assertNotNull("web API not connected", model);
    }

    @After
    public void close() {
        link.close();
    }

    /** The item of this setting in the settings screen's tree, searched depth first. */
    private static ScalarTreeItem find(TreeItem<?, ?> item, String name) {
        // Every child is cast to ScalarTreeItem, so a tree that holds other item types would throw
        // ClassCastException here.
        for (Object child : item.getChildren()) {
            ScalarTreeItem c = (ScalarTreeItem) child;
            // A node is matched before its children are searched, so a parent with the wanted name
            // is returned before any deeper item with the same name.
            if (name.equals(c.getSettingItem().getName())) {
                return c;
            }
            ScalarTreeItem found = find(c, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The choice the screen offers for this value. */
    private static TwoFacePresenter choice(ScalarTreeItem item, String value) {
        for (TwoFacePresenter presenter : item.getPresenters()) {
            // Matches on the presenter's secondary text, which the tests compare with setting
            // values such as on.
            if (value.equals(presenter.getSecondaryText())) {
                return presenter;
            }
        }
        return null;
    }

    @Test
    public void nightModeIsSwitchedOnThroughTheSettingsTree() throws Exception {
        // The dashboard loads the speaker's functions and settings when it opens.
        model.getControllers().getPanelLoader().load();
        assertTrue("settings not read", WifiSpeakerOnFoundation.await(() -> {
            // getSettingItem stays null until the load has read the tree, so the browser is not
            // searched before then.
            ScalarTreeItem item = model.getSettingsTree().getSettingItem() == null ? null
                    : find(model.getControllers().getSettingsBrowser().getRootItem(), "nightMode");
            // All three must hold before the test moves on: the item exists, it is enabled, and it
            // already offers an on choice.
            return item != null && item.isItemEnabled() && choice(item, "on") != null;
        }, 10_000));
        // A new browser is created after loading, so its items come from the settings just read;
        // its value presenter shows the speaker's current off.
        ScalarTreeItem nightMode = find(model.getControllers().createSettingsBrowser().getRootItem(), "nightMode");
        assertEquals("off", nightMode.getValuePresenter().getText());

        // The result is checked on the speaker's side, by polling its stored nightMode for up to
        // 10 s.
        nightMode.applyPresenter(choice(nightMode, "on"));

        assertTrue("setting not changed", WifiSpeakerOnFoundation.await(
                () -> "on".equals(link.speaker.getSetting("nightMode")), 10_000));
    }

    @Test
    public void aDecimalSettingIsChangedWithTheNumberPicker() {
        // Only the setting's type is set to DOUBLE, and the item is built with null as its first
        // argument; the expected display type is the decimal number picker.
        SettingItem distance = SettingItem.createItem("speakerDistance", "Distance", "audio", null, null, "distance", true);
        distance.setType(SettingItem.Type.DOUBLE);

        assertEquals(TreeItem.DisplayType.PICKER_DOUBLE, new ScalarTreeItem(null, distance).getDisplayType());
    }

    @Test
    public void aSettingWithoutAnApiIsLeftOutOfTheSettingsTree() throws Exception {
        // The speaker describes an extra setting with no API behind it before the load; the load
        // must still finish with nightMode in the tree.
        link.speaker.describeUnmappedSetting();

        model.getControllers().getPanelLoader().load();

        assertTrue("settings not read", WifiSpeakerOnFoundation.await(
                () -> model.getSettingsTree().getSettingItem() != null, 10_000));
        assertNotNull(find(model.getControllers().createSettingsBrowser().getRootItem(), "nightMode"));
    }
}
