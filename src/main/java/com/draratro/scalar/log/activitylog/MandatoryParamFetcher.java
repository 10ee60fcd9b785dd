package com.draratro.scalar.log.activitylog;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The fields every log carries: who sends it (client id, service, platform, device and model
 * names, OS and app versions, language and region), when (timestamp and time zone), and on which
 * screen. Built only through Builder; the screen is the only part that changes afterwards.
 */
class MandatoryParamFetcher {
    private final String appId;
    private final String logVersion;
    private final String platformId;
    private final String model;
    private final String appVersion;
    private final String osVersion;
    private final String locale;
    private final String manufacturer;
    private final String deviceCategory;

    private ScreenID screenId = ScreenID.UNKNOWN;
    private ScreenID prevScreenId = ScreenID.UNKNOWN;
    private final ScreenID subScreenId = ScreenID.UNKNOWN;

    private MandatoryParamFetcher(Builder builder) {
        appId = builder.appId;
        logVersion = builder.logVersion;
        platformId = builder.platformId;
        model = builder.model;
        appVersion = builder.appVersion;
        osVersion = builder.osVersion;
        locale = builder.locale;
        manufacturer = builder.manufacturer;
        deviceCategory = builder.deviceCategory;
    }

    /** The id the application passed to init identifies this client. */
    String getClientId() {
        return appId;
    }

    String getServiceId() {
        return deviceCategory;
    }

    String getPlatformId() {
        return platformId;
    }

    String getDeviceName() {
        return manufacturer;
    }

    String getModelName() {
        return model;
    }

    String getOsVersion() {
        return osVersion;
    }

    String getAppVersion() {
        return appVersion;
    }

    /** The locale as it was given, e.g. "ja_JP". */
    String getLanguage() {
        return locale;
    }

    /** The country part of the locale, e.g. "JP" for "ja_JP"; "" when it has none. */
    String getRegion() {
        if (locale == null) {
            return "";
        }
        int i = locale.indexOf('_');
        if (i < 0) {
            return "";
        }
        String rest = locale.substring(i + 1);
        int j = rest.indexOf('_');
        return j < 0 ? rest : rest.substring(0, j);
    }

    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Seconds since the epoch, as the log records time. */
    long getTimestamp() {
        return getCurrentTime() / 1000L;
    }

    /** The offset of the local time from UTC now, in minutes. */
    int getTimeZone() {
        return TimeZone.getDefault().getOffset(getCurrentTime()) / 60000;
    }

    synchronized ScreenID getScreenId() {
        return screenId;
    }

    synchronized ScreenID getPrevScreenId() {
        return prevScreenId;
    }

    ScreenID getSubScreenId() {
        return subScreenId;
    }

    synchronized void setScreenId(ScreenID screenId) {
        this.prevScreenId = this.screenId;
        this.screenId = screenId;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s/%s/%s/%s", appId, platformId, model, appVersion);
    }

    /**
     * Unset fields stay null.
     */
    static class Builder {
        private String appId;
        private String logVersion;
        private String platformId;
        private String model;
        private String appVersion;
        private String osVersion;
        private String locale;
        private String manufacturer;
        private String deviceCategory;

        Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        Builder setLogVersion(String logVersion) {
            this.logVersion = logVersion;
            return this;
        }

        Builder setPlatformId(String platformId) {
            this.platformId = platformId;
            return this;
        }

        Builder setModel(String model) {
            this.model = model;
            return this;
        }

        Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        Builder setDeviceCategory(String deviceCategory) {
            this.deviceCategory = deviceCategory;
            return this;
        }

        MandatoryParamFetcher build() {
            return new MandatoryParamFetcher(this);
        }
    }
}
