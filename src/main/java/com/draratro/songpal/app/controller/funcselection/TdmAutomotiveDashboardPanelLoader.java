/*
 * Adapts TdmDashboardPanelLoader for in-car use. Loading, callbacks and panel switching are passed
 * straight through, while getPanels returns a sorted copy of the inner loader's panels. In that
 * copy, an audio head unit has its local player panel moved, and each panel is told its final
 * index.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TdmAutomotiveDashboardPanelLoader implements IDashboardPanelLoader {

    private final TdmDashboardPanelLoader tdmLoader;

    TdmAutomotiveDashboardPanelLoader(DeviceModel deviceModel) {
        // Builds the inner loader with null as the second argument, and every method of this class
        // delegates to it.
        tdmLoader = new TdmDashboardPanelLoader(deviceModel, null);
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        List<? extends DashboardPanel> original = tdmLoader.getPanels();
        // Copied so that sorting and reordering don't touch the list the inner loader returned.
        List<DashboardPanel> panels = new ArrayList<>(original.size());
        for (DashboardPanel panel : original) {
            panels.add(panel);
        }
        Collections.sort(panels, new DashboardPanelComparator());
        DeviceModel deviceModel = tdmLoader.getEffectiveDevice();
        // Only audio head units have the local player panel moved, and this happens after the
        // sort, so the move wins over the comparator order.
        if (DeviceUtil.isAudioHeadUnit(deviceModel.getDevice())) {
            DashboardPanelUtil.moveLocalPlayerPanel(panels);
        }
        // Indexes are written after all reordering, so each stored position matches where the
        // panel ends up; for example, a TdmDashboardPanel in third place gets position 2. indexOf
        // uses equals, so two equal panels would both get the first index.
        for (DashboardPanel panel : panels) {
            if (panel instanceof TdmDashboardPanel) {
                ((TdmDashboardPanel) panel).setPosition(panels.indexOf(panel));
                continue;
            }
            if (panel instanceof AppShortcutDashboardPanel) {
                ((AppShortcutDashboardPanel) panel).setSelectedIndex(panels.indexOf(panel));
                continue;
            }
            if (panel instanceof LPDashboardPanel) {
                ((LPDashboardPanel) panel).setPosition(panels.indexOf(panel));
            }
        }
        return panels;
    }

    @Override
    public void load() {
        tdmLoader.load();
    }

    @Override
    public void setCallback(Callback callback) {
        tdmLoader.setCallback(callback);
    }

    @Override
    public void changeTo(DashboardPanel panel) {
        tdmLoader.changeTo(panel);
    }
}
