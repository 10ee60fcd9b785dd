package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

/**
 * Webapiクライアントのイベントを伝えるためのリスナーです。
 * 
 */
public interface RawResultListener extends BaseListener {
    /**
     * 通信完了時の処理を実装するメソッドです。
     * 
     * @param jsonObject 解析済みレスポンス
     */
    void onCompleted(JSONObject jsonObject);
}
