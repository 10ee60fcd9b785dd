package com.draratro.songpal.adsdkfunctions.common;

/**
 * Errors of the information contents view.
 */
public enum AdViewError {
    // コンテンツの読み込みに失敗した
    LOAD_ERROR,
    // ページ遷移に失敗した
    PAGE_TRANSITION_ERROR
}
