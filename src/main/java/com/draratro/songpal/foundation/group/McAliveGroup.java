/*
 * Presents a live multi-channel state response as an McGroup for one device. The only way to build
 * one is create, which returns null instead of an object when the response's state or group type
 * fails isValidResponse, so every instance wraps a response that passed those checks. Accessors
 * read straight from the response: the left player supplies the uuid and player info, and the
 * right player supplies the master uuid and master info. Equality accepts any McGroup and compares
 * device id, type, name and both uuids, so a live group can match a memorized one with the same
 * values.
 */
package com.draratro.songpal.foundation.group;

import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.PlayerInfo;
import com.draratro.songpal.upnp.client.multichannel.X_GetStateResponse;
import java.util.Objects;
import com.draratro.songpal.util.TextUtils;

public final class McAliveGroup implements McGroup {

    private final DeviceId id;
    private final X_GetStateResponse response;

    /**
     * Private so that instances come only through create and its validation.
     */
    private McAliveGroup(DeviceId id, X_GetStateResponse response) {
        this.id = id;
        this.response = response;
    }

    public static McAliveGroup create(DeviceId id, X_GetStateResponse response) {
        if (!isValidResponse(response)) {
            return null;
        }
        return new McAliveGroup(id, response);
    }

    private static boolean isValidResponse(X_GetStateResponse response) {
        // Only ACTIVE and INACTIVE states are usable; any other state rejects the response.
        switch (response.getState()) {
            case ACTIVE:
            case INACTIVE:
                break;
            default:
                return false;
        }

        // Only STEREO and SURROUND_DOUBLE_REAR group types can pass; every other type returns
        // false.
        switch (response.getGroupType()) {
            case STEREO:
                // Exactly one of the two players is set
                return !(TextUtils.isEmpty(response.getLeftPlayer())
                        && TextUtils.isEmpty(response.getRightPlayer()))
                        && (TextUtils.isEmpty(response.getLeftPlayer())
                        || TextUtils.isEmpty(response.getRightPlayer()));
            // A double-rear group needs both a left and a right player.
            case SURROUND_DOUBLE_REAR:
                return !TextUtils.isEmpty(response.getLeftPlayer())
                        && !TextUtils.isEmpty(response.getRightPlayer());
            default:
                return false;
        }
    }

    @Override
    public UpnpUuid getUuid() {
        // An empty or null left player yields null instead of being parsed. A valid STEREO
        // response has one side empty, so one of the two uuids is null.
        if (TextUtils.isEmpty(response.getLeftPlayer())) {
            return null;
        }
        return UpnpUuid.parse(response.getLeftPlayer());
    }

    @Override
    public DeviceId getDeviceId() {
        return id;
    }

    @Override
    public int getMemberCount() {
        return -1; // Alive is not memorized group
    }

    @Override
    public UpnpUuid getMasterUuid() {
        // Mirrors getUuid on the right player, which is the side this class treats as master.
        if (TextUtils.isEmpty(response.getRightPlayer())) {
            return null;
        }
        return UpnpUuid.parse(response.getRightPlayer());
    }

    @Override
    public GroupType getGroupType() {
        return response.getGroupType();
    }

    @Override
    public String getName() {
        return response.getGroupName();
    }

    @Override
    public PlayerInfo getMasterPlayerInfo() {
        return response.getRightPlayerInfo();
    }

    @Override
    public PlayerInfo getPlayerInfo() {
        return response.getLeftPlayerInfo();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof McGroup)) return false;

        McGroup that = (McGroup) o;
        // A group type of the other McGroup is compared by identity, which works because these are
        // enum constants.
        return id.equals(that.getDeviceId())
                && getGroupType() == that.getGroupType()
                && TextUtils.equals(this.getName(), that.getName())
                && Objects.equals(this.getUuid(), that.getUuid())
                && Objects.equals(this.getMasterUuid(), that.getMasterUuid());
    }

    @Override
    public int hashCode() {
        // Hash covers the device id, name and both uuids, a subset of what equals compares, so any
        // two objects that are equal get the same hash. Group type is not included.
        int result = (id != null) ? id.hashCode() : 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getUuid() != null ? getUuid().hashCode() : 0);
        result = 31 * result + (getMasterUuid() != null ? getMasterUuid().hashCode() : 0);
        return result;
    }
}
