/*
 * Callback pair through which a QuestionnaireClient delivers a parsed questionnaire or an
 * AdErrorParams, which the manager relays.
 */
package com.draratro.songpal.adsdkfunctions.questionnaire;

import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;

public interface AdQuestionnaireListener {

    /**
     * 取得に成功したときに呼ばれます。
     *
     * @param responseParams 広告情報。
     */
    void onSuccess(QuestionnaireResponseInfo responseParams);

    /**
     * 通信エラー、または該当広告なしの際に呼ばれます。
     *
     * @param errorParams エラー情報
     */
    void onError(AdErrorParams errorParams);
}
