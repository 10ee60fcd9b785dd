/*
 * Runs one Opting Manager request on a worker thread. It downloads the remote config and stops if
 * the config is absent, unparsed or inactive; otherwise it applies the config's timeout to the
 * shared client, builds the URL and executes the call synchronously. Every normal return ends in
 * sendFailureCallback or handleResponse, which report a result to the caller's callback and remove
 * the task from the HttpRequestTaskReference. cancel() may run on another thread: it sets a flag
 * and cancels whatever is in progress (the download Future, the active Call or a token fetch),
 * while run() checks the flag under the same lock before each stage starts.
 */
package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.remoteconfig.RemoteConfigDownloadResult;
import com.draratro.csx.bda.remoteconfig.RemoteConfigDownloader;
import com.draratro.csx.bda.remoteconfig.RemoteConfigObject;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runnable task for http request in order to Opting Manager Web API.
 * - Download remote config
 * - Build request url
 * - Execute Http request
 */
class HttpRequestTask implements OptingManagerTask {

    private static final String logTag = "HttpRequestTask";
    private RemoteConfigDownloader downloader;
    private HttpClient httpClient;
    private HttpRequestInfo requestInfo;
    private HttpRequestTaskReference taskReference;
    /**
     * downloadFuture, canceled and activeCall are shared with cancel() and are written under the
     * lock on this.
     */
    private Future<RemoteConfigDownloadResult> downloadFuture = null;
    private boolean canceled = false;
    private Call activeCall = null;


    HttpRequestTask(
        RemoteConfigDownloader downloader,
        HttpClient httpClient,
        HttpRequestTaskReference taskReference,
        HttpRequestInfo requestInfo) {

        this.downloader = downloader;
        this.httpClient = httpClient;
        this.taskReference = taskReference;
        this.requestInfo = requestInfo;
    }

    /**
     * Returns null when the body is missing or cannot be read, and the caller treats null as a
     * failure. Reading the body with string() consumes it.
     */
    private SDPAgreementInfo parseAgreementInfo(Response response) {
        SDPAgreementInfo agreementInfo = null;

        try {
            ResponseBody body = response.body();
            if (body != null) {
                agreementInfo = OptingManagerWebApiResponseUtil.parseAgreementInfo(body.string());
            } else {
                OptingManagerLogger.getLogger().error(logTag, "response body is empty");
            }
        } catch (IOException ex) {
            OptingManagerLogger.getLogger().error(logTag, "response body is broken", ex);
        }
        return agreementInfo;
    }

    /**
     * Adds a slash only when the endpoint lacks a trailing one: an endpoint ending in api becomes
     * api/ before the path is appended, while one that already ends in a slash is used as is.
     */
    private String buildRequestUrl(OptingManagerRemoteConfig remoteConfig) {
        StringBuilder urlBuilder = new StringBuilder();
        String url = remoteConfig.getEndpoint();

        if (url.matches(".*/$")) {
            // ends in "/"
            urlBuilder.append(url);
        } else {
            urlBuilder.append(url);
            urlBuilder.append("/");
        }

        urlBuilder.append(OptingManagerWebApiRequestUtil.buildRequestPath(
            remoteConfig.getBaseServiceId(),
            requestInfo.getFirstPathParam(),
            requestInfo.getSecondPathParam(),
            requestInfo.getThirdPathParam(),
            requestInfo.getFourthPathParam()));

        return urlBuilder.toString();
    }

    /**
     * Only the two known callback types are notified, and the agreement info variant receives null
     * info; any other type gets no call, but the task is still removed.
     */
    private void sendFailureCallback(SDPAgreementCallbackResult result) {
        OptingManagerLogger.getLogger().debug(logTag, "sendFailureCallback: " + requestInfo.getCallback().getClass().getSimpleName());

        if (requestInfo.getCallback() instanceof SDPOptingManagerSimpleCallback) {
            SDPOptingManagerSimpleCallback callback = (SDPOptingManagerSimpleCallback) requestInfo.getCallback();
            callback.onResult(result);
        } else if (requestInfo.getCallback() instanceof SDPGetAgreementInfoCallback) {
            SDPGetAgreementInfoCallback callback = (SDPGetAgreementInfoCallback) requestInfo.getCallback();
            callback.onResult(result, null);
        }

        taskReference.remove(this);
    }

