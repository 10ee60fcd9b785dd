/*
 * Holds what a concierge request needs about the current screen and device: the request type and
 * screen, fixed at construction, plus optional diagnostic, direct, error, status and name values
 * set afterwards. Its getters translate these local enums into the concierge model's enum types
 * and those of ApplicationInformationDataImpl, returning null for anything unset.
 * ConciergeController reads these getters to fill the application information of a request.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.songpal.concierge.model.AppInfoDataTypes;

public class ConciergeContextData {

    /**
     * Translated by getActionType: TYPE_HELP to HELP and TYPE_DIRECT to DIRECT.
     */
    public enum ContextType {
        TYPE_HELP,
        TYPE_DIRECT
    }


    public enum DiagType {
        WIFI_SIGNAL_STRENGTH_DIAG,
        INTERNET_CONNECTION_DIAG,
    }

    /**
     * Each constant's action id is its name, except the two marked below, whose id differs; see
     * getDirectId.
     */
    public enum DirectType implements AppInfoDataTypes.IDirectId {
        MULTI_SPEAKER_FEATURE_INTRO,
        MULTI_CHANNEL_WIFI_GROUP_LIMITATION,
        AA_SETUP_THINGS_TO_TRY_FOLLOWER,
        AA_SETUP_THINGS_TO_TRY_MASTER,
        AA_HOW_TO_CHANGE_FNAME,
        SPOTIFY_ONE_TOUCH_PLAY_HOW_TO_USE,
        WPC_COMPATIBLE_DEV_GUIDE,
        PARTY_CONNECT_COMPATIBLE_DEV_GUIDE,
        AA_SETUP_PREFERRED_SPEAKER_GUIDE,
        STEREO_PAIR_COMPATIBLE_DEV_GUIDE,
        SPEAKER_ADD_COMPATIBLE_DEV_GUIDE,
        SONY_360RA_COUPON_GUIDE_MC_ANDROID,             //コンシェルジュアクションIDに不正な文字が使用されているため対応
        AA_SETUP_PREFERRED_SPEAKER_MRM_GUIDE,
        SONY_2DEVICE_MULTIPOINT_GUIDE,                  //コンシェルジュアクションIDに不正な文字が使用されているため対応
        ;


        @Override
        public String getDirectId() {
            // The two prefixed constants return their name without the SONY_ prefix; for example
            // SONY_2DEVICE_MULTIPOINT_GUIDE yields 2DEVICE_MULTIPOINT_GUIDE, while every other
            // constant returns name() unchanged.
            if (this == SONY_360RA_COUPON_GUIDE_MC_ANDROID) {
                return "360RA_COUPON_GUIDE_MC_ANDROID";
            }
            if (this == SONY_2DEVICE_MULTIPOINT_GUIDE) {
                return "2DEVICE_MULTIPOINT_GUIDE";
            }
            return name();
        }
    }

    public enum ErrorType implements AppInfoDataTypes.IErrorId {
        BT_CONNECTION_ERROR,
        WIFI_CONNECTION_ERROR,
        WIFI_AND_BT_CONNECTION_ERROR,
        BLE_CONNECTION_ERROR,
        BDP_MEDIA_ERROR,
        NO_BT_SPEAKER_BT_ADD,
        NO_BT_SPEAKER_STEREO_PAIR,
        NO_BT_SPEAKER_WPC,
        NO_BT_SPEAKER_PARTY_CONNECT,
        ;

        @Override
        public String getErrorId() {
            return name();
        }
    }

    /**
     * Each constant carries the screen name string sent in the request, read through
     * getScreenName.
     */
    public enum Screen {
        NON_EXISTENCE("nonExistence"),
        DEVICE_AND_GROUP("deviceAndGroup"),
        MEDIA_SERVER_LIST("mediaServerList"),
        DASHBOARD("dashboard"),
        ;

        private final String value;

        Screen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum DeviceWifiConnectionStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    public enum DeviceBtConnectionStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Has the same constants as ApplicationInformationDataImpl.DeviceGroupStatus; getGroupStatus
     * translates one to the other constant by constant.
     */
    public enum DeviceGroupStatus {
        NOT_CONNECTED,
        STAND_ALONE,
        WIFI_MULTIROOM,
        WIFI_SURROUND,
        WIFI_STEREO,
    }

    public enum TroubleShootingType {
        SETUP,
    }

    /**
     * Only contextType and screen are final and set by the constructor; every other field stays
     * null until its setter runs, and a null value is left out of the request.
     */
    private final ContextType contextType;
    private DiagType diagType;
    private DirectType directType;
    private ErrorType errorType;
    private String bdpModelName;
    private String deviceName;
    private final Screen screen;
    private DeviceWifiConnectionStatus wifiConnectionStatus;
    private DeviceBtConnectionStatus btConnectionStatus;
    private DeviceGroupStatus groupStatus;
    private TroubleShootingType troubleShootingType;
    private String helpUrl;

    /**
     * The url becomes helpUrl; whether it is forwarded also depends on a usage check in
     * ConciergeController.
     */
    public ConciergeContextData(final ContextType contextType, final Screen screen, final String url) {
        this.contextType = contextType;
        this.screen = screen;
        this.helpUrl = url;
    }

    AppInfoDataTypes.DeviceBtConnectStatus getBtConnectStatus() {
        // Null maps to null, so an unset status is skipped by the controller rather than sent.
        if (btConnectionStatus == null) {
            return null;
        }
        switch (btConnectionStatus) {
            case NOT_CONNECTED: return AppInfoDataTypes.DeviceBtConnectStatus.NOT_CONNECTED;
            case CONNECTING:    return AppInfoDataTypes.DeviceBtConnectStatus.CONNECTING;
            case CONNECTED:     return AppInfoDataTypes.DeviceBtConnectStatus.CONNECTED;
            default:
                return null;
        }
    }

    String getHelpUrl() {
        return helpUrl;
    }

    ApplicationInformationDataImpl.DeviceGroupStatus getGroupStatus() {
        if (groupStatus == null) {
            return null;
        }
        // Each constant maps to the same-named one in the other enum; for example WIFI_STEREO maps
        // to WIFI_STEREO.
        switch (groupStatus) {
            case NOT_CONNECTED:     return ApplicationInformationDataImpl.DeviceGroupStatus.NOT_CONNECTED;
            case STAND_ALONE:       return ApplicationInformationDataImpl.DeviceGroupStatus.STAND_ALONE;
            case WIFI_MULTIROOM:    return ApplicationInformationDataImpl.DeviceGroupStatus.WIFI_MULTIROOM;
            case WIFI_STEREO:          return ApplicationInformationDataImpl.DeviceGroupStatus.WIFI_STEREO;
            case WIFI_SURROUND:          return ApplicationInformationDataImpl.DeviceGroupStatus.WIFI_SURROUND;
            default:
                return null;
        }
    }

    public ApplicationInformationDataImpl.DiagId getDiagId() {
        if (diagType == null) {
            return null;
        }

        // The names differ between the two enums: WIFI_SIGNAL_STRENGTH_DIAG becomes
        // WIFI_SIGNAL_TEST and INTERNET_CONNECTION_DIAG becomes NETWORK_CONNECT_TEST.
        switch (diagType) {
            case WIFI_SIGNAL_STRENGTH_DIAG:
                return ApplicationInformationDataImpl.DiagId.WIFI_SIGNAL_TEST;
            case INTERNET_CONNECTION_DIAG:
                return ApplicationInformationDataImpl.DiagId.NETWORK_CONNECT_TEST;
        }
        return null;
    }

    /**
     * Returns the DirectType itself as an IDirectId, so the id sent is the one from
     * DirectType.getDirectId.
     */
    public AppInfoDataTypes.IDirectId getDirectId() {
        return directType;
    }

    AppInfoDataTypes.IErrorId getErrorId() {
        return errorType;
    }

    /**
     * screen must be non-null, or this throws.
     */
    public String getScreenName() {
        return screen.getValue();
    }

    String getBdpModelName() {
        return bdpModelName;
    }

    String getDeviceName() {
        return deviceName;
    }

    AppInfoDataTypes.TroubleShootingType getTroubleShootingType() {
        if (troubleShootingType == null) {
            return null;
        }
        switch (troubleShootingType) {
            case SETUP: return AppInfoDataTypes.TroubleShootingType.SETUP;
            default: return null;
        }
    }

    /**
     * The switch needs a non-null contextType, since switching on a null enum throws; the default
     * branch falls back to HELP.
     */
    public AppInfoDataTypes.ActionType getActionType() {
        switch (contextType) {
            case TYPE_HELP:     return AppInfoDataTypes.ActionType.HELP;
            case TYPE_DIRECT:   return AppInfoDataTypes.ActionType.DIRECT;
            default: return AppInfoDataTypes.ActionType.HELP;
        }
    }

    /**
     * Null maps to null, like the other status getters.
     */
    ApplicationInformationDataImpl.DeviceWifiConnectStatus getWifiConnectStatus() {
        if (wifiConnectionStatus == null) {
            return null;
        }
        switch (wifiConnectionStatus) {
            case NOT_CONNECTED: return ApplicationInformationDataImpl.DeviceWifiConnectStatus.NOT_CONNECTED;
            case CONNECTING:    return ApplicationInformationDataImpl.DeviceWifiConnectStatus.CONNECTING;
            case CONNECTED:     return ApplicationInformationDataImpl.DeviceWifiConnectStatus.CONNECTED;
            default:
                return null;
        }
    }


    public void setBtConnectionStatus(DeviceBtConnectionStatus btConnectionStatus) {
        this.btConnectionStatus = btConnectionStatus;
    }

    public void setGroupStatus(DeviceGroupStatus groupStatus) {
        this.groupStatus = groupStatus;
    }

    /**
     * Stores into diagType, which is the field getDiagId reads.
     */
    public void setDiagType(DiagType diagType) {
        this.diagType = diagType;
    }

    public void setDirectType(DirectType directType) {
        this.directType = directType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void setBdpModelName(String bdpModelName) {
        this.bdpModelName = bdpModelName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setTroubleShootingType(TroubleShootingType troubleShootingType) {
        this.troubleShootingType = troubleShootingType;
    }

    public void setWifiConnectionStatus(DeviceWifiConnectionStatus wifiConnectionStatus) {
        this.wifiConnectionStatus = wifiConnectionStatus;
    }

}
