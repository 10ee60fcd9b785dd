package com.draratro.songpal.adsdkfunctions.itu;

import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;

/**
 * ItuAdManager forwards both callbacks, but turns a success after cancel() into REQUEST_CANCELED.
 */
public interface AdItuListener {
    /**
     * 通信成功時に呼ばれます。
     *
     * @param responseParams 通信結果情報。
     */
    void onSuccess(ITUResponseInfo responseParams);

    /**
     * 通信失敗時に呼ばれます。
     *
     * @param errorParams エラー情報
     */
    void onError(AdErrorParams errorParams);
}
