/*
 * Sends one ad request at a time and reports its result on the main thread. load checks its
 * arguments and builds the URL on the calling thread, cancels any earlier request, and submits
 * request() to the shared pool. request() does the GET, parse() turns the body into one response
 * per ad, and every outcome is posted to the main handler. A counter shared by load, stop and
 * pause tags each request. A posted result reaches the listener only if no cancel has happened
 * since its load, so a stale request can never overwrite a newer one.
 */
package com.draratro.snc.ad.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.draratro.snc.ad.common.AdThreadPoolExecutor;
import com.draratro.snc.ad.exception.AdException;
import com.draratro.snc.ad.exception.SNCAdError;
import com.draratro.snc.ad.loader.ISNCAdListener;
import com.draratro.snc.ad.param.SNCAdErrorResponse;
import com.draratro.snc.ad.param.SNCAdLoadParams;
import com.draratro.snc.ad.param.SNCAdParams;
import com.draratro.snc.ad.param.SNCAdResponseParams;
import com.draratro.snc.ad.param.adnetwork.SAMParams;
import com.draratro.snc.ad.param.adnetwork.SAMResponseParams;
import com.draratro.snc.ad.sender.Report;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * One ad request: asks the ad server named by the SDK settings for the ads of a placement and
 * space, and tells the listener on the main thread. Every ad is handed to onAdResponse, then the
 * whole list to onAdListLoaded; a request that finds no ad, or fails, gets onAdError.
 *
 * <p>The server answers GET {server}/ad?placement=..&space=..&request_id=..(&client_id=..|&use_ad_id=true)
 * (&params={json}) with {"ads":[{"url","title","body","report_url","extras":{..}}]}.</p>
 */
public class SNCAd {

    /**
     * Checked in the constructor, so the listener, SDK settings and a non-empty placement id are
     * always present.
     */
    private final SNCAdParams params;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The pool task of the latest load; null after any cancel.
     */
    private Future<?> task;

    // 停止・一時停止された後の結果は通知しない
    private volatile boolean canceled = false;

    // load()・停止ごとに進め、古い要求の結果を見分ける
    private volatile int generation;

    /**
     * Carries the counter value taken in load into the pool thread, where request and notifyError
     * read it. It is set again on every task because pool threads are reused.
     */
    private final ThreadLocal<Integer> requestGeneration = new ThreadLocal<>();

    public SNCAd(SNCAdParams params) throws AdException {
        if (params == null || params.getListener() == null || params.getSdkConfig() == null
                || params.getPlacementId() == null || params.getPlacementId().isEmpty()) {
            throw new AdException(SNCAdError.SNCADERR_INVALID_PARAMETER);
        }
        this.params = params;
    }

    /**
     * Starts the request in the background.
     *
     * @throws AdException when the load parameters or the server URL are unusable
     */
    public synchronized void load(Context context, SNCAdLoadParams loadParams) throws AdException {
        if (context == null || loadParams == null) {
            throw new AdException(SNCAdError.SNCADERR_INVALID_PARAMETER);
        }
        final URL url;
        try {
            // The URL is built before anything is cancelled, so a malformed server URL fails
            // synchronously and leaves a running request untouched; MalformedURLException is an
            // IOException.
            url = new URL(buildUrl(loadParams));
        } catch (IOException e) {
            throw new AdException(SNCAdError.SNCADERR_INVALID_PARAMETER, e);
        }
        // The cancel must come before the counter is read. Example: generation 0, load cancels
        // (now 1) and captures 1; a later stop makes it 2, so the result tagged 1 is dropped.
        cancel();
        // Reset because cancel() has just set it.
        canceled = false;
        final int gen = generation;
        task = AdThreadPoolExecutor.INSTANCE.getExecutor().submit(() -> {
            requestGeneration.set(gen);
            request(url, loadParams);
        });
    }

    /**
     * Stops the request; its result is not told.
     */
    public synchronized void stop() {
        cancel();
    }

    /**
     * Pauses: the request under way is dropped, a later load() asks again.
     */
    public synchronized void pause() {
        cancel();
    }

    private void cancel() {
        canceled = true;
        generation++;
        if (task != null) {
            // Interrupting may not stop a blocking HTTP call at once; a result that still arrives
            // fails the generation check.
            task.cancel(true);
            task = null;
        }
    }

