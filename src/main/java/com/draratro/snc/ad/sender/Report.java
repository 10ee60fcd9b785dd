package com.draratro.snc.ad.sender;

import com.draratro.snc.ad.common.AdThreadPoolExecutor;
import com.draratro.snc.ad.exception.SNCAdError;
import com.draratro.snc.ad.param.SNCAdErrorResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Tells the ad server that an ad was received: one HTTP GET of the report URL the ad named, sent
 * in the background. The callback, when given, hears how it went.
 */
public class Report {

    private final String reportUrl;

    private final int timeout;

    private RequestCallback callback;

    private Future<?> task;

    public Report(String reportUrl, int timeout) {
        this.reportUrl = reportUrl;
        this.timeout = timeout;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /**
     * Sends the report once; a second call while the first is under way does nothing.
     */
    public synchronized void send() {
        if (task != null && !task.isDone()) {
            return;
        }
        task = AdThreadPoolExecutor.INSTANCE.getExecutor().submit(this::sendNow);
    }

    /**
     * Stops a report that is still being sent; the callback then hears nothing.
     */
    public synchronized void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private void sendNow() {
        HttpURLConnection conn = null;
        SNCAdError error = null;
        try {
            conn = (HttpURLConnection) new URL(reportUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = SNCAdError.SNCADERR_HTTP_GET_FAILURE;
            }
        } catch (IOException e) {
            error = SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        RequestCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(RequestCallbackType.REPORT);
        } else {
            callback.onError(RequestCallbackType.REPORT, new SNCAdErrorResponse(error));
        }
    }
}
