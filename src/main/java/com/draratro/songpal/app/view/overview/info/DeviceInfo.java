/*
 * Holds one device entry for the overview: its id, capability, an optional Device, and UI state
 * such as power, icon, section, group, title, expanded flag and timestamp. Equality needs matching
 * groups and either equal ids or equal ids resolved from the capabilities' unique ids through a
 * DeviceIdProvider. The hash uses only the group type, so entries that compare equal always hash
 * alike.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.device.DeviceIdProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfo {

    private final Device device;
    private final DeviceId deviceId;
    private final Capability capability;

    private PowerManager.State powerState;
    private FunctionIconInfo functionIcon;

    private boolean expanded = false;
    private SectionInfo section = SectionInfo.UNKNOWN;
    private GroupInfo group;
    private String title;
    private String timestamp;

    private DeviceIdProvider deviceIdProvider;

    /**
     * device must be non-null, since its id and capability are read straight away.
     */
    public DeviceInfo(Device device) {
        title = "";
        powerState = PowerManager.State.OFF;
        this.device = device;
        this.deviceId = device.getId();
        capability = device.getCapability();
        // The timestamp records the creation time in local time as "yyyy-MM-dd HH:mm:ss";
        // setTimestamp can replace it.
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Each instance builds its own provider, and only equals uses it.
        deviceIdProvider = new DeviceIdProvider(new FoundationDatabase(PackageUtil.getVersionCode()));
    }

    /**
     * This constructor leaves device null, so getDevice returns null for entries made this way.
     */
    public DeviceInfo(DeviceId deviceId, Capability capability) {
        title = "";
        this.powerState = PowerManager.State.OFF;
        this.device = null;
        this.deviceId = deviceId;
        this.capability = capability;
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        this.deviceIdProvider = new DeviceIdProvider(new FoundationDatabase(PackageUtil.getVersionCode()));
    }


    public SectionInfo getSection() {
        return section;
    }

    public void setPowerState(PowerManager.State powerState) {
        this.powerState = powerState;
    }

    public void setFunctionIcon(FunctionIconInfo functionIcon) {
        this.functionIcon = functionIcon;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public void setSection(SectionInfo section) {
        this.section = section;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Device getDevice() {
        return device;
    }

    public Capability getCapability() {
        return capability;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !(o instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo info = (DeviceInfo) o;
        // An entry with a group never equals one without a group.
        if ((info.getGroup() != null && getGroup() == null) || (info.getGroup() == null && getGroup() != null)) {
            return false;
        }

        // GroupInfo.equals compares member lists with containsAll, which calls this method on each
        // member.
        if (info.getGroup() != null && !info.getGroup().equals(getGroup())) {
            return false;
        }

        // Different ids still match when both resolve to the same provided device id
        if (!info.deviceId.equals(deviceId)) {
            // If either capability has no unique id, different ids mean the entries are not equal.
            if (info.getCapability().getUniqueId() != null && getCapability().getUniqueId() != null) {
                // Both unique ids are resolved through this instance's provider, even the other
                // entry's.
                DeviceId uniqueId = deviceIdProvider.getDeviceId(info.getCapability().getUniqueId());
                DeviceId uniqueId1 = deviceIdProvider.getDeviceId(getCapability().getUniqueId());

                if (!uniqueId.equals(uniqueId1)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public PowerManager.State getPowerState() {
        return powerState;
    }

    public String getModelName() {
        return DeviceUtil.getModelName(getCapability());
    }

    public GroupInfo getGroup() {
        return group;
    }

    @Override
    public int hashCode() {
        // Ids that differ can still be equal, and GroupInfo has no hashCode of its own, so only
        // the group's type feeds the hash.
        return group == null ? 0 : group.getUiGroupType().hashCode();
    }

    /**
     * True only for the BTMC double and stereo group types; an entry with no group gives false.
     */
    public boolean isBtMcGroup() {
        if (group == null) {
            return false;
        }
        switch (group.getUiGroupType()) {
            case GROUP_BTMC_DOUBLE:
            case GROUP_BTMC_STEREO:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for the MC stereo and surround group types; an entry with no group gives false.
     */
    public boolean isMcGroup() {
        if (group == null) {
            return false;
        }
        switch (group.getUiGroupType()) {
            case GROUP_MC_STEREO:
            case GROUP_MC_SURROUND:
                return true;
            default:
                return false;
        }
    }

    public String getTitle() {
        return title;
    }

    public FunctionIconInfo getFunctionIcon() {
        return functionIcon;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String toString() {
        // For a group, the slaves are the group's member list as that list prints itself.
        return getGroup() == null ? ("single: " + getDeviceId())
                : ("group: master = " + getDeviceId() + ", slaves = " + getGroup().getDevices());
    }
}
