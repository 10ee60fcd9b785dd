/*
 * Represents one remote service and finds, at run time, the version-specific service classes
 * bundled in the app. fetchVersions asks the server for its supported versions. instantiate then
 * maps each version string to an AbstractVersionService built by reflection, and the results are
 * merged into services. Until that completes, the version-keyed methods find nothing and report
 * UnsupportedException or UnsupportedVersion, so fetchVersions must run first. fetchMethodTypes
 * then hands the request to the stored version service.
 */
package com.draratro.scalar.webapi.client;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRootService {

  protected final String serviceUrl;

  protected final RequestListener reqListener;

  protected AbstractRootService(final String serviceUrl, final RequestListener requestListener) {
    this.serviceUrl = serviceUrl;
    reqListener = requestListener;
  }

  /**
   * バージョン文字列("1.1"など)から、対応するバージョンサービスのクラスを
   * アプリケーション内部で動的に探し、そのインスタンスを生成する。
   *
   * @param version 生成したいServiceのバージョン
   * @return 生成されたAbstractVersionServiceのインスタンス
   */
  private AbstractVersionService findVersionClass(final ScalarCore core, final String version)
      throws ClassNotFoundException {

    // For version "1.1" this gives "v1_1". A candidate class name must start with getPackageName()
    // plus ".v1_1" and end with "v1_1", and the first one that loads and constructs is returned.
    // If none matches, the ClassNotFoundException thrown below makes instantiate drop that
    // version.
    final String versionApiStr = "v" + version.replace('.', '_');

    final String servicePackage = getPackageName() + "." + versionApiStr;

    for (final String clsName : (List<String>) ScalarCore.getScalarClassNames()) {

      if (clsName.startsWith(servicePackage) && clsName.endsWith(versionApiStr)) {

        try {
          // A class that fails to load is skipped and the next candidate is tried. A construction
          // failure throws IllegalArgumentException instead, which instantiate catches and skips.
          return getVersionInstance(core, Class.forName(clsName));
        } catch (ClassNotFoundException e) {
          ScalarLogger.stackTrace(e);
        }
      }
    }

    throw new ClassNotFoundException();
  }

  private AbstractVersionService getStoredVersionedService(final String version)
      throws ScalarCore.UnsupportedException {

    if (services.containsKey(version)) {
      return (AbstractVersionService) services.get(version);
    } else {
      throw new ScalarCore.UnsupportedException();
    }
  }

  /**
   * リフレクションを使用して、AbstractVersionServiceのインスタンスを作成する
   *
   * @param core    CoreOperation
   * @param service 生成対象のクラス情報
   * @return 生成されたAbstractVersionServiceのインスタンス
   */
  private AbstractVersionService getVersionInstance(final ScalarCore core, final Class service) {
    AbstractVersionService versionService = null;
    // The class must have a public constructor taking (ScalarCore, String, RequestListener). Every
    // reflective failure is only logged and leaves versionService null. Construction is serialized
    // on the services map.
    synchronized (services) {
      try {
        versionService = (AbstractVersionService) service
            .getConstructor(
                new Class[] {ScalarCore.class, String.class, RequestListener.class})
            .newInstance(new Object[] {core, serviceUrl, reqListener});
      } catch (InstantiationException e) {
        ScalarLogger.stackTrace(e);
      } catch (IllegalAccessException e) {
        ScalarLogger.stackTrace(e);
      } catch (ClassCastException e) {
        ScalarLogger.stackTrace(e);
      } catch (NoSuchMethodException e) {
        ScalarLogger.stackTrace(e);
      } catch (IllegalArgumentException e) {
        ScalarLogger.stackTrace(e);
      } catch (SecurityException e) {
        ScalarLogger.stackTrace(e);
      } catch (InvocationTargetException e) {
        ScalarLogger.stackTrace(e);
      }
    }
    // Turning null into an exception keeps null out of the returned map, which matters because
    // services is a ConcurrentHashMap and rejects null values in putAll.
    if (versionService == null) {
      throw new IllegalArgumentException();
    }
    return versionService;
  }

  /**
   * バージョンごとのサービスのインスタンスを生成する
   *
   * @param core     CoreOperation
   * @param versions バージョン文字列の一覧
   * @return バージョン文字列がキー、インスタンスが値のテーブル
   */
  final Map instantiate(final ScalarCore core, final Set versions) {

    final Map instances = new HashMap();

    // versionSetからそれぞれのVersionedServiceを生成
    for (Object v : versions) {
      try {
        final String version = (String) v;
        instances.put(version, findVersionClass(core, version));
      } catch (ClassNotFoundException ignored) {
      } catch (IllegalArgumentException e) {
        ScalarLogger.stackTrace(e);
      }
    }

    return instances;
  }

  /**
   * 指定バージョンのメソッド一覧を取得する
   *
   * @param version AbstractVersionedServiceの対象バージョン
   */
  final void fetchMethodTypes(final String version,
      final AbstractVersionService.MethodTypesListener listener) {
    if (services.containsKey(version)) {
      ((AbstractVersionService) services.get(version)).fetchMethodTypes(listener);
    } else {
      listener.onFailure(ResultCode.UnsupportedVersion);
    }
  }

  /**
   * 対応しているバージョンの一覧を非同期に取得する
   *
   * @param core CoreOperation
   */
  final void fetchVersions(final ScalarCore core, final SimpleListener listener) {

    // The version list is always requested with API version "1.0", no authentication and a
    // worker-thread callback, whatever version services exist.
    final RequestInfo info = new RequestInfo(serviceUrl, API_GET_VERSIONS
        , "1.0", TIMEOUT, AuthLevel.NONE, CallbackReceiver.WORKER);

    info.setListener(new ScalarListener() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          // The version strings are expected in the first element of the result array:
          // {"result":[["1.0","1.1"]]} yields {"1.0","1.1"}. Any other shape is reported as
          // IllegalResponse.
          final JSONArray supportedVersions =
              response.getJSONArray(CommonKeys.RESULT).getJSONArray(0);

          final Set versionSet = new HashSet();

          for (int ii = 0; ii < supportedVersions.length(); ++ii) {
            versionSet.add(supportedVersions.getString(ii));
          }

          // putAll only adds or replaces entries. A repeated call builds fresh instances for the
          // listed versions and keeps the old entries for versions no longer listed. onCompleted
          // runs even when no version could be instantiated.
          services.putAll(instantiate(core, versionSet));

          listener.onCompleted();
        } catch (JSONException e) {
          // レスポンスの形式が想定と異なる場合
          listener.onFailure(ResultCode.IllegalResponse);
        }
      }

      @Override
      public void onError(int errorCode) {
        listener.onFailure(errorCode);
      }
    });

    reqListener.addAsyncRequest(info);
  }

  final Set getMethodTypes(String version) throws ScalarCore.UnsupportedException {
    return getStoredVersionedService(version).getMethodTypes();
  }

  /**
   * 動的ロードに使う、サービスのパッケージ名
   *
   * @return サービスパッケージ名
   */
  protected abstract String getPackageName();

  final Set getRawMethodTypes(String version) throws ScalarCore.UnsupportedException {
    return getStoredVersionedService(version).getRawMethodTypes();
  }

  /**
   * Returns the live key view of services, not a copy, so it shows the results of later
   * fetchVersions calls.
   */
  final Set getVersions() {
    return services.keySet();
  }

  private final static String API_GET_VERSIONS = "getVersions";

  private final static int TIMEOUT = 10000;

  /**
   * 生成済みのAbstractVersionServiceインスタンスの一覧 キーはバージョン文字列
   */
  Map services = new ConcurrentHashMap();
}
