/*
 * Observable model wrapping a device's McGroup. clearGroup and updateGroup replace the group while
 * holding the object lock and then notify weak observers. The dashboard loader and settings
 * browser are built on first use, and the controllers and volume come from DeviceModel.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.app.controller.funcselection.McGroupDashboardPanelLoader;
import com.draratro.songpal.app.controller.group.McGroupSettingsBrowser;
import com.draratro.songpal.app.controller.power.PowerSwitch;
import com.draratro.songpal.app.controller.volume.VolumeController;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.foundation.McGroup;

public class McGroupModel extends WeakObservable {
    public enum ChangeType {
        DISSOLVED,
        SLAVE_CHANGED,
        NAME_CHANGED
    }

    private McGroup group;
    private final DeviceModel deviceModel;
    private McGroupSettingsBrowser settingsBrowser;
    private McGroupDashboardPanelLoader dashboardLoader;

    public McGroupModel(McGroup group, DeviceModel deviceModel) {
        this.group = group;
        this.deviceModel = deviceModel;
    }

    private void notifyStateChanged() {
        setChanged();
        notifyObservers();
    }

    public synchronized void clearGroup() {
        group = null;
        // After this, getGroup returns null to observers.
        notifyStateChanged();
    }

    public McGroupDashboardPanelLoader getDashboardLoader() {
        if (dashboardLoader == null) {
            dashboardLoader = new McGroupDashboardPanelLoader(deviceModel);
        }
        return dashboardLoader;
    }

    public synchronized McGroup getGroup() {
        return group;
    }

    public synchronized VolumeController getVolumeController() {
        return deviceModel.getControllers().getVolumeController(null);
    }

    public PowerSwitch getPowerSwitch() {
        return deviceModel.getControllers().getPowerSwitch();
    }

    public McGroupSettingsBrowser getSettingsBrowser() {
        if (settingsBrowser == null) {
            // Built once from the group's type and name at the moment of the first call. Later
            // updateGroup calls do not rebuild it.
            settingsBrowser = new McGroupSettingsBrowser(deviceModel, group.getGroupType(), group.getName());
        }
        return settingsBrowser;
    }

    public VolumeModel getVolumeModel() {
        return deviceModel.getVolumeModel();
    }

    /**
     * Only a group of the same master device is accepted, otherwise IllegalArgumentException is
     * thrown. This needs a current group, so it cannot follow clearGroup.
     */
    public synchronized void updateGroup(McGroup group) {
        if (!group.getDeviceId().equals(this.group.getDeviceId())) {
            throw new IllegalArgumentException("UpdateGroup requires same master id");
        }
        this.group = group;
        notifyStateChanged();
    }
}
