package com.draratro.songpal.adsdkfunctions.common;

/**
 * State of the information list: UNKNOWN until a request has answered.
 */
public enum AdListStatus {
    // 未取得
    UNKNOWN,
    // 情報あり
    DISCOVERED,
    // 情報なし
    NOT_DISCOVERED
}
