/*
 * Base for one typed remote API call. The constructor takes the service URL and the requester from
 * ScalarCore, and subclasses supply the service, version, name and timeout, and say whether the
 * first JSONArray argument is the request parameter. invoke and invokeSynchronously both build a
 * RequestInfo through createRequest. On the asynchronous path, responses go to the subclass's
 * onSuccess and errors go to onFailure. The synchronous path returns the raw JSONObject or throws.
 * getAffiliation reports the service and version the API belongs to.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractApi {

  /**
   * Describes where an API sits. getAffiliation builds a fresh one on each call, and the
   * constructor is package-private, so only this package creates instances.
   */
  public static class Affiliation {

    /**
     * このAPIが属しているサービス
     */
    public final Class service;

    /**
     * このAPIが属しているバージョン
     */
    public final String version;

    /**
     * APIの名前（リクエストの送信の際に利用）
     */
    public final String apiName;

    /**
     * このAPIが属しているサービスバージョン
     */
    public final Class versionService;

    Affiliation(final Class serviceClass, final String version,
        final Class versionService, final String apiName) {
      this.service = serviceClass;
      this.version = version;
      this.apiName = apiName;
      this.versionService = versionService;
    }
  }

  private static final String TAG = AbstractApi.class.getSimpleName();

  private final String serviceUrl;

  private final RequestListener requestListener;

  /**
   * Null until setSpecialReceiver is called.
   */
  CallbackReceiver specialReceiver = null;

  /**
   * サービスクラス
   *
   * @return 当該APIが属するサービスのクラス
   */
  protected abstract Class serviceClass();

  /**
   * バージョンサービスクラス
   *
   * @return 当該APIが属するバージョンを管理しているサービスのクラス
   */
  protected abstract Class versionServiceClass();

  /**
   * 第1引数の型
   *
   * @return true:第1引数はパラメータ, false:第1引数はコールバックの型
   */
  protected abstract boolean useFirstArgAsRequestParam();

  /**
   * タイムアウトまで何ミリ秒待つ
   *
   * @return タイムアウトのミリ秒数
   */
  protected abstract int timeout();

  /**
   * 当該APIが属するバージョン
   *
   * @return 当該APIが属するバージョン文字列
   */
  protected abstract String version();

  /**
   * コンストラクタ
   *
   * @param scalarCore CoreOperation
   *                   @throws NoSuchServiceException Core Operationにこのサービスの情報がなかった場合
   */
  public AbstractApi(final ScalarCore scalarCore) throws NoSuchServiceException {

    // serviceClass() and apiName() are subclass methods called during construction, before the
    // subclass's own fields are assigned, so they must return values that do not depend on those
    // fields. An unsupported service is logged and turned into NoSuchServiceException, so no
    // instance exists without a service URL.
    try {
      serviceUrl = scalarCore.getServiceInstance(serviceClass()).serviceUrl;
    } catch (ScalarCore.UnsupportedException e) {
      ScalarLogger.e(TAG, apiName() + " constructor: " + serviceClass().getSimpleName()
          + " service not supported");
      throw new NoSuchServiceException();
    }
    requestListener = scalarCore.getRequester();
  }

  private RequestInfo createRequest(final JSONArray... objects) throws ScalarException {

    final RequestInfo request = new RequestInfo(this);

    // Only the first JSONArray is used, and any further ones are ignored. When the flag is false,
    // every argument is ignored and the request carries no parameter. Calling with no arguments
    // while the flag is true logs an error and throws ScalarException with code 3.
    if (useFirstArgAsRequestParam()) {
      if (objects.length > 0) {
        request.setParam(objects[0]);
      } else {
        ScalarLogger.e(apiName(), "Can't use first JSONArray as parameter");
        throw new ScalarException(3);
      }
    }

    return request;
  }

  /**
   * 当該APIの名前
   *
   * @return APIの名前
   */
  protected abstract String apiName();

  /**
   * アクセスレベルを返す（デフォルトはPRIVATE）
   *
   * @return アクセスレベル
   */
  protected AuthLevel authLevel() {
    return AuthLevel.PRIVATE;
  }

  /**
   * @return 当該APIが属するサービスバージョンの情報
   */
  public final Affiliation getAffiliation() {
    // asSubclass throws ClassCastException if serviceClass() or versionServiceClass() returns a
    // class outside AbstractRootService or AbstractVersionService, so a wrongly declared subclass
    // fails here.
    return new Affiliation(serviceClass().asSubclass(AbstractRootService.class), version(),
        versionServiceClass().asSubclass(AbstractVersionService.class), apiName());
  }

  /**
   * RequestListenerを返す
   *
   * @return RequestLIstener
   */
  protected final RequestListener getRequester() {
    return requestListener;
  }

  /**
   * サービスのURLを返す
   *
   * @return サービスURL
   */
  protected final String getServiceUrl() {
    return serviceUrl;
  }

  /**
   * このAPIを非同期に呼び出す
   *
   * @param listener 結果を返すコールバック
   * @return リクエストNo
   * @see #invokeSynchronously
   */
  protected int invoke(final BaseListener listener, final JSONArray... objects) {

    final RequestInfo info;

    // A missing parameter is reported to the listener as IllegalArgument, and -1 is returned
    // instead of a request number, so callers should read -1 as a request that was not sent.
    try {
      info = createRequest(objects);
    } catch (ScalarException e) {
      ScalarLogger.e(apiName(), "Can't use first JSONArray as parameter");
      listener.onFailure(ResultCode.IllegalArgument);
      return -1;
    }

    // Errors go through onFailure, which subclasses may override. Responses go through the
    // abstract onSuccess, which converts the JSON for the listener.
    info.setListener(new ScalarListener() {

      @Override
      public void onError(int errorCode) {
        onFailure(errorCode, listener);
      }

      @Override
      public void onResponse(JSONObject response) {
        onSuccess(response, listener);
      }
    });

    return getRequester().addAsyncRequest(info);
  }

  /**
   * このAPIを同期的に呼び出す
   * 
   * @param objects 引数を指定する際のJSONArray
   * @return 成功時はJSONObject
   * @throws ScalarException APIの呼び出しに失敗した場合
   * @see #invoke
   */
  protected JSONObject invokeSynchronously(final JSONArray... objects) throws ScalarException {
    final RequestInfo info;
    // Unlike invoke, the response does not pass through onSuccess, and the ScalarException from a
    // missing parameter reaches the caller.
    info = createRequest(objects);
    return getRequester().execSynchronously(info);
  }

  /**
   * APIのレスポンスをモデルに変換して返す
   *
   * @param response JSONObjectで表されるレスポンス
   * @param listener 結果を返すコールバック
   * @see #onFailure(int, BaseListener)
   * @see #invoke(BaseListener, JSONArray...)
   */
  protected abstract void onSuccess(final JSONObject response, final BaseListener listener);

  /**
   * バックグラウンド処理が失敗した場合の処理
   *
   * @param errCode  エラーコード
   * @param listener Publisher
   * @see #invoke(BaseListener, JSONArray...)
   * @see #invokeSynchronously(JSONArray...)
   */
  protected void onFailure(final int errCode, final BaseListener listener) {
    listener.onFailure(errCode);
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
