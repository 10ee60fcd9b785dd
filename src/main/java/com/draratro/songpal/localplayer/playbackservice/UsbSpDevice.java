/*
 * Wraps a platform UsbDevice for this package; getDeviceName returns null instead of throwing when
 * the wrapped device is null.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.hardware.usb.UsbDevice;

class UsbSpDevice {
    private UsbDevice device;

    /**
     * コンストラクタ
     *
     * @param device  UsbDevice
     */
    UsbSpDevice(UsbDevice device) {
        this.device = device;
    }

    /**
     * デバイス取得
     *
     * @return  UsbDevice
     */
    UsbDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return device != null ? device.getDeviceName() : null;
    }
}
