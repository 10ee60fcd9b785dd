/*
 * Device entry for a room group. It adds no fields to MultiGroupDeviceBase, only with* methods
 * that call the inherited setters and return this as MultiRoomGroupDevice. It has no with* form
 * for the device id, which must be set through setDeviceId. MultiRoomGroupInfo holds these
 * entries.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

public class MultiRoomGroupDevice extends MultiGroupDeviceBase {

    public MultiRoomGroupDevice withDeviceName(String deviceName) {
        this.setDeviceName(deviceName);
        return this;
    }

    /**
     * The list is stored by reference, not copied.
     */
    public MultiRoomGroupDevice withChannelIds(List<String> channelIds) {
        this.setChannelIds(channelIds);
        return this;
    }

    /**
     * Sets the inherited power flag, which starts as false.
     */
    public MultiRoomGroupDevice withPowerOn(boolean powerOn) {
        this.setPowerOn(powerOn);
        return this;
    }

    public MultiRoomGroupDevice withIpAddress(String ipAddress) {
        this.setIpAddress(ipAddress);
        return this;
    }

    public MultiRoomGroupDevice withAutoConnect(boolean autoConnect) {
        this.setAutoConnect(autoConnect);
        return this;
    }

    public MultiRoomGroupDevice withModelName(String modelName) {
        this.setModelName(modelName);
        return this;
    }

    /**
     * Returns this, so leadership can be set inside the same chain as the other fields.
     */
    public MultiRoomGroupDevice withLeader(boolean leader) {
        this.setLeader(leader);
        return this;
    }

    public MultiRoomGroupDevice withFirmwareVersion(String firmwareVersion) {
        this.setFirmwareVersion(firmwareVersion);
        return this;
    }

    public MultiRoomGroupDevice withLocation(String location) {
        this.setLocation(location);
        return this;
    }

    public MultiRoomGroupDevice withRoomName(String roomName) {
        this.setRoomName(roomName);
        return this;
    }

    /**
     * Sets the device's own group name, which is separate from the group name field in
     * MultiRoomGroupInfo.
     */
    public MultiRoomGroupDevice withGroupName(String groupName) {
        this.setGroupName(groupName);
        return this;
    }

}
