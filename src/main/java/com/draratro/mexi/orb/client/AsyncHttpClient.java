/*
 * Sends each JSON request as an HTTP POST on a background task and gives its result handler at
 * most one outcome: the parsed response, an error status or a timeout. The request ID goes into
 * pendingRequestIds before any work starts. The response task, the timeout timer and close all try
 * to remove it under the lock, and only a caller whose removePendingRequest returns true reports.
 * Connection events are passed to the InternalConnectionHandler on other threads.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AsyncHttpClient implements TransportClient {

	private static final String tag = AsyncHttpClient.class.getSimpleName();

	/**
	 * Shared unmodifiable one-element lists, so every request can store the same header value list
	 * without copying it.
	 */
	private static final List<String> jsonContentType = Collections.unmodifiableList(new ArrayList<String>() { { add("application/json"); } });

	private static final List<String> closeConnectionHeader = Collections.unmodifiableList(new ArrayList<String>() { { add("close"); } });

	private final URI uri;

	private final URL url;

	private final PeerContext peerContext;

	/**
	 * Set at construction and given to BlockingHttpClient as its connect timeout; the per-call
	 * timeoutMillis of send drives the read timeout and the response timer.
	 */
	private int timeoutMillis;

	private final InternalConnectionHandler connectionHandler;

	/**
	 * IDs of requests not yet reported; as a list, a reused ID appears once for each outstanding
	 * send.
	 */
	private final List<Integer> pendingRequestIds = new ArrayList<Integer>();

	private final Object lock = new Object();

	AsyncHttpClient(OrbClient client, int timeoutMillis, InternalConnectionHandler connectionHandler) {

		this.uri = client.getUri();

		try {
			this.url = client.getUri().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Malformed URL exception");
		}

		this.timeoutMillis = timeoutMillis;

		this.connectionHandler = connectionHandler;

		this.peerContext = client.getPeerContext();
	}

	@Override
	public Status send(final OrbClient.ResultHandler handler, final int requestId, final String requestBody, final int timeoutMillis, final PeerContext peerContext, Map<String, String> properties) {

		// Remember the request ID
		synchronized (lock) {
			// Recorded before the timer and the task start, so neither can finish before the ID is
			// present.
			pendingRequestIds.add(requestId);
		}

		// Built from the caller's peerContext with this client's fixed timeout; a fresh instance
		// per request keeps headers and response headers apart between concurrent sends.
		final BlockingHttpClient httpClient = new BlockingHttpClient(peerContext, this.timeoutMillis);

		httpClient.setHeaderValues("Content-Type", jsonContentType);

		if (!peerContext.isVerbose()) {
			// close physical connection on completion of send
			httpClient.setHeaderValues("Connection", closeConnectionHeader);
		}

		httpClient.setCookies(peerContext.getCookies());

		// build extra headers if any
		if (properties != null) {
			// setHeader replaces the whole list for a key, so a property named exactly
			// Content-Type or Connection overrides the value set above.
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				httpClient.setHeader(entry.getKey(), entry.getValue());
			}
		}

		// To synchronize timeout and response
		final OneWaySwitch ows = new OneWaySwitch();

		// With timeoutMillis of 0 or below no timer starts, and only the response task can report.
		scheduleTimeout(requestId, handler, timeoutMillis, ows);

		// Queued on this client's own peerContext, while the request itself uses the caller's.
		ThreadingUtil.executeTask(this.peerContext, new Runnable() {
			@Override
			public void run() {
				String responseJsonString = null;

				try {
					responseJsonString = httpClient.post(url, requestBody, timeoutMillis);

					Map<String, List<String>> responseHeaders = httpClient.getResponseHeaders();

					// Headers are passed on before the body is checked, so an empty body still
					// updates peerContext.
					if (responseHeaders != null && responseHeaders.size() != 0) {
					    peerContext.processResponseHeaders(responseHeaders);
					}

					if (responseJsonString == null) {
						throw new JSONException("Empty response body");
					}

					final JSONObject json = new JSONObject(responseJsonString);

					// optInt yields 0 when id is missing or not numeric, so such a response counts
					// as a mismatch unless requestId is 0.
					final int responseId = json.optInt("id");

					// If the timer or close already removed the ID, this late response is dropped.
					if (removePendingRequest(requestId, ows)) {
						if (responseId == requestId) {
							handler.onResult(json);
						} else {
							OrbLogger.warningAt(tag, uri, "Request ID mismatch");
							handler.onStatus(Status.ILLEGAL_RESPONSE);
						}
					}
				} catch (HttpException e) {
					if (removePendingRequest(requestId, ows)) {
						OrbLogger.warningAt(tag, uri, "HTTP error: " + e.getStatusCode());
						// When Status.fromInt maps the code to Status.ANY, the raw code goes to
						// onError; any other mapping goes to onStatus.
						if (Status.fromInt(e.getStatusCode()) == Status.ANY) {
							handler.onError(e.getStatusCode());
						} else {
							handler.onStatus(Status.fromInt(e.getStatusCode()));
						}
					}
				} catch (JSONException e) {
					// Covers both unparsable bodies and the null body thrown above.
					if (removePendingRequest(requestId, ows)) {
						OrbLogger.warningAt(tag, uri, "JSON parsing error: " + responseJsonString);
						handler.onStatus(Status.ILLEGAL_RESPONSE);
					}
				}
			}
		});

		return Status.OK;
	}

	private void scheduleTimeout(final int requestId, final OrbClient.ResultHandler handler, final int timeoutMillis, final OneWaySwitch ows) {

		if (timeoutMillis <= 0) return;

		// The timer keeps only a weak reference, so if the handler has been collected when it
		// fires, the timeout is dropped silently.
		final WeakReference<OrbClient.ResultHandler> handlerRef = new WeakReference<OrbClient.ResultHandler>(handler);

		ThreadingUtil.scheduleTask(new Runnable() {
			@Override
			public void run() {
				if (removePendingRequest(requestId, ows)) {
					OrbClient.ResultHandler h = handlerRef.get();
					if (null != h) {
						OrbLogger.warningAt(tag, uri, "Timeout");
						h.onStatus(Status.RESPONSE_TIMEOUT);
					}
				}
			}
		}, timeoutMillis);
	}

	private boolean removePendingRequest(final int requestId, final OneWaySwitch ows) {
		synchronized (lock) {
			// Integer.valueOf selects List.remove(Object), since remove(int) would treat the ID as
			// an index; tryAcquire runs only when this call actually removed the ID.
			return pendingRequestIds.remove(Integer.valueOf(requestId))
					&& ows.tryAcquire();
		}
	}

	@Override
	public boolean isConnected() {

		return false;
	}

	@Override
	public void close() {

		// Once the IDs are cleared, any later response or timer for them finds nothing to remove
		// and reports nothing.
		ThreadingUtil.runInNewThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					pendingRequestIds.clear();
				}
				connectionHandler.onClose();
			}
		});
	}

	Status onOpen() {

		// Notifies onOpen asynchronously and returns without waiting for it.
		ThreadingUtil.executeTask(peerContext, new Runnable() {
			@Override
			public void run() {
				connectionHandler.onOpen();
			}
		});

		return Status.OK;
	}
}
