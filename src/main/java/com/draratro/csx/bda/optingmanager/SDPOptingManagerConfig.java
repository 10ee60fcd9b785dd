package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Allows you to create the configuration settings necessary to configure `SDPOptingManager`.
 * @see SDPOptingManagerClient#createManager(SDPOptingManagerConfig)
 */
public class SDPOptingManagerConfig {

    private static final String logTag = SDPOptingManagerConfig.class.getSimpleName();

    /**
     * Allows you to create the settings necessary to configure settings data acquisition.
     * @see SDPOptingManagerConfig#downloadSettings
     */
    public static class RemoteConfigDownloadSettings {

        /**
         * The URLs are stored as strings and checked only when an SDPOptingManagerConfig is built.
         */
        private String configBaseUrl, configCertificateUrl;
        private String appId;
        /**
         * Appended to the remote config name after a "-" when not empty.
         */
        private String configNameSuffix;
        /**
         * Default 30. No setter range-checks its value.
         */
        private int retryCount = 30;
        private int retryDelay = 0;
        /**
         * 10 * 60 = 600, the same default used by RemoteConfigSettings.
         */
        private int timeout = 10 * 60;

        /**
         * Creates the configuration settings used to acquire settings data.
         */
        public RemoteConfigDownloadSettings() {}

        /**
         * Copy constructor.
         * @param downloadSettings Configuration settings to copy
         */
        private RemoteConfigDownloadSettings(RemoteConfigDownloadSettings downloadSettings) {
            // Every field is a String or an int, so this copy is fully independent of the source.
            // Later setter calls on the source do not reach it.
            this.configBaseUrl = downloadSettings.getConfigBaseUrl();
            this.configCertificateUrl = downloadSettings.getConfigCertificateUrl();
            this.appId = downloadSettings.getAppId();
            this.configNameSuffix = downloadSettings.getConfigNameSuffix();
            this.retryCount = downloadSettings.getRetryCount();
            this.retryDelay = downloadSettings.getRetryDelay();
            this.timeout = downloadSettings.getTimeout();
        }

        /**
         * Gets the base URL for settings data acquisition.
         *
         * @return base URL for settings data
         */
        public String getConfigBaseUrl() {
            return configBaseUrl;
        }

        /**
         * Gets the URL for the settings data certificate.
         *
         * @return certificate URL for settings data
         */
        public String getConfigCertificateUrl() {
            return configCertificateUrl;
        }

        /**
         * @return The app ID
         */
        public String getAppId() {
            return appId;
        }

        /**
         * @return The suffix of the remote config name, null when not set
         */
        public String getConfigNameSuffix() {
            return configNameSuffix;
        }

        /**
         * Sets the suffix of the remote config name ("dev" gives "OptingManagerConfig-dev").
         * @param configNameSuffix The suffix
         * @return This instance
         */
        public RemoteConfigDownloadSettings setConfigNameSuffix(String configNameSuffix) {
            this.configNameSuffix = configNameSuffix;
            return this;
        }

        /**
         * Returns the set value of {@link SDPOptingManagerConfig.RemoteConfigDownloadSettings#setRetryCount(int)}<br>
         * Default is 30.
         * 
         * @return `retryCount`
         */
        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Returns the set value of {@link SDPOptingManagerConfig.RemoteConfigDownloadSettings#setRetryDelay(int)}<br>
         * Default is 0.
         * 
         * @return `retryDelay`
         */
        public int getRetryDelay() {
            return retryDelay;
        }

        /**
         * Returns the value set for {@link SDPOptingManagerConfig.RemoteConfigDownloadSettings#setTimeout(int)}.<br>
         * Default is 600.
         *
         * @return timeout value, 'timeout'
         */
        public int getTimeout() {
            return timeout;
        }

        /**
         * Sets the base URL used for acquiring settings data.
         * @param configBaseUrl URL for this setting
         * @return This instance
         */
        public RemoteConfigDownloadSettings setConfigBaseUrl(String configBaseUrl) {
            // Setters return this so calls can be chained. They do not validate their input.
            this.configBaseUrl = configBaseUrl;
            return this;
        }

        /**
         * Sets the certificate URL used for acquiring settings data.
         * @param certificateUrl URL for this setting
         * @return This instance
         */
        public RemoteConfigDownloadSettings setConfigCertificateUrl(String certificateUrl) {
            this.configCertificateUrl = certificateUrl;
            return this;
        }

        /**
         * Sets the retry delay used for acquiring configuration data.
         * @param retryDelay Retry delay
         * @return This instance
         */
        public RemoteConfigDownloadSettings setRetryDelay(int retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }

        /**
         * Sets the timeout used for acquiring configuration data.
         * @param timeout Timeout
         * @return This instance
         */
        public RemoteConfigDownloadSettings setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Sets the app ID.
         * @param appId The app ID
         * @return This instance
         */
        public RemoteConfigDownloadSettings setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
        * Sets the number of retries used for acquiring configuration data.
        * @param retryCount Number of retries
        * @return This instance
        */
        public RemoteConfigDownloadSettings setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
    }

    private BdaAuthenticator authenticator;
    private String appId;
    private String uniqueId;
    private SDPMatchingInfo matchingInfo;
    private RemoteConfigDownloadSettings downloadSettings;

