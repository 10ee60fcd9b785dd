/*
 * Extends the shared application-information record with setters that write the model name and
 * enum values under fixed string keys through setValue. Each enum setter stores the constant's
 * name() rather than the constant, so a key holds plain text such as WIFI_SIGNAL_TEST.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.songpal.concierge.model.AbstractApplicationInformationData;
import com.draratro.songpal.concierge.model.AppInfoDataTypes;

public class ApplicationInformationDataImpl extends AbstractApplicationInformationData {

    /**
     * Package-private, so instances are built within this package, as ConciergeController does.
     */
    ApplicationInformationDataImpl(AppInfoDataTypes.ActionType actionType, String screenName) {
        super(actionType, screenName);
    }

    public void setBdpModelName(final String bdpModelName) {
        setValue("bdpModelName", bdpModelName);
    }

    public enum DiagId {
        WIFI_SIGNAL_TEST,
        NETWORK_CONNECT_TEST,
    }

    public enum DeviceWifiConnectStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    public enum DeviceGroupStatus {
        NOT_CONNECTED,
        STAND_ALONE,
        WIFI_MULTIROOM,
        WIFI_SURROUND, WIFI_STEREO
    }

    public void setDiagId(final DiagId diagId) {
        // A null argument throws because name() is called on it; ConciergeController checks for
        // null before calling.
        setValue("diagId", diagId.name());
    }

    public void setDeviceWifiConnectStatus(DeviceWifiConnectStatus status) {
        setValue("deviceWifiConnectStatus", status.name());
    }

    public void setDeviceGroupStatus(DeviceGroupStatus status) {
        setValue("deviceGroupStatus", status.name());
    }

}
