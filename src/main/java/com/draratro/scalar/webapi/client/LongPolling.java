package com.draratro.scalar.webapi.client;

/**
 * {@link AbstractApi}がLong Pollingに関する実装をするかどうかの判定に使用されます。
 * execSynchronouslyなどでRequestInfoを実行する際の処理を分岐するために使用します。
 */
public interface LongPolling {

    /**
     * 処理をキャンセルします。
     * 
     * @param requestID キャンセルする対象のリクエストID
     */
    void cancel(int requestID);
}