    /**
     * The result comes from the status code and the method. For an agreement info callback, a
     * success whose body cannot be parsed is reported as FAILURE with null info, so the caller
     * never sees SUCCESS without data.
     */
    private void handleResponse(HttpRequestType requestType, Response response) {
        OptingManagerLogger.getLogger().debug(logTag, "sendHttpRequestCallback: " + requestInfo.getCallback().getClass().getSimpleName());
        SDPAgreementCallbackResult result = OptingManagerWebApiResponseUtil.toCallbackResult(response.code(), requestType.toString());

        if (SDPAgreementCallbackResult.SUCCESS != result) {
            OptingManagerLogger.getLogger().error(logTag, "Error occurred in HTTP request: Method=" + requestType.toString() + ",code=" + response.code() + ", message=" + response.message());
        }

        if (requestInfo.getCallback() instanceof SDPOptingManagerSimpleCallback) {
            SDPOptingManagerSimpleCallback callback = (SDPOptingManagerSimpleCallback) requestInfo.getCallback();
            callback.onResult(result);
        } else if (requestInfo.getCallback() instanceof SDPGetAgreementInfoCallback) {
            SDPAgreementInfo agreementInfo = null;

            if (SDPAgreementCallbackResult.SUCCESS == result) {
                agreementInfo = parseAgreementInfo(response);
                if (null == agreementInfo) {
                    result = SDPAgreementCallbackResult.FAILURE;
                }
            }

            SDPGetAgreementInfoCallback callback = (SDPGetAgreementInfoCallback) requestInfo.getCallback();
            callback.onResult(result, agreementInfo);
        }

        taskReference.remove(this);
    }

    /**
     * May be called at any stage of run(): the flag stops stages that have not begun, and
     * cancelling the Future or Call unblocks a stage that is waiting.
     */
    public void cancel() {
        OptingManagerLogger.getLogger().info(logTag, "HttpRequestTask was requested to cancel");
        synchronized (this) {
            canceled = true;

            if (downloadFuture != null) {
                downloadFuture.cancel(true);
            }
            
            if (activeCall != null) {
                activeCall.cancel();
            }
            
            // Cancels a pending token fetch in the client's interceptor, which a run waiting on
            // authorization would otherwise stay blocked on.
            httpClient.cancel();
        }
    }

