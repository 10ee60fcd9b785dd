/*
 * Holds every setting of one log group as plain mutable fields with defaults, read by the
 * analytics tasks when they store and upload that group's logs. Concrete subclasses give it a tag;
 * the tag is fixed at construction and has no setter. The second constructor copies every other
 * field from an existing config, which is how a config for a different group starts from another's
 * settings. Setters store values without checking them and return this for chaining.
 */
package com.draratro.csx.quiver.analytics;

import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpAuthenticator;

import java.net.Proxy;
import java.net.URL;

import okhttp3.Interceptor;

/**
 * The settings of one log group (its tag): where and how its logs are uploaded, how many are kept,
 * and how they are batched. Setters return this so calls can be chained.
 */
public abstract class AnalyticsConfig {

    /**
     * Fixed at construction and never changed, so a config belongs to one group for its whole
     * life.
     */
    private final String tag;
    private String appId = null;
    private String region = null;
    private String apiKey = null;
    private HttpAuthenticator authenticator = null;
    /**
     * Default comes from BuildConfig, so it is set at build time rather than here.
     */
    private AnalyticsDispatcherVersion dispatcherVersion = BuildConfig.DISPATCHER_VERSION;
    private URL serverUrl = null;
    /**
     * On by default; it has to be turned off explicitly.
     */
    private boolean secureEnabled = true;
    private CrlCheckPolicy crlCheckPolicy = CrlCheckPolicy.NO_CHECK;
    /**
     * Integer.MAX_VALUE by default, so the count trimming in StoreLogTask never triggers unless
     * this is lowered.
     */
    private int maxLogCount = Integer.MAX_VALUE;
    /**
     * 10 * 1024 becomes 10240 as an int, then times 1024L gives a long of 10,485,760.
     */
    private long uploadSize = 10 * 1024 * 1024L;
    private int priority = 0;
    private int batchSize = 100;
    /**
     * 1,048,576 bytes by default.
     */
    private long batchBytes = 1024 * 1024L;
    private int intervalSeconds = 60;
    /**
     * 10,485,760 bytes by default; StoreLogTask drops the oldest logs until the group's stored
     * bytes are at or under this.
     */
    private long maxStoredBytes = 10 * 1024 * 1024L;
    /**
     * Off by default; StoreLogTask encrypts an entry only when this is true.
     */
    private boolean encryptionEnabled = false;
    private int timeoutSeconds = 30;
    private String appName = null;
    private String appComment1 = null;
    private String appComment2 = null;
    /**
     * Holds a java.net.Proxy, whatever its name suggests; null by default.
     */
    private Proxy httpClientSetting = null;
    private Interceptor networkInterceptor = null;

    /**
     * Every field other than the tag keeps the default above.
     */
    protected AnalyticsConfig(String tag) {
        this.tag = tag;
    }

    /**
     * A config for tag holding every setting of source.
     */
    protected AnalyticsConfig(String tag, AnalyticsConfig source) {
        // Object fields such as the authenticator, server URL, proxy and interceptor are copied as
        // references, so both configs share those objects.
        this.tag = tag;
        this.appId = source.appId;
        this.region = source.region;
        this.apiKey = source.apiKey;
        this.authenticator = source.authenticator;
        this.dispatcherVersion = source.dispatcherVersion;
        this.serverUrl = source.serverUrl;
        this.secureEnabled = source.secureEnabled;
        this.crlCheckPolicy = source.crlCheckPolicy;
        this.maxLogCount = source.maxLogCount;
        this.uploadSize = source.uploadSize;
        this.priority = source.priority;
        this.batchSize = source.batchSize;
        this.batchBytes = source.batchBytes;
        this.intervalSeconds = source.intervalSeconds;
        this.maxStoredBytes = source.maxStoredBytes;
        this.encryptionEnabled = source.encryptionEnabled;
        this.timeoutSeconds = source.timeoutSeconds;
        this.appName = source.appName;
        this.appComment1 = source.appComment1;
        this.appComment2 = source.appComment2;
        this.httpClientSetting = source.httpClientSetting;
        this.networkInterceptor = source.networkInterceptor;
    }

    public String getTag() {
        return tag;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Like every setter here, null is stored as given; nothing is checked.
     */
    public AnalyticsConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public AnalyticsConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public AnalyticsConfig setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public HttpAuthenticator getAuthenticator() {
        return authenticator;
    }

    public AnalyticsConfig setAuthenticator(HttpAuthenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    public AnalyticsDispatcherVersion getDispatcherVersion() {
        return dispatcherVersion;
    }

    public AnalyticsConfig setDispatcherVersion(AnalyticsDispatcherVersion dispatcherVersion) {
        this.dispatcherVersion = dispatcherVersion;
        return this;
    }

    public URL getServerUrl() {
        return serverUrl;
    }

    public AnalyticsConfig setServerUrl(URL serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public boolean isSecureEnabled() {
        return secureEnabled;
    }

    public AnalyticsConfig setSecureEnabled(boolean secureEnabled) {
        this.secureEnabled = secureEnabled;
        return this;
    }

    public CrlCheckPolicy getCrlCheckPolicy() {
        return crlCheckPolicy;
    }

    public AnalyticsConfig setCrlCheckPolicy(CrlCheckPolicy crlCheckPolicy) {
        this.crlCheckPolicy = crlCheckPolicy;
        return this;
    }

    public int getMaxLogCount() {
        return maxLogCount;
    }

    /**
     * No range check: 0 makes StoreLogTask trim each new log right after adding it, leaving the
     * group empty.
     */
    public AnalyticsConfig setMaxLogCount(int maxLogCount) {
        this.maxLogCount = maxLogCount;
        return this;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public AnalyticsConfig setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public AnalyticsConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Stored as given; zero or negative values are not rejected here.
     */
    public AnalyticsConfig setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public long getBatchBytes() {
        return batchBytes;
    }

    /**
     * Stored as given, with no check against uploadSize or maxStoredBytes.
     */
    public AnalyticsConfig setBatchBytes(long batchBytes) {
        this.batchBytes = batchBytes;
        return this;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public AnalyticsConfig setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    public long getMaxStoredBytes() {
        return maxStoredBytes;
    }

    public AnalyticsConfig setMaxStoredBytes(long maxStoredBytes) {
        // 0 makes the byte loop in StoreLogTask remove logs until none remain, the new one
        // included.
        this.maxStoredBytes = maxStoredBytes;
        return this;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public AnalyticsConfig setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
        return this;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public AnalyticsConfig setTimeoutSeconds(int timeoutSeconds) {
        // Stored as given; 30 seconds by default.
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public AnalyticsConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppComment1() {
        return appComment1;
    }

    public AnalyticsConfig setAppComment1(String appComment1) {
        this.appComment1 = appComment1;
        return this;
    }

    public String getAppComment2() {
        return appComment2;
    }

    public AnalyticsConfig setAppComment2(String appComment2) {
        this.appComment2 = appComment2;
        return this;
    }

    public Proxy getHttpClientSetting() {
        return httpClientSetting;
    }

    public AnalyticsConfig setHttpClientSetting(Proxy httpClientSetting) {
        this.httpClientSetting = httpClientSetting;
        return this;
    }

    public Interceptor getNetworkInterceptor() {
        return networkInterceptor;
    }

    public AnalyticsConfig setNetworkInterceptor(Interceptor networkInterceptor) {
        this.networkInterceptor = networkInterceptor;
        return this;
    }
}
