/*
 * Contract ItuAdManager uses to fetch, save and query responses; it treats a nonzero received
 * value above the read value as unread.
 */
package com.draratro.songpal.adsdkfunctions.itu;

import java.util.List;

public interface InformationToUserClient {

    // リクエストを行う
    void request(AdItuListener listener, String language, List<String> devices);

    // 保存を行う
    void save(ITUResponseInfo response);

    // クライアントのクリア
    void release();

    // 最後に取得した値を取得する
    long getReceivedTime();

    // 最後に表示した値を取得する
    long getReadTime();

    // 最後にリクエストしたURLを取得する
    String getUrl();
}
