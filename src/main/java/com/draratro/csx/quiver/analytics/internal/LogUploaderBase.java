/*
 * Sends one batch of logs to a server over HTTP and fails unless the server accepts it.
 * onBatchReady turns the logs into a JSON body, and post sends it with the user agent and whatever
 * credential the subclass's authorize adds. A 401 triggers one resend with refreshed credentials
 * when the subclass allows it. Failures surface as AnalyticsExecutionException so the caller can
 * keep the batch.
 */
package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import java.io.IOException;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a batch of logs as one JSON array to the group's server URL. Anything but a 2xx answer
 * fails the batch, which then stays stored.
 */
public abstract class LogUploaderBase implements LogBatchCallback {
    private static final String TAG = "LogUploader";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    protected final AnalyticsConfig config;
    private final OkHttpClient client;
    private final String userAgent;

    protected LogUploaderBase(AnalyticsConfig config, ConnectionPool pool, HttpClientFactory factory) {
        this.config = config;
        this.client = factory.buildHttpClient(config, pool);
        this.userAgent = factory.buildUserAgent(config);
    }

    /**
     * Adds the subclass's credential to the request; refresh is true only on the resend after a
     * 401.
     */
    protected abstract Request.Builder authorize(Request.Builder builder, boolean refresh);

    /**
     * Off by default, so a 401 is final unless a subclass opts in.
     */
    protected boolean retriesOnUnauthorized() {
        return false;
    }

    /**
     * A log that is a JSON object goes in as an object, any other as a string.
     */
    private static String toBody(List<?> logs) {
        JSONArray array = new JSONArray();
        for (Object log : logs) {
            // Example: the text {"a":1} goes in as an object; the text hello fails to parse and
            // goes in as the string "hello".
            try {
                array.put(new JSONObject(String.valueOf(log)));
            } catch (JSONException e) {
                array.put(String.valueOf(log));
            }
        }
        return array.toString();
    }

    private int post(String body, boolean refresh) {
        Request.Builder builder = new Request.Builder()
                .url(config.getServerUrl())
                .header("User-Agent", userAgent)
                .post(RequestBody.create(JSON, body));
        // The try-with-resources closes the response so its connection is released; only the
        // status code is kept.
        try (Response response = client.newCall(authorize(builder, refresh).build()).execute()) {
            return response.code();
        } catch (IOException e) {
            throw new AnalyticsExecutionException("Failed to upload logs. Check getCause() for details.", e);
        }
    }

    @Override
    public void onBatchReady(List logs) {
        // The body is built once, so a retry sends exactly the same JSON.
        String body = toBody(logs);
        int code = post(body, false);
        if (code == 401 && retriesOnUnauthorized()) {
            code = post(body, true);
        }
        // Any code outside 200 to 299 throws, including a 401 left after the retry, so the caller
        // never removes a refused batch.
        if (code < 200 || code >= 300) {
            AnalyticsLogger.getInstance().warn(TAG, "Upload refused with HTTP %d.", code);
            throw new AnalyticsExecutionException("Upload refused with HTTP " + code);
        }
    }
}
