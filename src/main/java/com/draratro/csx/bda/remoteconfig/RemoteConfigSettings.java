package com.draratro.csx.bda.remoteconfig;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;

import java.net.URL;

/**
 * Settings for a download request. Must be set before creating a downloader.
 */
public class RemoteConfigSettings implements Cloneable {

    private static final String logTag = RemoteConfigSettings.class.getSimpleName();

    // String
    private String entityId = null;
    /**
     * String fields start as null. RemoteConfigClient.validateSettings rejects them until they are
     * set.
     */
    private String resourceName = null;
    private URL baseUrl = null;
    private URL certificateUrl = null;
    private String appName = null;
    private String appVersion = null;
    // Numbers
    private int retryCount = 30;
    /**
     * The defaults 30, 0 and 600 match the values RemoteConfigDownloaderBase substitutes for
     * out-of-range settings.
     */
    private int retryDelay = 0;
    private int timeout = 600;

    // Shallow copy
    @Override
    public RemoteConfigSettings clone() {
        try {
            // Shallow copy. The URL and String fields are shared with the source, and primitives
            // are copied.
            return (RemoteConfigSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            ActionLogUtilLogger.getInstance().error(logTag, e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * @return The app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @return The app version
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @return The base URL
     */
    public URL getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return The certificate URL
     */
    public URL getCertificateUrl() {
        return certificateUrl;
    }

    /**
     * @return The entity ID
     */
    public String getEntityId() {
        return entityId;
    }

    /**
     * @return The retry delay
     */
    public int getRetryDelay() {
        return retryDelay;
    }

    /**
     * @return The timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @return The resource name
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * @return The retry count
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Sets the app name.
     * @param appName The app name to set
     * @return This instance
     */
    public RemoteConfigSettings setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * Sets the app version.
     * @param appVersion The app version to set
     * @return This instance
     */
    public RemoteConfigSettings setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * Sets the base URL.
     * @param baseUrl The base URL to set
     * @return This instance
     */
    public RemoteConfigSettings setBaseUrl(URL baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Sets the certificate URL.
     * @param certificateUrl The certificate URL to set
     * @return This instance
     */
    public RemoteConfigSettings setCertificateUrl(URL certificateUrl) {
        this.certificateUrl = certificateUrl;
        return this;
    }

    /**
     * Sets the entity ID.
     * @param entityId The entity ID to set
     * @return This instance
     */
    public RemoteConfigSettings setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    /**
     * Sets the retry delay.
     * @param retryDelay The retry delay
     * @return This instance
     */
    public RemoteConfigSettings setRetryDelay(int retryDelay) {
        // No range checks are made here. Out-of-range numbers are replaced only in the
        // downloader's own copy.
        this.retryDelay = retryDelay;
        return this;
    }

    /**
     * Sets the timeout.
     * @param timeout The timeout
     * @return This instance
     */
    public RemoteConfigSettings setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Sets the resource name.
     * @param resourceName The resource name to set
     * @return This instance
     */
    public RemoteConfigSettings setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    /**
     * Sets the retry count.
     * @param retryCount The retry count to set
     * @return This instance
     */
    public RemoteConfigSettings setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

}
