package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.common.useragent.UserAgent;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;
import com.draratro.csx.bda.actionlog.internal.util.UserApplicationInfoUtils;
import com.draratro.csx.bda.actionlog.tool.creator.AndroidDevice;
import com.draratro.csx.bda.actionlog.tool.creator.AndroidOs;
import com.draratro.csx.bda.remoteconfig.RemoteConfigClient;
import com.draratro.csx.bda.remoteconfig.RemoteConfigDownloader;
import com.draratro.csx.bda.remoteconfig.RemoteConfigSettings;
import com.draratro.csx.bda.sdpcore.SdkCore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Opting manager.
 * <p>
 * Class for managing User agreement.
 */
class OptingManager implements SDPOptingManager {
    /**
     * Also names the remote config client and prefixes the not-initialized error messages.
     */
    private static final String logTag = OptingManager.class.getSimpleName();
    /**
     * http client for opting manager.
     */
    private HttpClient httpClient;
    /**
     * Thread pool.
     */
    private HttpRequestThreadPool threadPool;
    private String serviceName;
    /**
     * Configuration.
     */
    private SDPOptingManagerConfig config;
    /**
     * Remote config downloader.
     */
    private RemoteConfigDownloader remoteConfigDownloader;
    /**
     * Http request task reference.
     */
    private HttpRequestTaskReference taskReference;

    /**
     * Instantiates a new Opting manager.
     *
     * @param optingManagerConfig Configuration.
     * @param serviceName         Name of service.
     */
    public OptingManager(SDPOptingManagerConfig optingManagerConfig,
                  String serviceName) {
        // All setup lives in initialize(); a null config fails here with IllegalArgumentException,
        // so no half-built manager is returned.
        this.initialize(optingManagerConfig, serviceName);
    }

    /**
     * Cancel pending task.
     */
    private void cancelPendingTasks() {
        // cancel all active tasks
        HttpRequestTask next = this.taskReference.removeFirst();
        // Drains the reference until removeFirst() returns null, cancelling each task it hands
        // back.
        while (next != null) {
            next.cancel();
            next = this.taskReference.removeFirst();
        }
    }

    /**
     * Validate register arguments.
     *
     * @param agreementId   Identifier of agreement.
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param callback      User defined callback for HTTP/Register/Update agreement request.
     */
    private void validateRegisterArguments(String agreementId, long agreementTime,
                                           SDPRegisterAgreementCallback callback) {
        // Id and callback are checked before the time, so with several bad arguments the first
        // failing check decides the IllegalArgumentException message.
        this.validateAgreementIdAndCallback(agreementId, callback);
        if (!this.isValidAgreementTime(agreementTime)) {
            OptingManagerLogger.getLogger().error(logTag, "agreementTime is negative value");
            throw new IllegalArgumentException("agreementTime is negative value");
        }
    }

    /**
     * Validate agreement id and call back.
     *
     * @param agreementId Identifier of agreement.
     * @param callback    User defined callback for HTTP/Register/Update agreement request.
     */
    private void validateAgreementIdAndCallback(String agreementId,
                                                SDPOptingManagerCallback callback) {
        // Takes the base callback type so get, update and register requests share this check.
        if (!this.isValidAgreementId(agreementId)) {
            OptingManagerLogger.getLogger().error(logTag, "agreementId is invalid");
            throw new IllegalArgumentException("agreementId is invalid");
        }

        if (callback == null) {
            OptingManagerLogger.getLogger().error(logTag, "callback is null");
            throw new IllegalArgumentException("callback is null");
        }
    }

