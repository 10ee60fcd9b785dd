/*
 * Calls any remote API by name without a dedicated AbstractApi subclass. Args names the API, the
 * service and the version, with an optional timeout and auth level. The constructor takes the
 * service URL and requester from ScalarCore, and invoke or invokeSynchronously sends the request
 * and hands back the raw JSON response.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generic APIを表す
 */
public class GenericApi {

  public static class Args {

    final String api;

    final String service;

    final Class serviceClass;

    final String version;

    /**
     * The defaults are a 10000 ms timeout and PRIVATE access, unless the setters change them.
     */
    int timeout = 10 * 1000;

    AuthLevel authLevel = AuthLevel.PRIVATE;

    public Args(final String api, BaseServiceDefinition service, String version) {

      // Null arguments are rejected first. The service's getValue() becomes the service name, and
      // its class must extend AbstractRootService, or asSubclass throws ClassCastException.
      if (api == null || service == null || version == null) {
        throw new NullPointerException();
      }

      this.api = api;
      this.service = service.getValue();
      this.serviceClass = service.getServiceClass().asSubclass(AbstractRootService.class);
      this.version = version;
    }

    public Args setAuthLevel(final AuthLevel authLevel) {
      this.authLevel = authLevel;
      return this;
    }

    public Args setTimeout(final int timeout) {
      this.timeout = timeout;
      return this;
    }
  }

  private static final String TAG = GenericApi.class.getSimpleName();

  private CallbackReceiver specialReceiver = null;

  private final Args defs;

  private final String serviceUrl;

  private final RequestListener requestListener;

  /**
   * コンストラクタ
   *
   * @param core CoreOperation
   */
  public GenericApi(final ScalarCore core, final Args defs) throws NoSuchServiceException {
    this.defs = defs;

    try {
      serviceUrl = core.getServiceInstance(defs.serviceClass).serviceUrl;
    } catch (ScalarCore.UnsupportedException e) {
      ScalarLogger.e(TAG, defs.api + " constructor: " + defs.service + " service not supported");
      throw new NoSuchServiceException();
    }

    requestListener = core.getRequester();
  }

  public int invoke(final RawResultListener listener, final JSONArray param) {

    // specialReceiver is null unless setSpecialReceiver was called, and a null param leaves the
    // request without a parameter. The return value is the request number that addAsyncRequest
    // gives.
    final RequestInfo info = new RequestInfo(serviceUrl, defs.api, defs.version,
        defs.timeout, defs.authLevel, specialReceiver);

    if (param != null) {
      info.setParam(param);
    }

    info.setListener(new ScalarListener() {

      @Override
      public void onResponse(JSONObject response) {
        listener.onCompleted(response);
      }

      @Override
      public void onError(int errorCode) {
        listener.onFailure(errorCode);
      }
    });

    return requestListener.addAsyncRequest(info);
  }

  /**
   * このAPIを同期的に呼び出す
   * 
   * @param param 引数を指定する際のJSONArray
   * @return レスポンスのJSONObject
   * @throws ScalarException レスポンス結果がエラーだった場合
   */
  JSONObject invokeSynchronously(final JSONArray param) throws ScalarException {
    // No listener is set: the receiver is passed as null, and the response comes back as the
    // return value.
    final RequestInfo info = new RequestInfo(serviceUrl, defs.api, defs.version,
        defs.timeout, defs.authLevel, null);
    if (param != null) {
      info.setParam(param);
    }
    return requestListener.execSynchronously(info);
  }

  /**
   * コールバックのスレッドを選択する
   *
   * @param receiver コールバックを受け取るスレッド
   */
  public final void setSpecialReceiver(final CallbackReceiver receiver) {
    specialReceiver = receiver;
  }
}
