package com.draratro.songpal.foundation;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.PlayerInfo;

/**
 * Represents multi-channel group, which is the topology of multi-channel devices.
 */
public interface McGroup {
    /**
     * @return my device's UUID in this group
     */
    UpnpUuid getUuid();

    /**
     * The device this group information was read from. McGroupObserver passes it when creating
     * alive and memorized groups.
     */
    DeviceId getDeviceId();

    /**
     * @return group members count
     */
    int getMemberCount();

    /**
     * @return the main device's UUID in this group
     */
    UpnpUuid getMasterUuid();

    GroupType getGroupType();

    /**
     * @return group name
     */
    String getName();

    /**
     * @return main device's PlayerInfo
     */
    PlayerInfo getMasterPlayerInfo();

    /**
     * @return my device's PlayerInfo
     */
    PlayerInfo getPlayerInfo();

    /** True for the surround group types (single or double rear). */
    default boolean isSurround() {
        return getGroupType() == GroupType.SURROUND_SINGLE_REAR
                || getGroupType() == GroupType.SURROUND_DOUBLE_REAR;
    }
}
