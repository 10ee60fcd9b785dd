package com.draratro.songpal.app.j2objc.devicecapability;

/**
 * Immutable information about this mobile phone as the device knows it: its BT address.
 */
final public class MobileDeviceInfo {
    private final String btAddress;

    public MobileDeviceInfo(String btAddress) {
        this.btAddress = btAddress;
    }

    public String getBtAddress() {
        return btAddress;
    }
}
