package com.draratro.songpal.adsdkfunctions.common;

/**
 * Errors that the ad clients and managers hand to their listeners' onError.
 */
public enum AdErrorParams {
    // 該当広告なし
    NON_EXIST_AD,
    // 通信エラー
    NETWORK_ERROR,
    // 再表示日付を過ぎていないため表示不要
    NO_DISPLAY_REQUIRED,
    // リクエスト中にキャンセルされた
    REQUEST_CANCELED,
    // その他のエラー
    UNKNOWN_ERROR
}
