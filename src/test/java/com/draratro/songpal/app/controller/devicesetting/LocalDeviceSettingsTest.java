/*
 * Builds the phone's own device model from a created FoundationService and hands its controllers a
 * created PlaybackService. It then walks the settings browser's tree to the DSD filter item and
 * picks one of its presenters. The result is read back from the playback service, so the path from
 * tree item to player is covered. Both services are created before each test and destroyed after
 * it, playback first.
 */
package com.draratro.songpal.app.controller.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone's own device settings, as the settings screen builds them from the local device's
 * controllers: a value chosen in the tree goes to the phone's player.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceSettingsTest {

    private ServiceController<FoundationService> foundation;
    private ServiceController<PlaybackService> playback;

    @Before
    public void setUp() {
        foundation = Robolectric.buildService(FoundationService.class).create();
        playback = Robolectric.buildService(PlaybackService.class).create();
    }

    @After
    public void tearDown() {
        playback.destroy();
        foundation.destroy();
    }

    /**
     * Depth-first search that matches only MobileDeviceTreeItem nodes by their setting key; other
     * nodes are searched through but never returned.
     */
    private static TreeItem<?, ?> find(TreeItem<?, ?> item, String key) {
        if (item instanceof MobileDeviceTreeItem
                && key.equals(((MobileDeviceTreeItem) item).getSettingItem().getKey())) {
            return item;
        }
        // Children come untyped, so each is cast; a child that is not a TreeItem would throw
        // ClassCastException.
        for (Object child : item.getChildren()) {
            TreeItem<?, ?> found = find((TreeItem<?, ?>) child, key);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aDsdFilterChosenInThePhonesSettingsGoesToItsPlayer() {
        DeviceModel local = foundation.get().getLocalDeviceModel();
        FoundationService service = foundation.get();
        // The player and a connected-device check are wired in before the settings browser is
        // read, so the tree is built with this player behind it.
        local.getControllers().setServices(playback.get(), service::hasConnectedDevice);

        TreeItem<?, ?> root = local.getControllers().getSettingsBrowser().getRootItem();
        TreeItem<?, ?> filter = find(root, "xxxx_dsd_playback_filter_md_xxxx");
        assertNotNull(filter);

        // The presenter is picked by its shown text, the string resource cc, and the expected
        // result on the player is TYPE_B.
        String typeB = RuntimeEnvironment.getApplication().getString(R.string.cc);
        Presenter chosen = null;
        for (Presenter p : filter.getPresenters()) {
            // There is no break, so if two presenters show the same text the last one wins.
            if (typeB.equals(p.getText())) chosen = p;
        }
        assertNotNull(chosen);
        filter.updateWithPresenter(chosen);

        // The value is read from the service, which shows the choice reached the player and not
        // only the tree item.
        assertEquals(Const.DsdFilter.TYPE_B, playback.get().getDsdFilter());
    }
}
