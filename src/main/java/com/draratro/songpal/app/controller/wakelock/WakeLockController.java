package com.draratro.songpal.app.controller.wakelock;

import com.draratro.songpal.app.model.device.DeviceModel;

/**
 * Wake lock handling for one device. Controllers builds it lazily for the device it holds.
 */
public class WakeLockController {

    private final DeviceModel deviceModel;

    public WakeLockController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }
}
