/*
 * Holds the settings for one action-log download: identifiers, a storage location, a target file
 * and directory, a retry count, an entity tag and a cache update check policy. Each setter stores
 * its value and returns the same instance, so a config can be built in one chained expression, and
 * the copy constructor starts a new config from an existing one.
 */
package com.draratro.csx.bda.actionlog.internal.loader;

import com.draratro.csx.bda.actionlog.http.HttpCacheUpdateCheckPolicy;

public class ActionLogDownloaderConfig {
    private String containerId = "";
    private String serviceId = "";
    private String tenantId = "";
    private String storagePath = "";
    /**
     * Starts at zero, and the setter accepts any int, negatives included, without checking.
     */
    private int retryCount = 0;
    /**
     * Unlike the other string fields, which start as empty strings, this one starts as null, so
     * readers of getETag must handle null when no tag was set.
     */
    private String eTag = null;
    private String fileName = "";
    private String directory = "";
    /**
     * Used whenever setUpdateCheckPolicy is never called.
     */
    private HttpCacheUpdateCheckPolicy updateCheckPolicy =
            HttpCacheUpdateCheckPolicy.ABORT_ON_ERROR;

    public ActionLogDownloaderConfig() {
    }

    /**
     * Copies every field from src by plain assignment, and a null src throws NullPointerException
     * at the first getter; a new field must also be copied here, or copies will silently keep its
     * default.
     */
    public ActionLogDownloaderConfig(ActionLogDownloaderConfig src) {
        containerId = src.getContainerId();
        serviceId = src.getServiceId();
        tenantId = src.getTenantId();
        storagePath = src.getStoragePath();
        retryCount = src.getRetryCount();
        eTag = src.getETag();
        fileName = src.getFileName();
        directory = src.getDirectory();
        updateCheckPolicy = src.getUpdateCheckPolicy();
    }

    public String getContainerId() {
        return containerId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public HttpCacheUpdateCheckPolicy getUpdateCheckPolicy() {
        return updateCheckPolicy;
    }

    public String getETag() {
        return eTag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Like the other setters, this stores the value as given, null included, and returns this,
     * e.g. new ActionLogDownloaderConfig().setContainerId(id).setRetryCount(3).
     */
    public ActionLogDownloaderConfig setContainerId(String containerId) {
        this.containerId = containerId;
        return this;
    }

    public ActionLogDownloaderConfig setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public ActionLogDownloaderConfig setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public ActionLogDownloaderConfig setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ActionLogDownloaderConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public ActionLogDownloaderConfig setStoragePath(String storagePath) {
        this.storagePath = storagePath;
        return this;
    }

    public ActionLogDownloaderConfig setUpdateCheckPolicy(HttpCacheUpdateCheckPolicy updateCheckPolicy) {
        this.updateCheckPolicy = updateCheckPolicy;
        return this;
    }

    public ActionLogDownloaderConfig setETag(String eTag) {
        this.eTag = eTag;
        return this;
    }

    public ActionLogDownloaderConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
