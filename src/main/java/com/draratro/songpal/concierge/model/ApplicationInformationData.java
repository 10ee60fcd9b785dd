/*
 * Holds one diagnostics report as plain strings. The action type and source id are fixed by the
 * constructor, and every other field stays null until its setter runs. Setters that take an
 * AppInfoDataTypes enum store the constant's name(), so the getters return text, not enum values.
 * Passing null to any of those setters, or as the constructor's action type, throws
 * NullPointerException. Only the trouble-shooting type is stored lower-cased, so a constant named
 * ABC reads back as "abc". The two String setters, for extra info and client id, store their
 * argument as given.
 */
package com.draratro.songpal.concierge.model;

public class ApplicationInformationData {
    private String diagId;
    private String errorId;
    private String sourceId;
    private String actionType;
    private String clientId;
    private String deviceBtConnectStatus;
    private String deviceWifiConnectStatus;
    private String deviceGroupStatus;
    private String directId;
    private String troubleShootingType;
    private String extraInfo;

    public ApplicationInformationData(AppInfoDataTypes.ActionType actionType, String sourceId) {
        this.actionType = actionType.name();
        this.sourceId = sourceId;
    }

    public String getActionType() { return actionType; }

    public void setDeviceBtConnectStatus(AppInfoDataTypes.DeviceBtConnectStatus deviceBtConnectStatus) {
        this.deviceBtConnectStatus = deviceBtConnectStatus.name();
    }

    public void setDeviceGroupStatus(AppInfoDataTypes.DeviceGroupStatus deviceGroupStatus) {
        this.deviceGroupStatus = deviceGroupStatus.name();
    }

    public void setDeviceWifiConnectStatus(AppInfoDataTypes.DeviceWifiConnectStatus deviceWifiConnectStatus) {
        this.deviceWifiConnectStatus = deviceWifiConnectStatus.name();
    }

    public void setDiagId(AppInfoDataTypes.DiagId diagId) {
        this.diagId = diagId.name();
    }

    public void setDirectId(AppInfoDataTypes.DirectId directId) {
        this.directId = directId.name();
    }

    public void setErrorId(AppInfoDataTypes.ErrorId errorId) {
        this.errorId = errorId.name();
    }

    public void setTroubleShootingType(AppInfoDataTypes.TroubleShootingType troubleShootingType) {
        this.troubleShootingType = troubleShootingType.name().toLowerCase();
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * The argument is stored as the client id exactly as passed; nothing here transforms it.
     */
    public void setClientId(String hashObjectId) {
        this.clientId = hashObjectId;
    }

    public String getDiagId() {
        return diagId;
    }

    public String getErrorId() {
        return errorId;
    }

    public String getDeviceBtConnectStatus() {
        return deviceBtConnectStatus;
    }

    public String getDeviceWifiConnectStatus() {
        return deviceWifiConnectStatus;
    }

    public String getDeviceGroupStatus() {
        return deviceGroupStatus;
    }

    public String getDirectId() {
        return directId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getClientId() {
        return clientId;
    }

    public String getTroubleShootingType() {
        return troubleShootingType;
    }
}
