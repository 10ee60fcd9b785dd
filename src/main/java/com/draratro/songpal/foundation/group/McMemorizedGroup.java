/*
 * Presents a stored group memory entry as an McGroup for one device. Accessors read GroupMemory
 * fields directly: the left player gives the uuid and player info, the right player gives the
 * master uuid and master info, and the memory's index is reported as the member count. Compared
 * with another memorized group, equality uses the device id and the whole memory. Against any
 * other McGroup it compares id, type, name and both uuids.
 */
package com.draratro.songpal.foundation.group;

import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.multichannel.GroupMemory;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.PlayerInfo;
import java.util.Objects;
import com.draratro.songpal.util.TextUtils;

public final class McMemorizedGroup implements McGroup {
    private final DeviceId id;
    private final GroupMemory memory;

    public McMemorizedGroup(DeviceId id, GroupMemory memory) {
        this.id = id;
        this.memory = memory;
    }

    @Override
    public UpnpUuid getUuid() {
        // Only an exact empty string maps to null; any other value goes to UpnpUuid.parse.
        if ("".equals(memory.leftPlayer)) {
            return null;
        }
        return UpnpUuid.parse(memory.leftPlayer);
    }

    @Override
    public DeviceId getDeviceId() {
        return id;
    }

    @Override
    public int getMemberCount() {
        // A null memory gives -1, the same value McAliveGroup always reports.
        if (memory != null) {
            return memory.index;
        } else {
            return -1;
        }
    }

    @Override
    public UpnpUuid getMasterUuid() {
        // Same rule as getUuid, applied to the right player, which this class treats as master.
        if ("".equals(memory.rightPlayer)) {
            return null;
        }
        return UpnpUuid.parse(memory.rightPlayer);
    }

    @Override
    public GroupType getGroupType() {
        return memory.groupType;
    }

    @Override
    public String getName() {
        return memory.groupName;
    }

    @Override
    public PlayerInfo getMasterPlayerInfo() {
        return memory.rightPlayerInfo;
    }

    @Override
    public PlayerInfo getPlayerInfo() {
        return memory.leftPlayerInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof McGroup)) return false;

        // Two memorized groups must hold equal memories, which is stricter than the field
        // comparison used against other McGroup kinds.
        if (o instanceof McMemorizedGroup) {
            McMemorizedGroup that = (McMemorizedGroup) o;
            if (!Objects.equals(id, that.id)) {
                return false;
            }
            if (memory != null ? !memory.equals(that.memory) : that.memory != null) return false;
            return true;
        } else {
            McGroup that = (McGroup) o;
            if (!Objects.equals(id, that.getDeviceId())) {
                return false;
            }
            return getGroupType() == that.getGroupType()
                    && TextUtils.equals(this.getName(), that.getName())
                    && Objects.equals(this.getUuid(), that.getUuid())
                    && Objects.equals(this.getMasterUuid(), that.getMasterUuid());
        }
    }

    @Override
    public int hashCode() {
        // Built from the id and memory, the same two values equals compares between memorized
        // groups.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (memory != null ? memory.hashCode() : 0);
        return result;
    }
}