    /**
     * Converts attribute map to JSONObject.
     *
     * @param attributes attribute map
     * @return converted JSONObject
     */
    private JSONObject toAttributesJson(Map<String, String> attributes) {
        // Null attributes pass through as null, and the body builders turn them into an empty
        // object. A JSONException is rethrown as IllegalArgumentException; empty keys or values
        // already throw that type from the builder.
        JSONObject attrJson;
        try {
            attrJson = OptingManagerWebApiRequestUtil.buildAttributesJson(attributes);
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, "attributes is wrong", e);
            throw new IllegalArgumentException("attributes is wrong");
        }
        return attrJson;
    }

    /**
     * Build headers.
     *
     * @return headers
     */
    private Map<String, String> buildHeaders() {
        // User-Agent is always sent. The API-key check comes first, so an authenticator matching
        // both branches still gets its key header. Other HTTP authenticators add no header here,
        // and anything else, null included, throws.
        Map<String, String> headers = new HashMap<>();

        headers.put("User-Agent", this.buildUserAgent());

        BdaAuthenticator authenticator = this.config.getAuthenticator();
        if (authenticator instanceof CSXApiKeyAuthenticator) {
            headers.put(authenticator.getHeaderName(),
                    ((CSXApiKeyAuthenticator) authenticator).getApiKey());
        } else if (authenticator instanceof AbstractHttpAuthenticator) {
            // non ApiKey
        } else {
            OptingManagerLogger.getLogger().error(logTag, "Authenticator is wrong");
            throw new IllegalArgumentException("Authenticator is wrong");
        }

        return headers;
    }

    /**
     * Build user's agent.
     *
     * @return User's agent
     */
    private String buildUserAgent() {
        // Rebuilt on every request from the device, this library's version and the host app's
        // label and version name.
        return new UserAgent.Builder()
                .osName(AndroidOs.getOsName())
                .osVersion(AndroidOs.getOsVersion())
                .model(AndroidDevice.getModel())
                .libraryName("OptingManager")
                .libraryVersion(OptingManagerLocalConfig.getVersion())
                .appId(config.getAppId())
                .appName(UserApplicationInfoUtils.getAppLabel(SdkCore.getInstance().getContext()))
                .appVersion(UserApplicationInfoUtils.getVersionName(SdkCore.getInstance().getContext()))
                .build().toString();
    }

    /**
     * Create remote config downloader.
     *
     * @return Remote config downloader.
     */
    private RemoteConfigDownloader createRemoteConfigDownloader() {
        int retryCount = this.config.getDownloadSettings().getRetryCount();
        int retryInterval = this.config.getDownloadSettings().getRetryDelay();
        int timeout = this.config.getDownloadSettings().getTimeout();
        // A non-positive retry count or timeout falls back to 30 or 600, so zero retries cannot be
        // configured. A negative interval is clamped to 0, while 0 itself is kept.
        if (retryCount <= 0) {
            retryCount = 30;
        }
        if (retryInterval < 0) {
            retryInterval = 0;
        }

        if (timeout <= 0) {
            timeout = 600;
        }
        // A malformed config or certificate base URL yields a null downloader without an
        // exception, and initialization continues with it.
        try {
            RemoteConfigSettings rcSettings = new RemoteConfigSettings()
                    .setEntityId(this.config.getAppId())
                    .setBaseUrl(new URL(this.config.getDownloadSettings().getConfigBaseUrl()))
                    .setCertificateUrl(new URL(this.config.getDownloadSettings().getConfigCertificateUrl()))
                    .setResourceName(this.getRemoteConfigName())
                    .setRetryCount(retryCount)
                    .setRetryDelay(retryInterval)
                    .setTimeout(timeout)
                    .setAppName(UserApplicationInfoUtils.getAppLabel(
                            SdkCore.getInstance().getContext()))
                    .setAppVersion(UserApplicationInfoUtils.getVersionName(
                            SdkCore.getInstance().getContext()));
            return RemoteConfigClient.getClient(logTag).getDownloader(rcSettings);
        } catch (MalformedURLException me) {
            return null;
        }
    }

    /**
     * Get name of remote config.
     *
     * @return config name.
     */
    private String getRemoteConfigName() {
        // An empty suffix gives "OptingManagerConfig"; the suffix "dev" gives
        // "OptingManagerConfig-dev".
        if (StringUtils.isEmpty(this.config.getDownloadSettings().getConfigNameSuffix())) {
            return "OptingManagerConfig";
        }
        return "OptingManagerConfig" + "-" + this.config.getDownloadSettings().getConfigNameSuffix();
    }

    /**
     * This is an initialize process for member variables.
     *
     * @param optingManagerConfig Configuration for opting manager.
     * @param serviceName         Name of service.
     */
    private void initialize(SDPOptingManagerConfig optingManagerConfig, String serviceName) {

        if (optingManagerConfig == null) {
            OptingManagerLogger.getLogger().error(logTag, "optingManagerConfig is null");
            throw new IllegalArgumentException("optingManagerConfig is null");
        }

        this.config = optingManagerConfig;
        // config must be assigned first because createRemoteConfigDownloader() reads it.
        this.remoteConfigDownloader = this.createRemoteConfigDownloader();
        this.httpClient = new HttpClient(this.config.getAuthenticator());
        this.serviceName = serviceName;
        this.threadPool = new HttpRequestThreadPool();
        this.taskReference = new HttpRequestTaskReference();
    }

    /**
     * judge whether this OptingManager is initialized.
     *
     * @return result
     */
    private boolean isInitialized() {
        // httpClient doubles as the initialized flag; it is set in initialize() and nulled by
        // terminate() or finalize().
        return this.httpClient != null;
    }

    /**
     * Send request for registering agreement.
     *
     * @param isAgreed      true when agreed.
     * @param agreementId   Identifier of agreement.
     * @param attributes    Things you want to agree (the attribute information of the user is required).
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param callback      User defined callback for HTTP/Register/Update agreement request.
     */
    private void sendRegisterRequest(boolean isAgreed,
                                     String agreementId,
                                     Map<String, String> attributes,
                                     long agreementTime,
                                     SDPRegisterAgreementCallback callback) {

        // Arguments are validated before anything is built or queued, so invalid input throws on
        // the caller's thread and no task is created.
        this.validateRegisterArguments(agreementId, agreementTime, callback);

        // Null attributes become an empty "attributes" object; the body is null only if JSON
        // encoding fails.
        String body = OptingManagerWebApiRequestUtil.buildRegisterBody(
                isAgreed,
                agreementTime,
                this.toAttributesJson(attributes),
                this.config.getMatchingInfo());

        Map<String, String> headers = this.buildHeaders();

        HttpRequestInfo info = new HttpRequestInfo(
                HttpRequestType.POST,
                this.serviceName,
                agreementId,
                this.config.getUniqueId(),
                this.config.getAuthenticator(),
                body,
                headers,
                callback);

        HttpRequestTask task = new HttpRequestTask(
                this.remoteConfigDownloader,
                this.httpClient,
                this.taskReference,
                info);

        // execute http request for registering agreement
        this.threadPool.submit(task);
        // Submission and registration both happen while the caller holds this monitor, so
        // terminate() cannot run between them and miss the task.
        this.taskReference.add(task);
    }

    /**
     * Is valid agreement id.
     *
     * @param agreementId Identifier of agreement.
     * @return the boolean
     */
    public boolean isValidAgreementId(String agreementId) {
        // Accepts 1 to 64 characters from letters, digits, '.', '-' and '_'. For example,
        // "opt-in_v2.1" passes, while a 65-character id or one with a space fails. The empty check
        // also keeps null away from matches().
        if (StringUtils.isEmpty(agreementId)) {
            return false;
        }
        final int maxLength = 64;
        String regex = "^[.A-Za-z0-9-_]{1," + maxLength + "}$";
        return agreementId.matches(regex);
    }

    /**
     * Is valid agreement time.
     *
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @return the boolean
     */
    public boolean isValidAgreementTime(long agreementTime) {
        // Zero is accepted; only negative millisecond values are rejected.
        long minAgreementTime = 0;
        return minAgreementTime <= agreementTime;
    }

    /**
     * Request for updating matching information.
     *
     * @param agreementId   Identifier of agreement.
     * @param attributes    Things you want to agree (the attribute information of the user is required).
     * @param callbackParam User defined callback for HTTP/Register/Update agreement request.
     */
    @Override
    public void updateMatchingInfo(String agreementId, Map<String, String> attributes,
                                   SDPUpdateMatchingInfoCallback callbackParam) {
        // Every public request holds this monitor and checks initialization first, so requests
        // never interleave with terminate().
        synchronized (this) {
            if (!this.isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, logTag + " is not initialized");
                throw new IllegalStateException(logTag + " is not initialized");
            }

            this.validateAgreementIdAndCallback(agreementId, callbackParam);

            // Unlike registration, the PATCH body has no "agreement" element and no time check.
            String body = OptingManagerWebApiRequestUtil.buildUpdateBody(
                    this.toAttributesJson(attributes), this.config.getMatchingInfo());

            Map<String, String> headers = this.buildHeaders();

            HttpRequestInfo info = new HttpRequestInfo(
                    HttpRequestType.PATCH,
                    this.serviceName,
                    agreementId,
                    this.config.getUniqueId(),
                    this.config.getAuthenticator(),
                    body,
                    headers,
                    callbackParam);

            HttpRequestTask task = new HttpRequestTask(
                    this.remoteConfigDownloader,
                    this.httpClient,
                    this.taskReference,
                    info);

            // execute http request for updating matching information
            this.threadPool.submit(task);
            this.taskReference.add(task);
        }
    }

    /**
     * Request for registering "OPT OUT" agreement.
     *
     * @param agreementId   Identifier of agreement.
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param attributes    Things you want to agree (the attribute information of the user is required).
     * @param callbackParam User defined callback for HTTP/Register/Update agreement request.
     */
    @Override
    public void registerOptOut(String agreementId,
                               long agreementTime,
                               Map<String, String> attributes,
                               SDPRegisterAgreementCallback callbackParam) {
        synchronized (this) {
            if (!this.isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, logTag + " is not initialized");
                throw new IllegalStateException(logTag + " is not initialized");
            }

            this.sendRegisterRequest(false, agreementId, attributes, agreementTime, callbackParam);
        }
    }

    /**
     * Request for get agreement information.
     *
     * @param agreementId   Identifier of agreement.
     * @param callbackParam User defined callback for HTTP/Get agreement request.
     */
    @Override
    public void getAgreementInfo(String agreementId, SDPGetAgreementInfoCallback callbackParam) {
        synchronized (this) {
            if (!this.isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, logTag + " is not initialized");
                throw new IllegalStateException(logTag + " is not initialized");
            }

            this.validateAgreementIdAndCallback(agreementId, callbackParam);

            Map<String, String> headers = this.buildHeaders();

            // GET passes a null body.
            HttpRequestInfo info = new HttpRequestInfo(
                    HttpRequestType.GET,
                    this.serviceName,
                    agreementId,
                    this.config.getUniqueId(),
                    this.config.getAuthenticator(),
                    null,
                    headers,
                    callbackParam);

            HttpRequestTask task = new HttpRequestTask(
                    this.remoteConfigDownloader,
                    this.httpClient,
                    this.taskReference,
                    info);

            // execute http request for getting agreement information
            this.threadPool.submit(task);
            this.taskReference.add(task);
        }
    }

    /**
     * Request for registering "OPT IN" agreement.
     *
     * @param agreementId   Identifier of agreement.
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param attributes    Things you want to agree (the attribute information of the user is required).
     * @param callbackParam User defined callback for HTTP/Register/Update agreement request.
     */
    @Override
    public void registerOptIn(String agreementId,
                              long agreementTime,
                              Map<String, String> attributes,
                              SDPRegisterAgreementCallback callbackParam) {
        synchronized (this) {
            if (!this.isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, logTag + " is not initialized");
                throw new IllegalStateException(logTag + " is not initialized");
            }

            this.sendRegisterRequest(true, agreementId, attributes, agreementTime, callbackParam);
        }
    }

    /**
     * Backstop when terminate() was never called. Any error from cancelling is swallowed so
     * super.finalize() still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.httpClient != null) {
                this.httpClient.cancelAllCalls();
                this.httpClient = null;
            }
        } catch (Throwable e) {
            // errors while releasing the client are ignored
        }
        super.finalize();
    }

    /**
     * Stop all tasks and clean up any remaining resources.
     */
    void terminate() throws InterruptedException {
        // Cancels queued tasks, shuts the pool down, then cancels in-flight calls. Once httpClient
        // is null, every later request, and a second terminate(), throws IllegalStateException.
        synchronized (this) {
            if (!this.isInitialized()) {
                OptingManagerLogger.getLogger().error(logTag, logTag + " is not initialized");
                throw new IllegalStateException(logTag + " is not initialized");
            }
            OptingManagerLogger.getLogger().debug(logTag, "terminate");
            // cancel all active tasks
            this.cancelPendingTasks();
            // shutdown thread pool
            this.threadPool.shutdown();
            // cancel all active call
            this.httpClient.cancelAllCalls();
            this.httpClient = null;
        }
    }
}
