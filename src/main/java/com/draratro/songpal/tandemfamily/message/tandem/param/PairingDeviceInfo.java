package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * One entry of the device's pairing list: its Bluetooth address as text, its device type and name.
 */
public class PairingDeviceInfo {
    private final String address;
    private final int deviceType;
    private final String deviceName;

    public PairingDeviceInfo(String address, int deviceType, String deviceName) {
        this.address = address;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
