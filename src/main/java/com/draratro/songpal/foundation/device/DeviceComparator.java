/*
 * Declares checks for a device's capability support and whether two devices are of the same kind.
 */
package com.draratro.songpal.foundation.device;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;

public interface DeviceComparator {
    boolean supportsCapability(Device device, Capability capability);

    boolean isSameKind(Device lhs, Device rhs);
}
