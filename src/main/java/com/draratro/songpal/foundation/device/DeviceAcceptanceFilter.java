/*
 * Declares a single test deciding whether a given device is accepted.
 */
package com.draratro.songpal.foundation.device;

import com.draratro.songpal.foundation.Device;

public interface DeviceAcceptanceFilter {
    boolean accept(Device device);
}
