package com.draratro.csx.bda.actionlog;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.format.LogVersion;

/**
 * class to provide with the configuration for {@link CSXActionLogger}s.
 */
public class CSXActionLoggerConfig {
    private String apiKey;
    private BdaAuthenticator authenticator;
    private String endpoint;
    private String tenantId;
    private String accountId;
    private String region;
    private String environment;
    private String proxyHost;
    /**
     * A primitive, so it is 0 until set, and getMaxRetry never returns null.
     */
    private int maxRetry;
    private String metadata;
    private String deviceId;
    private String userAgent;
    /**
     * A primitive, so it is 0 until set, and getTimeoutSeconds never returns null.
     */
    private int timeoutSeconds;
    private LogVersion logVersion = LogVersion.LATEST;

    /**
     * Filled lazily by resolveAuthenticator. Once set, it takes precedence over authenticator and
     * apiKey.
     */
    private BdaAuthenticator cachedAuthenticator;

    /**
     * Null means "not set", which isLogEnabled reports as null. Any call to setLogEnabled makes it
     * non-null.
     */
    private Boolean logEnabled = null;
    /**
     * Defaults to false, and the copy constructor carries it over.
     */
    private Boolean verbose = false;

    public CSXActionLoggerConfig() {
    }

    /**
     * Copy constructor of {@link CSXActionLoggerConfig}.
     *
     * @param src copying object
     */
    public CSXActionLoggerConfig(CSXActionLoggerConfig src) {
        // Copies references, so the copy shares the same authenticator object as src.
        this.apiKey = src.getApiKey();
        this.authenticator = src.getAuthenticator();
        this.tenantId = src.getTenantId();
        this.accountId = src.getAccountId();
        this.endpoint = src.getEndpoint();
        this.region = src.getRegion();
        this.environment = src.getEnvironment();
        this.deviceId = src.getDeviceId();
        this.maxRetry = src.getMaxRetry();
        this.timeoutSeconds = src.getTimeoutSeconds();
        this.userAgent = src.getUserAgent();
        this.proxyHost = src.getProxyHost();
        this.metadata = src.getMetadata();
        // Calls resolveAuthenticator on src, which may also fill src's own cache. The copy then
        // keeps that resolved authenticator even if setAuthenticator is called on the copy later.
        this.cachedAuthenticator = src.resolveAuthenticator();
        this.logEnabled = src.logEnabled;
        this.verbose = src.verbose;
        this.logVersion = src.logVersion;
    }

    /**
     * Set the log version to use. Defaults to <code>LogVersion.LATEST</code>.
     *
     * @param logVersion the log version to use
     * @return this instance;
     */
    public CSXActionLoggerConfig setLogVersion(LogVersion logVersion) {
        this.logVersion = logVersion;
        return this;
    }

    /**
     * Set whether to enable logging or not
     * @param logEnabled whether to enable logging or not.
     * @return this instance
     */
     public CSXActionLoggerConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /**
     * Set region parameter.
     *
     * @param region the region parameter to use
     * @return this instance;
     */
    public CSXActionLoggerConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * Set environment parameter.
     *
     * @param environment the environment parameter to use
     * @return this instance;
     */
    public CSXActionLoggerConfig setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }

    /**
     * Precedence is cached, then explicit authenticator, then API key. With neither authenticator
     * nor key, it returns null and caches nothing, so a later setAuthenticator still takes effect.
     */
    BdaAuthenticator resolveAuthenticator() {
        if (this.cachedAuthenticator != null) {
            return this.cachedAuthenticator;
        } else if(authenticator != null) {
            cachedAuthenticator = authenticator;
            return this.cachedAuthenticator;
        } else if(apiKey != null) {
            // The key is checked with checkNotEmpty in the CSXApiKeyAuthenticator constructor, so
            // this only runs for a non-null key.
            cachedAuthenticator = new CSXApiKeyAuthenticator(apiKey);
            return this.cachedAuthenticator;
        } else {
            return null;
        }
    }


    /**
     * gets the api key to access BDA instance.
     *
     * @return the string of API key.
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * gets the endpoint URL of BDA instance you send action-log to.
     *
     * @return api gateway endpoint URL String.
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * gets the tenant ID of BDA layout.
     *
     * @return String of tenant id
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * gets the account ID of BDA layout.
     *
     * @return String of account id.
     */
    public String getAccountId() {
        return accountId;
    }
    /**
     * gets authenticator to access BDA instance.
     *
     * @return the authenticator which used for authentication.
     */
    public BdaAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * gets the proxy host
     * @return host name
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * gets the maximum failure resend limit.
     */
    public Integer getMaxRetry() {
        // Auto-boxes the int field, so the result is never null and is 0 when unset.
        return maxRetry;
    }

    /**
     * gets an application specific metadata that will be added to the log records
     * @return metadata
     */
    public String getMetadata() {
        return metadata;
    }
    /**
     * gets device ID manually specified by any developers
     * Usually the parameter is not used.
     *
     * @return device ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get user agent manually specified by any developers.
     * Usually the parameter is not used.
     *
     * @return user agent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * gets the timeout value
     * @return timeout value
     */
    public Integer getTimeoutSeconds() {
        // Auto-boxes the int field, so the result is never null and is 0 when unset.
        return timeoutSeconds;
    }

    /**
     * gets the log version
     *
     * @return the log version
     */
    public LogVersion getLogVersion() {
        return logVersion;
    }

    /**
     * gets the region parameter
     *
     * @return the region parameter
     */
    public String getRegion() {
        return region;
    }

    /**
     * gets the environment parameter
     *
     * @return the environment parameter
     */
    public String getEnvironment() {
        return environment;
    }

    public Boolean isVerbose() {
        return verbose;
    }

    /**
     * gets whether logging is enabled; null if not set
     *
     * @return whether logging is enabled
     */
    public Boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * sets endpoint which corresponds to BDA instance you sends action-log to.
     * @param endpoint String of endpoint URL
     * @return this instance itself.
     */
    public CSXActionLoggerConfig setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    /**
     * sets tenantId which corresponds to BDA layout you sends action-log to.
     * <p>
     * @param tenantId tenantId you send action-log to.
     * @return this instance itself.
     */
    public CSXActionLoggerConfig setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    /**
     * sets accountId which corresponds to BDA layout you sends action-log to.
     * <p>
     * @param accountId accountId you send action-log to.
     * @return this instance itself.
     */
    public CSXActionLoggerConfig setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    /**
     * sets the authenticator to access BDA instance.
     *
     * @param authenticator the authenticator used to authenticate.
     * @return this instance itself.
     */
    public CSXActionLoggerConfig setAuthenticator(BdaAuthenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    /**
     * sets Proxy Host
     *
     * @param proxyHost proxyHost
     * @return this instance itself.
     */
    public CSXActionLoggerConfig setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    /**
     * sets an application specific metadata that will be added to the log records
     * @param metadata application specific metadata
     * @return this instance itself.
     */
    public CSXActionLoggerConfig setMetadata(String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Set device ID manually specified by any developers.
     * Usually the parameter is not used.
     * @param deviceId device ID
     * @return this instance.
     */
    public CSXActionLoggerConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }


    /**
     * Set user agent manually specified by any developers.
     * Usually the parameter is not used.
     * @param userAgent user agent
     * @return this instance.
     */
    public CSXActionLoggerConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Set a timeout value
     * @param timeoutSeconds the timeout value
     * @return this instance;
     */
    public CSXActionLoggerConfig setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

}