    @Override
    public void run() {

        // Checking the flag and storing downloadFuture under one lock means cancel() either sees
        // the Future or has set the flag before the Future is created.
        synchronized (this) {
            if (canceled) {
                OptingManagerLogger.getLogger().info(logTag, "Http request has been canceled: Method=" + requestInfo.getRequestType().toString());
                sendFailureCallback(SDPAgreementCallbackResult.CANCELED);
                return;
            }

            downloadFuture = downloader.download();
        }

        RemoteConfigDownloadResult downloadResult;

        try {
            // Waits outside the lock so that cancel() can enter and cancel this Future.
            downloadResult = downloadFuture.get();
        } catch (ExecutionException | InterruptedException ex) {
            OptingManagerLogger.getLogger().error(logTag, "Failed to get RemoteConfig: Method=" + requestInfo.getRequestType().toString() + ", message=" + ex.getLocalizedMessage());
            sendFailureCallback(SDPAgreementCallbackResult.FAILURE);
            return;
        } catch (CancellationException ex) {
            // CancellationException is unchecked and needs its own catch; it arises, for instance,
            // when cancel() has cancelled downloadFuture.
            OptingManagerLogger.getLogger().info(logTag, "Canceled to get RemoteConfig: Method=" + requestInfo.getRequestType().toString() + ", message=" + ex.getLocalizedMessage());
            sendFailureCallback(SDPAgreementCallbackResult.CANCELED);
            return;
        }

        // get remote configuration data
        RemoteConfigObject.RemoteConfigStatus status = downloadResult.getObject().getStatus();
        if (RemoteConfigObject.RemoteConfigStatus.ABSENT_CONFIG_FILE == status) {
            OptingManagerLogger.getLogger().error(logTag, "Failed to download remote config file: Method=" + requestInfo.getRequestType().toString());
            sendFailureCallback(SDPAgreementCallbackResult.FAILURE);
            return;
        }

        OptingManagerRemoteConfig remoteConfig = (OptingManagerRemoteConfig)downloadResult.getObject().getParsedConfig();
        if (null == remoteConfig) {
            OptingManagerLogger.getLogger().error(logTag, "Remote config is invalid.");
            sendFailureCallback(SDPAgreementCallbackResult.FAILURE);
            return;
        }

        // check remote configuration data
        if (!remoteConfig.isOptingManagerActive()) {
            // An inactive config yields RESTRICTED rather than FAILURE, and no request is sent.
            OptingManagerLogger.getLogger().info(logTag, "Request restricted by remote config file.");
            sendFailureCallback(SDPAgreementCallbackResult.RESTRICTED);
            return;
        }

        // The config timeout is in seconds, so 30 gives 30000 ms. The client is rebuilt only when
        // the value differs, since setTimeout replaces the whole client.
        long timeout = remoteConfig.getTimeout() * 1000L;
        if (timeout != httpClient.getTimeoutMillis()) {
            httpClient.setTimeout(timeout);
        }

        // Checked again because the download may take a long time; activeCall is assigned under
        // the lock so that a cancel() arriving afterwards finds it.
        synchronized (this) {
            if (canceled) {
                OptingManagerLogger.getLogger().info(logTag, "Http request has been canceled: Method=" + requestInfo.getRequestType().toString());
                sendFailureCallback(SDPAgreementCallbackResult.CANCELED);
                return;
            }

            switch (requestInfo.getRequestType()) {
                case GET:
                    activeCall = httpClient.newGetCall(buildRequestUrl(remoteConfig), requestInfo.getHeaders());
                    break;
                case POST:
                    activeCall = httpClient.newPostCall(buildRequestUrl(remoteConfig), requestInfo.getBody(), requestInfo.getHeaders());
                    break;
                case PATCH:
                // Any type other than GET and POST is sent as PATCH.
                default:
                    activeCall = httpClient.newPatchCall(buildRequestUrl(remoteConfig), requestInfo.getBody(), requestInfo.getHeaders());
                    break;
            }
        }

        Response response;
        try {
            // Runs outside the lock, so cancel() can cancel the call while it blocks.
            response = activeCall.execute();
            
            // A canceled call whose response is 200 is still handled normally. The interceptor's
            // locally built 204 for a cancel lands here and is reported as CANCELED.
            if ( (activeCall.isCanceled()) &&
                 (response != null) &&
                 (200 != response.code()) ){
                // a canceled call may still return a response; a non-200 one is reported as canceled
                OptingManagerLogger.getLogger().info(logTag, "HttpClient has cancel when call executing: Method=" + requestInfo.getRequestType().toString());
                sendFailureCallback(SDPAgreementCallbackResult.CANCELED);
                response.close();
                return;
            }
        } catch (IOException ex) {
            // The call's cancel flag separates a cancel, reported as CANCELED, from other I/O
            // errors such as timeouts, reported as FAILURE.
            if (activeCall.isCanceled()) {
            	OptingManagerLogger.getLogger().info(logTag, "IOException occurred. HttpClient has cancel when call executing: Method=" + requestInfo.getRequestType().toString() + ", message=" + ex.getLocalizedMessage());
                sendFailureCallback(SDPAgreementCallbackResult.CANCELED);
            } else {
                OptingManagerLogger.getLogger().error(logTag, "IOException occurred. HttpClient has timed out when call executing: Method=" + requestInfo.getRequestType().toString() + ", message=" + ex.getLocalizedMessage());
                sendFailureCallback(SDPAgreementCallbackResult.FAILURE);
            }
            return;
        } finally {
            // Cleared on every exit from the try, so a later cancel() does not touch a finished
            // call.
            synchronized (this) {
                activeCall = null;
            }
        }
        
        if (null == response) {
            OptingManagerLogger.getLogger().info(logTag, "When the response after executing HttpClient Call is null: Method=" + requestInfo.getRequestType().toString());
            sendFailureCallback(SDPAgreementCallbackResult.FAILURE);
            return;
        }
        
        handleResponse(requestInfo.getRequestType(), response);
        // Closed after handling to release the connection; by then parseAgreementInfo, if it ran,
        // has already read the body.
        response.close();
    }
}
