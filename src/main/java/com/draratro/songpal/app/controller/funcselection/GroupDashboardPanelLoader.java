/*
 * Picks one of two modes at construction, depending on whether the device's Scalar client meets
 * the required version. In Scalar mode, every call is forwarded to a ScalarDashboardPanelLoader.
 * Otherwise getPanels returns the home network, mobile contents and settings panels followed by
 * app shortcut panels. In that mode load() only marks SCALAR as ready, and setCallback and
 * changeTo do nothing.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.ScalarDeviceCapability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.scalar.Scalar;

import java.util.ArrayList;
import java.util.List;

public class GroupDashboardPanelLoader implements IDashboardPanelLoader {
    /**
     * Shared template that getPanels copies into a new list on each call, so callers never receive
     * or change this static list.
     */
    private static final List<DashboardPanel> DEFAULT_PANELS = new ArrayList<DashboardPanel>(){
        {
            add(HomeNetworkDashboardPanel.INSTANCE);
            add(MobileContentsDashboardPanel.INSTANCE);
            add(new SettingsDashboardPanel());
        }
    };

    private final DeviceModel deviceModel;
    private final ScalarDashboardPanelLoader scalarLoader;
    private final AppShortcutPanelLoader appShortcutLoader;

    public GroupDashboardPanelLoader(@NonNull DeviceModel deviceModel) {
        this.deviceModel = deviceModel;

        Scalar scalar = deviceModel.getDevice().getScalar();
        // Exactly one of scalarLoader and appShortcutLoader is non-null after construction; a
        // missing Scalar client selects the fallback mode.
        if (scalar != null && ScalarDeviceCapability.hasRequiredVersion(scalar)) {
            scalarLoader = new ScalarDashboardPanelLoader(deviceModel, true);
            appShortcutLoader = null;
        } else {
            scalarLoader = null;
            // The shortcut loader gets a null device model and second argument in this mode.
            appShortcutLoader = new AppShortcutPanelLoader(null, null);
        }
    }

    @NonNull
    @Override
    public List<? extends DashboardPanel> getPanels() {
        if (scalarLoader != null) {
            return scalarLoader.getPanels();
        } else {
            List<DashboardPanel> dashboardPanels = new ArrayList<>(DEFAULT_PANELS);
            if (appShortcutLoader != null) {
                dashboardPanels.addAll(appShortcutLoader.getPanels());
            }
            return dashboardPanels;
        }
    }

    @Override
    public void load() {
        if (scalarLoader != null) {
            scalarLoader.load();
        } else {
            // With nothing to fetch in fallback mode, SCALAR is marked ready immediately.
            deviceModel.addReadyProtocol(Protocol.SCALAR);
        }
    }

    @Override
    public void setCallback(@NonNull Callback callback) {
        if (scalarLoader != null) {
            scalarLoader.setCallback(callback);
        }
    }

    @Override
    public void changeTo(@NonNull DashboardPanel dashboardPanel) {
        if (scalarLoader != null) {
            scalarLoader.changeTo(dashboardPanel);
        }
    }
}
