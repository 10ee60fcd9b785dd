/*
 * Holds the settings that ActionLogDispatcher.applyConfig turns into per-group analytics
 * configurations: app id, region, secure flag, authenticator and a list of DispatchGroup entries,
 * each with its own endpoint, sizes, priority and interval. Setters return the object for
 * chaining. The copy constructor copies the group list itself but shares the authenticator and the
 * DispatchGroup objects.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;

import java.util.ArrayList;
import java.util.List;

public class ActionLogDispatcherConfig {
    private String appId;
    private String region;
    private String serviceUrl;
    private boolean secureEnabled;

    private BdaAuthenticator authenticator;
    private List<DispatchGroup> dispatchGroups;

    /**
     * Starts with secure off and an empty, mutable group list.
     */
    public ActionLogDispatcherConfig() {
        this.secureEnabled = false;
        this.dispatchGroups = new ArrayList<>();
    }

    /**
     * Changes to the copy's group list leave the source's list alone, but changes to a shared
     * DispatchGroup show in both.
     */
    public ActionLogDispatcherConfig(ActionLogDispatcherConfig conf) {
        this.authenticator = conf.getAuthenticator();
        this.appId = conf.getAppId();
        this.region = conf.getRegion();
        this.serviceUrl = conf.getServiceUrl();
        this.secureEnabled = conf.secureEnabled;
        this.dispatchGroups = new ArrayList<>(conf.getDispatchGroups());
    }

    public String getAppId() {
        return appId;
    }

    public String getRegion() {
        return region;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public BdaAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * Returns the live list, not a copy, so callers can add groups in place.
     */
    public List<DispatchGroup> getDispatchGroups() {
        return dispatchGroups;
    }

    public boolean isSecureEnabled() { return secureEnabled; }

    public ActionLogDispatcherConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ActionLogDispatcherConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public ActionLogDispatcherConfig setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        return this;
    }

    public ActionLogDispatcherConfig setAuthenticator(BdaAuthenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show through.
     */
    public ActionLogDispatcherConfig setDispatchGroups(List<DispatchGroup> groups) {
        this.dispatchGroups = groups;
        return this;
    }

    public ActionLogDispatcherConfig setSecureEnabled(boolean isEnabled) {
        secureEnabled = isEnabled;
        return this;
    }

    /**
     * Upload settings for one log group. The log group id is held in the field named priority, and
     * the numeric priority lives in priorityValue; getPriority and setPriority use priorityValue.
     */
    public static class DispatchGroup {
        private String endpoint;
        private long uploadSize;
        private int maxLogCount;
        private String priority;
        private int priorityValue;
        private int batchSize;
        private long batchBytes;
        private int intervalSeconds;

        /**
         * Defaults: upload size 10 * 1024 * 1024 = 10,485,760, no log count limit
         * (Integer.MAX_VALUE), priority 0, batches of 100 logs or 1,048,576 bytes, and a 60-second
         * interval. Endpoint and log group id stay null.
         */
        public DispatchGroup() {
            this.uploadSize = 10 * 1024 * 1024;
            this.maxLogCount = Integer.MAX_VALUE;
            this.priorityValue = 0;
            this.batchSize = 100;
            this.batchBytes = 1024 * 1024;
            this.intervalSeconds = 60;
        }

        public int getPriority() {
            return priorityValue;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public long getUploadSize() {
            return uploadSize;
        }

        public String getLogGroupId() {
            return priority;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public long getBatchBytes() {
            return batchBytes;
        }

        public int getIntervalSeconds() {
            return intervalSeconds;
        }

        public int getMaxLogCount() {
            return maxLogCount;
        }

        public DispatchGroup setPriority(int priority) {
            this.priorityValue = priority;
            return this;
        }

        public DispatchGroup setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public DispatchGroup setUploadSize(long uploadSize) {
            this.uploadSize = uploadSize;
            return this;
        }

        public DispatchGroup setLogGroupId(String logGroupId) {
            this.priority = logGroupId;
            return this;
        }

        public DispatchGroup setBatchSize(int size) {
            this.batchSize = size;
            return this;
        }

        public DispatchGroup setBatchBytes(long bytes) {
            this.batchBytes = bytes;
            return this;
        }

        public DispatchGroup setIntervalSeconds(int seconds) {
            this.intervalSeconds = seconds;
            return this;
        }

        public DispatchGroup setMaxLogCount(int count) {
            this.maxLogCount = count;
            return this;
        }
    }
}
