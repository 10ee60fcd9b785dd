/*
 * Builds the appInfo block of request data: the app's name and version, the SDK version, the build
 * platform, language, country and optional string metadata. Builder setters fill the fields, and
 * some of them read values from the Context's PackageManager. build() then creates the object
 * through the private constructor. Only @SerializedName fields reach the JSON, and none carry
 * @RequestField, so getRequestFields yields an empty map for this type.
 */
package jp.co.draratro.support_sdk.request.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.support_sdk.log.Logger;

/**
 * Data about the application.
 */
public final class AppInfo extends BaseRequestData {

    public static class Builder extends BaseDataBuilder<AppInfo> {

        private final Context context;
        private String appName;
        private String appVersion;
        /**
         * Default SDK version sent as sdkVer; no builder method changes it.
         */
        private String sdkVersion = "2.16.2";
        private String buildPlatform;
        private String language;
        private String country;
        private Map<String, String> metadata;

        public Builder(Context context) {
            super();

            this.context = context;
            // The platform is fixed to Android for every builder, and no setter changes it.
            buildPlatform = "Android";
        }

        @Override
        protected AppInfo create() {
            return new AppInfo(appName, appVersion, sdkVersion, buildPlatform, language, country,
                               metadata);
        }

        public Builder withAppNameFromPackage() {
            // Uses the application label from the package manager as the app name.
            final String appName =
                    context.getPackageManager().getApplicationLabel(context.getApplicationInfo())
                           .toString();
            return withAppName(appName);
        }

        public Builder withAppVersionFromPackage() {
            try {
                final String appVersion =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                               .versionName;
                return withAppVersion(appVersion);
            } catch (PackageManager.NameNotFoundException e) {
                // When the package cannot be found, the error is logged and the builder is
                // returned with appVersion unchanged, which is null if it was never set.
                Logger.error("Error retrieving app version: " + e);
                return this;
            }
        }

        public Builder withCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder withLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder withMetadata(String key, String value) {
            // The map is created on first use, so a builder with no metadata leaves the field null
            // and Gson omits it from the JSON; a repeated key keeps the last value.
            if (metadata == null) {
                metadata = new HashMap<>();
            }

            metadata.put(key, value);

            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }
    }

    @SerializedName("name") private final String name;
    @SerializedName("version") private final String version;
    @SerializedName("sdkVer") private final String sdkVersion;
    @SerializedName("language") private final String language;
    @SerializedName("country") private final String country;
    @SerializedName("build_platform") private final String buildPlatform;
    @SerializedName("metadata") private Map<String, String> metadata;

    private AppInfo(String name, String version, String sdkVersion, String buildPlatform,
                    String language, String country, Map<String, String> metadata) {
        super("appInfo");
        this.name = name;
        this.version = version;
        this.sdkVersion = sdkVersion;
        this.language = language;
        this.country = country;
        this.buildPlatform = buildPlatform;

        if (metadata != null) {
            // Copies the map so later withMetadata calls on the same builder do not change an
            // AppInfo that was already built.
            this.metadata = new HashMap<>(metadata);
        }
    }
}
