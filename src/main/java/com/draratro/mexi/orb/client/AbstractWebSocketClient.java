package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class to handle WebSocket connection with ORB.
 *
 */
abstract class AbstractWebSocketClient implements TransportClient {

	private static final String tag = AbstractWebSocketClient.class.getSimpleName();

	private final URI uri;

	private final InternalConnectionHandler connectionHandler;

	private ReceivedMethodHandler methodHandler;

	/**
	 * Also serves as the lock for every registration, lookup and clearing of pending requests.
	 */
	private final RequestIDStore<ApiInfo> requestStore;

	/**
	 * Per-request bookkeeping: the handler to notify, its timeout, and how many timers are armed
	 * for it.
	 */
	static final class ApiInfo {

		private final OrbClient.ResultHandler resultHandler;

		private final int timeoutMillis;

		private int timeoutCount = 0;

		private ApiInfo(OrbClient.ResultHandler resultHandler, int timeoutMillis) {
			this.resultHandler = resultHandler;
			this.timeoutMillis = timeoutMillis;
		}
	}

	/**
	 * Constructor
	 *
	 * @param client
	 *            parent client to which transport client is associated
	 * @param connectionHandler
	 *            internal connection handling class to notify events from
	 *            WebSocket connection
	 */
	AbstractWebSocketClient(OrbClient client, InternalConnectionHandler connectionHandler) {
		this.uri = client.getUri();
		this.connectionHandler = connectionHandler;
		// The store implementation is chosen by the client's policy.
		this.requestStore = client.getPolicy().createIdStore(ApiInfo.class);
	}

	//
	// To satisfy TransportClient interface
	//

	@Override
	public Status send(final OrbClient.ResultHandler handler, final int id, String request, int timeoutMillis, PeerContext peerContext, Map<String, String> properties) {

		final ApiInfo apiInfo = new ApiInfo(handler, timeoutMillis);

		synchronized (requestStore) {
			// The open check and the append share the lock that close() and notifyClosed() take to
			// clear the store, so neither can run between them.
			if (!isOpen()) {
				// To avoid case where send happens before open or after close.
				return Status.ILLEGAL_STATE;
			}
			requestStore.append(id, apiInfo);
		}

		// Set up time-out timer.
		startTimeoutTimer(apiInfo, id);

		OrbLogger.verboseDetailAt(tag, uri, "ResponseTimeout", timeoutMillis + "[msec]");

		// Send request
		final Status status = send(id, request);
		if (Status.OK != status) {
			synchronized (requestStore) {
				requestStore.delete(id);
			}
		}
		return status;
	}

	@Override
	public boolean isConnected() {
		return isOpen();
	}

	private void handlePolicyViolation() {
		if (OrbGlobalSettings.WebSocketSettings.isPolicyViolationClose()) {
			close();
		}
	}

	//
	// Methods to open/close WebSocket connection.
	//

	/**
	 * Connect to ORB via WebSocket.
	 *
	 * @param cookies
	 *            cookies for this connection
	 * @param methodHandler
	 *            handler to receive server-initiated messages
	 * @return status
	 */
	abstract Status connect(List<HttpCookie> cookies, ReceivedMethodHandler methodHandler);

	@Override
	public void close() {

		synchronized (requestStore) {
			// Pending requests are dropped without notifying their handlers, unlike
			// notifyClosed().
			requestStore.clear();
		}

		methodHandler = null;
	}

	abstract boolean isOpen();

	//
	// Methods to receive server-initiated messages (Methods only)
	//
	Status setMethodHandler(ReceivedMethodHandler methodHandler) {

		this.methodHandler = methodHandler;

		return Status.OK;
	}

	private void dispatchMethod(final JSONObject result) {
		// Read once into a local so a concurrent close() setting the field to null cannot strike
		// between check and call.
		final ReceivedMethodHandler handler = methodHandler;
		if (handler != null) {
			handler.onMethodReceived(result);
		}
	}

	//
	// To be overridden
	//

	/**
	 * Sends a message for the given request ID.
	 *
	 * @param id
	 *            request ID
	 * @param msg
	 *            message to send
	 * @return (concrete) status
	 */
	abstract Status send(final int id, String msg);

	//

	private void handleResponse(JSONObject result) throws JSONException {

		final int id;
		// getInt throws JSONException when "id" is missing or not numeric; processMessage catches
		// it.
		id = result.getInt("id");

		final ApiInfo apiInfo;
		synchronized (requestStore) {
			apiInfo = requestStore.get(id);
			if (null == apiInfo) {
				// Ids that are unknown, already answered or already timed out are ignored.
				return;
			}
			// Removed before the handler runs, so a timer firing afterwards finds no entry and
			// stays silent.
			requestStore.delete(id);
		}

		// Called outside the lock so a slow handler does not block other threads using the store.
		apiInfo.resultHandler.onResult(result);
	}

	private void startTimeoutTimer(final ApiInfo apiInfo, final int id) {

		// A zero or negative timeout means wait indefinitely; no timer is scheduled.
		if (apiInfo.timeoutMillis <= 0) return;

		OrbLogger.verboseAt(tag, uri, "start timeout timer for request ID "  + id);

		// Each timer decrements this once; a timeout is reported only when it reaches zero.
		apiInfo.timeoutCount++;

		ThreadingUtil.scheduleTask(new Runnable() {
			@Override
			public void run() {
				// Look up the pending request
				final ApiInfo a;
				synchronized (requestStore) {
					a = requestStore.get(id);
					if (null == a || --a.timeoutCount > 0) {
						return;
					}
					// Deleted before the timeout is reported, so a late response for this id is
					// ignored.
					requestStore.delete(id);
				}

				OrbLogger.warningAt(tag, uri, "Response timeout has come for request ID " + id);
				a.resultHandler.onStatus(Status.RESPONSE_TIMEOUT);
			}

		}, apiInfo.timeoutMillis);
	}

	void notifyOpened() {
		connectionHandler.onOpen();
	}

	void notifyClosed() {

		synchronized (requestStore) {
			for (ApiInfo apiInfo : requestStore.values()) {
				// Every pending request fails with TRANSPORT_DISCONNECTED before the store is
				// emptied; handlers run while the lock is held.
				apiInfo.resultHandler.onStatus(Status.TRANSPORT_DISCONNECTED);
			}
			requestStore.clear();
		}

		// The connection handler learns of the close only after all pending requests have been
		// failed.
		connectionHandler.onClose();
	}

	void processMessage(String jsonString) {
		final JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			OrbLogger.warningAt(tag, uri, "Failed to get request ID");
			this.handlePolicyViolation();
			return;
		}

		// Handling a response.
		if (jsonObject.has("id") && jsonObject.optInt("id") > 0) {
			// Only ids above zero count as responses; optInt gives 0 for a non-numeric id, so such
			// a message falls through to method handling.
			try {
				handleResponse(jsonObject);
			} catch (JSONException e) {
				OrbLogger.warningAt(tag, uri, "Failed to get request ID");
				handlePolicyViolation();
				return;
			}
			return;
		}

		// Handling a method.
		if (jsonObject.has("method")) {
			dispatchMethod(jsonObject);
			return;
		}

		// Neither a response nor a method.
		OrbLogger.warningDetailAt(tag, uri, "Unknown type of message", jsonString);
		handlePolicyViolation();
	}
}
