/*
 * Read-only view of a device giving its identifier and capability, which DeviceEntry keeps as its
 * spec.
 */
package com.draratro.songpal.app.j2objc.device;

import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

/**
 * デバイスの基本情報
 */
public interface DeviceSpec {
    DeviceId getDeviceId();

    Capability getCapability();
}
