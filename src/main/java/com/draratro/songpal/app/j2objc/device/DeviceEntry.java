/*
 * Pairs a device's fixed spec with an ExternalInfo created for each entry and an optional
 * DeviceState. Callers attach the state through setState and release it through dispose.
 */
package com.draratro.songpal.app.j2objc.device;

import com.draratro.songpal.app.j2objc.device.external.ExternalInfo;

/**
 * リストアップされたデバイスの一覧に使うエントリー
 */
public class DeviceEntry {
    private final DeviceSpec spec;
    private final ExternalInfo externalInfo;
    private DeviceState deviceState;

    public DeviceEntry(DeviceSpec spec) {
        this.spec = spec;
        externalInfo = new ExternalInfo();
    }

    /**
     * The attached state is disposed and dropped only if one is set, so a second call skips that
     * step. The ExternalInfo reset runs on every call.
     */
    public void dispose() {
        if (deviceState != null) {
            deviceState.dispose();
            deviceState = null;
        }
        externalInfo.resetLastBtSelected();
    }

    public DeviceSpec getSpec() {
        return spec;
    }

    public DeviceState getState() {
        return deviceState;
    }

    public ExternalInfo getExternalInfo() {
        return externalInfo;
    }

    public void setState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }
}
