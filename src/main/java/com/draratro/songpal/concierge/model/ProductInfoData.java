package com.draratro.songpal.concierge.model;

/**
 * One product sent with a support request: its model name, whether it is the device the request
 * is about (connected), the name the user sees for it and, for that device, its state as JSON.
 */
public class ProductInfoData {
    private final String modelName;
    private final boolean connected;
    private String displayName;
    private String deviceJson;
    private String fwVersion;

    public ProductInfoData(String modelName, boolean connected) {
        this.modelName = modelName;
        this.connected = connected;
    }

    public String getModelName() {
        return modelName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The model name as the user sees it (the device's display name).
     */
    public String getIdModelName() {
        return displayName;
    }

    public void setDeviceJson(String deviceJson) {
        this.deviceJson = deviceJson;
    }

    public String getJsonData() {
        return deviceJson;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    /**
     * Null while the firmware version is not known; it is then not sent.
     */
    public String getFwVersion() {
        return fwVersion;
    }
}