    /**
     * Creates configuration settings necessary for configuring OptingManager.
     *
     * @param uniqueId The unique ID; must not be empty.
     * @param matchingInfo Matching information; may be `null`.
     * @param appId The app ID; must not be empty.
     * @param authenticator The {@link com.draratro.csx.bda.actionlog.auth.BdaAuthenticator} instance; must not be `null`.
     * @param configDownloadSettings Allows you to create the settings necessary for acquiring settings data.
     *
     * @see com.draratro.csx.bda.actionlog.auth.BdaAuthenticator
     * @see #getAppId()
     * @see #getAuthenticator()
     * @see #getUniqueId()
     * @see #getMatchingInfo()
     * @see RemoteConfigDownloadSettings
     * @see #getDownloadSettings()
     */
    public SDPOptingManagerConfig(String uniqueId, SDPMatchingInfo matchingInfo, String appId, BdaAuthenticator authenticator, RemoteConfigDownloadSettings configDownloadSettings) {
        // Throws IllegalArgumentException on the first failing check in initialize.
        initialize(uniqueId, matchingInfo, appId, authenticator, configDownloadSettings);
    }

    /**
     * Creates configuration settings necessary for configuring OptingManager.
     * Use this if you do not have a separate `SDPMatchingInfo` in your settings.
     * The following code is used to create the settings.
     * <code>
     * SDPOptingManagerConfig config = new SDPOptingManagerConfig(uniqueId, appId, authenticator, configDownloadSettings);
     * </code>
     * @param uniqueId The unique ID; must not be empty.
     * @param appId The app ID; must not be empty.
     * @param authenticator The {@link com.draratro.csx.bda.actionlog.auth.BdaAuthenticator} instance; must not be `null`.
     * @param configDownloadSettings Allows you to create the configuration settings necessary for acquiring settings data.
     *
     * @see com.draratro.csx.bda.actionlog.auth.BdaAuthenticator
     * @see #getAppId()
     * @see #getAuthenticator()
     * @see #getUniqueId()
     * @see #getMatchingInfo()
     * @see RemoteConfigDownloadSettings
     * @see #getDownloadSettings()
     */
    public SDPOptingManagerConfig(String uniqueId, String appId, BdaAuthenticator authenticator, RemoteConfigDownloadSettings configDownloadSettings) {
        // Same as the other constructor with matchingInfo set to null.
        initialize(uniqueId, null, appId, authenticator, configDownloadSettings);
    }

    /**
     * The checks run in order: uniqueId, appId, authenticator, download settings, base URL,
     * certificate URL. The first failure is logged and thrown as IllegalArgumentException. No
     * field is assigned until every check has passed.
     */
    private void initialize(String uniqueId, SDPMatchingInfo matchingInfo, String appId, BdaAuthenticator authenticator, RemoteConfigDownloadSettings configDownloadSettings) {
        // An empty string fails here just like null.
        if (!isUniqueIdSet(uniqueId)) {
            OptingManagerLogger.getLogger().error(logTag, "uniqueId is not set");
            throw new IllegalArgumentException("uniqueId is not set");
        }

        if (!isAppIdSet(appId)) {
            OptingManagerLogger.getLogger().error(logTag, "appId is not set");
            throw new IllegalArgumentException("appId is not set");
        }

        if (authenticator == null) {
            OptingManagerLogger.getLogger().error(logTag, "authenticator is null");
            throw new IllegalArgumentException("authenticator is null");
        }

        if (configDownloadSettings == null) {
            OptingManagerLogger.getLogger().error(logTag, "remoteConfigDownloadSettings is null");
            throw new IllegalArgumentException("remoteConfigDownloadSettings is null");
        }

        // A null URL string makes the URL constructor throw MalformedURLException, so null ends up
        // in this branch too.
        if (!isValidUrl(configDownloadSettings.getConfigBaseUrl())) {
            OptingManagerLogger.getLogger().error(logTag, "configBaseUrl is null or can not be converted to URL");
            throw new IllegalArgumentException("remoteConfigDownloadSettings.configBaseUrl is null or can not be converted to URL");
        }

        // Uses the same syntax-only check as the base URL.
        if (!isValidUrl(configDownloadSettings.getConfigCertificateUrl())) {
            OptingManagerLogger.getLogger().error(logTag, "configCertificateUrl is null or can not be converted to URL");
            throw new IllegalArgumentException("remoteConfigDownloadSettings.configCertificateUrl is null or can not be converted to URL");
        }

        // SDPMatchingInfo can be `null`; otherwise a copy is kept.
        if (matchingInfo == null) {
            this.matchingInfo = null;
        } else {
            this.matchingInfo = new SDPMatchingInfo(matchingInfo);
        }

        this.uniqueId = uniqueId;
        this.appId = appId;
        this.authenticator = authenticator;
        // Stored as a snapshot taken through the copy constructor. Setter calls made on the
        // caller's object after this line do not change this config.
        this.downloadSettings = new RemoteConfigDownloadSettings(configDownloadSettings);
    }

    private static boolean isAppIdSet(String appId) {
        return !StringUtils.isEmpty(appId);
    }

    private static boolean isUniqueIdSet(String uniqueId) {
        return !StringUtils.isEmpty(uniqueId);
    }

    /**
     * This only parses the string; no connection is opened. It is used for both the base URL and
     * the certificate URL.
     */
    private static boolean isValidUrl(String configBaseUrl) {
        try {
            // Only verify URL validity
            new URL(configBaseUrl);
        } catch (MalformedURLException e) {
            return false;
        }

        return true;
    }

    String getAppId() {
        return appId;
    }

    BdaAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * Each call returns a new object, so callers can modify the result without affecting this
     * config.
     */
    SDPMatchingInfo getMatchingInfo() {
        // SDPMatchingInfo can be `null`; otherwise a copy is returned.
        if (matchingInfo == null) {
            return null;
        } else {
            return new SDPMatchingInfo(matchingInfo);
        }
    }

    RemoteConfigDownloadSettings getDownloadSettings() {
        return downloadSettings;
    }

    String getUniqueId() {
        return uniqueId;
    }
}
