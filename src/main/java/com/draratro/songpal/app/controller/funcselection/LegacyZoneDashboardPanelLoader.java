/*
 * Merges the panels of three sub-loaders for one zone: a CIS loader that also handles zones, a
 * DLNA loader and a media server shortcut loader. Events from the CIS and DLNA loaders go through
 * one private proxy, which forwards them to the callbacks set here and drops them while no
 * dashboard callback is set. load starts only the CIS and DLNA loaders. getPanels builds a fresh
 * list on each call, which is then filtered, and it gains a settings panel when settings are
 * enabled. Set the zone callback before calling onZoneChanged, which uses it without a null check.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.foundation.Protocol;

import java.util.ArrayList;
import java.util.List;

class LegacyZoneDashboardPanelLoader implements ZoneableLoader {

    private final DeviceModel deviceModel;
    private final ZoneableLoader cisLoader;
    private final IDashboardPanelLoader dlnaLoader;
    private IDashboardPanelLoader.Callback dashboardCallback;
    private ZoneableLoader.Callback zoneCallback;

    private IDashboardPanelLoader mediaServerLoader;
    /**
     * Static list of the two singleton panels; getPanels removes every copy and then appends this
     * list, so each one appears once, after the CIS and DLNA panels.
     */
    static final List<DashboardPanel> defaultPanels = new ArrayList<DashboardPanel>() {{
        add(HomeNetworkDashboardPanel.INSTANCE);
        add(MobileContentsDashboardPanel.INSTANCE);
    }};

    LegacyZoneDashboardPanelLoader(Zone zone, ZoneModel zoneModel) {
        this.deviceModel = zone.getDeviceModel();
        this.cisLoader = new CisDashboardPanelLoader(zone, zoneModel);
        // One proxy is registered in both roles, so later setCallback and setZoneCallback calls
        // change where events go without registering again.
        CallbackProxy proxy = new CallbackProxy();
        cisLoader.setCallback(proxy);
        cisLoader.setZoneCallback(proxy);
        dlnaLoader = new DlnaDashboardPanelLoader(zone.getDeviceModel());
        dlnaLoader.setCallback(proxy);
        // Gets no callback and is never loaded; its getPanels reads the server lists again on each
        // call.
        mediaServerLoader = new MediaServerShortcutDashboardPanelLoader(deviceModel);
    }

    private class CallbackProxy implements IDashboardPanelLoader.Callback, ZoneableLoader.Callback {
        @Override
        public void onZonesLoaded() {
            // Zone events pass only when both callbacks are set, even though only the zone
            // callback receives them.
            if (dashboardCallback != null && zoneCallback != null) {
                zoneCallback.onZonesLoaded();
            }
        }

        @Override
        public void onFunctionSourceSelected(FunctionSource functionSource) {
            if (dashboardCallback != null) {
                dashboardCallback.onFunctionSourceSelected(functionSource);
            }
        }

        @Override
        public void onZoneSelected(Zone selectedZone) {
            if (dashboardCallback != null && zoneCallback != null) {
                zoneCallback.onZoneSelected(selectedZone);
            }
        }

        @Override
        public void onInputAdded(String model, String name) {
            if (dashboardCallback != null) {
                dashboardCallback.onInputAdded(model, name);
            }
        }

        @Override
        public void notifyLoadFinished() {
            if (dashboardCallback != null) {
                dashboardCallback.notifyLoadFinished();
            }
        }

        @Override
        public void notifyLoadFailed() {
            if (dashboardCallback != null) {
                dashboardCallback.notifyLoadFailed();
            }
        }
    }

    @Override
    public List<Zone> filterZones(List<Zone> zonesResponse) {
        return cisLoader.filterZones(zonesResponse);
    }

    @Override
    public void load() {
        cisLoader.load();
        dlnaLoader.load();
    }

    @Override
    public void selectPanel(DashboardPanel panel) {
        // App shortcut panels go to the CIS loader; default, shortcut and settings panels are
        // ignored here.
        if (panel instanceof  CisDashboardPanel || panel instanceof AppShortcutDashboardPanel) {
            cisLoader.selectPanel(panel);
        } else if (panel instanceof DlnaDashboardPanel) {
            dlnaLoader.selectPanel(panel);
        }
    }

    @Override
    public void setCallback(IDashboardPanelLoader.Callback cb) {
        this.dashboardCallback = cb;
    }

    @Override
    public void setZoneCallback(ZoneableLoader.Callback cb) {
        this.zoneCallback = cb;
    }

    @Override
    public void onZoneChanged(Zone zone) {
        cisLoader.onZoneChanged(zone);
        // Reports the zone directly to the zone callback, not through the proxy's null checks.
        zoneCallback.onZoneSelected(zone);
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        List<DashboardPanel> panels = new ArrayList<>();
        panels.addAll(cisLoader.getPanels());
        panels.addAll(dlnaLoader.getPanels());
        // For example, CIS panels [A, Home] and DLNA panels [B] become [A, B, Home, Mobile], and
        // the server shortcuts follow.
        panels.removeAll(defaultPanels);
        panels.addAll(defaultPanels);
        panels.addAll(mediaServerLoader.getPanels());

        List<DashboardPanel> filtered = filterUsbPanels(panels);
        // removeAll matches by equals, so every panel equal to a returned one is dropped,
        // duplicates included.
        panels.removeAll(filtered);

        if (isSettingsEnabled()) {
            // Any settings panel was stripped above, so at most one is appended here, at the end.
            addSettingsPanel(currentDeviceModel(), panels);
        }

        return panels;
    }

    private void addSettingsPanel(DeviceModel deviceModel, List<DashboardPanel> panels) {
        TdmSettingItem settingItem = deviceModel.getTandemModel().getSettingItem();

        // A missing or empty setting tree means there is nothing to show, so no panel is added.
        if (settingItem != null && settingItem.getChildren().size() != 0) {
            panels.add(new SettingsDashboardPanel());
        }
    }

    // Collects the panels to be removed: settings panels and, when both kinds exist, the CIS USB panel.
    private List<DashboardPanel> filterUsbPanels(List<DashboardPanel> panels) {
        boolean isUpnpUsbFound = false;
        boolean isCisUsbFound = false;
        DashboardPanel filterPanel = null;

        List<DashboardPanel> filteredPanels = new ArrayList<>();

        for (DashboardPanel panel : panels) {
            if(panel.getPanelType() == DashboardPanelType.SETTINGS) {
                //settings panel is added again afterwards if enabled
                filteredPanels.add(panel);
                continue;
            }
            // For example, if a UPnP USB panel and a CIS USB panel both exist, the CIS one is
            // removed; a CIS USB panel on its own stays. With several CIS USB panels, only the
            // last one seen is removed.
            if (panel.getProtocol() == Protocol.UPNP && panel.getPanelType() == DashboardPanelType.USB) {
                isUpnpUsbFound = true;
            } else if (panel.getProtocol() == Protocol.CIS_IP && panel.getPanelType() == DashboardPanelType.USB) {
                //set cis usb panel as filter candidate
                isCisUsbFound = true;
                filterPanel = panel;
            }
        }

        if (isUpnpUsbFound && isCisUsbFound) {
            // cis usb panel should be removed
            filteredPanels.add((filterPanel));
        }

        return filteredPanels;
    }


    @Override
    public void loadZones() {
        cisLoader.loadZones();
    }

    @Override
    public Zone getZone() {
        return cisLoader.getZone();
    }


    /**
     * Uses the zone's device once the CIS loader has a zone, and otherwise the device of the zone
     * given to the constructor.
     */
    private DeviceModel currentDeviceModel() {
        if (getZone() == null) {
            return deviceModel;
        } else {
            return getZone().getDeviceModel();
        }
    }

    private boolean isSettingsEnabled() {
        if (getZone() != null) {
            if (getZone().getSettingsState() != null) {
                return getZone().getSettingsState().isEnabled();
            }
        }
        // Settings are treated as enabled when there is no zone or the zone has no settings state.
        return true;
    }
}
