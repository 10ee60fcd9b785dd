/*
 * One version of a service. fetchMethodTypes asks the server which methods this version supports,
 * stores the raw names, and matches them, ignoring case, against the AbstractApi subclasses found
 * under getApiPackageName(). The name-to-class table is built once per concrete class in the
 * constructor and kept in a static map that all instances share. getMethodTypes and
 * getRawMethodTypes return copies and stay empty until a fetch succeeds.
 */
package com.draratro.scalar.webapi.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特定バージョンのサービスを表す
 */
public abstract class AbstractVersionService {

  public interface MethodTypesListener extends BaseListener {

    void onCompleted(Class cls);
  }

  /**
   * 当該サービスバージョンのインスタンスを取得
   *
   * @param core            CoreOperation
   * @param serviceUrl      リクエストを送信する先のURL
   * @param requestListener リクエスト送信用のリスナ
   */
  protected AbstractVersionService(final ScalarCore core,
      final String serviceUrl, final RequestListener requestListener) {

    this.serviceUrl = serviceUrl;
    reqListener = requestListener;

    // 実装されたAPIの一覧はクラス変数に保持する
    if (!sImplementedApis.containsKey(getMyClass())) {
      sImplementedApis.put(getMyClass().asSubclass(AbstractVersionService.class),
          ApiFinder.getClasses(getApiPackageName()));
    }
  }

  final Set convertApiNameToClass(final Set nameSet) {
    final Set result = new HashSet();

    final Map map = (Map) sImplementedApis.get(getMyClass());
    if (map != null) {
      // Each requested name is compared with every table key, ignoring case, so "getfoo" finds the
      // class stored under "getFoo". Names that have no class are left out.
      for (final String name : (Set<String>) nameSet) {
        for (final String mapName : (Set<String>) map.keySet()) {
          if (name.compareToIgnoreCase(mapName) == 0) {
            result.add(map.get(mapName));
          }
        }
      }
    }

    return result;
  }

  /**
   * サポートするメソッド一覧を非同期に取得する
   *
   * @param listener 結果を返すコールバック
   */
  final void fetchMethodTypes(final MethodTypesListener listener) {

    final RequestInfo info = new RequestInfo(serviceUrl, API_GET_METHOD_TYPES,
        getVersion(), TIMEOUT, AuthLevel.NONE, CallbackReceiver.WORKER);

    // The version is sent both as the request's API version and as its only parameter.
    info.setParam(new JSONArray().put(getVersion()));

    info.setListener(new ScalarListener() {

      @Override
      public void onResponse(JSONObject response) {

        try {
          final JSONArray supportedVersions = response.getJSONArray(CommonKeys.RESULTS);

          final Set versionSet = new HashSet();

          for (int ii = 0; ii < supportedVersions.length(); ++ii) {
            // Each element of results is an array whose first string is the method name, so
            // [["getFoo","x"],["setBar","y"]] yields {"getFoo","setBar"}.
            versionSet.add(supportedVersions.getJSONArray(ii).getString(0));
          }

          // Raw names build up across fetches, while apiClasses is replaced by the latest match.
          mRawMethodTypes.addAll(versionSet);

          apiClasses = convertApiNameToClass(versionSet);
          listener.onCompleted(getMyClass().asSubclass(AbstractVersionService.class));

        } catch (JSONException e) {
          ScalarLogger.stackTrace(e);
          // レスポンスの形式が想定と異なる場合
          listener.onFailure(ResultCode.IllegalResponse);
        }
      }

      @Override
      public void onError(final int errorCode) {
        listener.onFailure(errorCode);
      }
    });

    reqListener.addAsyncRequest(info);
  }

  /**
   * @return 実装するパッケージ名
   */
  protected abstract String getApiPackageName();

  final Set getMethodTypes() {
    return new HashSet(apiClasses);
  }

  /**
   * 本クラスを継承した全てのクラスは、自身のClassリテラルを返すこと
   *
   * @return 自身のClassリテラル
   */
  protected abstract Class getMyClass();

  final Set getRawMethodTypes() {
    return new HashSet(mRawMethodTypes);
  }

  /**
   * @return バージョン文字列
   */
  protected abstract String getVersion();

  private final static String API_GET_METHOD_TYPES = "getMethodTypes";

  /**
   * クラスがキーで、API名とAPIクラスのテーブルが値のテーブル
   */
  private static Map sImplementedApis = new ConcurrentHashMap();

  private final static int TIMEOUT = 10000;

  /**
   * バージョンでサポートするメソッド名一覧（生）
   */
  Set mRawMethodTypes = new HashSet();

  /**
   * バージョンでサポートするAPIクラス一覧
   */
  protected Set apiClasses = new HashSet();

  private final String serviceUrl;

  private final RequestListener reqListener;

}
