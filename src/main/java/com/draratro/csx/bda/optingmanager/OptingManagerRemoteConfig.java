/*
 * Holds the opting-manager settings read from a downloaded remote config;
 * OptingManagerRemoteConfigValidator.parse fills it through the setters only after each value has
 * passed its check. Until a setter runs, each field keeps an inactive, empty or zero default.
 */
package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.remoteconfig.ParsedConfig;

class OptingManagerRemoteConfig implements ParsedConfig {
    private boolean optingManagerActive = false;

    private String baseServiceId = "";

    private String endpoint = "";

    /**
     * A successful parse only stores timeouts of 1 or more, so 0 here means the value was never
     * set.
     */
    private int timeout = 0;

    private int retryCount = 0;

    public String getBaseServiceId() {
        return baseServiceId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isOptingManagerActive() {
        return optingManagerActive;
    }

    public void setBaseServiceId(String baseServiceId) {
        this.baseServiceId = baseServiceId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setOptingManagerActive(boolean optingManagerActive) {
        this.optingManagerActive = optingManagerActive;
    }

    /**
     * retryCount can be written here but has no getter in this class.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
