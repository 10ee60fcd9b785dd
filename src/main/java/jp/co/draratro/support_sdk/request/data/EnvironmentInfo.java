/*
 * Builds the environmentInfo block describing the device: country and language, time zone offset,
 * device model and OS version. The builder takes a Locale up front. Its FromLocale and default
 * methods fill values from that locale, the default time zone and android.os.Build, while plain
 * setters accept explicit values. Country and language also carry @RequestField, so
 * getRequestFields reports them as region and language.
 */
package jp.co.draratro.support_sdk.request.data;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Data about the current state of the user's environment.
 */
public class EnvironmentInfo extends BaseRequestData {

    public static class Builder extends BaseDataBuilder<EnvironmentInfo> {

        private String language;
        private String country;
        /**
         * Stays 0 unless set, and because it is a primitive it is always written to the JSON,
         * unlike null strings.
         */
        private long timeZoneOffset;
        private String modelName;
        private String osVersion;
        private Map<String, String> metadata;
        private String deviceId;

        private final Locale locale;

        public Builder(Locale locale) {
            this.locale = locale;
        }

        public Builder withCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder withLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder withTimeZoneOffset(long offset) {
            this.timeZoneOffset = offset;
            return this;
        }

        public Builder withModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder withOsVersion() {
            // Joins four Build.VERSION values with spaces, for example REL 33 13 followed by the
            // build's incremental id.
            osVersion = Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT + " "// NON-NLS
                        + Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL;// NON-NLS
            return this;
        }

        public Builder withCountryFromLocale() {
            return withCountry(this.locale.getCountry());
        }

        public Builder withLanguageFromLocale() {
            return withLanguage(locale.getLanguage());
        }

        public Builder withDefaultTimeZoneOffset() {
            TimeZone timeZone = TimeZone.getDefault();
            // getRawOffset is in milliseconds and leaves out daylight saving, so Tokyo gives
            // 32400000, nine hours, all year.
            long timeZoneOffset = timeZone.getRawOffset();
            return withTimeZoneOffset(timeZoneOffset);
        }

        public Builder withDeviceModel() {
            // Combines Build.MANUFACTURER and Build.MODEL with one space between them.
            withModelName(Build.MANUFACTURER + " " + Build.MODEL);
            return this;
        }

        @Override
        protected EnvironmentInfo create() {
            // Argument order follows the constructor, with country before language, which differs
            // from the builder's field order.
            return new EnvironmentInfo(country, language, timeZoneOffset, modelName, osVersion,
                                       metadata, deviceId);
        }
    }

    @SerializedName("country") @RequestField("region") private final String country;
    @SerializedName("language") @RequestField("language") private final String language;
    @SerializedName("timeZoneOffset") private final long timeZoneOffset;
    @SerializedName("modelName") private final String modelName;
    @SerializedName("os_version") private final String osVersion;
    @SerializedName("metadata") private Map<String, String> metadata;
    @SerializedName("device_id") private String deviceId;

    private EnvironmentInfo(String country, String language, long timeZoneOffset, String modelName,
                            String osVersion, Map<String, String> metadata, String deviceId) {
        super("environmentInfo");
        this.country = country;
        this.language = language;
        this.timeZoneOffset = timeZoneOffset;
        this.modelName = modelName;
        this.osVersion = osVersion;

        if (metadata != null) {
            this.metadata = new HashMap<>(metadata);
        }
        this.deviceId = deviceId;
    }
}
