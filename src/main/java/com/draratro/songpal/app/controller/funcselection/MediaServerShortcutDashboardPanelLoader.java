/*
 * Builds shortcut panels for media servers that are flagged as shortcuts and do not belong to the
 * connected device. getPanels first adds a panel for each matching stored server. It then walks
 * the current server list, replacing the stored-server panel with the same UDN in place, or
 * appending a new panel. load, selectPanel and setCallback do nothing, so each getPanels call
 * computes the result from the current lists.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DmsUtil;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.device.UpnpUuid;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MediaServerShortcutDashboardPanelLoader implements IDashboardPanelLoader {
    private DeviceModel deviceModel;

    public MediaServerShortcutDashboardPanelLoader(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public void load() {

    }

    /**
     * A stored server counts as the device's own when its UUID is in the device capability's UPnP
     * UUID set; with no device model or an empty UUID it never does, so it still gets a shortcut.
     */
    private boolean isDeviceUuidSupported(SerializableDms dms) {
        if (deviceModel == null) return false;

        Capability capability = deviceModel.getDevice().getCapability();
        Set<UpnpUuid> deviceUuidList = capability.getUpnpUuids();
        String serverUdnString = dms.getUuid();

        if (TextUtils.isEmpty(serverUdnString)) {
            return false;
        }

        UpnpUuid serverUuid = UpnpUuid.fromString(serverUdnString);

        return deviceUuidList.contains(serverUuid);
    }

    /**
     * A current server counts as the device's own when its UDN is in the capability's UUID set or
     * its host equals the device's UPnP host. Without that UPnP host this returns false, even when
     * the UUID matches.
     */
    private boolean isDmsSupported(Dms dms) {
        if (deviceModel == null) return false;

        Capability capability = deviceModel.getDevice().getCapability();
        String audioTerminal = null;
        if (deviceModel.getDevice().getUpnpInfo() != null) {
            audioTerminal = deviceModel.getDevice().getUpnpInfo().getHost();
        }

        if (audioTerminal != null) {
            boolean uuidMatch = capability.getUpnpUuids().contains(UpnpUuid.fromString(dms.getUdn()));

            return uuidMatch || audioTerminal.equals(dms.getDevice().getHost());
        }

        return false;
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        List<DashboardPanel> panels = new ArrayList<>();

        List<SerializableDms> servers = DmsUtil.getStoredDmsList();

        // Holds the UDN of each panel at the same index. This stays true because the first loop
        // adds to both lists together and nothing else is added before the second loop.
        List<String> reached = new ArrayList<>();

        for (SerializableDms dms : servers) {
            // servers belonging to the connected device get no shortcut
            if (dms.isShortcut() && !isDeviceUuidSupported(dms)) {
                reached.add(dms.getUdn());
                DashboardPanel newPanel = new HistoricalMediaServerShortcutDashboardPanel(
                        dms.getUdn(),
                        dms.getFriendlyName(),
                        dms.getIcon(),
                        dms.isActive());
                panels.add(newPanel);
            }
        }

        for (Dms dms : DmsUtil.getDmsList()) {
            // servers belonging to the connected device get no shortcut
            if (dms.isShortcut() && !isDmsSupported(dms)) {
                DashboardPanel panel = new MediaServerShortcutDashboardPanel(dms);

                // For example, stored [X, Y] with current server Y gives [panel X, current-server
                // panel Y], and a current server Z is appended. If the same UDN is stored twice,
                // only the first panel is replaced.
                int index = reached.indexOf(dms.getUdn());

                if (index >= 0) {
                    panels.set(index, panel);
                } else {
                    panels.add(panel);
                }
            }
        }

        return panels;
    }

    @Override
    public void selectPanel(DashboardPanel panel) {

    }

    @Override
    public void setCallback(Callback cb) {

    }
}
