/*
 * Value type for a multi-room group: a master device, its slave devices, the UPnP UUIDs of the
 * slaves and the master, a name and a group UUID, passed between components as a Parcelable.
 * Membership checks treat the master and the slaves as one set. Equality and hashing use only the
 * name, the master id and the slave ids. writeToParcel and CREATOR share one fixed field order,
 * and the static helpers convert id sets to and from string arrays for it.
 */
package com.draratro.songpal.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Group of a master device and its slave devices.
 */
public class MrGroup implements Parcelable {

    // Master id
    public final DeviceId masterId;

    // Slave ids
    public final Set<DeviceId> slaveIds;

    // Group name
    public final String groupName;

    // UPnP UUIDs of the slaves
    public final Set<UpnpUuid> memberUpnpUuids;

    // UPnP UUID of the master device
    public UpnpUuid ownUpnpUuid;

    /**
     * Mutable like ownUpnpUuid; it is parceled but left out of equals and hashCode.
     */
    public String description;

    /** UUID of the group */
    public final UUID uuid;

    /**
     * slaveIds keeps an unmodifiable view of the caller's set, so later changes to that set still
     * show through. memberUpnpUuids is stored as given and stays mutable.
     */
    public MrGroup(
            UUID uuid, DeviceId masterId,
            Set<DeviceId> slaveIds, String groupName, Set<UpnpUuid> memberUpnpUuids,
            UpnpUuid ownUpnpUuid, String description) {

        this.uuid = uuid;
        this.masterId = masterId;
        this.slaveIds = Collections.unmodifiableSet(slaveIds);
        this.groupName = groupName;
        this.memberUpnpUuids = memberUpnpUuids;
        this.ownUpnpUuid = ownUpnpUuid;
        this.description = description;
    }

    /**
     * Checks each slave with equals in turn. For master A and slaves {B, C}, C gives true and D
     * gives false.
     */
    public boolean containsDevice(DeviceId deviceId) {
        if (masterId.equals(deviceId)) {
            return true;
        }

        for (DeviceId slaveId : slaveIds) {
            if (slaveId.equals(deviceId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * uuid must not be null, because equals is called on it. A group with no ownUpnpUuid can match
     * only through memberUpnpUuids.
     */
    public boolean containsUuid(UpnpUuid uuid) {
        return uuid.equals(ownUpnpUuid) || memberUpnpUuids.contains(uuid);
    }

    /**
     * Works on a copy, so slaveIds is untouched. For master A and slaves {B, C}, the selection {A,
     * C} gives true and {A, D} gives false; an empty selection gives true.
     */
    public boolean containsAllDevices(Set<DeviceId> selection) {
        Set<DeviceId> group = new HashSet<>(slaveIds);
        group.add(masterId);
        return group.containsAll(selection);
    }

    public boolean intersectsDevices(Set<DeviceId> selection) {
        if (selection.contains(masterId)) return true;

        return !Collections.disjoint(selection, slaveIds);
    }

    /**
     * uuid, description and the UPnP UUIDs are ignored. Two groups with different uuids are
     * therefore equal when their name, master and slaves match, and the group-set comparisons in
     * MrGroupObserver use this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MrGroup group = (MrGroup) o;

        if (!groupName.equals(group.groupName)) return false;
        if (!masterId.equals(group.masterId)) return false;
        return slaveIds.equals(group.slaveIds);
    }

    @Override
    public int hashCode() {
        int result = groupName.hashCode();
        result = 31 * result + masterId.hashCode();
        result = 31 * result + slaveIds.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Group{" +
                "groupName='" + groupName + '\'' +
                ", masterId=" + masterId +
                ", slavesId=" + slaveIds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match createFromParcel exactly: uuid, master UUID, slave count, slave id
     * strings, name, member strings, description, own UUID.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid.toString());

        dest.writeSerializable(masterId.getUuid());

        // The count comes before the array so the reader can size the buffer it passes to
        // readStringArray.
        dest.writeInt(slaveIds.size());
        dest.writeStringArray(toIdStrings(slaveIds.toArray(new DeviceId[slaveIds.size()])));

        dest.writeString(groupName);

        dest.writeStringArray(toUuidStrings(memberUpnpUuids.toArray(new UpnpUuid[memberUpnpUuids.size()])));

        dest.writeString(description);

        // ownUpnpUuid is always written, as null when absent, so every reader stays aligned.
        dest.writeString(ownUpnpUuid != null ? ownUpnpUuid.toString() : null);
    }

    public static final Creator<MrGroup> CREATOR = new Creator<MrGroup>() {
        @Override
        public MrGroup createFromParcel(Parcel source) {
            UUID uuid = UUID.fromString(source.readString());

            DeviceId masterId;
            // A master id that is not a UUID is replaced by a random one, so the group still
            // builds but its master matches no known device.
            Object obj = source.readSerializable();
            if (obj instanceof UUID) {
                masterId = DeviceId.of((UUID)obj);
            } else {
                masterId = DeviceId.of(UUID.randomUUID());
            }

            final int slaveCount = source.readInt();
            String[] ids = new String[slaveCount];
            source.readStringArray(ids);
            Set<DeviceId> slaveIds = toDeviceIds(ids);
            String groupName = source.readString();

            // The member array may differ in length from the slave ids
            ids = source.createStringArray();
            Set<UpnpUuid> memberUpnpUuids = toUpnpUuids(ids);

            String description = source.readString();

            // A null string and a string that UpnpUuid rejects both leave ownUpnpUuid null.
            String ownUuidString = source.readString();
            UpnpUuid upnpUuid = null;
            try {
                if (ownUuidString != null) {
                    upnpUuid = new UpnpUuid(ownUuidString);
                }
            } catch (IdSyntaxException ignored) {
            }

            return new MrGroup(
                    uuid, masterId, slaveIds, groupName, memberUpnpUuids, upnpUuid, description);
        }

        @Override
        public MrGroup[] newArray(int size) {
            return new MrGroup[size];
        }
    };

    /**
     * Null gives an empty set. Each string must be UUID text, or UUID.fromString throws; repeated
     * strings collapse into one id.
     */
    public static Set<DeviceId> toDeviceIds(String[] idStrings) {
        if (idStrings == null) {
            return new HashSet<>();
        }

        Set<DeviceId> ids = new HashSet<>(idStrings.length);
        for (String idString : idStrings) {
            ids.add(DeviceId.of(UUID.fromString(idString)));
        }
        return ids;
    }

    private static String[] toIdStrings(DeviceId[] ids) {
        if (ids == null) {
            return new String[]{};
        }

        String[] idStrings = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            idStrings[i] = ids[i].getUuid().toString();
        }
        return idStrings;
    }

    public static String[] toUuidStrings(UpnpUuid[] ids) {
        if (ids == null) {
            return new String[]{};
        }

        String[] idStrings = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            idStrings[i] = ids[i].getRaw();
        }
        return idStrings;
    }

    /**
     * Null gives an empty set, and repeats collapse, so [u1, u2, u1] yields two entries.
     */
    public static Set<UpnpUuid> toUpnpUuids(String[] idStrings) {
        if (idStrings == null) {
            return new HashSet<>();
        }

        Set<UpnpUuid> ids = new HashSet<>(idStrings.length);
        for (String idString : idStrings) {
            ids.add(UpnpUuid.parse(idString));
        }
        return ids;
    }
}
