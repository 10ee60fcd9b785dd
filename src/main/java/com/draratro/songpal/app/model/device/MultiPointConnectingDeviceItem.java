package com.draratro.songpal.app.model.device;

/**
 * A paired device with a connection id other than 0: its name, address and connection id, whether
 * it is the active source, and whether the device switches sources automatically.
 */
public class MultiPointConnectingDeviceItem {
    private String name;
    private String address;
    private int connectionId;
    private boolean activeSource;
    private boolean sourceSwitchAuto;


    public MultiPointConnectingDeviceItem (String name, String address, int connectionId,
                                           boolean activeSource, boolean sourceSwitchAuto) {
        this.name = name;
        this.address = address;
        this.connectionId = connectionId;
        this.activeSource = activeSource;
        this.sourceSwitchAuto = sourceSwitchAuto;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public boolean isActiveSource() {
        return activeSource;
    }

    public boolean isSourceSwitchAuto() {
        return sourceSwitchAuto;
    }

}
