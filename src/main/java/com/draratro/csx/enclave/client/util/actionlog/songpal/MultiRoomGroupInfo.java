/*
 * Group record for a room group. It exposes the protected id, name, label and device list of
 * MultiGroupInfoBase, typed for MultiRoomGroupDevice, through setters, getters and chainable with*
 * methods. It adds no fields, so the inherited isEmpty covers all of its state.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

public class MultiRoomGroupInfo extends MultiGroupInfoBase<MultiRoomGroupDevice> implements IMultiGroupInfo {

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores the list reference. A list that is null, empty or made only of null entries leaves
     * the group counted as empty when no id, name or label is set.
     */
    public void setDevices(List<MultiRoomGroupDevice> devices) {
        this.devices = devices;
    }

    public MultiRoomGroupInfo withGroupId(String groupId) {
        this.setGroupId(groupId);
        return this;
    }

    public MultiRoomGroupInfo withDevices(List<MultiRoomGroupDevice> devices) {
        this.setDevices(devices);
        return this;
    }

    /**
     * Reads the protected groupName field of the base class.
     */
    public String getGroupName() {
        return groupName;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public MultiRoomGroupInfo withGroupName(String groupName) {
        this.setGroupName(groupName);
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MultiRoomGroupDevice> getDevices() {
        return devices;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public MultiRoomGroupInfo withGroupLabel(String groupLabel) {
        this.setGroupLabel(groupLabel);
        return this;
    }

}
