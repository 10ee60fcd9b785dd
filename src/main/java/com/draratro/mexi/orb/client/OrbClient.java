/*
 * Turns API calls into JSON request text, sends it through a Transport, and routes each reply or
 * server notification back to a per-call callback or a registered handler. A request goes through
 * sendRequestWithHeaders, which takes an ID from the PeerContext, resolves the timeout, builds the
 * JSON and hands a ResultHandler to the transport client; that handler then dispatches on the
 * response's "error", "status", "result" or "results" key. Notifications enter through
 * notificationHandler and are matched by method name and version against notificationProxies.
 * Callbacks run through the OrbClientPolicy, which decides the thread; the base policy runs them
 * inline. Once the transport reports closed, replies and notifications are dropped, so connect
 * must succeed before requests can be sent.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.MethodInfo;
import com.draratro.mexi.webapi.NotificationStatusRequest;
import com.draratro.mexi.webapi.NotificationStatusResponse;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.json.JsonArgumentException;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrbClient {
  /**
   * Receives the outcome of one sent request from the transport client: a parsed JSON response, a
   * Status, or a bare numeric error code.
   */
  interface ResultHandler {
    void onResult(JSONObject result);
    void onStatus(Status status);
    void onError(int code);
  }

  private static final String logTag = OrbClient.class.getSimpleName();
  /**
   * The default request timeout is read from OrbGlobalSettings once, in the constructor, so later
   * global changes do not reach an existing client.
   */
  private int timeoutMillis;
  private final Transport transport;
  private final OrbClientPolicy policy;
  /**
   * Holds notification handlers keyed by method name and by version.
   */
  private final DualKeyMap<String, String, NotificationProxy> notificationProxies;
  private final PeerContext peerContext;
  URI uri;

  private final ReceivedMethodHandler notificationHandler = new ReceivedMethodHandler() {
    @Override
    public void onMethodReceived(final JSONObject object) {
      // A notification must have string "method" and "version" fields and a non-null "params";
      // isNull is true for absent keys, so the get calls below only run on present values.
      try {
        if (object.isNull("method") ||
                object.isNull("version") ||
                object.isNull("params") ||
                !(object.get("method") instanceof String) ||
                !(object.get("version") instanceof String)) {
          OrbLogger.warningAt(logTag, uri, "ignore illegal params notification");
          return;
        }
        final String method = object.getString("method");
        final String version = object.getString("version");
        // A "params" value that is not an array makes getJSONArray throw JSONException, which is
        // caught at the end and logged.
        final JSONArray params = object.getJSONArray("params");
        // Only a single-element params array is accepted, e.g. [{"a":1}]; both [] and [x, y] are
        // logged and dropped.
        if (method == null || version == null || params == null || params.length() != 1) {
          OrbLogger.warningAt(logTag, uri, "ignore illegal params notification");
          return;
        }
        final NotificationProxy proxy = notificationProxies.get(method, version);
        if (proxy == null) {
          OrbLogger.warningDetailAt(logTag, uri, "Notification handler is not registered",
                  method + " - " + version);
          return;
        }
        // The open check is repeated inside the task because the policy may run it after the
        // transport has closed.
        policy.execute(new Runnable() {
          @Override
          public void run() {
            if (!isTransportOpen()) {
              OrbLogger.verboseAt(logTag, uri, "Suppress notification for closed transport");
              return;
            }
            OrbLogger.debugDetailAt(logTag, uri, "OnNotify", method + " - " + version);
            final JSONObject paramObj;
            try {
              paramObj = JsonUtil.getJSONObject(params, 0);
              // A missing object is turned into JsonArgumentException so that it is logged the
              // same way as a parse failure.
              if (paramObj == null) {
                throw new JsonArgumentException("empty notification");
              }
              proxy.handleNotification(paramObj);
            } catch (JsonArgumentException e) {
              OrbLogger.warningDetailAt(logTag, uri, "Failed to parse notification", object.toString());
            }
          }
        });
      } catch (JSONException e) {
        OrbLogger.warningDetailAt(logTag, uri, "Failed to parse notification", object.toString());
      }
    }
  };

  /**
   * The arguments are swapped to reach the private constructor, which takes a PeerContext, so a
   * SessionContext must be assignable to PeerContext.
   */
  protected OrbClient(URI uri, SessionContext context) {
    this(context, uri);
  }

  private OrbClient(PeerContext peerContext, URI uri) {
    if (uri == null || peerContext == null) {
      throw new IllegalArgumentException("Null argument is not allowed");
    }
    this.uri = uri;
    this.peerContext = peerContext;
    this.policy = OrbGlobalSettings.getPolicy();
    transport = new Transport(this, uri);
    notificationProxies = new DualKeyMap<String, String, NotificationProxy>();
    timeoutMillis = OrbGlobalSettings.getRequestTimeout();
  }

  /**
   * Strings are concatenated as they are, so params must already be a JSON array text, e.g.
   * ("getMethodTypes", 7, "[\"foo\"]", "1.0") gives
   * {"method":"getMethodTypes","params":["foo"],"id":7,"version":"1.0"}.
   */
  private static String buildRequestJson(final String method, final Integer ID,
                                         final String params, final String version) {
    return "{\"method\":\"" + method + "\",\"params\":" + params + ",\"id\":"
            + ID + ",\"version\":\"" + version + "\"}";
  }


  /**
   * Keys are checked in the order error, status, result, results. For error and status the value
   * must be a two-element array [code, message]; e.g. {"error":[404,"Not Found"]} becomes
   * notifyError(404, "Not Found"). Any other length, or a parse failure, is reported as
   * ILLEGAL_RESPONSE.
   */
  private void handleJsonResponse(CallbackProxy callback, int requestId, JSONObject json) {
    try {
      OrbLogger.verboseAt(logTag, uri, "handleJsonResponse for request ID " + requestId);
      JSONArray array;
      if (json.has("error")) {
        array = JsonUtil.getJSONArray(json, "error");
        if (array.length() != 2) {
          throw new JsonArgumentException("Array length mismatch");
        }
        int code = JsonUtil.getInt(array, 0);
        String message = JsonUtil.getString(array, 1);
        handleStatus(callback, requestId, code, message);
      } else if (json.has("status")) {
        array = JsonUtil.getJSONArray(json, "status");
        if (array.length() != 2) {
          throw new JsonArgumentException("Array length mismatch");
        }
        int code = JsonUtil.getInt(array, 0);
        String message = JsonUtil.getString(array, 1);
        handleStatus(callback, requestId, code, message);
      } else if (json.has("result")) {
        array = JsonUtil.getJSONArray(json, "result");
        handleResult(callback, array);
      } else if (json.has("results")) {
        array = JsonUtil.getJSONArray(json, "results");
        handleResult(callback, array);
      } else {
        OrbLogger.warningAt(logTag, uri, "response does NOT have any of following keys. "
                + "\"result\"/\"results\"/\"error\"/\"status\" " + requestId);
        // ILLEGAL_RESPONSE is reported to the callback.
        reportStatus(callback, requestId, Status.ILLEGAL_RESPONSE);
      }
    } catch (JsonArgumentException e) {
      OrbLogger.warningAt(logTag, uri, "Caught JSON parsing exception for request ID " + requestId);
      reportStatus(callback, requestId, Status.ILLEGAL_RESPONSE);
    }
  }


  /**
   * Decoding into typed values happens in the callback's handleEvent; a JsonArgumentException it
   * throws is turned into an ILLEGAL_RESPONSE error on the same callback.
   */
  private void handleResult(final CallbackProxy callback, final JSONArray result) {
    policy.execute(new Runnable() {
      @Override
      public void run() {
        try {
          callback.handleEvent(result);
        } catch (JsonArgumentException e) {
          OrbLogger.warningDetailAt(logTag, uri, "Caught JSON parcing error: ", result.toString());
          callback.notifyError(Status.ILLEGAL_RESPONSE.getCode(), Status.ILLEGAL_RESPONSE.getMessage());
        }
      }
    });
  }

  /**
   * Server errors, transport statuses and bare error codes all end up here. Each is logged at
   * warning level and then delivered through notifyError under the policy.
   */
  private void handleStatus(final CallbackProxy callback, int requestId,
                            final int status, final String message) {
    OrbLogger.warningDetailAt(logTag, uri, "handleStatus for request ID " + requestId, message);
    policy.execute(new Runnable() {
      @Override
      public void run() {
        callback.notifyError(status, message);
      }
    });
  }

  private void reportStatus(CallbackProxy callback, int requestId, Status s) {
    handleStatus(callback, requestId, s.getCode(), s.getMessage());
  }

  protected Status sendRequest(String method, JSONArray params, String version,
                               CallbackProxy callback, int timeoutMillis) {
    return sendRequestWithHeaders(method, params, version, callback, null,
            timeoutMillis);
  }

  protected Status sendRequestWithHeaders(String method, JSONArray params, String version,
                                          CallbackProxy callback, Map<String, String> headers,
                                          int timeoutMillis) {
    if (method == null || params == null || version == null || callback == null) {
      throw new IllegalArgumentException("Illegal argument. Is generated code used?");
    }
    // A closed transport yields ILLEGAL_STATE before any request ID is used.
    if (!isTransportOpen()) {
      OrbLogger.warningDetailAt(logTag, uri, "Transport is closed", method + " " + version);
      return Status.ILLEGAL_STATE;
    }
    // The ID is taken before the timeout is checked, so a call rejected for a negative timeout
    // still uses up one ID.
    final int requestId = peerContext.allocateRequestId();

    // Integer.MIN_VALUE selects the client's default request timeout.
    int timeout = this.timeoutMillis;
    // For example, MIN_VALUE with a client default of 300000 gives 300000, 0 is kept as 0, and -1
    // is rejected below.
    if (timeoutMillis != Integer.MIN_VALUE) {
      timeout = timeoutMillis;
    }
    if (timeout < 0) {
      throw new IllegalArgumentException("timeout value is less than zero.");
    }

    final String requestJsonString = buildRequestJson(method, requestId, params.toString(), version);
    OrbLogger.debug(logTag, uri, "Request transport to send data: " + requestJsonString);

    // The transport's returned Status is passed straight back. Each callback re-checks that the
    // transport is open, because replies may arrive after close.
    return transport.getTransportClient().send(new ResultHandler() {
      @Override
      public void onResult(JSONObject json) {
        if (!isTransportOpen()) {
          OrbLogger.verboseAt(logTag, uri, "Suppress callback for closed transport");
          return;
        }
        handleJsonResponse(callback, requestId, json);
      }

      @Override
      public void onStatus(Status status) {
        if (!isTransportOpen()) {
          OrbLogger.verboseAt(logTag, uri, "Suppress callback for closed transport");
          return;
        }
        reportStatus(callback, requestId, status);
      }

      @Override
      public void onError(int statusID) {
        if (!isTransportOpen()) {
          OrbLogger.verboseAt(logTag, uri, "Suppress callback for closed transport");
          return;
        }
        // A bare error code carries no message, so an empty string is passed to notifyError.
        handleStatus(callback, requestId, statusID, "");
      }
    }, requestId, requestJsonString, timeout, peerContext, headers);
  }

  /**
   * Close Connection with Server.
   */
  public void close() {
    transport.close();
  }

  /**
   * get Server Location
   * @return server location
   */
  URI getUri() {
    return this.uri;
  }

  /**
   * get method Type of specified method.
   *
   * @param methodName to get type.
   * @param methodTypesHandler handler instance.
   * @return status of the request.
   */
  public Status getMethodTypes(final String methodName, final MethodTypesHandler methodTypesHandler) {
    // Integer.MIN_VALUE means the client's default timeout is used.
    return getMethodTypesWithTimeout(methodName, methodTypesHandler, Integer.MIN_VALUE);
  }

  public Status getMethodTypesWithTimeout(final String methodName, final MethodTypesHandler handler,
                                          int timeoutMillis) {
    if (methodName == null || handler == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }
    // Version 1.0 takes the method name as the only parameter.
    final JSONArray version10params = new JSONArray();
    version10params.put(methodName);

    return sendRequest("getMethodTypes", version10params, "1.0", new CallbackProxy(handler) {
      @Override
      public void handleEvent(JSONArray results) {
        OrbLogger.debug(logTag, uri, "getMethodTypes: handleResult");
        List<MethodInfo> methodInfoList = new ArrayList<MethodInfo>();
        // Each entry is expected to be [name, [input types], [output types], description]; entries
        // of any other length are skipped. A JSONException abandons the whole list and reports
        // ILLEGAL_RESPONSE to the handler. For example, [["getFoo",["string"],["int"],"d"]] yields
        // one MethodInfo with inputs {"string"} and outputs {"int"}.
        for (int i = 0; i < results.length(); i++) {
          try {
            JSONArray innerResults = results.getJSONArray(i);
            if (innerResults != null && innerResults.length() == 4) {
              final String infoName = innerResults.getString(0);
              JSONArray paramsJson = innerResults.getJSONArray(1);
              final String[] input = new String[paramsJson.length()];
              for (int j = 0; j < paramsJson.length(); j++) {
                input[j] = paramsJson.getString(j);
              }
              JSONArray returnsJson = innerResults.getJSONArray(2);
              final String[] output = new String[returnsJson.length()];
              for (int j = 0; j < returnsJson.length(); j++) {
                output[j] = returnsJson.getString(j);
              }
              final String infoDescription = innerResults.getString(3);

              // The double-brace form creates an anonymous MethodInfo subclass and fills its
              // fields in an instance initializer.
              methodInfoList.add(new MethodInfo() {{
                this.name = infoName;
                this.inputs = input;
                this.outputs = output;
                this.description = infoDescription;
              }});
            }
          } catch (JSONException e) {
            OrbLogger.warningAt(logTag, uri, "Caught JSON parsing error: " + results.toString());
            handler.onError(Status.ILLEGAL_RESPONSE.getCode(), Status.ILLEGAL_RESPONSE.getMessage());
            return;
          }
        }
        handler.onMethodTypes(methodInfoList.toArray(new MethodInfo[methodInfoList.size()]));
      }
    }, timeoutMillis);
  }

  PeerContext getPeerContext() {
    return peerContext;
  }

  OrbClientPolicy getPolicy() {
    return policy;
  }

  public boolean isTransportOpen() {
    return transport.isOpened();
  }

  /**
   * Open connection to Server.
   *
   * @param callback connectionHandler instance
   * @return Status of connection.
   */
  public Status connect(ConnectionHandler callback) {
    // Opening with notificationHandler is what routes server notifications into
    // notificationProxies.
    return transport.open(notificationHandler, callback);
  }

  /**
   * Disconnect from Server.
   */
  public void disconnect() {
    // This only clears the transport's handler; it does not call close.
    transport.clearHandler();
  }

  /**
   * A null handler removes the entry for that name and version; otherwise the handler is stored
   * under both keys.
   */
  protected void setNotificationHandler(String apiName, String apiVersion,
                                        NotificationProxy handler) {
    if (apiName == null || apiVersion == null) {
      throw new IllegalArgumentException("Null argument is not allowed");
    }
    if (handler == null) {
      OrbLogger.debugDetailAt(logTag, uri, "Remove notification handler", apiName + " - " + apiVersion);
      this.notificationProxies.remove(apiName, apiVersion);
    } else {
      OrbLogger.debugDetailAt(logTag, uri, "Set notification handler", apiName + " - " + apiVersion);
      this.notificationProxies.put(apiName, apiVersion, handler);
    }
  }

  /**
   * Enable or disable receiving notifications from the server.
   *
   * @param request to enable/disable receiving notifications.
   * @param handler handler instance
   * @return status of the request.
   */
  public Status switchNotifications(NotificationStatusRequest request,
                                    final NotificationStatusHandler handler) {
    return switchNotificationsWithTimeout(request, handler,
            Integer.MIN_VALUE);
  }

  public Status switchNotificationsWithTimeout(NotificationStatusRequest request,
                                               final NotificationStatusHandler handler,
                                               int timeoutMillis) {

    if (handler == null) {
      throw new IllegalArgumentException("required parameter is not set.");
    }

    JSONArray version10params = new JSONArray();
    // The converted request becomes the only element of the params array.
    JsonUtil.put(version10params, NotificationStatusRequest.Converter.INSTANCE.toJson(request));

    return sendRequest("switchNotifications", version10params, "1.0",
            new CallbackProxy(handler) {
      @Override
      public void handleEvent(JSONArray results) {
        // The reply must hold exactly one element, which is converted into a
        // NotificationStatusResponse; anything else is reported as ILLEGAL_RESPONSE with its own
        // message.
        if (results == null || results.length() != 1) {
          handler.onError(Status.ILLEGAL_RESPONSE.getCode(), "Invalid length or null");
          return;
        }
        handler.onNotificationStatus(
                NotificationStatusResponse.Converter.INSTANCE.fromJson(JsonUtil.getJSONObject(results, 0)));
      }
    }, timeoutMillis);
  }
}
