/*
 * Finds the first LPDashboardPanel among the device's dashboard panels and starts a
 * BTAudioConnector for it, using that panel's title text as the Bluetooth address and its
 * position. The async flag picks connectAsync or connectWithRetry with 0 as the first argument. If
 * no such panel exists the method returns without connecting.
 */
package com.draratro.songpal.app.controller.localplayer;

import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.LPDashboardPanel;
import com.draratro.songpal.app.missions.connection.btaudio.BTAudioConnector;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;

public class LPBTAudioConnector {

    public static void connectBtAudio(DeviceModel deviceModel, Zone zone, boolean async) {

        int position = -1;
        String btAddress = null;
        boolean found = false;
        for (DashboardPanel panel : deviceModel.getControllers().getDashboardController().getPanels()) {
            if (panel instanceof LPDashboardPanel) {
                LPDashboardPanel p = (LPDashboardPanel) panel;
                position = p.getPosition();
                btAddress = p.getTitle().getText();
                found = true;
                // Stops at the first match, so with several such panels only the earliest one is
                // used.
                break;
            }
        }
        if (!found) {
            return;
        }

        BTAudioConnector conn;
        conn = new BTAudioConnector(deviceModel, zone);
        if (async) {
            conn.connectAsync(btAddress, position);
        } else {
            conn.connectWithRetry(0, btAddress, position);
        }
    }
}
