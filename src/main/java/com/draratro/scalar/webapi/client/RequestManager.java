/*
 * Sends JSON requests by HTTP POST and delivers parsed replies, either blocking the caller or
 * asynchronously through a listener. Each request gets an id from getRequestId, and that id is
 * marked live in mWorkingIds. cancel and release work by removing ids, and httpPost and
 * sendNotification check that set before posting, after the reply and before the callback. Normal
 * requests run on a fixed thread pool. Long-polling requests each get their own thread and
 * register their HttpClient in mNotifierList so they can be stopped. A Set-Cookie reply can
 * replace the session cookie sent with later requests.
 */
package com.draratro.scalar.webapi.client;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestManager {

    private static final String CONTENT_TYPE = "content-type";
    private static final String COOKIE = "Cookie";
    static final int DEFAULT_MAX_THREADS = 3;
    /**
     * Upper bound that getRequestId checks against the count of live ids.
     */
    private static final int MAX_PARALLEL_REQUESTS = 100;
    /**
     * Ids count up from 1; once the counter is above this value it restarts at 0, so the next id
     * handed out is 1.
     */
    private static final int MAX_REQUEST_ID = 10000;
    private static final String SET_COOKIE = "Set-Cookie";
    private static final String STR_ID = "id";
    /*
     * Definitions for API execution
     */
    private static final String STR_METHOD = "method";
    private static final String STR_PARAMS = "params";
    private static final String STR_VERSION = "version";
    private static final String TYPE_JSON = "application/json";
    static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Pool for normal requests only; its size is maxThreads, 3 by default.
     */
    private final ExecutorService mExecutor;
    private final CallbackReceiver mDefaultReceiver;
    /** Handler to use Main Thread */
    private final Handler mMainHandler;
    /** Request IDs of asynchronous Request */
    private final SparseBooleanArray mWorkingIds = new SparseBooleanArray();
    /**
     * Maps the id of each registered long-polling request to its HttpClient. An id present here
     * keeps its slot in mWorkingIds after a response, so the same id can be posted again.
     */
    private final SparseArray mNotifierList;
    /**
     * Last id handed out; it is advanced only under the mWorkingIds lock.
     */
    private int mRequestId;
    /** Session ID */
    private String mCookie;

    RequestManager(Context context, CallbackReceiver receiver) {
        this(context, receiver, DEFAULT_MAX_THREADS);
    }

    /**
     * maxThreads fixes the pool size for normal requests; long-polling threads are not counted
     * against it.
     */
    RequestManager(Context context, CallbackReceiver receiver, int maxThreads) {

        mNotifierList = new SparseArray();
        mRequestId = 0;
        mCookie = "";

        mDefaultReceiver = receiver;
        // Used to move UI callbacks onto the main thread.
        mMainHandler = new Handler(context.getMainLooper());

        mExecutor = Executors.newFixedThreadPool(maxThreads);
    }

    /**
     * Assigns a fresh id, marks it live and queues the HTTP post on the pool. Returns the id, or
     * -1 when too many requests are live or when the pool rejects the task, for example after
     * release has shut it down.
     */
    private int addNormalRequest(final RequestInfo info) {

        try {
            info.setId(getRequestId());
        } catch (ScalarException e) {
            return -1;
        }
        synchronized (mWorkingIds) {
            // Marked live before queuing, so a cancel issued right after this method returns is
            // seen by the checks in httpPost.
            mWorkingIds.append(info.id, true);
        }

        ScalarLogger.d(TAG, "Request id: " + info.id + " added");
        try {
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    ScalarLogger.d(TAG, "Request id: " + info.id + " start execution");

                    // create HTTP connection
                    final HttpClient client = createHttpClient(info);
                    try {
                        // HTTP Post
                        final ResponseInfo response = httpPost(client, info);

                        // Sent a callback to the main or the alternate receiver that was given in the
                        // request
                        onResponse(info, response);
                    } catch (CanceledException e) {
                        // fall throw
                        ScalarLogger.d(TAG, "Nothing to do for canceled operation");
                    }
                }

            });
        } catch (RejectedExecutionException e) {
            // Do nothing.
            return -1;
        }
        return info.id;
    }

    /**
     * Starts a long-polling request on its own thread. An id of -1 means a new request and gets a
     * fresh id. Any other id is re-posted only while it is still registered in mNotifierList, so a
     * request stopped with cancel is not restarted and yields -1.
     */
    private int addNotificationRequest(RequestInfo info) {
        ScalarLogger.d(TAG, "add Notification Request: " + info.url);

        boolean createFlag = false;

        if (-1 == info.id) {
            createFlag = true;
            try {
                info.setId(getRequestId());
            } catch (ScalarException e) {
                return -1;
            }
        }

        // The client is built before the lock so that it can be registered under the id and later
        // cancelled by stopNotificationRequest.
        final HttpClient client = createHttpClient(info);

        final RequestInfo params = info;
        Thread thread = new Thread() {

            @Override
            public void run() {

                try {
                    // HTTP Post
                    final ResponseInfo response = httpPost(client, params);

                    // Sent a callback to the main or the alternate receiver that was given in the
                    // request
                    onResponse(params, response);
                } catch (CanceledException e) {
                    // fall throw
                    ScalarLogger.d(TAG, "Nothing to do for canceled operation");
                }

            }
        };
        int ret = -1;
        synchronized (mNotifierList) {
            // Example: with info.id 7 after cancel(7) has removed key 7, nothing is started and -1
            // is returned.
            if (createFlag || mNotifierList.get(params.id) != null) {
                mNotifierList.put(params.id, client);
                synchronized (mWorkingIds) {
                    mWorkingIds.append(info.id, true);
                    ret = params.id;
                }
                // Started inside the lock so that the registration is in place before the thread
                // can reach onResponse.
                thread.start();
            }
        }
        return ret;
    }

    /**
     * A request counts as cancelled once its id is gone from mWorkingIds, or when the thread was
     * interrupted, as shutdownNow in release does to pool threads.
     */
    private void checkCanceled(int id) throws CanceledException {
        boolean isWorking;
        synchronized (mWorkingIds) {
            isWorking = mWorkingIds.get(id);
        }

        if (!isWorking || Thread.currentThread().isInterrupted()) {
            throw new CanceledException();
        }
    }

    /**
     * Copies the caller's headers, adds the session cookie when one is known, and sets the JSON
     * content type last.
     */
    final HttpClient createHttpClient(RequestInfo info) {

        // create HTTP connection
        HttpClient client = new HttpClient();
        // set HTTP Header
        Map httpHeader = info.httpHeader;
        for (Iterator iterator = httpHeader.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            client.addRequestField(key, (String) httpHeader.get(key));

        }

        // set Cookie only if you are using Cookie
        if (!TextUtils.isEmpty(mCookie)) {
            client.addRequestField(COOKIE, mCookie);
        }
        client.addRequestField(CONTENT_TYPE, TYPE_JSON);

        return client;
    }

    /**
     * Builds the JSON-RPC style body with method, params, id and version; if a put fails, the
     * error is logged and the partly filled object is still returned.
     */
    private static String createRequest(String method, Integer id, JSONArray params, String version) {
        // JSONRPC
        JSONObject json = new JSONObject();
        try {
            json.put(STR_METHOD, method);
            json.put(STR_PARAMS, params);
            json.put(STR_ID, id);
            json.put(STR_VERSION, version);
        } catch (JSONException e) {
            ScalarLogger.stackTrace(e);
        }
        String request = json.toString();
        return request;
    }

    /**
     * Get an unused request ID. The counter wraps around after exceeding 10000.
     * 
     * @return RequestID
     * @throws ScalarException Send an exception when too many requests are in progress.
     */
    private int getRequestId() throws ScalarException {

        int num;

        synchronized (mWorkingIds) {
            num = mWorkingIds.size();
        }

        // Counts every live id. More than 100 rejects new requests with RequestTooMuch.
        if (num > MAX_PARALLEL_REQUESTS) {
            ScalarLogger.e(TAG, "Request not acceptable because of Parallel requests are too much.");

            throw new ScalarException(ResultCode.RequestTooMuch);
        }

        int id;
        synchronized (mWorkingIds) {
            // Wrap example: with the counter at 10000, it is not above the limit, so the id is
            // 10001; the next call resets and returns 1, or 2 if 1 is still live.
            if (MAX_REQUEST_ID < mRequestId) {
                mRequestId = 0;
            }
            // Skips ids that are still live.
            while (mWorkingIds.get(++mRequestId))
                ;
            id = mRequestId;
        }

        return id;
    }

    /**
     * Turns a response into its body. A non-Ok code is thrown as is, and a body carrying an error
     * key is thrown with the server's error code.
     */
    private static JSONObject getResponseBody(ResponseInfo response) throws ScalarException {
        int code = response.getCode();
        if (ResultCode.Ok != code) {
            throw new ScalarException(code);
        }
        if (ResultUtil.isErrorResponse(response)) {
            int errorCode = -1;
            try {
                errorCode = ResultUtil.getErrorCode(response);
            } catch (NoSuchFieldException e) { /* Do nothing. */
            }
            throw new ScalarException(errorCode);
        }
        return response.getResponse();
    }

    /**
     * Posts the request on the calling thread and fills a ResponseInfo. Cancellation is checked
     * before sending and after the reply, so a cancelled request neither updates the cookie nor
     * produces a result. HTTP failures become result codes, not exceptions.
     */
    final ResponseInfo httpPost(HttpClient client, final RequestInfo info) throws CanceledException {
        checkCanceled(info.id);

        final ResponseInfo response = new ResponseInfo();
        String responseString = null;
        try {
            String request = createRequest(info.apiName, info.id, info.parameter, info.version);

            if (ScalarLogger.isEnabled) {
                ScalarLogger.v(TAG, "Request: " + request);
            }
            responseString = client.httpPost(info.url, request, info.timeoutMSec);
            checkCanceled(info.id);

            // set cookie if this is from/for getSessionID
            if (info.overwriteSession) {
                List<String> list = client.getResponseHeader(SET_COOKIE);
                if (null == list || 0 == list.size()) {
                    // bad response
                } else {
                    String item = list.get(0);
                    // Example: "session=abc; Path=/" is stored as "session=abc;".
                    int semiColon = item.indexOf(';');
                    // a cookie without attributes has no ';'
                    if (semiColon < 0) {
                        semiColon = item.length();
                    }
                    mCookie = item.substring(0, semiColon) + ";";
                }
            }
            response.setCode(ResultCode.Ok);

        } catch (HttpException e) {

            ScalarLogger.e(TAG, "id(" + info.id + "), code: " + e.getResponse().toString());
            response.setResultCodeFromHttpException(e);
        }
        if (null == responseString) {
            responseString = "";
        }

        if (ResultCode.Ok == response.getCode()) {
            try {
                // An Ok code with an empty or missing body fails parsing here and turns into
                // IllegalResponse.
                response.setResponse(new JSONObject(responseString));
            } catch (JSONException e) {
                ScalarLogger.stackTrace(e);
                response.setCode(ResultCode.IllegalResponse);
            }
        }
        return response;
    }

    /**
     * Picks the request's own receiver, falling back to the manager's default. UI posts the
     * callback to the main thread, WORKER runs it on the current thread, and any other receiver
     * gets no callback.
     */
    final void onResponse(final RequestInfo info, final ResponseInfo response) {
        // A request without a listener gets no callback; a normal request's id is released here.
        if (null == info || null == info.listener) {
            if (null != info) {
                synchronized (mNotifierList) {
                    if (mNotifierList.get(info.id) == null) {
                        synchronized (mWorkingIds) {
                            mWorkingIds.delete(info.id);
                        }
                    }
                }
            }
            return;
        }

        CallbackReceiver receiver;
        if (null != info.specialReceiver) {
            receiver = info.specialReceiver;
        } else {
            receiver = mDefaultReceiver;
        }

        switch (receiver) {
        // Sent a result to the callback of UI layer.
            case UI: {
                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        sendNotification(info, response);
                    }

                });
                break;
            }

            // Sent a callback to the main or the alternate receiver that was given in the
            // request
            case WORKER: {
                sendNotification(info, response);
                break;
            }

            default: {
                // Do nothing.
                break;
            }
        }

    }

    /**
     * Calls the listener with the body or with the error code. It then releases the id unless that
     * id belongs to a registered long-polling request, and drops the listener so that a repeated
     * call does nothing.
     */
    final void sendNotification(RequestInfo info, ResponseInfo response) {
        if (info == null || info.listener == null) {
            return;
        }

        ScalarLogger.d(TAG, "Response for " + info.id + " on Thread no." + Thread.currentThread().getId());
        // check isWorking again
        boolean isWorking;
        try {
            // Checked again because the request may have been cancelled while this callback waited
            // in the main thread's queue.
            checkCanceled(info.id);
        } catch (CanceledException e) {
            ScalarLogger.d(TAG, "No response callback for canceled request.");
            return;
        }

        synchronized (mWorkingIds) {
            isWorking = mWorkingIds.get(info.id);
        }
        if (isWorking) {
            try {
                info.listener.onResponse(getResponseBody(response));
            } catch (ScalarException e) {
                info.listener.onError(e.getResultCode());
            }
        }

        synchronized (mNotifierList) {
            if (mNotifierList.get(info.id) == null) {
                synchronized (mWorkingIds) {
                    mWorkingIds.delete(info.id);
                }
            }
        }
        // release listener to permit gc
        info.setListener(null);
    }

    /**
     * Stop a notification request.
     * 
     * @param requestID the RequestId to stop.
     */
    private void stopNotificationRequest(int requestID) {
        // The client is cancelled and its id removed under the same lock, so
        // addNotificationRequest can no longer re-post this id.
        ScalarLogger.d(TAG, "stopNotificationRequest: id=" + requestID);
        synchronized (mNotifierList) {
            HttpClient client = (HttpClient) mNotifierList.get(requestID);

            if (null != client) {
                client.cancel();
                mNotifierList.delete(requestID);
            } else {
                return;
            }
        }
    }

    /**
     * Routes by isLongPolling; both paths return the request id or -1.
     */
    int addAsyncRequest(RequestInfo info) {
        if (info.isLongPolling) {
            return addNotificationRequest(info);
        } else {
            return addNormalRequest(info);
        }
    }

    /**
     * Removing the id first makes the pending checks in httpPost and sendNotification drop the
     * request; a long-polling client is also cancelled and unregistered.
     */
    void cancel(int id) {
        synchronized (mWorkingIds) {
            mWorkingIds.delete(id);
        }
        stopNotificationRequest(id);
    }

    /**
     * Cancel all asynchronous tasks by clearing the working request IDs.
     */
    void cancelAllAsyncTasks() {
        // Long-polling clients stay registered and are not cancelled here, but their callbacks are
        // still suppressed because their ids are gone.
        synchronized (mWorkingIds) {
            mWorkingIds.clear();
        }
    }

    /**
     * Send a request and get the response body.
     * 
     * @param info contains the arguments, such as url, method Name, httpHeader, and jsonParams.
     * @return JSONObject contains the response body.
     * @throws ScalarException
     */
    JSONObject executeSynchronously(RequestInfo info) throws ScalarException {
        if (info == null) {
            throw new ScalarException(ResultCode.IllegalRequest);
        }
        // May throw RequestTooMuch before any id is marked live.
        info.setId(getRequestId());
        synchronized (mWorkingIds) {
            mWorkingIds.append(info.id, true);
        }

        final HttpClient client = createHttpClient(info);
        try {
            // Runs on the caller's thread; a cancel of this id from another thread makes the call
            // end with ResultCode.Cancel.
            ResponseInfo response = httpPost(client, info);
            return getResponseBody(response);
        } catch (CanceledException e) {
            // fall throw
            throw new ScalarException(ResultCode.Cancel);
        } finally {
            synchronized (mWorkingIds) {
                // Deletes the id, which lets getRequestId hand it out again.
                mWorkingIds.delete(info.id);
            }
        }
    }

    CallbackReceiver getDefaultReceiver() {
        return mDefaultReceiver;
    }

    String getSessionID() {
        return mCookie;
    }

    /**
     * release the instance and cancel all tasks.
     */
    void release() {
        // The order matters. Ids are cleared first so that queued tasks end as cancelled, then the
        // pool stops taking work, then long-polling clients are cancelled, and shutdownNow finally
        // interrupts tasks still running.
        cancelAllAsyncTasks();
        mExecutor.shutdown();
        synchronized (mNotifierList) {
            for (int i = 0; i < mNotifierList.size(); ++i) {

                HttpClient client = (HttpClient) mNotifierList.valueAt(i);

                if (null != client) {
                    client.cancel();
                }
            }
            mNotifierList.clear();
        }
        mExecutor.shutdownNow();
    }

    /**
     * Internal signal for a cancelled request; in this class it is always caught, so listeners
     * never receive it.
     */
    static class CanceledException extends Exception {

        private static final long serialVersionUID = 1L;
    }
}
