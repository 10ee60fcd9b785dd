/*
 * Adapts a foundation Device to the DeviceSpec interface. Both interface getters forward to the
 * wrapped device on every call and cache nothing, and getDevice hands back the same wrapped
 * instance.
 */
package com.draratro.songpal.app.device;

import com.draratro.songpal.app.j2objc.device.DeviceSpec;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class DeviceSpecAndroid implements DeviceSpec {

    private final Device device;

    public DeviceSpecAndroid(Device device) {
        this.device = device;
    }

    @Override
    public DeviceId getDeviceId() {
        return device.getId();
    }

    @Override
    public Capability getCapability() {
        return device.getCapability();
    }

    public Device getDevice() {
        return device;
    }
}
