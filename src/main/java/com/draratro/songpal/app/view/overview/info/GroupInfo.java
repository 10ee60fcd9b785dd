/*
 * Describes a group of DeviceInfo entries with a name, an expanded flag and a UI group type. The
 * type is taken directly or converted from one of three source enums. Two groups are equal when
 * their names match, each member list contains all of the other's members, and their types match.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.foundation.group.BtMtGroupType;
import com.draratro.songpal.upnp.client.multichannel.GroupType;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {


    /**
     * addDevice appends without checking for duplicates, and getDevices hands out this same list,
     * so callers' changes show up here.
     */
    private final List<DeviceInfo> devices = new ArrayList<>();
    private String name;
    private boolean expanded = false;
    /**
     * Only the constructors set the type; the converters give UNKNOWN for source values they do
     * not map.
     */
    private UIGroupType uiGroupType;

    public GroupInfo(BtMcGroupInfo.UiSoundMode type) {
        this.uiGroupType = UIGroupType.fromBtMcSoundMode(type);
    }

    public GroupInfo(UIGroupType uiGroupType) {
        this.uiGroupType = uiGroupType;
    }

    public GroupInfo(BtMtGroupType type) {
        this.uiGroupType = UIGroupType.fromBtMtGroupType(type);
    }

    public GroupInfo(GroupType type) {
        this.uiGroupType = UIGroupType.fromGroupType(type);
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void addDevice(DeviceInfo deviceInfo) {
        devices.add(deviceInfo);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getName() {
        return name;
    }

    public UIGroupType getUiGroupType() {
        return uiGroupType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupInfo)) {
            return false;
        }

        GroupInfo groupInfo = (GroupInfo) o;

        if (groupInfo.getName() == null ? getName() != null : !groupInfo.getName().equals(getName())) {
            return false;
        }

        // The two containsAll checks ignore order and count, so [a, a, b] equals [b, a].
        if (!groupInfo.getDevices().containsAll(getDevices())) {
            return false;
        }

        if (!getDevices().containsAll(groupInfo.getDevices())) {
            return false;
        }

        if (!groupInfo.getUiGroupType().equals(getUiGroupType())) {
            return false;
        }
        return true;
    }

    /**
     * The converters never produce GROUP_MR or SINGLE; those come only through the UIGroupType
     * constructor.
     */
    public enum UIGroupType {
        GROUP_MR, GROUP_MC_STEREO, GROUP_MC_SURROUND,
        GROUP_BTMC_STEREO, GROUP_BTMC_DOUBLE,
        SINGLE, UNKNOWN;

        /**
         * STEREO maps to GROUP_BTMC_STEREO and DOUBLE to GROUP_BTMC_DOUBLE; a null mode makes the
         * switch throw NullPointerException.
         */
        public static GroupInfo.UIGroupType fromBtMcSoundMode(BtMcGroupInfo.UiSoundMode uiSoundMode) {
            switch (uiSoundMode) {
                case STEREO:
                    return GROUP_BTMC_STEREO;
                case DOUBLE:
                    return GROUP_BTMC_DOUBLE;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * The BtMt types map onto the same BTMC group types as the sound modes.
         */
        public static GroupInfo.UIGroupType fromBtMtGroupType(BtMtGroupType uiSoundMode) {
            switch (uiSoundMode) {
                case STEREO:
                    return GROUP_BTMC_STEREO;
                case DOUBLE:
                    return GROUP_BTMC_DOUBLE;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Both surround variants become GROUP_MC_SURROUND, so the single and double rear layouts
         * can't be told apart afterwards.
         */
        public static GroupInfo.UIGroupType fromGroupType(GroupType groupType) {
            switch (groupType) {
                case STEREO:
                    return GROUP_MC_STEREO;
                case SURROUND_DOUBLE_REAR:
                case SURROUND_SINGLE_REAR:
                    return GROUP_MC_SURROUND;
                default:
                    return UNKNOWN;
            }
        }
    }
}
