/*
 * Forwards every panel-loader call to the loader that the device model's controllers supply, so a
 * group device shows whatever panels that loader builds. The delegate is fixed once in the
 * constructor. A static default list of panels is kept alongside.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.device.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class McGroupDashboardPanelLoader implements IDashboardPanelLoader {

    private final IDashboardPanelLoader loader;


    public McGroupDashboardPanelLoader(final DeviceModel deviceModel) {
        // The delegate is looked up only here, so a later change to the controllers' loader is not
        // seen by this instance.
        this.loader = deviceModel.getControllers().getPanelLoader();
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        return loader.getPanels();
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setCallback(final Callback callback) {
        loader.setCallback(callback);
    }

    @Override
    public void changeTo(final DashboardPanel panel) {
        loader.changeTo(panel);
    }

    /**
     * Double-brace initialization builds an anonymous ArrayList subclass, filled once when the
     * class loads; the shortcut panels come from a loader given no device and no zone.
     */
    static final List<DashboardPanel> defaultPanels = new ArrayList<DashboardPanel>() {{
        add(HomeNetworkDashboardPanel.INSTANCE);
        add(MobileContentsDashboardPanel.INSTANCE);
        addAll(new AppShortcutPanelLoader(null, null).getPanels());
        add(new SettingsDashboardPanel());
    }};
}
