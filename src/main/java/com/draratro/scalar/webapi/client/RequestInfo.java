/*
 * Holds what one API request needs: the target url, API name, version, timeout, auth level,
 * parameters, extra HTTP headers, listener and an optional special receiver. The public
 * constructor copies these from an AbstractApi and sets the long-polling and session-overwrite
 * flags from the interfaces the api implements. The package constructor builds an instance
 * directly, with both flags false. Fields are package-visible, so sending code reads them
 * directly.
 */
package com.draratro.scalar.webapi.client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * SDKのユーザが自分でリクエストを構築するためのクラスです。
 * httpヘッダを拡張したい場合などに使用します。 簡単な使い方は{@link AbstractApi}を参照してください。
 * 
 */
public class RequestInfo {
    final String url;
    final String apiName;
    /**
     * Stays -1 until setId assigns a request ID.
     */
    int id = -1;
    /**
     * Starts as an empty array; setParam replaces it, and a null argument is stored as null.
     */
    JSONArray parameter = new JSONArray();
    final int timeoutMSec;
    final boolean overwriteSession;
    final String version;
    /**
     * Filled by setHttpHeader; a repeated key replaces the earlier value.
     */
    final Map httpHeader = new HashMap();
    ScalarListener listener; // ResultListener or RawResultListener
    final boolean isLongPolling;
    final AuthLevel authLevel;

    // not-null if special CallbackReceiver is needed
    final CallbackReceiver specialReceiver;

    RequestInfo(final String url, final String apiName, final String version, final int timeoutMSec, final AuthLevel authLevel, final CallbackReceiver specialReceiver) {
        this.url = url;
        this.apiName = apiName;
        this.timeoutMSec = timeoutMSec;
        this.version = version;
        this.authLevel = authLevel;
        this.specialReceiver = specialReceiver;

        overwriteSession = false;
        isLongPolling = false;
    }

    /**
     * apiオブジェクトからSDKが処理のために必要としているメンバーを取得します
     * 
     * @param api 使用するapiオブジェクト
     */
    public RequestInfo(final AbstractApi api) {
        url = api.getServiceUrl();
        apiName = api.apiName();
        timeoutMSec = api.timeout();
        version = api.version();
        authLevel = api.authLevel();
        // True only when the api also implements UpdateSession.
        overwriteSession = api instanceof UpdateSession;
        // True only when the api implements LongPolling, which supplies cancel(int).
        isLongPolling = api instanceof LongPolling;

        specialReceiver = api.specialReceiver;
    }

    boolean needSessionControl() {
        // Any authLevel other than NONE, including null, means session control is needed.
        return authLevel != AuthLevel.NONE;
    }

    /**
     * httpヘッダを設定します。
     * 
     * @param key ヘッダ
     * @param value 値
     */
    public void setHttpHeader(final String key, final String value) {
        httpHeader.put(key, value);
    }

    /**
     * RequestIdを設定します。
     * 
     * @param requestId リクエストID
     */
    public void setId(final int requestId) {
        id = requestId;
    }

    /**
     * 非同期処理のリスナーを設定します。 RawResultListenerかResultListenerを指定します。
     * 
     * @param listener リスナー
     */
    public void setListener(final ScalarListener listener) {
        this.listener = listener;
    }

    /**
     * リクエストのJSONパラメータを設定します。
     * 
     * @param parameter JSONパラメータ
     */
    public void setParam(final JSONArray parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return "id(" + id + ") url: " + url + ", api: " + apiName;
    }
}
