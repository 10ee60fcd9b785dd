package com.draratro.songpal.app.controller.funcselection;

import java.util.List;

public class DashboardPanelUtil {

    /**
     * Moves the local player panel right after the last Tandem panel,
     * or to the end if there is none.
     */
    static void moveLocalPlayerPanel(List<DashboardPanel> panels) {
        DashboardPanel localPlayer = null;
        for (DashboardPanel panel : panels) {
            if (panel.getPanelType() == DashboardPanelType.LOCAL_PLAYER) {
                localPlayer = panel;
                // Breaking right after the remove keeps the for-each iterator from throwing. Only
                // the first local player panel is moved.
                panels.remove(localPlayer);
                break;
            }
        }

        if (localPlayer == null) return;

        // Searches from the end; with Tandem panels at 0 and 2, the local player goes to index 3.
        for (int i = panels.size() - 1; i >= 0; i--) {
            if (panels.get(i) instanceof TdmDashboardPanel) {
                panels.add(i + 1, localPlayer);
                return;
            }
        }

        panels.add(localPlayer);
    }
}
