package com.draratro.songpal.concierge.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Application information sent with a concierge request, kept as metadata entries (key to text).
 * The keys are the names of the fields of {@link ApplicationInformationData}; subclasses add
 * their own entries through setValue. Enum values are stored as their constant names.
 */
public abstract class AbstractApplicationInformationData {
    private final Map<String, String> metadata = new HashMap<>();

    /**
     * The screen name is the source the request comes from.
     */
    protected AbstractApplicationInformationData(AppInfoDataTypes.ActionType actionType, String screenName) {
        setValue("actionType", actionType.name());
        setValue("sourceId", screenName);
    }

    /**
     * A null value removes the entry, so only values that are set are sent.
     */
    protected void setValue(String key, String value) {
        if (value == null) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
    }

    public void setErrorId(AppInfoDataTypes.IErrorId errorId) {
        setValue("errorId", errorId.getErrorId());
    }

    public void setDirectId(AppInfoDataTypes.IDirectId directId) {
        setValue("directId", directId.getDirectId());
    }

    public void setDeviceName(String deviceName) {
        setValue("deviceName", deviceName);
    }

    public void setDeviceBtConnectStatus(AppInfoDataTypes.DeviceBtConnectStatus status) {
        setValue("deviceBtConnectStatus", status.name());
    }

    /**
     * Stored lower case, as ApplicationInformationData does: SETUP is sent as "setup".
     */
    public void setTroubleShootingType(AppInfoDataTypes.TroubleShootingType type) {
        setValue("troubleShootingType", type.name().toLowerCase());
    }

    public void setHelpUrl(String helpUrl) {
        setValue("helpUrl", helpUrl);
    }

    /**
     * A copy, so later changes to this object do not show in it.
     */
    public Map<String, String> getMetadata() {
        return new HashMap<>(metadata);
    }
}
