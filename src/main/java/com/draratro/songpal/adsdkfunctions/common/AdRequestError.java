package com.draratro.songpal.adsdkfunctions.common;

/**
 * Why an information request failed, as reported to ItuRequestListener.onRequestError.
 */
public enum AdRequestError {
    // 該当する広告がない
    NOT_EXIST_AD,
    // 通信エラー
    NETWORK_ERROR,
    // その他のエラー
    UNKNOWN_ERROR
}
