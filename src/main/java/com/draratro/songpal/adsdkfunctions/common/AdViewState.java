package com.draratro.songpal.adsdkfunctions.common;

/**
 * States of the information contents view.
 */
public enum AdViewState {
    // コンテンツが既読になった
    READ,
    // アンケートが回答された
    QUESTIONNAIRE_ANSWERED
}