    private String buildUrl(SNCAdLoadParams loadParams) {
        Uri.Builder builder = Uri.parse(params.getSdkConfig().getServerUrl()).buildUpon()
                .appendPath("ad")
                .appendQueryParameter("placement", params.getPlacementId())
                .appendQueryParameter("request_id", loadParams.getRequestId());
        if (params.getSpaceId() != null) {
            builder.appendQueryParameter("space", params.getSpaceId());
        }
        // A client id wins over the ad id flag; with neither, no identity parameter is sent.
        if (loadParams.getClientId() != null) {
            builder.appendQueryParameter("client_id", loadParams.getClientId());
        } else if (loadParams.isUseAdId()) {
            builder.appendQueryParameter("use_ad_id", "true");
        }
        // Only SAM parameters add the JSON "params" value; other network parameters add nothing.
        if (loadParams.getAdNetworkParams() instanceof SAMParams) {
            builder.appendQueryParameter("params",
                    ((SAMParams) loadParams.getAdNetworkParams()).getFlexibleParams().toJson().toString());
        }
        return builder.build().toString();
    }

    private void request(URL url, SNCAdLoadParams loadParams) {
        HttpURLConnection conn = null;
        String body;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(loadParams.getConnectTimeout());
            conn.setReadTimeout(loadParams.getReadTimeout());
            // Any status but 200 is an error, and its body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                notifyError(SNCAdError.SNCADERR_HTTP_GET_FAILURE);
                return;
            }
            // The body is read fully before the finally block disconnects.
            body = readAll(conn.getInputStream());
        } catch (IOException e) {
            // Connect and read timeouts arrive here as SocketTimeoutException.
            notifyError(SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        final List<SNCAdResponseParams> responses;
        try {
            responses = parse(body, loadParams);
        } catch (JSONException e) {
            notifyError(SNCAdError.SNCADERR_RESPONSE_PARSE_FAILURE);
            return;
        }
        // A missing or empty "ads" array counts as no ad, not as a parse failure.
        if (responses.isEmpty()) {
            notifyError(SNCAdError.SNCADERR_ALL_GET_AD_FAILURE);
            return;
        }
        // Read on the pool thread, because the ThreadLocal is empty on the main thread.
        final int gen = requestGeneration.get();
        mainHandler.post(() -> {
            // Checked again on the main thread, so a stop() between the post and its run still
            // drops the result.
            if (canceled || gen != generation) {
                return;
            }
            ISNCAdListener listener = params.getListener();
            for (SNCAdResponseParams response : responses) {
                listener.onAdResponse(response);
            }
            listener.onAdListLoaded(responses);
        });
    }

    private List<SNCAdResponseParams> parse(String body, SNCAdLoadParams loadParams) throws JSONException {
        // optJSONArray gives null when "ads" is absent or not an array; a body that is not a JSON
        // object throws instead.
        JSONArray ads = new JSONObject(body).optJSONArray("ads");
        List<SNCAdResponseParams> responses = new ArrayList<>();
        if (ads == null) {
            return responses;
        }
        for (int i = 0; i < ads.length(); i++) {
            // One element that is not an object fails the whole response with a parse error.
            JSONObject ad = ads.getJSONObject(i);
            SAMResponseParams sam = new SAMResponseParams();
            sam.setUrl(ad.optString("url", null));
            sam.setTitle(ad.optString("title", null));
            sam.setBody(ad.optString("body", null));
            Map<String, String> extras = new HashMap<>();
            JSONObject extraJson = ad.optJSONObject("extras");
            if (extraJson != null) {
                Iterator<String> keys = extraJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is kept as text: 3 becomes "3", and a nested object becomes its
                    // JSON string.
                    extras.put(key, extraJson.get(key).toString());
                }
            }
            sam.setExtras(extras);
            String reportUrl = ad.optString("report_url", null);
            // An empty report URL gives no Report; the connect timeout serves as both of its
            // timeouts.
            if (reportUrl != null && !reportUrl.isEmpty()) {
                sam.setReport(new Report(reportUrl, loadParams.getConnectTimeout()));
            }

            SNCAdResponseParams response = new SNCAdResponseParams();
            // Every ad of one request carries the same request id, taken from the load parameters.
            response.setRequestKey(loadParams.getRequestId());
            response.setStatusCode(HttpURLConnection.HTTP_OK);
            response.setSamResponseParams(sam);
            response.setAdParams(params);
            response.setCompleted(true);
            responses.add(response);
        }
        return responses;
    }

    private void notifyError(SNCAdError error) {
        // Called only on the pool thread, where the ThreadLocal holds this request's counter
        // value.
        final int gen = requestGeneration.get();
        mainHandler.post(() -> {
            if (!canceled && gen == generation) {
                params.getListener().onAdError(new SNCAdErrorResponse(error));
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read fails; the bytes are decoded as
        // UTF-8 only after the end of the stream.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
