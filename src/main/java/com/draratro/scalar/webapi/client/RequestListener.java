package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

/**
 * The id returned by addAsyncRequest is the one cancelRequest expects. Only execSynchronously
 * reports failure through ScalarException.
 */
public interface RequestListener {
    /**
     * 非同期リクエストを追加します。
     * 
     * @param requestInfo リクエスト情報
     * @return RequestId
     */
    int addAsyncRequest(final RequestInfo requestInfo);

    /**
     * 同期HTTPリクエスト
     * 
     * @param requestInfo リクエスト情報
     * @return 結果
     */
    JSONObject execSynchronously(final RequestInfo requestInfo) throws ScalarException;

    /**
     * requestIdに対応するリクエスト処理をキャンセルします
     * 
     * @param requestId リクエストID
     */
    void cancelRequest(final int requestId);
}
