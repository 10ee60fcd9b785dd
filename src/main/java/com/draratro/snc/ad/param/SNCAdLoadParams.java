package com.draratro.snc.ad.param;

import com.draratro.snc.ad.param.adnetwork.IAdNetworkParams;

import java.util.UUID;

/**
 * How one request is made: timeouts, who asks (a client id, or the device's ad id) and the
 * parameters for the ad network. Setters return this so calls chain.
 */
public class SNCAdLoadParams {

    private int connectTimeout = 10000;

    private int readTimeout = 10000;

    private String clientId;

    private boolean useAdId;

    private IAdNetworkParams adNetworkParams;

    private final String requestId = UUID.randomUUID().toString();

    /**
     * Sets both the connect and the read timeout.
     *
     * @param timeout milliseconds
     */
    public SNCAdLoadParams setTimeout(int timeout) {
        this.connectTimeout = timeout;
        this.readTimeout = timeout;
        return this;
    }

    public SNCAdLoadParams setAdNetworkParams(IAdNetworkParams adNetworkParams) {
        this.adNetworkParams = adNetworkParams;
        return this;
    }

    public SNCAdLoadParams setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SNCAdLoadParams setUseAdId(boolean useAdId) {
        this.useAdId = useAdId;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isUseAdId() {
        return useAdId;
    }

    public IAdNetworkParams getAdNetworkParams() {
        return adNetworkParams;
    }

    public String getRequestId() {
        return requestId;
    }
}
