/*
 * Group record for a channel group: it sets and reads the protected id, name, label and device
 * list fields of MultiGroupInfoBase, typed for MultiChannelGroupDevice, and adds a channel note.
 * The inherited isEmpty checks only the base fields and the device list. An object holding only a
 * channel note therefore still counts as empty.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

public class MultiChannelGroupInfo extends MultiGroupInfoBase<MultiChannelGroupDevice> implements IMultiGroupInfo {

    /** channel note. */
    private String channelNote = null;

    /**
     * Reads the protected groupId field inherited from MultiGroupInfoBase directly.
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores the list reference as it is. A list holding only null entries still makes the
     * inherited isEmpty return true.
     */
    public void setDevices(List<MultiChannelGroupDevice> devices) {
        this.devices = devices;
    }

    public MultiChannelGroupInfo withGroupId(String groupId) {
        this.setGroupId(groupId);
        return this;
    }

    public MultiChannelGroupInfo withDevices(List<MultiChannelGroupDevice> devices) {
        this.setDevices(devices);
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * The channel note is not checked by the inherited isEmpty.
     */
    public String getChannelNote() {
        return channelNote;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public MultiChannelGroupInfo withGroupName(String groupName) {
        this.setGroupName(groupName);
        return this;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list alter this object.
     */
    public List<MultiChannelGroupDevice> getDevices() {
        return devices;
    }

    public void setChannelNote(String channelNote) {
        this.channelNote = channelNote;
    }

    public MultiChannelGroupInfo withChannelNote(String channelNote) {
        this.setChannelNote(channelNote);
        return this;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public MultiChannelGroupInfo withGroupLabel(String groupLabel) {
        this.setGroupLabel(groupLabel);
        return this;
    }

}
