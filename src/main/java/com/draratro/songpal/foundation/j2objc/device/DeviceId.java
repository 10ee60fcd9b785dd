/*
 * Immutable device identifier backed by a UUID; the UUID's string form is also the storage key,
 * and equality and hashing follow the UUID.
 */
package com.draratro.songpal.foundation.j2objc.device;

import java.util.UUID;

public final class DeviceId {
    private final UUID mUuid;

    private DeviceId(UUID uuid) {
        mUuid = uuid;
    }

    /**
     * The UUID is not checked for null; with a null one, equals, hashCode and toString throw
     * NullPointerException.
     */
    public static DeviceId of(UUID uuid) {
        return new DeviceId(uuid);
    }

    public UUID getUuid() {
        return mUuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == DeviceId.class) {
            final DeviceId other = (DeviceId) obj;
            return mUuid.equals(other.mUuid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    @Override
    public String toString() {
        return mUuid.toString();
    }
}
