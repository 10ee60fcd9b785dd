package com.draratro.songpal.app.controller.funcselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The phone's own dashboard, as its function list reads it from the controllers of the local
 * device: the app settings and the phone's player, in panel-type order, the player panel knowing
 * where it stands.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceDashboardTest {

    @Test
    public void thePhonesDashboardOffersSettingsAndItsOwnPlayerInOrder() {
        ServiceController<FoundationService> controller = Robolectric.buildService(FoundationService.class).create();
        try {
            DeviceModel local = controller.get().getLocalDeviceModel();
            List<? extends DashboardPanel> panels = local.getControllers().getPanelLoader().getPanels();

            int settings = -1;
            int player = -1;
            for (int i = 0; i < panels.size(); i++) {
                if (panels.get(i) instanceof SettingsDashboardPanel) settings = i;
                if (panels.get(i) instanceof LPDashboardPanel) player = i;
                if (i > 0) {
                    assertTrue(panels.get(i - 1).getPanelType().getPriority() <= panels.get(i).getPanelType().getPriority());
                }
            }
            assertTrue(settings >= 0);
            assertTrue(player >= 0);
            assertEquals(player, ((LPDashboardPanel) panels.get(player)).getPosition());
        } finally {
            controller.destroy();
        }
    }
}
